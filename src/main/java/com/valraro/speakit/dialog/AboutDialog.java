/*
 * Shows the about layout as a dialog with no title that closes on back or on a tap outside it, and
 * is retained across configuration changes. A non-blank tag given when showing the dialog replaces
 * the text of the txt view.
 */
package com.valraro.speakit.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.valraro.speakit.R;

public class AboutDialog extends DialogFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.about, container);

		getDialog().setCancelable(true);
		getDialog().setCanceledOnTouchOutside(true);

		// A null or whitespace-only tag leaves the layout's own text in place.
		if(getTag() != null){
			if(getTag().trim().length() > 0){
				TextView text = view.findViewById(R.id.txt);
				text.setText(getTag());
			}
		}
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		return view;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}


}
