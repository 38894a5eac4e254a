/*
 * Runs SpeakIt end to end under Robolectric. Each test starts the activity, types into etxt and
 * clicks views or menu items, then plays the speech engine's part by firing the init listener of
 * the newest TextToSpeech. No engine exists until a speak or save needs one. Assertions read
 * views, the MyPrefsFile and apprater preferences, files in external storage, toasts, started
 * intents and dialog fragments looked up by tag. idle advances the main looper between steps, so
 * posted work and fragment commits are done before each check.
 */
package com.valraro.speakit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.valraro.speakit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SpeakItTest {

    /**
     * SpeakIt keeps its settings here. The tests seed and read keys such as language_state,
     * speed_progress, speed_state and premium in this file.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", 0);
    }

    private static SpeakIt start() {
        // setup runs create, start and resume, and the idle that follows lets posted startup work
        // finish.
        SpeakIt activity = Robolectric.buildActivity(SpeakIt.class).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        // Runs main-looper tasks due within the next 100 ms, which completes dialog commits and
        // posted view updates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void type(SpeakIt activity, String text) {
        ((EditText) activity.findViewById(R.id.etxt)).setText(text);
    }

    private static String text(SpeakIt activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(SpeakIt activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The engine's part: it reports itself ready. */
    private static TextToSpeech engineStarts() {
        // This is the engine SpeakIt created for the last speak or save. Callers run this only
        // after such an action, because before it the result is null.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Reporting SUCCESS lets SpeakIt go on to set the language and speak or synthesize, and
        // the idle afterwards finishes what it posts.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle();
        return tts;
    }

    private static View dialogView(SpeakIt activity, String tag) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Gives null when no fragment has the tag or it has already been removed, which is how
        // tests check that a dialog closed. RateDialog, LoadDialog and about use the empty tag,
        // the voice download dialog uses the language index, and the saved notice uses "Saved "
        // plus the path.
        return dialog == null || !dialog.isAdded() ? null : dialog.getView();
    }

    @Test
    public void mainScreenStartsFilledIn() {
        SpeakIt activity = start();
        // These are the values shown with empty preferences.
        assertEquals("English (United Kingdom)", text(activity, R.id.main_txt_language));
        assertEquals("50%", text(activity, R.id.txt_speed_spinner));
        assertEquals("50%", text(activity, R.id.txt_pitch_spinner));
        assertTrue(((RelativeLayout) activity.findViewById(R.id.relative_ads)).getChildAt(0) instanceof AdView);
        // No speech recognizer is registered in this test's package manager, so the try button
        // stays hidden; the try test registers one first.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_try).getVisibility());
    }

    @Test
    public void playSpeaksTheTrimmedTextInEnglishAndBlankTextShakes() {
        // Marks UK English as available in the engine, so SpeakIt speaks instead of offering a
        // voice download.
        ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
        SpeakIt activity = start();
        // Blank text only shakes the field and never creates an engine.
        activity.findViewById(R.id.btn_play).performClick();
        assertNotNull(activity.findViewById(R.id.etxt).getAnimation());
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());

        type(activity, "  Good morning ");
        // The toolbar play item takes the same path as the play button.
        shadowOf(activity).clickMenuItem(R.id.menu_play);
        TextToSpeech tts = engineStarts();
        assertEquals("Good morning", shadowOf(tts).getLastSpokenText());
        assertEquals(Locale.UK, shadowOf(tts).getCurrentLanguage());
        // A second play shuts down the engine that the first one started.
        click(activity, R.id.btn_play);
        assertTrue(shadowOf(tts).isShutdown());
    }

    @Test
    public void saveFileAsksForThePermissionThenWritesNumberedFiles() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
        SpeakIt activity = start();
        type(activity, "Good morning");
        // Without the storage permission, save only asks for it and no engine is created.
        click(activity, R.id.btn_save_file);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permission callback is called directly with a grant, and that carries on with the
        // pending save.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        engineStarts();
        click(activity, R.id.btn_save_file);
        engineStarts();

        File dir = new File(Environment.getExternalStorageDirectory(), "Speak it");
        assertTrue(new File(dir, "Good morning.wav").exists());
        // A save that would clash with an existing file gets a numbered suffix: Good morning.wav
        // is taken, so the second save writes Good morning(1).wav.
        File second = new File(dir, "Good morning(1).wav");
        assertTrue(second.exists());
        // The confirmation dialog is tagged with "Saved " and the absolute path of the file just
        // written.
        assertNotNull(dialogView(activity, "Saved " + second.getAbsolutePath()));
    }

    @Test
    public void missingVoiceOpensTheDownloadDialogForThatLanguage() {
        // Index 3 is German, as the language test shows. No German voice is marked available, so
        // speaking opens the download dialog tagged "3".
        prefs().edit().putInt("language_state", 3).commit();
        SpeakIt activity = start();
        type(activity, "Guten Morgen");
        click(activity, R.id.btn_play);
        engineStarts();

        // With checkActivities on, startActivity throws ActivityNotFoundException when nothing
        // resolves, and the first click must survive that. Turning it off lets the second click
        // record the store intent.
        shadowOf(activity.getApplication()).checkActivities(true);
        dialogView(activity, "3").findViewById(R.id.btn_download).performClick();
        shadowOf(activity.getApplication()).checkActivities(false);
        dialogView(activity, "3").findViewById(R.id.btn_download).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The market link names the voice package for the chosen language.
        assertEquals("market://details?id=com.svox.pico.voice.deu.deu", store.getDataString());
    }

    @Test
    public void tryComparesTheRecognizedSpeechWithTheText() {
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "recognizer";
        recognizer.activityInfo.name = "Recognizer";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
        SpeakIt activity = start();
        type(activity, "Good morning");

        for (String heard : new String[]{"good morning", "good evening"}) {
            click(activity, R.id.btn_try);
            Intent asked = shadowOf(activity).getNextStartedActivity();
            // The recognizer is prompted with the typed text and asked for the current language's
            // tag, here en-GB.
            assertEquals("Good morning", asked.getStringExtra(RecognizerIntent.EXTRA_PROMPT));
            assertEquals("en-GB", asked.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
            Intent answer = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                    new ArrayList<>(Arrays.asList(heard)));
            shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, answer);
            idle();
            // The comparison ignores case: "good morning" matches the typed "Good morning" and
            // counts as correct, and "good evening" does not.
            assertEquals(heard.equals("good morning") ? "Correct!" : "Incorrect, try again",
                    ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void savedPhrasesAreLoadedAndDeletedFromTheLoadDialog() {
        SpeakIt activity = start();
        click(activity, R.id.btn_load);
        // With nothing saved, load shows a toast instead of opening the dialog.
        assertEquals("No saved phrases yet", ShadowToast.getTextOfLatestToast());
        for (String phrase : new String[]{"Hello", "Good night"}) {
            type(activity, phrase);
            click(activity, R.id.btn_save);
        }

        click(activity, R.id.btn_load);
        ListView list = dialogView(activity, "").findViewById(R.id.list_phrases);
        assertEquals(2, list.getCount());
        // The order of saved phrases is not asserted, so the row is read back rather than assumed.
        String second = (String) list.getItemAtPosition(1);
        list.performItemClick(null, 1, 1);
        idle();
        EditText field = activity.findViewById(R.id.etxt);
        assertEquals(second, field.getText().toString());
        // The cursor is put at the end of the loaded text.
        assertEquals(second.length(), field.getSelectionStart());
        assertNull(dialogView(activity, ""));

        click(activity, R.id.btn_load);
        list = dialogView(activity, "").findViewById(R.id.list_phrases);
        // The listener is called directly. Removing row 0 moves the other phrase up to row 0, both
        // in savedText and in the refilled list.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertEquals(1, list.getCount());
        assertEquals(1, SpeakIt.savedText.getLength());
        assertEquals(second, list.getItemAtPosition(0));
    }

    @Test
    public void rateDialogAfterASpeechOnceDueAndItsThreeChoices() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
        SharedPreferences rater = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
        // Five stored uses and a first launch six days ago are past both thresholds that
        // ModelRulesTest checks, so the next finished speech prompts.
        rater.edit().putLong("launch_count", 5)
                .putLong("date_firstlaunch", System.currentTimeMillis() - 6 * 24 * 3600 * 1000L).commit();
        SpeakIt activity = start();
        type(activity, "Good morning");

        // The order matters. Later leaves the flag false, never sets it, and rate now sets it and
        // starts the only store intent. Clearing the flag each time lets the prompt come back.
        for (int choice : new int[]{R.id.btn_rate_later, R.id.btn_rate_never, R.id.btn_rate_now}) {
            rater.edit().remove("dontshowagain").commit();
            click(activity, R.id.btn_play);
            engineStarts();
            dialogView(activity, "").findViewById(choice).performClick();
            idle();
            assertNull(dialogView(activity, ""));
            assertEquals(choice != R.id.btn_rate_later, rater.getBoolean("dontshowagain", false));
        }
        // Only rate now started an activity, so the next started intent is its store link for this
        // package.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.valraro.speakit", store.getDataString());
        // Now the store link cannot resolve. The dialog still closes and the flag is still stored,
        // so the next play shows no prompt.
        shadowOf(activity.getApplication()).checkActivities(true);
        rater.edit().remove("dontshowagain").commit();
        click(activity, R.id.btn_play);
        engineStarts();
        dialogView(activity, "").findViewById(R.id.btn_rate_now).performClick();
        idle();
        assertNull(dialogView(activity, ""));
        click(activity, R.id.btn_play);
        engineStarts();
        assertNull(dialogView(activity, ""));
    }

    /** The engine's part for stopping: it speaks from speak() until stop(). */
    @Implements(TextToSpeech.class)
    public static class SpeakingEngine extends ShadowTextToSpeech {
        @Implementation
        protected boolean isSpeaking() {
            // Reports speaking from the first speak until stop, so SpeakIt sees a speech in
            // progress.
            return getLastSpokenText() != null && !isStopped();
        }
    }

    private static int menuPlayIcon(SpeakIt activity) {
        MenuItem item = ((ActionMenuItemView) activity.findViewById(R.id.menu_play)).getItemData();
        // Identifies the icon by the drawable resource it was created from.
        return shadowOf(item.getIcon()).getCreatedFromResId();
    }

    @Test
    @Config(shadows = SpeakingEngine.class)
    public void stopEndsTheSpeechAndTheMenuShowsPlayAgain() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
        SpeakIt activity = start();
        type(activity, "Good morning");
        click(activity, R.id.btn_play);
        TextToSpeech tts = engineStarts();
        // While speaking, the toolbar play item shows a pause icon.
        assertEquals(android.R.drawable.ic_media_pause, menuPlayIcon(activity));

        // Pressing the item during a speech stops it and does not speak again.
        shadowOf(activity).clickMenuItem(R.id.menu_play);
        idle();
        assertTrue(shadowOf(tts).isStopped());
        assertEquals(android.R.drawable.ic_media_play, menuPlayIcon(activity));
    }

    @Test
    public void saveStoresANewNonBlankPhraseOnce() {
        SpeakIt activity = start();
        // "  " is blank and rejected with no toast. " Hello " is trimmed and saved with one toast.
        // "Hello" is then a duplicate and is ignored, so one toast and one phrase remain.
        for (String phrase : new String[]{"  ", " Hello ", "Hello"}) {
            type(activity, phrase);
            click(activity, R.id.btn_save);
        }
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Hello"), SpeakIt.savedText.getList());
    }

    @Test
    public void chosenLanguageIsShownStoredAndSpoken() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.GERMAN);
        SpeakIt activity = start();
        click(activity, R.id.main_linear_language);
        // Item 3 of the language list is German.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        idle();
        assertEquals("German", text(activity, R.id.main_txt_language));
        assertEquals("German", ((EditText) activity.findViewById(R.id.etxt)).getHint().toString());
        assertEquals(3, prefs().getInt("language_state", 0));

        type(activity, "Guten Morgen");
        click(activity, R.id.btn_play);
        assertEquals(Locale.GERMAN, shadowOf(engineStarts()).getCurrentLanguage());
    }

    @Test
    public void speedAndPitchAreStoredOnReleaseAndUsedByTheNextSpeech() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
        SpeakIt activity = start();
        SeekBar speed = activity.findViewById(R.id.seekbar_speed);
        speed.setProgress(80);
        // The listener is called directly, because values are stored only when a bar is released
        // and not on every progress change.
        activity.onStopTrackingTouch(speed);
        // The pitch bar is released at its default of 50, which still stores its rate.
        activity.onStopTrackingTouch(activity.findViewById(R.id.seekbar_pitch));
        assertEquals("80%", text(activity, R.id.txt_speed_spinner));
        assertEquals(80, prefs().getInt("speed_progress", 0));
        assertEquals(1.615f, prefs().getFloat("speed_state", 0), 1e-6f);
        assertEquals(1.045f, prefs().getFloat("pitch_state", 0), 1e-6f);

        type(activity, "Good morning");
        click(activity, R.id.btn_play);
        // Reads TextToSpeech's private mParams by reflection to see what the engine was given.
        Bundle engineParams = ReflectionHelpers.getField(engineStarts(), "mParams");
        // The engine keeps each rate as the float times 100, truncated: 1.615 gives 161 and 1.045
        // gives 104.
        assertEquals(161, engineParams.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        assertEquals(104, engineParams.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
    }

    @Test
    public void volumeBarFollowsTheMusicStream() {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max / 2, 0);
        SpeakIt activity = start();
        // Progress is 100 times the volume over the maximum, truncated: with a maximum of 15,
        // volume 7 shows 46%.
        assertEquals((int) (100f * (max / 2) / max) + "%", text(activity, R.id.txt_volume_spinner));

        ((SeekBar) activity.findViewById(R.id.seekbar_volume)).setProgress(100);
        assertEquals("100%", text(activity, R.id.txt_volume_spinner));
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void clearEmptiesTheField() {
        SpeakIt activity = start();
        type(activity, "Good morning");
        click(activity, R.id.btn_clear_all);
        assertEquals("", text(activity, R.id.etxt));
    }

    @Test
    public void shareOffersTheShareMessage() {
        SpeakIt activity = start();
        shadowOf(activity).clickMenuItem(R.id.menu_share);
        // The share intent is wrapped in a chooser, so it is read from EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.share_msg), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutShowsTheLayoutsOwnText() {
        SpeakIt activity = start();
        shadowOf(activity).clickMenuItem(R.id.menu_about);
        idle();
        TextView about = dialogView(activity, "").findViewById(R.id.txt);
        assertEquals(activity.getString(R.string.about_text), about.getText().toString());
    }

    @Test
    public void contactMailNamesTheAppVersionSystemAndDevice() {
        ShadowBuild.setManufacturer("acme");
        ShadowBuild.setModel("X1");
        SpeakIt activity = start();
        shadowOf(activity).clickMenuItem(R.id.menu_contactus);
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Speak it", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The mail body ends with the app and Android versions, the default locale and the device
        // name.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("App version: 1.5.9.0\nAndroid version: "
                + Build.VERSION.RELEASE + "\nLocale: " + Locale.getDefault() + "\nDevice: Acme X1"));

        ShadowBuild.setModel("acme X2");
        // When the model already starts with the manufacturer, the manufacturer is not repeated
        // and only the first letter is capitalized: acme plus acme X2 gives Acme X2.
        assertEquals("Acme X2", activity.getDeviceName());
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("Z");
        // Otherwise manufacturer and model are joined: Acme plus Z gives Acme Z.
        assertEquals("Acme Z", activity.getDeviceName());
    }

    private static long interstitialsShown() {
        // Counts messages logged under MobileAds.TAG that start with interstitial; each one is
        // counted as a shown interstitial.
        return ShadowLog.getLogsForTag(MobileAds.TAG).stream().filter(log -> log.msg.startsWith("interstitial")).count();
    }

    @Test
    public void moreAppsShowsAnInterstitial() {
        SpeakIt activity = start();
        click(activity, R.id.more_apps_btn);
        shadowOf(activity).clickMenuItem(R.id.menu_more_apps);
        idle();
        // The more-apps button and the more-apps menu item each show one.
        assertEquals(2, interstitialsShown());
    }

    @Test
    public void everyEleventhCountedClickShowsAnInterstitialUnlessPremium() {
        SpeakIt activity = start();
        for (int i = 1; i <= 11; i++) {
            click(activity, R.id.btn_clear_all);
            // Clicks 1 to 10 show nothing, and the 11th counted click shows the first
            // interstitial.
            assertEquals(i == 11 ? 1 : 0, interstitialsShown());
        }
        prefs().edit().putBoolean("premium", true).commit();
        SpeakIt premium = start();
        // A premium user gets no banner.
        assertEquals(0, ((RelativeLayout) premium.findViewById(R.id.relative_ads)).getChildCount());
        for (int i = 1; i <= 11; i++) {
            click(premium, R.id.btn_clear_all);
        }
        // The log is not cleared between the two activities, so the count is still 1: premium
        // clicks added none.
        assertEquals(1, interstitialsShown());
    }

    @Test
    public void textIsKeptWhenTheScreenCloses() {
        ActivityController<SpeakIt> controller = Robolectric.buildActivity(SpeakIt.class).setup();
        type(controller.get(), "Good morning");
        // Destroying the screen stores the typed text, and a fresh activity shows it again.
        controller.pause().stop().destroy();
        assertEquals("Good morning", text(start(), R.id.etxt));
    }
}
