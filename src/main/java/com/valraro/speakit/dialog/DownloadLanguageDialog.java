/*
 * Shows a cancelable dialog with no title, whose download button opens one store page from urls in
 * whatever app handles the link. The fragment's tag selects the page, so the dialog must be shown
 * with a tag holding a decimal index from 0 to 5.
 */
package com.valraro.speakit.dialog;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.valraro.speakit.R;

public class DownloadLanguageDialog extends DialogFragment {

	/**
	 * Store page links chosen by position, so their order matters: the tag picks one by its index.
	 */
	private final String[] urls = new String[]{
			"market://details?id=com.svox.pico.voice.eng.gbr",
			"market://details?id=com.svox.pico.voice.eng.usa",
			"market://details?id=com.svox.pico.voice.fra.fra",
			"market://details?id=com.svox.pico.voice.deu.deu",
			"market://details?id=com.svox.pico.voice.ita.ita",
			"market://details?id=com.svox.pico.voice.spa.esp"};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.download_lang, container);

		view.findViewById(R.id.btn_download).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// A tag of "2", for example, parses to 2 and opens the third link.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urls[Integer.parseInt(getTag())])));
				} catch (ActivityNotFoundException e) {
					// No app on the device opens store links; the dialog stays open.
				}
			}
		});

		getDialog().setCancelable(true);
		getDialog().setCanceledOnTouchOutside(true);

		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		return view;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}


}
