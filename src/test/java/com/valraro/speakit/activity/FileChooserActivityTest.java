/*
 * Drives FileChooserActivity over files written into Robolectric's external storage folder, which
 * is also where the chooser starts. The first test goes from SpeakIt's file button, through the
 * permission request, into the chooser and back with the file's text. The second test checks how
 * entries are ordered and styled and how back climbs out of a folder.
 */
package com.valraro.speakit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valraro.speakit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class FileChooserActivityTest {
    private final File root = Environment.getExternalStorageDirectory();

    private void write(String path, String text) throws IOException {
        File file = new File(root, path);
        // Creates the missing folders for nested paths such as Books/story.txt, and does nothing
        // when they already exist.
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }

    private static TextView row(ListView list, int position) {
        // Builds a fresh row from the adapter, so the check does not depend on which rows the
        // ListView has laid out.
        return (TextView) list.getAdapter().getView(position, null, list);
    }

    private static void back(Activity activity) {
        // Calls onKeyDown directly, so the chooser's own back handling runs without key dispatch.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void chosenTextFileReplacesTheTypedText() throws IOException {
        write("Books/story.txt", "Once upon a time");
        SpeakIt speakIt = Robolectric.buildActivity(SpeakIt.class).setup().get();
        // Denied once before: the system would show a rationale, and the button asks again.
        shadowOf(speakIt.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        speakIt.findViewById(R.id.btn_add_file).performClick();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(speakIt).getLastRequestedPermission().requestedPermissions[0]);
        // With the permission granted, the same button starts the chooser instead. The text typed
        // first shows that the file replaces the field's contents and is not appended.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ((EditText) speakIt.findViewById(R.id.etxt)).setText("Good morning");
        speakIt.findViewById(R.id.btn_add_file).performClick();
        // The same intent is used to build the chooser and to route its result back, because
        // receiveResult matches the result to the activity that was started.
        Intent open = shadowOf(speakIt).getNextStartedActivity();
        FileChooserActivity chooser = Robolectric.buildActivity(FileChooserActivity.class, open).setup().get();

        ListView list = chooser.findViewById(R.id.list_files);
        // Books is the only entry at the root, so position 0 opens it, and the second click picks
        // story.txt, the only entry inside it.
        list.performItemClick(null, 0, 0);
        assertEquals(root + "/Books", ((TextView) chooser.findViewById(R.id.txt_path)).getText().toString());
        list.performItemClick(null, 0, 0);
        assertTrue(chooser.isFinishing());
        shadowOf(speakIt).receiveResult(open, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals("Once upon a time", ((EditText) speakIt.findViewById(R.id.etxt)).getText().toString());
    }

    @Test
    public void listsFoldersFirstThenTextFilesIgnoringCaseAndBackClimbsToTheRoot() throws IOException {
        write("Zed/a.txt", "");
        write("apple/a.txt", "");
        write("b.txt", "");
        write("A.txt", "");
        write("photo.png", "");
        FileChooserActivity chooser = Robolectric.setupActivity(FileChooserActivity.class);
        ListView list = chooser.findViewById(R.id.list_files);
        // Folders come first and have no indent, while files get three leading spaces, and
        // photo.png is left out. Sorting ignores case: plain string order would put Zed before
        // apple, because 'Z' sorts below 'a'.
        String[] shown = {"apple", "Zed", "   A.txt", "   b.txt"};
        assertEquals(shown.length, list.getCount());
        for (int i = 0; i < shown.length; i++) {
            assertEquals(shown[i], row(list, i).getText().toString());
            // Folder rows are bold, and file rows never get a typeface set.
            assertEquals(i < 2 ? Typeface.defaultFromStyle(Typeface.BOLD) : null, row(list, i).getTypeface());
        }

        // Position 1 is Zed, which holds only a.txt.
        list.performItemClick(null, 1, 1);
        assertEquals("   a.txt", row(list, 0).getText().toString());
        // Back inside a folder returns to its parent and lists the root's four entries again.
        back(chooser);
        assertEquals(root.toString(), ((TextView) chooser.findViewById(R.id.txt_path)).getText().toString());
        assertEquals(shown.length, list.getCount());
        // Back at the root closes the chooser with no file, which gives RESULT_CANCELED.
        back(chooser);
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(chooser).getResultCode());
    }
}
