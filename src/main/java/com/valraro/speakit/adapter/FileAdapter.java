/*
 * Lists file entries for a list view, with folders first. The constructor passes the given list to
 * organizeFiles, which splits it into folders and other entries. It sorts each group by name,
 * ignoring case, through sortList, and stores the result in files. getCount, getEFile and getView
 * all read that one list, so positions follow the sorted order. getView shows folders in bold and
 * indents the other entries.
 */
package com.valraro.speakit.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.valraro.speakit.R;
import com.valraro.speakit.model.eFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileAdapter extends ArrayAdapter<eFile> {
	private final Context mContext;
	/**
	 * Sorted entries behind every position. Only organizeFiles adds to this list, once, during
	 * construction.
	 */
	private final List<eFile> files = new ArrayList<>();





	public FileAdapter(@NonNull Context context, int resource, List<eFile> rdfiles) {
		// The base adapter is given no items, so the count and the views come from files instead.
		super(context, resource);
		this.mContext=context;
		organizeFiles(rdfiles);
	}
	private void organizeFiles(List<eFile> rdfiles) {
		List<eFile> folders = new ArrayList<eFile>();
		List<eFile> otherfiles = new ArrayList<eFile>();

		for(int i = 0; i < rdfiles.size(); i++){
			if(rdfiles.get(i).isFolder()){
				folders.add(rdfiles.get(i));
			}else{
				otherfiles.add(rdfiles.get(i));
			}
		}
		files.addAll(sortList(folders));
		files.addAll(sortList(otherfiles));
	}
	/**
	 * Returns a new list in case-insensitive name order. Example: names b, A, a give sorted keys
	 * a, a, b. The first a takes A (index 1), the second a takes a (index 2), and b takes index 0,
	 * giving A, a, b. Entries that are equal when case is ignored keep their input order.
	 */
	private List<eFile> sortList(List<eFile> Files){
		List<eFile> newfiles = new ArrayList<eFile>();
		List<String> filenames = new ArrayList<String>();
		for(int i = 0; i < Files.size(); i++){
			filenames.add(Files.get(i).getName().toLowerCase());
		}
		Collections.sort(filenames);
		int[] order = new int[filenames.size()];
		boolean[] taken = new boolean[Files.size()];

		// Maps each sorted name back to an index into Files by a case-insensitive match, each
		// index once, so names that differ only by case both stay.
		for(int i = 0; i < filenames.size(); i++){
			for(int j = 0; j < Files.size(); j++){
				if(!taken[j] && filenames.get(i).compareToIgnoreCase(Files.get(j).getName()) == 0){
					order[i] = j;
					taken[j] = true;
					break;
				}
			}
		}

		for(int i = 0; i < filenames.size(); i++){
			newfiles.add(Files.get(order[i]));
		}

		filenames.clear();

		return newfiles;
	}
	@Override
	public int getCount() {
		return files.size();
	}
	public eFile getEFile(int position) {
		return files.get(position);
	}
	@NonNull
	@Override
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.file_item, parent, false);
			holder = new ViewHolder();
			holder.text = convertView.findViewById(R.id.file_item_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Three leading spaces set the names of non-folder entries in from folder names.
		holder.text.setText(files.get(position).isFolder() ? files.get(position).getName() : "   "+files.get(position).getName());
		holder.text.setTypeface(null, files.get(position).isFolder() ? Typeface.BOLD : Typeface.NORMAL);
		return convertView;
	}
	private static class ViewHolder {
		TextView text;
	}
}
