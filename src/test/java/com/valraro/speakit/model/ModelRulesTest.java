/*
 * Checks two model rules against Robolectric preferences. The first covers savedPhrases: count,
 * removal, and exact, case-sensitive matching. The second covers whether RateUs.app_launched calls
 * its prompt callback, based on the stored launch_count and date_firstlaunch.
 */
package com.valraro.speakit.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    @Test
    public void savedPhrasesCountRemoveAndMatchExactly() {
        savedPhrases phrases = new savedPhrases(RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", 0));
        assertEquals(0, phrases.getLength());
        assertTrue(phrases.getList().isEmpty());
        // Removing from an empty list must not throw.
        phrases.removeItem(0);
        phrases.addItem("Hello");
        phrases.addItem("World");
        // Matching is case-sensitive, so "hello" is not found.
        assertFalse(phrases.isExist("hello"));

        // The item at index 0 is read back, so the test does not depend on the stored order.
        String first = phrases.getItem(0);
        phrases.removeItem(0);
        assertEquals(1, phrases.getLength());
        assertFalse(phrases.isExist(first));
        assertTrue(phrases.isExist(first.equals("Hello") ? "World" : "Hello"));
    }

    @Test
    public void ratePromptNeedsFiveUsesAndFiveDaysUntilDontShowAgain() {
        SharedPreferences rater = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
        long day = 24 * 3600 * 1000L;
        // A one-element array lets the lambda change the count, which a captured local could not
        // do.
        int[] asked = {0};
        // uses so far, days since the first use, whether this use prompts
        long[][] cases = {{0, 0, 0}, {3, 6, 0}, {4, 6, 1}, {10, 4, 0}};
        for (long[] use : cases) {
            rater.edit().putLong("launch_count", use[0])
                    .putLong("date_firstlaunch", use[0] == 0 ? 0 : System.currentTimeMillis() - use[1] * day).commit();
            asked[0] = 0;
            RateUs.app_launched(RuntimeEnvironment.getApplication(), () -> asked[0]++);
            assertEquals(use[2], asked[0]);
        }
        // This use would be due, with many uses and six days gone, but dontshowagain blocks the
        // prompt.
        rater.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 6 * day).putBoolean("dontshowagain", true).commit();
        RateUs.app_launched(RuntimeEnvironment.getApplication(), () -> asked[0]++);
        assertEquals(0, asked[0]);
    }
}
