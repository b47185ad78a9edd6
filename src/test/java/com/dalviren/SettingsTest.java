/*
 * Tests the settings screen set_configure as a user reaches and leaves it. The calculator's menu
 * starts it for a result with request code 88, and preferences are changed on it or written to
 * prefs directly. Pressing back returns RESULT_OK, which the test hands to main so it reapplies
 * the stored choices to keys, displays and background. main is kept across openSettings calls
 * within a test so every result reaches the same calculator. Gallery answers the image pick with
 * request code 89, and pixel tells a grey picture from a coloured one.
 */
package com.dalviren;

import static com.dalviren.Keys.press;
import static com.dalviren.Keys.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.larswerkman.holocolorpicker.ColorPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /** Plays the gallery: every picture it is asked for lies at {@link #path}. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so the test can set it before Robolectric creates the provider instance.
         */
        static String path;

        public boolean onCreate() { return true; }

        /**
         * Returns one row holding path, whatever uri or selection is asked for. The projection
         * must name exactly one column, since MatrixCursor rejects a row of a different length.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        public String getType(Uri uri) { return null; }

        public Uri insert(Uri uri, ContentValues values) { return null; }

        public int delete(Uri uri, String selection, String[] args) { return 0; }

        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * These are the application's default preferences, the same store the activities read, so a
     * commit here is seen at the next start or the next back.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private MainActivity main;
    private Intent settingsIntent;

    /** Opens the settings from the calculator's menu, starting the calculator the first time. */
    private set_configure openSettings() {
        // The calculator is built once per test. Its first start opens the read-me, which is taken
        // off the record so it isn't mistaken for the settings.
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            shadowOf(main).getNextStartedActivity();
        }
        // The started intent is kept so back can hand the result to the same request.
        shadowOf(main).clickMenuItem(R.id.setting);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(88, started.requestCode);
        settingsIntent = started.intent;
        return Robolectric.buildActivity(set_configure.class, settingsIntent).setup().get();
    }

    /** Presses back on the settings and hands their result to the calculator. */
    private void back(set_configure settings) {
        // onKeyDown returns true, showing the settings handle back themselves. The result code is
        // checked before anything is passed on.
        assertTrue(settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // No data intent is passed, so main can take the new choices only from the stored
        // preferences.
        shadowOf(main).receiveResult(settingsIntent, Activity.RESULT_OK, null);
    }

    private static void click(set_configure settings, String key) {
        // performClick needs the preference screen to run the preference's click handling or open
        // its dialog.
        settings.findPreference(key).performClick(settings.getPreferenceScreen());
    }

    private static boolean checked(set_configure settings, String key) {
        return ((CheckBoxPreference) settings.findPreference(key)).isChecked();
    }

    /**
     * Searches the view tree depth first for the first SeekBar and returns null when there is
     * none.
     */
    private static SeekBar seekBar(View view) {
        if (view instanceof SeekBar) return (SeekBar) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SeekBar found = seekBar(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static Drawable background(Activity activity, int id) {
        return activity.findViewById(id).getBackground();
    }

    private static int pixel(Drawable drawable) {
        // Draws the drawable into a 4×4 bitmap and samples pixel (1,1), inside the bounds and away
        // from the edge.
        Bitmap drawn = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 4, 4);
        drawable.draw(new Canvas(drawn));
        return drawn.getPixel(1, 1);
    }

    @Test
    public void settingsShowStoredValuesAndBackReappliesThem() {
        // MaxFractionDigits is stored as a string and sb_buttonsize as an int. Their summaries
        // show the values ("2" and "40 px"), while unset choices show their labels.
        prefs.edit().putString("MaxFractionDigits", "2").putInt("sb_buttonsize", 40).commit();
        set_configure settings = openSettings();
        assertEquals("None", settings.findPreference("GroupingUsed").getSummary());
        assertEquals("Image keys", settings.findPreference("list_btnstyle").getSummary());
        assertEquals("2", settings.findPreference("MaxFractionDigits").getSummary());
        assertEquals("Default", settings.findPreference("sb_displaysize").getSummary());
        assertEquals("40 px", settings.findPreference("sb_buttonsize").getSummary());
        assertEquals("none", settings.findPreference("ck_bgcolor_userdefined").getSummary());

        ((CheckBoxPreference) settings.findPreference("usescientific")).setChecked(false);
        ((ListPreference) settings.findPreference("list_btnstyle")).setValue("3");
        ((ListPreference) settings.findPreference("list_displaystyle")).setValue("2");
        // sb_displaysize is written straight to prefs because its dialog is not opened here. After
        // back, list_btnstyle 3 shows table2 with monospace keys at the 40 px button size, and
        // list_displaystyle 2 shows a bold display at 50 px.
        prefs.edit().putInt("sb_displaysize", 50).commit();
        back(settings);

        assertEquals(View.GONE, main.findViewById(R.id.table1).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.table2).getVisibility());
        Button two = main.findViewById(R.id.btnNo2);
        assertEquals(Typeface.MONOSPACE, two.getTypeface());
        assertEquals(40, two.getTextSize(), 0);
        TextView display = main.findViewById(R.id.dsp_text1);
        assertEquals(Typeface.DEFAULT_BOLD, display.getTypeface());
        assertEquals(50, display.getTextSize(), 0);
        // With usescientific off and MaxFractionDigits 2, 2÷3 shows as 0.67.
        press(main, "btnNo2 btnNoDiv btnNo3");
        assertEquals("2÷3", display.getText().toString());
        press(main, "btnEqu");
        assertEquals("0.67", display.getText().toString());
    }

    @Test
    public void groupingAndDigitalKeysFromTheSettings() {
        // Grouping 2 separates thousands with apostrophes. list_btnstyle 1 gives digit keys a
        // typeface different from the operator keys'.
        set_configure settings = openSettings();
        ((ListPreference) settings.findPreference("GroupingUsed")).setValue("2");
        ((ListPreference) settings.findPreference("list_btnstyle")).setValue("1");
        back(settings);
        press(main, "btnNo1 btnNo2 btnNo3 btnNo4 btnNo5 btnNo6 btnNo7");
        assertEquals("1'234'567", text(main, R.id.dsp_text1));
        // The digital font goes to digit keys only.
        assertFalse(((Button) main.findViewById(R.id.btnNoAdd)).getTypeface().equals(
                ((Button) main.findViewById(R.id.btnNo1)).getTypeface()));

        // Switching to comma grouping regroups the number already on the display once back is
        // pressed.
        settings = openSettings();
        ((ListPreference) settings.findPreference("GroupingUsed")).setValue("1");
        back(settings);
        assertEquals("1,234,567", text(main, R.id.dsp_text1));
    }

    @Test
    public void enableRulesFollowTheChoices() {
        // On opening, MaxFractionDigits is disabled, as it is again below once usescientific is
        // checked. sb_buttonsize is disabled while image keys are chosen.
        set_configure settings = openSettings();
        Preference scientific = settings.findPreference("usescientific");
        Preference fractionDigits = settings.findPreference("MaxFractionDigits");
        assertFalse(fractionDigits.isEnabled());
        assertFalse(settings.findPreference("sb_buttonsize").isEnabled());

        ((ListPreference) settings.findPreference("GroupingUsed")).setValue("3");
        // Grouping 3 (Space) unchecks and disables usescientific and enables the fraction digits.
        // Grouping 0 then enables usescientific again without checking it.
        assertFalse(checked(settings, "usescientific"));
        assertFalse(scientific.isEnabled());
        assertTrue(fractionDigits.isEnabled());
        assertEquals("Space", settings.findPreference("GroupingUsed").getSummary());
        ((ListPreference) settings.findPreference("GroupingUsed")).setValue("0");
        assertTrue(scientific.isEnabled());
        ((CheckBoxPreference) scientific).setChecked(true);
        assertFalse(fractionDigits.isEnabled());

        ((EditTextPreference) fractionDigits).setText("5");
        // The fraction digits summary follows the typed text. list_btnstyle 0 (Default) enables
        // the key size, and 4 disables it again.
        assertEquals("5", fractionDigits.getSummary());
        ((ListPreference) settings.findPreference("list_btnstyle")).setValue("0");
        assertTrue(settings.findPreference("sb_buttonsize").isEnabled());
        assertEquals("Default", settings.findPreference("list_btnstyle").getSummary());
        ((ListPreference) settings.findPreference("list_btnstyle")).setValue("4");
        assertFalse(settings.findPreference("sb_buttonsize").isEnabled());
    }

    @Test
    public void sizeDialogStoresOnOkOnly() {
        set_configure settings = openSettings();
        Preference size = settings.findPreference("sb_displaysize");
        click(settings, "sb_displaysize");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        SeekBar bar = seekBar(dialog.getWindow().getDecorView());
        // The dialog opens at progress 24, which is the 32 px default minus the bar's offset of 8.
        // Cancel after moving the bar stores nothing. OK at progress 40 stores 40 + 8 = 48 and
        // shows "48 px".
        assertEquals(32 - 8, bar.getProgress());
        bar.setProgress(40);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper lets the dialog's click handling and dismissal run before the
        // preferences are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.contains("sb_displaysize"));

        click(settings, "sb_displaysize");
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        seekBar(dialog.getWindow().getDecorView()).setProgress(40);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(48, prefs.getInt("sb_displaysize", 0));
        assertEquals("48 px", size.getSummary());
    }

    @Test
    public void pickedColourShowsOnBothScreens() {
        set_configure settings = openSettings();
        // The three background choices act as one group: checking selcolor unchecks default and
        // userdefined and opens the colour picker dialog.
        click(settings, "ck_bgcolor_selcolor");
        assertTrue(checked(settings, "ck_bgcolor_selcolor"));
        assertFalse(checked(settings, "ck_bgcolor_default"));
        assertFalse(checked(settings, "ck_bgcolor_userdefined"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ColorPicker) dialog.findViewById(R.id.picker)).setColor(0xFF2080C0);
        // OK stores background_style 1 with the picked colour, and after back screencolor is
        // painted with it.
        dialog.findViewById(R.id.btnOK).performClick();
        assertEquals(1, prefs.getInt("background_style", 0));
        back(settings);
        assertEquals(0xFF2080C0, ((ColorDrawable) background(main, R.id.screencolor)).getColor());

        settings = openSettings();
        click(settings, "ck_bgcolor_selcolor");
        dialog = ShadowDialog.getLatestDialog();
        ((ColorPicker) dialog.findViewById(R.id.picker)).setColor(Color.RED);
        // Cancel keeps the style and colour stored before.
        dialog.findViewById(R.id.btnCancel).performClick();
        assertEquals(1, prefs.getInt("background_style", 0));
        assertEquals(0xFF2080C0, prefs.getInt("background_color", 0));
        // The colour is rewritten without its alpha byte, yet the log screen still shows it
        // opaque: 0x2080C0 appears as 0xFF2080C0.
        prefs.edit().putInt("background_color", 0x2080C0).commit();
        // Clears earlier intents so the next one recorded is the log screen opened by btndsp1.
        shadowOf(main).clearNextStartedActivities();
        press(main, "imbtnNo1 btndsp1");
        LogActivity log = Robolectric.buildActivity(LogActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(0xFF2080C0, ((ColorDrawable) background(log, R.id.screencolor1)).getColor());

        settings = openSettings();
        // Default resets background_style to 0 and background_color to 0xFFFFFF. After back,
        // screencolor has no background.
        click(settings, "ck_bgcolor_default");
        assertFalse(checked(settings, "ck_bgcolor_selcolor"));
        assertEquals(0, prefs.getInt("background_style", -1));
        assertEquals(0xFFFFFF, prefs.getInt("background_color", 0));
        back(settings);
        assertNull(background(main, R.id.screencolor));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void galleryPictureShowsInGreyOrColour() throws Exception {
        // An 8×8 all-red PNG in the cache directory serves as the gallery picture. NATIVE graphics
        // mode makes decoding and drawing produce real pixels.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "red.png");
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.path = picture.getPath();
        Robolectric.setupContentProvider(Gallery.class, "gallery");

        set_configure settings = openSettings();
        click(settings, "ck_bgcolor_userdefined");
        assertFalse(checked(settings, "ck_bgcolor_default"));
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        assertEquals(89, pick.requestCode);
        // The returned uri is resolved through Gallery to the file path. That path is stored as
        // m_sBackground and shown as the summary, and background_style becomes 2.
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
        assertEquals(picture.getPath(), prefs.getString("m_sBackground", null));
        assertEquals(picture.getPath(), settings.findPreference("ck_bgcolor_userdefined").getSummary());
        assertEquals(2, prefs.getInt("background_style", 0));
        back(settings);
        // With ck_userdefined_convertgray on, saturation 0 leaves red, green and blue equal in the
        // drawn pixel.
        int grey = pixel(background(main, R.id.screencolor));
        assertEquals(Color.red(grey), Color.green(grey));
        assertEquals(Color.red(grey), Color.blue(grey));

        settings = openSettings();
        ((CheckBoxPreference) settings.findPreference("ck_userdefined_convertgray")).setChecked(false);
        back(settings);
        // With grey conversion unchecked, the picture is drawn as is, pure red.
        assertEquals(Color.RED, pixel(background(main, R.id.screencolor)));

        // A path that decodes to no bitmap leaves screencolor with no background.
        prefs.edit().putString("m_sBackground", "/no/such/picture.png").commit();
        back(openSettings());
        assertNull(background(main, R.id.screencolor));
    }
}
