/*
 * Exercises the calculator screen through Robolectric. Each test builds a MainActivity, presses
 * keys by id name and reads the displays dsp_text1 and dsp_text2. run presses AC before each
 * sequence and returns the first display. Beyond arithmetic and time units, the tests cover
 * editing keys, the read-me opened on a first start, which key table shows, routing keys to a
 * tapped display, and vibration controlled by the Vibrator_effect preference.
 */
package com.dalviren;

import static com.dalviren.Keys.press;
import static com.dalviren.Keys.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * setup() takes the activity through create, start and resume, so its layout and stored
     * preferences are in place before any key is pressed.
     */
    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * AC goes first so each case starts from a cleared display, not from the last result.
     */
    private String run(MainActivity activity, String keys) {
        press(activity, "imbtnAc " + keys);
        return text(activity, R.id.dsp_text1);
    }

    /** The key lies whole on the window and is at least 36 dp tall. */
    private void assertKeyShows(MainActivity activity, int id) {
        // location[1] is the key's top edge in window coordinates, so top plus height must not
        // pass the decor view's bottom. The 36 dp minimum is turned into pixels by the screen
        // density.
        View key = activity.findViewById(id);
        int[] location = new int[2];
        key.getLocationInWindow(location);
        assertTrue(location[1] + key.getHeight() <= activity.getWindow().getDecorView().getHeight());
        assertTrue(key.getHeight() >= 36 * activity.getResources().getDisplayMetrics().density);
    }

    @Test
    public void startShowsZerosAndImageKeysAndOpensReadMeOnlyOnce() {
        MainActivity activity = start();
        assertEquals("0", text(activity, R.id.dsp_text1));
        assertEquals("0", text(activity, R.id.dsp_text2));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.table1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.table2).getVisibility());
        assertKeyShows(activity, R.id.imbtnEqu);
        // screencolor has no background while nothing is stored for the background style.
        assertNull(activity.findViewById(R.id.screencolor).getBackground());
        // The read-me opens through to_web_activity, with "read_me" as its web_url extra.
        Intent readMe = shadowOf(activity).getNextStartedActivity();
        assertEquals(to_web_activity.class.getName(), readMe.getComponent().getClassName());
        assertEquals("read_me", readMe.getStringExtra("web_url"));

        // With list_btnstyle "0" the text key btnEqu is the one checked. This second start shares
        // the stored preferences with the first and opens no read-me.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("list_btnstyle", "0").commit();
        MainActivity again = start();
        assertNull(shadowOf(again).getNextStartedActivity());
        assertKeyShows(again, R.id.btnEqu);
    }

    @Test
    public void keysShowTheExpressionAndEqualsItsResult() {
        MainActivity activity = start();
        // The display shows the expression as typed. Pressing = replaces it with the result, ×
        // before +: 12 + 3×4 = 24.
        press(activity, "imbtnNo1 imbtnNo2 imbtnNoAdd imbtnNo3 imbtnNoMul imbtnNo4");
        assertEquals("12+3×4", text(activity, R.id.dsp_text1));
        press(activity, "imbtnEqu");
        assertEquals("24", text(activity, R.id.dsp_text1));
        // (2+3)^2 = 25 and 5!+1 = 121. 5C2 = 10. √9 + ㏒100 = 3 + 2 = 5, with imbtnNo00 adding two
        // zeros after the 1.
        assertEquals("25", run(activity, "imbtnNoLBR imbtnNo2 imbtnNoAdd imbtnNo3 imbtnNoRBR imbtnPow imbtnNo2 imbtnEqu"));
        assertEquals("121", run(activity, "imbtnNo5 imbtnFactorial imbtnNoAdd imbtnNo1 imbtnEqu"));
        assertEquals("10", run(activity, "imbtnNo5 imbtnnCr imbtnNo2 imbtnEqu"));
        assertEquals("5", run(activity, "imbtnSquar imbtnNo9 imbtnNoAdd imbtnLog imbtnNo1 imbtnNo00 imbtnEqu"));
        // A binary operator first continues from the shown result.
        assertEquals("1.5", run(activity, "imbtnNo1 imbtnDot imbtnNo5 imbtnEqu imbtnNoMul imbtnNo1 imbtnEqu"));
        // A trailing operator or an unclosed bracket shows Error instead of a number.
        assertEquals("Error", run(activity, "imbtnNo5 imbtnNoDiv imbtnEqu"));
        assertEquals("Error", run(activity, "imbtnNoLBR imbtnNo2 imbtnNoAdd imbtnNo3 imbtnEqu"));
    }

    @Test
    public void unitKeysCombineTimes() {
        MainActivity activity = start();
        // 1h30m + 45m = 5400 + 2700 = 8100 s, which the result shows as 2h 15m.
        press(activity, "imbtnNo1 imbtnNoHour imbtnNo3 imbtnNo0 imbtnNoMin imbtnNoAdd imbtnNo4 imbtnNo5 imbtnNoMin");
        assertEquals("1h30m+45m", text(activity, R.id.dsp_text1));
        press(activity, "imbtnEqu");
        assertEquals("2h 15m", text(activity, R.id.dsp_text1));
        // A time divided by a time is the plain ratio 2. A number divided by a time shows Error,
        // matching the null ExpressionEvaluator gives for it.
        assertEquals("2", run(activity, "imbtnNo1 imbtnNoHour imbtnNoDiv imbtnNo3 imbtnNo0 imbtnNoMin imbtnEqu"));
        assertEquals("Error", run(activity, "imbtnNo2 imbtnNoDiv imbtnNo1 imbtnNoHour imbtnEqu"));
        // A timed result spells out each non-zero unit from years down to seconds.
        assertEquals("1y 1d 1h 1m 1s", run(activity,
                "imbtnNo1 imbtnNoYear imbtnNo1 imbtnNoDay imbtnNo1 imbtnNoHour imbtnNo1 imbtnNoMin imbtnNo1 imbtnNoSec imbtnEqu"));
    }

    @Test
    public void editingKeys() {
        MainActivity activity = start();
        // % on 50 gives 0.5. With 50+10 entered it applies to the whole sum: 60 / 100 = 0.6.
        assertEquals("0.5", run(activity, "imbtnNo5 imbtnNo0 imbtnPer"));
        assertEquals("0.6", run(activity, "imbtnNo5 imbtnNo0 imbtnNoAdd imbtnNo1 imbtnNo0 imbtnPer"));
        // imbtnNoInv flips the sign of the last number. After the minus from imbtnNoDel it turns
        // that minus into a plus, after × it inserts a minus, and a lone number or a shown result
        // gets a leading minus.
        assertEquals("5+3", run(activity, "imbtnNo5 imbtnNoDel imbtnNo3 imbtnNoInv"));
        assertEquals("5×-3", run(activity, "imbtnNo5 imbtnNoMul imbtnNo3 imbtnNoInv"));
        assertEquals("2h+30m", run(activity, "imbtnNo2 imbtnNoHour imbtnNoDel imbtnNo3 imbtnNo0 imbtnNoMin imbtnNoInv"));
        assertEquals("-3", run(activity, "imbtnNo3 imbtnNoInv"));
        assertEquals("-3", run(activity, "imbtnNo3 imbtnEqu imbtnNoInv"));
        // imbtnInvert wraps the entry as 1÷( ) and a second press unwraps it. On an empty entry it
        // writes just 1÷.
        assertEquals("1÷(4)", run(activity, "imbtnNo4 imbtnInvert"));
        assertEquals("4", run(activity, "imbtnNo4 imbtnInvert imbtnInvert"));
        assertEquals("1÷", run(activity, "imbtnInvert"));
        // imbtnBack removes the last character. On a shown result such as 20, it edits that text,
        // leaving 2.
        assertEquals("12", run(activity, "imbtnNo1 imbtnNo2 imbtnNo3 imbtnBack"));
        // Back on a shown result edits its text.
        assertEquals("2", run(activity, "imbtnNo2 imbtnNo0 imbtnEqu imbtnBack"));

        // AC clears only the display that has the keys. After tapping dsp_text2 and typing 8, AC
        // returns it to 0 while the 7 stays on dsp_text1.
        run(activity, "imbtnNo7 dsp_text2 imbtnNo8 imbtnAc");
        assertEquals("0", text(activity, R.id.dsp_text2));
        assertEquals("7", text(activity, R.id.dsp_text1));
    }

    @Test
    public void tappedDisplayTakesTheKeysAndGetFetchesTheOther() {
        MainActivity activity = start();
        // Tapping dsp_text2 sends the keys there. Its frame gets the search_bar drawable and the
        // other frame gets search_bar2.
        press(activity, "dsp_text2 imbtnNo2 imbtnNoAdd imbtnNo3");
        assertEquals("2+3", text(activity, R.id.dsp_text2));
        assertEquals("0", text(activity, R.id.dsp_text1));
        assertEquals(R.drawable.search_bar, shadowOf(activity.findViewById(R.id.dsp_digital2).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.search_bar2, shadowOf(activity.findViewById(R.id.dsp_digital1).getBackground()).getCreatedFromResId());

        // With dsp_text1 active again, imbtnGet inserts the other display's value. 2+3 arrives as
        // 5, giving 1+5 and then 6.
        press(activity, "dsp_text1 imbtnNo1 imbtnNoAdd imbtnGet");
        assertEquals(R.drawable.search_bar, shadowOf(activity.findViewById(R.id.dsp_digital1).getBackground()).getCreatedFromResId());
        assertEquals("1+5", text(activity, R.id.dsp_text1));
        press(activity, "imbtnEqu");
        assertEquals("6", text(activity, R.id.dsp_text1));
    }

    @Test
    public void keysVibrateOnlyWhenSet() {
        // The Vibrator comes from the application, so one shadow records the presses of both
        // starts.
        Context context = RuntimeEnvironment.getApplication();
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        press(start(), "imbtnNo1");
        assertEquals(0, shadowOf(vibrator).getMilliseconds());

        // Before Vibrator_effect is set a key press does not vibrate. Once set, a press vibrates
        // for 30 ms.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("Vibrator_effect", true).commit();
        press(start(), "imbtnNo1");
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(30, shadowOf(vibrator).getMilliseconds());
    }
}
