package com.valraro.speakit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.valraro.speakit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpeakItTest {

    private SpeakIt start() {
        return Robolectric.buildActivity(SpeakIt.class).setup().get();
    }

    private static String text(SpeakIt activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void mainScreenStartsFilledIn() {
        SpeakIt activity = start();
        assertEquals("English (United Kingdom)", text(activity, R.id.main_txt_language));
        assertEquals("50%", text(activity, R.id.txt_speed_spinner));
        assertEquals("50%", text(activity, R.id.txt_pitch_spinner));
        assertTrue(((RelativeLayout) activity.findViewById(R.id.relative_ads)).getChildAt(0) instanceof AdView);
    }
}
