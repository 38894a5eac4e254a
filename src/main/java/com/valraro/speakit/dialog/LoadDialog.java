/*
 * Lists the saved phrases in a retained, titleless dialog. A tap passes the row's position to
 * SpeakIt.setLoadedText and closes the dialog. A long press removes the phrase from the shared
 * SpeakIt.savedText and rebuilds the rows from it, so positions keep matching savedText indexes.
 */
package com.valraro.speakit.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.valraro.speakit.R;
import com.valraro.speakit.activity.SpeakIt;

import java.util.List;

public class LoadDialog extends DialogFragment {

	/**
	 * The saved phrases in savedText's order, set by SpeakIt before show.
	 */
	public List<String> items;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.load, container);

		ListView list = view.findViewById(R.id.list_phrases);
		// ArrayAdapter keeps the given list as its own backing list, so the clear and addAll calls
		// below change items itself.
		final ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(),
				android.R.layout.simple_list_item_1, items);
		list.setAdapter(adapter);
		list.setOnItemClickListener((parent, v, position, id) -> {
			((SpeakIt) getActivity()).setLoadedText(position);
			dismiss();
		});
		// A long press deletes the phrase; the dialog closes with the last one.
		list.setOnItemLongClickListener((parent, v, position, id) -> {
			SpeakIt.savedText.removeItem(position);
			if (SpeakIt.savedText.getLength() == 0) {
				dismiss();
			} else {
				// Refilling from savedText after the removal shifts later rows up one place, just
				// as the removal did in savedText.
				adapter.clear();
				adapter.addAll(SpeakIt.savedText.getList());
			}
			// Returning true consumes the long press, so no ordinary item click and load follows
			// it.
			return true;
		});

		getDialog().setCancelable(true);
		getDialog().setCanceledOnTouchOutside(true);
		// This has to happen before the dialog's content is set, and DialogFragment adds this view
		// only after onCreateView returns.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		return view;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance, and with it items, when the activity is recreated; a fresh instance
		// would start with items unset.
		setRetainInstance(true);
	}


}
