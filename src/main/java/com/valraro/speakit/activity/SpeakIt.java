/*
 * Drives a text-to-speech screen: it reads typed text aloud, saves it as a WAV file, checks the
 * user's pronunciation with the speech recognizer, and keeps a list of saved phrases. Every button
 * routes through onClick, which also counts clicks toward interstitial ads. Playback goes through
 * speak, which rebuilds the TextToSpeech engine each time and applies the language, rate and pitch
 * in the engine's init callback. The language index, speed, pitch, slider positions and last text
 * live in one SharedPreferences file and are restored in onCreate. Utterance callbacks and stopTTS
 * refresh the options menu so its play icon follows the engine state.
 */
package com.valraro.speakit.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.valraro.speakit.R;
import com.valraro.speakit.dialog.AboutDialog;
import com.valraro.speakit.dialog.DownloadLanguageDialog;
import com.valraro.speakit.dialog.LoadDialog;
import com.valraro.speakit.dialog.RateDialog;
import com.valraro.speakit.model.RateUs;
import com.valraro.speakit.model.savedPhrases;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The activity is its own click and seek bar listener, so every view registered in initializeViews
 * and onCreate reports into onClick or the three seek bar callbacks, which branch on the view id.
 */
public class SpeakIt extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Name of the SharedPreferences file that holds the language, speed, pitch, slider progress,
     * last text, premium flag and click counter.
     */
    static final String PREFS_NAME = "MyPrefsFile";
    /**
     * Static so other classes can reach the saved phrases; it is rebuilt from settings on each
     * onCreate.
     */
    public static savedPhrases savedText;
    /**
     * Position matters: LANGUAGE_STATE indexes this array and the offline_languages resource array
     * alike, so entry i here must be the locale for name i there.
     */
    private final Locale[] locales = {
            new Locale("en", "GB"),
            new Locale("en", "US"),
            new Locale("fr"),
            new Locale("de"),
            new Locale("it"),
            new Locale("es")};
    /**
     * Parameters for synthesizeToFile; onClick puts the utterance id here before file mode, so the
     * progress listener can report on the synthesis.
     */
    private final HashMap<String, String> myHashRender = new HashMap<>();
    /**
     * Both launchers are registered in onCreate, before the activity is started, which
     * registerForActivityResult requires.
     */
    private ActivityResultLauncher<Intent> startVoiceRecognitionActivityForResult;
    private ActivityResultLauncher<Intent> startFileChooserActivityForResult;

    private SharedPreferences settings;
    private Button btn_play, btn_pause, btn_add_file, btn_save_file;
    private TextView txt_speed_spinner, txt_pitch_spinner, txt_volume_spinner, main_txt_language;
    private SeekBar seekbar_speed, seekbar_pitch, seekbar_volume;
    private EditText etxt;
    private View more_apps_btn;
    /**
     * Index into locales and offline_languages, saved as language_state.
     */
    private int LANGUAGE_STATE;
    /**
     * Rate and pitch passed to the engine, derived from slider progress as (progress + 5) * 0.019
     * in onStopTrackingTouch.
     */
    private float SPEED_STATE, PITCH_STATE;
    private TextToSpeech tts;
    private AudioManager am;
    /**
     * Holds a loaded, not yet shown ad; it is cleared after each dismiss or failed show so the
     * next show starts a new load.
     */
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speakit);

        // Settings must be read before showBannerAd and savedPhrases, which both depend on it.
        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        MobileAds.initialize(this);

        //_ load banner ad
        showBannerAd();

        //_ load interstitial ad to show it later
        createAndLoadInterstitialAd(false);

        //_ Initialize the views
        initializeViews();

        //_ Get the saved pharses
        savedText = new savedPhrases(settings);

        //_ Set the edittext to the pervious text
        if (settings.getString("old_txt", "").length() > 0) {
            // Restores the text saved in onDestroy and puts the cursor at its end.
            etxt.setText(settings.getString("old_txt", ""));
            etxt.setSelection(etxt.getText().length());
        }

        //_ set the previous values for language , volume, pitch, speed
        LANGUAGE_STATE = settings.getInt("language_state", 0);

        // 1.045 is (50 + 5) * 0.019, the rate that matches the default slider progress of 50.
        SPEED_STATE = settings.getFloat("speed_state", 1.045f);

        PITCH_STATE = settings.getFloat("pitch_state", 1.045f);

        /*Here is where we'll store the integer result*/
        int STREAM_VOL;//receives result from getStreamVolume, the current phone volume
        int STREAM_MAX;//receives result from getStreamMaxVolume, the max volume
        int VOLUME;// holds calculated percentage for user display
        am = (AudioManager) getSystemService(AUDIO_SERVICE);
        //variables are initialized below to current phone values
        STREAM_VOL = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        STREAM_MAX = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        //init calculation
        float PERCENT = ((float) STREAM_VOL / STREAM_MAX) * 100;

        // For example, with a current volume of 7 and a maximum of 15 the percentage is 46.67,
        // cast down to 46.
        VOLUME = (int) PERCENT;


        //_ update txt language spinner
        main_txt_language.setText(getResources().getStringArray(R.array.offline_languages)[LANGUAGE_STATE]);
        etxt.setHint(getResources().getStringArray(R.array.offline_languages)[LANGUAGE_STATE]);

        //_ update spinners
        seekbar_speed.setProgress(settings.getInt("speed_progress", 50));
        seekbar_pitch.setProgress(settings.getInt("pitch_progress", 50));
        // This setProgress also fires onProgressChanged with fromUser false, which writes the
        // volume back through the percentage mapping: 46 * 15 / 100 gives 6 in integer division.
        seekbar_volume.setProgress(VOLUME);


        txt_speed_spinner.setText(String.format("%1$s%%", settings.getInt("speed_progress", 50)));

        txt_pitch_spinner.setText(String.format("%1$s%%", settings.getInt("pitch_progress", 50)));

        txt_volume_spinner.setText(String.format("%1$s%%", VOLUME));
        // The recognizer returns its candidate transcriptions; the toast reports whether any of
        // them matches the typed text.
        startVoiceRecognitionActivityForResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();
                if (data != null) {
                    ArrayList<String> matches = data.getStringArrayListExtra(
                            RecognizerIntent.EXTRA_RESULTS);
                    showToast(isCorrectSpelled(matches));
                }
            }
        });
        // The chooser hands back the file contents in the txt_file extra, which replace the edit
        // text.
        startFileChooserActivityForResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();
                if (data != null) {
                    etxt.setText(data.getExtras().getString("txt_file"));
                }
            }
        });
        // Check to see if a recognition activity is present
        PackageManager pm = getPackageManager();

        // An empty list means no app can handle speech recognition, so the pronunciation button is
        // hidden instead of wired to onClick.
        List<ResolveInfo> activities = pm.queryIntentActivities(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        if (activities.size() == 0) {
            findViewById(R.id.btn_try).setVisibility(View.GONE);
        } else {
            findViewById(R.id.btn_try).setOnClickListener(this);
        }
    }

    private void showBannerAd() {
        // Premium users get no banner; the interstitial path is gated by the same flag in onClick.
        if (settings.getBoolean("premium", false)) {
            return;
        }

        AdView mAdView = new AdView(this);
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // The adaptive banner wants its width in dp, so pixels are divided by density, e.g. 1080 /
        // 2.625 gives 411.
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (outMetrics.widthPixels / outMetrics.density));
        mAdView.setAdSize(adSize);

        mAdView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        AdRequest adRequest = new AdRequest.Builder().build();

        // The banner is added in code into the relative_ads container rather than declared in the
        // layout.
        RelativeLayout layout = findViewById(R.id.relative_ads);
        layout.addView(mAdView);
        mAdView.loadAd(adRequest);
    }

    /**
     * When showWhenLoaded is true, the ad is shown as soon as it finishes loading. Preloads made
     * after a dismiss or a failed show pass false, so they wait for the next request instead of
     * popping up.
     */
    private void createAndLoadInterstitialAd(boolean showWhenLoaded) {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                // Storing the ad in the field is what lets showInterstitialAd display it directly
                // on a later call.
                SpeakIt.this.interstitialAd = interstitialAd;
                SpeakIt.this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Dropping the shown ad and preloading the next one with false keeps an ad
                        // ready without displaying it.
                        SpeakIt.this.interstitialAd = null;
                        SpeakIt.this.createAndLoadInterstitialAd(false);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        SpeakIt.this.interstitialAd = null;
                        SpeakIt.this.createAndLoadInterstitialAd(false);
                    }
                });
                // For a requested show, this calls showInterstitialAd, which now finds the field
                // set and displays the ad.
                if (showWhenLoaded) {
                    showInterstitialAd(false);
                }
            }
        });
    }

    /**
     * If no ad is ready yet, a load is started and showWhenLoaded decides whether it shows on
     * arrival.
     */
    private void showInterstitialAd(boolean showWhenLoaded) {
        // A loaded ad is shown at once; otherwise the load is started and the flag decides whether
        // it appears on arrival.
        if (interstitialAd != null) {
            interstitialAd.show(SpeakIt.this);
        } else {
            createAndLoadInterstitialAd(showWhenLoaded);
        }
    }

    private void initializeViews() {
        // EditText
        etxt = findViewById(R.id.etxt);

        // Buttons
        btn_play = findViewById(R.id.btn_play);
        btn_add_file = findViewById(R.id.btn_add_file);
        btn_save_file = findViewById(R.id.btn_save_file);

        // SeekBars
        seekbar_speed = findViewById(R.id.seekbar_speed);
        seekbar_pitch = findViewById(R.id.seekbar_pitch);
        seekbar_volume = findViewById(R.id.seekbar_volume);

        // TextViews
        txt_speed_spinner = findViewById(R.id.txt_speed_spinner);
        txt_pitch_spinner = findViewById(R.id.txt_pitch_spinner);
        txt_volume_spinner = findViewById(R.id.txt_volume_spinner);
        main_txt_language = findViewById(R.id.main_txt_language);

        // Other views
        more_apps_btn = findViewById(R.id.more_apps_btn);

        // Initialize values
        seekbar_pitch.setMax(100);
        seekbar_speed.setMax(100);
        seekbar_volume.setMax(100);

        // Set listeners
        seekbar_speed.setOnSeekBarChangeListener(this);
        seekbar_pitch.setOnSeekBarChangeListener(this);
        seekbar_volume.setOnSeekBarChangeListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.btn_load).setOnClickListener(this);
        btn_play.setOnClickListener(this);
        btn_pause = findViewById(R.id.btn_pause);
        btn_pause.setOnClickListener(this);
        findViewById(R.id.btn_clear_all).setOnClickListener(this);
        btn_save_file.setOnClickListener(this);
        btn_add_file.setOnClickListener(this);
        more_apps_btn.setOnClickListener(this);
        findViewById(R.id.main_linear_language).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The engine is created lazily by speak, so it may still be null if nothing was played.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        // Saving the text here is what onCreate reads back as old_txt on the next start.
        settings.edit().putString("old_txt", etxt.getText().toString()).apply();
        System.gc();

    }

    private int getInteger(int id){
        return getResources().getInteger(id);
    }
    private void stopTTS() {
        // Stops only while speaking; the menu is refreshed in every case so onPrepareOptionsMenu
        // resets the play icon.
        if (tts != null && tts.isSpeaking())
            tts.stop();
        invalidateOptionsMenu();
    }

    public void setLoadedText(int selectedPhrase) {
        // Public so a caller can load a phrase by its index in savedText; the cursor is moved to
        // the end of the new text.
        etxt.setText(savedText.getItem(selectedPhrase));
        etxt.setSelection(etxt.getText().length());
    }

    private void showAboutDialog(String tag) {
        FragmentManager fm = getSupportFragmentManager();
        AboutDialog dialog = new AboutDialog();
        dialog.setCancelable(true);
        dialog.show(fm, tag);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The order param keeps the items in the same order as the language array
        String[] menuItems = getResources().getStringArray(R.array.offline_languages);
        for (int i = 0; i < menuItems.length; i++) {
            // The item order is the index in offline_languages. onContextItemSelected stores
            // getOrder() as LANGUAGE_STATE, which also indexes locales, so both arrays must keep
            // the same order and length.
            menu.add(Menu.NONE, v.getId(), i, menuItems[i]);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The order set in onCreateContextMenu is the language index, so it is stored as
        // LANGUAGE_STATE and persisted as language_state.
        LANGUAGE_STATE = item.getOrder();
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("language_state", item.getOrder());
        editor.apply();
        main_txt_language.setText(item.getTitle());
        etxt.setHint(item.getTitle());
        return true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Called after invalidateOptionsMenu; the icon shows pause while the engine speaks and
        // play otherwise.
        if (tts != null && tts.isSpeaking())
            menu.findItem(R.id.menu_play).setIcon(android.R.drawable.ic_media_pause);
        else
            menu.findItem(R.id.menu_play).setIcon(android.R.drawable.ic_media_play);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menu_play) {
            // Menu play and pause delegate to the buttons so they follow the same path as onClick,
            // including the ad click counter.
            if (tts != null && tts.isSpeaking()) {
                btn_pause.performClick();
            } else {
                btn_play.performClick();
            }
        } else if (item.getItemId() == R.id.menu_more_apps) {
            more_apps_btn.performClick();
        } else if (item.getItemId() == R.id.menu_share) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, getResource(R.string.share_msg));
            startActivity(Intent.createChooser(shareIntent, getResource(R.string.share)));
        } else if (item.getItemId() == R.id.menu_about) {
            showAboutDialog("");
        } else if (item.getItemId() == R.id.menu_contactus) {

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("plain/text");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"contact@mail.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources()
                    .getString(R.string.app_name));
            // If the package info or a string is missing, the exception is printed and the mail is
            // still sent without the device details.
            try {
                String version = getResource(R.string.mail_text1) + " "
                        + getPackageManager().getPackageInfo(getPackageName(), 0).versionName
                        + "\n" + getResource(R.string.mail_text2) + " "
                        + Build.VERSION.RELEASE
                        + "\n" + getResource(R.string.mail_text3) + " "
                        + Locale.getDefault().toString()
                        + "\n" + getResource(R.string.mail_text4) + " "
                        + getDeviceName();
                // The details follow a separator after blank lines, leaving room for the user's
                // message above.
                emailIntent.putExtra(
                        android.content.Intent.EXTRA_TEXT,
                        "\n\n\n------------ \n" + version);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            startActivity(Intent.createChooser(
                    emailIntent,
                    getResources().getString(
                            R.string.contact_us_send_mail)));
        }
        // Each branch handles its item but still falls through to the superclass instead of
        // returning true.
        return super.onOptionsItemSelected(item);
    }

    /**
     * A new engine is created on every call, and the previous one is shut down. Language, rate,
     * pitch and the actual speak or synthesize happen only in the init callback, after the
     * constructor returns, so nothing here may assume the engine is ready.
     */
    private void speak(final String text, final boolean filemode) {

        // Initializing tts object
        TextToSpeech.OnInitListener listener = status -> {

            if (status != TextToSpeech.SUCCESS) {
                Toast.makeText(SpeakIt.this, "Failed", Toast.LENGTH_SHORT).show();
                return;
            }
            // LANGUAGE_STATE must be below locales.length (6), or this throws inside the init
            // callback.
            int result = tts.setLanguage(locales[LANGUAGE_STATE]);


            // Missing or unsupported data opens the download dialog, tagged with the language
            // index, and nothing is spoken.
            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                // download data
                FragmentManager fm = getSupportFragmentManager();
                DownloadLanguageDialog dialog = new DownloadLanguageDialog();
                dialog.setCancelable(true);
                dialog.show(fm, "" + LANGUAGE_STATE);
            } else {
                // Speak Text
                tts.setSpeechRate(SPEED_STATE);
                tts.setPitch(PITCH_STATE);

                if (filemode) {
                    String outputtext = text;
                    // Only the file name is cut to 25 characters; the whole text is still
                    // synthesized.
                    if (text.length() > 25) {
                        outputtext = text.substring(0, 25);
                    }
                    // A separator in the text would point the file into another folder.
                    outputtext = outputtext.replace(File.separatorChar, '_');

                    File dir = new File(Environment.getExternalStorageDirectory() + "/Speak it");

                    if (!dir.exists()) {
                        dir.mkdirs();
                    }

                    File file = new File(dir.getAbsolutePath() + File.separator + outputtext + ".wav");
                    int i = 1;
                    // Avoids overwriting an earlier file. If "hello.wav" exists it tries
                    // "hello(1).wav", then "hello(2).wav", and so on.
                    while (file.exists()) {
                        file = new File(dir.getAbsolutePath() + File.separator + outputtext + "(" + i + ")" + ".wav");
                        i++;
                    }
                    // The saved path is shown only when the synthesis request is accepted, passed
                    // as the dialog's tag.
                    int ttsres = tts.synthesizeToFile(text, myHashRender, file.getAbsolutePath());
                    if (ttsres == TextToSpeech.SUCCESS) {
                        showAboutDialog(getResource(R.string.saved) + " " + file.getAbsolutePath());
                    }
                } else {
                    // The four-argument speak uses the text as utterance id so the progress
                    // listener gets callbacks; older releases take the three-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, text);
                    } else {
                        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
                    }
                }
            }
        };
        // Shutting down the old engine before replacing the reference frees it, since each call
        // builds a new one.
        if (tts != null) {
            tts.shutdown();
        }
        tts = new TextToSpeech(getApplicationContext(), listener);
        // Each utterance event refreshes the menu so the play or pause icon follows the engine.
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                invalidateOptionsMenu();
            }

            @Override
            public void onDone(String utteranceId) {
                invalidateOptionsMenu();
                // RateUs gets a callback that shows the rate dialog after an utterance finishes.
                RateUs.app_launched(getApplicationContext(), () -> new RateDialog().show(getSupportFragmentManager(), ""));
            }

            @Override
            public void onError(String utteranceId) {
                invalidateOptionsMenu();

            }
        });

    }

    private String getResource(int item) {
        return getResources().getString(item);
    }

    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // For manufacturer "acme" and model "acme x1" this gives "Acme x1"; for model "Z5" it
        // gives "Acme Z5".
        if (model.startsWith(manufacturer)) {
            return capitalizeFirstChar(model);
        } else {
            return capitalizeFirstChar(manufacturer) + " " + model;
        }
    }

    private String capitalizeFirstChar(String s) {
        // Null or empty input becomes an empty string, so getDeviceName never appends "null".
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    private void startVoiceRecognitionActivity(String text) {
        Intent intent = new Intent(
                RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // The recognizer takes a language tag such as "en-GB".
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, locales[LANGUAGE_STATE].toString().replace('_', '-'));
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, text);
        startVoiceRecognitionActivityForResult.launch(intent);
    }

    private boolean isCorrectSpelled(ArrayList<String> matches) {
        for (int i = 0; i < matches.size(); i++) {
            // Match is case-insensitive against the trimmed text, so "Hello" and " hello " count
            // as the same phrase.
            if (matches.get(i).compareToIgnoreCase(etxt.getText().toString().trim()) == 0)
                return true;
        }
        return false;
    }

    private void showToast(boolean correct) {
        Toast toast = Toast.makeText(getApplicationContext(), (getResource(correct ? R.string.correct
                : R.string.incorrect)), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        // A text toast has no view on Android 11+ for apps that target 30 or higher, so the image
        // is only added where there is one.
        LinearLayout toastLayout = (LinearLayout) toast.getView();
        // Where a view exists, the smile or sad image is inserted at position 0, before the
        // message.
        if (toastLayout != null) {
            ImageView image = new ImageView(getApplicationContext());
            image.setImageResource(correct ? R.drawable.smile : R.drawable.sad);
            toastLayout.addView(image, 0);
        }
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A granted request repeats the original button click, so loading or saving continues
        // without a second tap.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == getInteger(R.integer.RC_REQUEST_LOAD)) {
                btn_add_file.performClick();
            } else if (requestCode == getInteger(R.integer.RC_REQUEST_SAVE)) {
                btn_save_file.performClick();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (!settings.getBoolean("premium", false) && v.getId() != R.id.more_apps_btn && v.getId() != R.id.btn_try) {
            // Counted clicks run the counter from 0 up to 10; the next click after that shows an
            // ad and resets it, so an ad appears on every 11th counted click.
            if (settings.getInt("used_btns", 0) == 10) {
                showInterstitialAd(true);
                settings.edit().putInt("used_btns", 0).apply();
            } else {
                settings.edit().putInt("used_btns", settings.getInt("used_btns", 0) + 1).apply();
            }
        }
        if (v.getId() == R.id.more_apps_btn) {

            showInterstitialAd(true);

        } else if (v.getId() == R.id.main_linear_language) {

            // Registering only for this call opens the language menu on a tap without making the
            // view respond to long presses.
            registerForContextMenu(v);
            openContextMenu(v);
            unregisterForContextMenu(v);
        } else if (v.getId() == R.id.btn_save) {

            // Empty or already saved phrases are ignored, so the list holds no duplicates of
            // trimmed text.
            if ((etxt.getText().toString().trim().length() > 0)
                    && !savedText.isExist(etxt.getText().toString().trim())) {
                savedText.addItem(etxt.getText().toString().trim());
                Toast.makeText(getApplicationContext(), getResource(R.string.saved),
                        Toast.LENGTH_SHORT).show();
            }

        } else if (v.getId() == R.id.btn_load) {
            if (savedText.getLength() > 0) {

                FragmentManager fm = getSupportFragmentManager();
                LoadDialog load_dialog = new LoadDialog();
                load_dialog.setCancelable(true);
                // The dialog is given the phrase list directly before it is shown.
                load_dialog.items = savedText.getList();
                load_dialog.show(fm, "");

            } else {
                Toast.makeText(getApplicationContext(), getResource(R.string.no_load),
                        Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.btn_play) {

            if (etxt.getText().toString().trim().length() <= 0) {
                etxt.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake));
            } else {
                // Stopping first refreshes the menu; speak then rebuilds the engine and speaks
                // once init succeeds.
                stopTTS();
                speak(etxt.getText().toString().trim(), false);
            }

        } else if (v.getId() == R.id.btn_pause) {
            stopTTS();
        } else if (v.getId() == R.id.btn_add_file) {
            // Asked again after a denial too; only "don't ask again" makes the system refuse at once.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, getInteger(R.integer.RC_REQUEST_LOAD));
                return;
            }
            startFileChooserActivityForResult.launch(new Intent(this, FileChooserActivity.class));
        } else if (v.getId() == R.id.btn_save_file) {
            // The file is written, so the write permission is needed.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, getInteger(R.integer.RC_REQUEST_SAVE));
                return;
            }
            if (etxt.getText().toString().trim().length() <= 0) {
                etxt.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake));
            } else {
                // The trimmed text is the utterance id for the file synthesis, set before speak
                // reads myHashRender.
                myHashRender.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, etxt.getText().toString().trim());
                speak(etxt.getText().toString().trim(), true);
            }
        } else if (v.getId() == R.id.btn_clear_all) {
            etxt.setText("");
        } else if (v.getId() == R.id.btn_try) {

            if (etxt.getText().toString().trim().length() <= 0) {
                etxt.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake));
            } else {
                startVoiceRecognitionActivity(etxt.getText().toString().trim());
            }


        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar.getId() == R.id.seekbar_pitch) {
            txt_pitch_spinner.setText(String.format("%1$s%%", progress));
        } else if (seekBar.getId() == R.id.seekbar_speed) {
            txt_speed_spinner.setText(String.format("%1$s%%", progress));
        } else if (seekBar.getId() == R.id.seekbar_volume) {
            // The volume bar changes the device's music stream directly, so it is never saved in
            // settings.
            txt_volume_spinner.setText(String.format("%1$s%%", progress));
            // Map the percentage back onto the device's music stream range
            am.setStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    (progress * am.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) / 100, 0);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        SharedPreferences.Editor editor = settings.edit();
        if (seekBar.getId() == R.id.seekbar_pitch) {
            // Values are saved only when the finger lifts: progress 0 gives 0.095, 50 gives 1.045
            // and 100 gives 1.995.
            PITCH_STATE = ((seekBar.getProgress()) + 5) * 0.019f;
            editor.putFloat("pitch_state", ((seekBar.getProgress()) + 5) * 0.019f);
            editor.putInt("pitch_progress", seekBar.getProgress());
        } else if (seekBar.getId() == R.id.seekbar_speed) {
            SPEED_STATE = ((seekBar.getProgress()) + 5) * 0.019f;
            editor.putFloat("speed_state", ((seekBar.getProgress()) + 5) * 0.019f);
            editor.putInt("speed_progress", seekBar.getProgress());
        }
        // Volume releases also reach this point but add nothing, since neither branch matches
        // them.
        editor.apply();
    }
}
