/*
 * Offers three answers to the rating prompt. Rate now and never both store dontshowagain in the
 * apprater preferences that RateUs.app_launched reads, then close the dialog.
 */
package com.valraro.speakit.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.valraro.speakit.R;

/**
 * Shown by RateUs.app_launched. "later" only closes, so RateUs asks again after a later speech.
 */
public class RateDialog extends DialogFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.rate, container);

		view.findViewById(R.id.btn_rate_now).setOnClickListener(v -> {
			try {
				// The market: link needs a store app to handle it. When none does, the catch drops
				// the error and the flag is still stored below, so the prompt stops either way.
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + requireContext().getPackageName())));
			} catch (ActivityNotFoundException e) {
				// No app on the device opens store links.
			}
			// Runs whether or not the store opened.
			dontShowAgain();
		});
		view.findViewById(R.id.btn_rate_later).setOnClickListener(v -> dismiss());
		view.findViewById(R.id.btn_rate_never).setOnClickListener(v -> dontShowAgain());

		getDialog().setCancelable(true);
		getDialog().setCanceledOnTouchOutside(true);
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		return view;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the same dialog instance when the activity is recreated.
		setRetainInstance(true);
	}

	private void dontShowAgain() {
		// The file and key must match what RateUs reads. apply updates the in-memory value at once
		// and writes to disk in the background.
		requireContext().getSharedPreferences("apprater", Context.MODE_PRIVATE).edit().putBoolean("dontshowagain", true).apply();
		dismiss();
	}
}
