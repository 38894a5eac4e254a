/*
 * Lets the user browse folders under external storage, showing only subfolders and files whose
 * names end in ".txt", and returns the chosen file's whole text to the caller as the "txt_file"
 * extra with RESULT_OK. All navigation runs through currentPath: clicking a folder appends its
 * name and calls prepareList, which refills the shared files list and sets a new adapter. Back
 * trims the last path segment, or closes the activity once currentPath equals the storage root.
 */
package com.valraro.speakit.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.valraro.speakit.R;
import com.valraro.speakit.adapter.FileAdapter;
import com.valraro.speakit.model.eFile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class FileChooserActivity extends Activity {
    /**
     * onKeyDown compares against this same root string to decide whether Back goes up a level or
     * finishes.
     */
    String currentPath = Environment.getExternalStorageDirectory().toString();
    private ListView list;
    private TextView txt_path;
    /**
     * Shared by every listing; getListFiles clears it first, so each adapter built in prepareList
     * holds only the current folder's entries.
     */
    private final List<eFile> files = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_choser);

        txt_path = findViewById(R.id.txt_path);
        list = findViewById(R.id.list_files);

        prepareList();

        list.setOnItemClickListener((parent, view, position, id) -> {
            FileAdapter adapter = (FileAdapter) parent.getAdapter();
            final eFile selected = adapter.getEFile(position);
            // currentPath always holds the path being shown. A chosen folder or file name is
            // appended, so for a file it becomes that file's full path.
            currentPath = currentPath + File.separator + selected.getName();
            if (selected.isFolder()) {
                prepareList();
            } else {
                BufferedInputStream reader = null;

                try {
                    reader = new BufferedInputStream(new FileInputStream(new File(currentPath)));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // A file that cannot be opened leaves the shown folder as it was.
                if (reader == null) {
                    currentPath = new File(currentPath).getParent();
                    return;
                }

                // The "\A" delimiter matches only at the start of input, so next() returns the
                // whole file as one token; an empty file has no token, which is why hasNext()
                // falls back to "".
                Scanner s = new Scanner(reader).useDelimiter("\\A");
                String TXT = s.hasNext() ? s.next() : "";
                s.close();
                Intent returnIntent = new Intent();
                returnIntent.putExtra("txt_file", TXT);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
    }

    private void prepareList() {
        txt_path.setText(currentPath);
        getListFiles(currentPath);

        FileAdapter list_adapter = new FileAdapter(getApplicationContext(),
                R.layout.file_item, files);
        list.setAdapter(list_adapter);
    }

    private void getListFiles(String parentDir) {
        files.clear();
        File rootFolder = new File(parentDir);
        File[] files_list = rootFolder.listFiles();

        // listFiles() gives null for a path that is not a readable directory, so the list is left
        // empty.
        if (files_list == null)
            return;

        for (File file : files_list) {

            if (file.isDirectory()) {
                files.add(new eFile(file.getName(), true));
            } else {
                // The match is case-sensitive, so a file named "notes.TXT" is not listed.
                if (file.toString().endsWith(".txt")) {
                    files.add(new eFile(file.getName(), false));
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if ((currentPath.compareTo(Environment.getExternalStorageDirectory()
                    .toString())) != 0) {

                // Scans back from the end to the last separator and cuts there, so
                // "/storage/emulated/0/docs" becomes "/storage/emulated/0".
                int i = currentPath.length();
                while (i > 0) {
                    if (currentPath.charAt(i - 1) == File.separatorChar) {
                        currentPath = currentPath.substring(0, i - 1);
                        prepareList();
                        break;
                    }
                    i--;
                }
            } else
                finish();

            // Back is consumed in both branches, so the default handling, which would finish the
            // activity, never runs here.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
