/*
 * Runs a calculator screen with two displays. Each display has its own list of typed symbols, and
 * a flag chooses which one the keypad edits. In onClick, a key press either appends a symbol,
 * rewrites the list (sign toggle, reciprocal wrap, backspace), or evaluates it through
 * ExpressionEvaluator; after evaluation the list is cleared and the display shows the formatted
 * Operand. buildExpression and parseInto convert between the symbol list and display text,
 * swapping unit letters for localized unit strings and applying digit grouping, so a shown result
 * can be parsed back when the next operator continues from it. Preferences are read in onCreate
 * and again after the settings screen returns; they select the button table, fonts, sizes,
 * grouping and fraction digits.
 */
package com.dalviren;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import helpers.UiHelper;

/**
 * Serves as the click listener for every key and both displays; onClick dispatches on the clicked
 * view's id.
 */
public class MainActivity extends Activity implements View.OnClickListener {
    /**
     * Digit-grouping mode from the GroupingUsed preference. At 0, grouping is off in
     * buildExpression and parseInto; any positive value is passed to LogActivity.formatNumber.
     */
    public static int groupingUsed;
    /**
     * Set to -1 when the usescientific preference is on, otherwise to the MaxFractionDigits
     * preference; this class only writes it.
     */
    public static int digits = -1;

    /**
     * Points at imageButtonIds or textButtonIds once applyPreferences runs, and is null before
     * that. Index i of the chosen array lines up with buttonChars[i] and buttonfactor[i], which
     * onClick uses to find a key's symbol.
     */
    private int[] activeButtonIds = null;
    /**
     * Ids of the image keypad in table1, in the same order as textButtonIds, buttonChars and
     * buttonfactor; all four arrays hold 35 entries.
     */
    final int[] imageButtonIds = {R.id.imbtnNoYear, R.id.imbtnNoDay, R.id.imbtnNoHour, R.id.imbtnNoMin, R.id.imbtnNoSec,
            R.id.imbtnGet, R.id.imbtnPow, R.id.imbtnLog, R.id.imbtnFactorial, R.id.imbtnnCr, R.id.imbtnSquar,
            R.id.imbtnInvert, R.id.imbtnNoInv, R.id.imbtnNoLBR, R.id.imbtnNoRBR, R.id.imbtnNo7, R.id.imbtnNo8,
            R.id.imbtnNo9, R.id.imbtnBack, R.id.imbtnAc, R.id.imbtnNo4, R.id.imbtnNo5, R.id.imbtnNo6, R.id.imbtnNoDel,
            R.id.imbtnNoDiv, R.id.imbtnNo1, R.id.imbtnNo2, R.id.imbtnNo3, R.id.imbtnNoAdd, R.id.imbtnNoMul,
            R.id.imbtnNo0, R.id.imbtnNo00, R.id.imbtnDot, R.id.imbtnPer, R.id.imbtnEqu};
    final int[] textButtonIds = {R.id.btnNoYear, R.id.btnNoDay, R.id.btnNoHour, R.id.btnNoMin, R.id.btnNoSec, R.id.btnGet,
            R.id.btnPow, R.id.btnLog, R.id.btnFactorial, R.id.btnnCr, R.id.btnSquar, R.id.btnInvert, R.id.btnNoInv,
            R.id.btnNoLBR, R.id.btnNoRBR, R.id.btnNo7, R.id.btnNo8, R.id.btnNo9, R.id.btnBack, R.id.btnAc, R.id.btnNo4,
            R.id.btnNo5, R.id.btnNo6, R.id.btnNoDel, R.id.btnNoDiv, R.id.btnNo1, R.id.btnNo2, R.id.btnNo3,
            R.id.btnNoAdd, R.id.btnNoMul, R.id.btnNo0, R.id.btnNo00, R.id.btnDot, R.id.btnPer, R.id.btnEqu};
    /**
     * Loaded from the digital11.ttf asset in onCreate before applyPreferences, which uses it for
     * style 1.
     */
    private Typeface digitalTypeface = null;

    /**
     * Applies the keypad and display style preferences. It must run after display1, display2 and
     * digitalTypeface are set, and it runs again whenever settings return.
     */
    private void applyPreferences() {
        SharedPreferences sharedPrf = PreferenceManager.getDefaultSharedPreferences(this);
        // Both styles are stored as strings and parsed, each defaulting to 4; a button style of 4
        // selects the image keypad.
        int displaystyle = Integer.valueOf(sharedPrf.getString("list_displaystyle", "4"));
        int btnstyle = Integer.valueOf(sharedPrf.getString("list_btnstyle", "4"));
        if (btnstyle == 4) {
            activeButtonIds = imageButtonIds;
            findViewById(R.id.table1).setVisibility(View.VISIBLE);
            findViewById(R.id.table2).setVisibility(View.GONE);
            // Chinese locales get localized images for the unit keys, and the CN country gets its
            // own hour and get images.
            if (getResources().getConfiguration().locale.getLanguage().equals("zh")) {
                ((ImageButton) findViewById(R.id.imbtnNoYear)).setImageResource(R.drawable.zyear1);
                ((ImageButton) findViewById(R.id.imbtnNoDay)).setImageResource(R.drawable.zday1);
                ((ImageButton) findViewById(R.id.imbtnNoMin)).setImageResource(R.drawable.zmin1);
                ((ImageButton) findViewById(R.id.imbtnNoSec)).setImageResource(R.drawable.zsec1);
                if (getResources().getConfiguration().locale.getCountry().equals("CN")) {
                    ((ImageButton) findViewById(R.id.imbtnNoHour)).setImageResource(R.drawable.zhour2);
                    ((ImageButton) findViewById(R.id.imbtnGet)).setImageResource(R.drawable.zget2);
                } else {
                    ((ImageButton) findViewById(R.id.imbtnNoHour)).setImageResource(R.drawable.zhour1);
                    ((ImageButton) findViewById(R.id.imbtnGet)).setImageResource(R.drawable.zget1);
                }
            }
        } else {
            activeButtonIds = textButtonIds;
            findViewById(R.id.table1).setVisibility(View.GONE);
            findViewById(R.id.table2).setVisibility(View.VISIBLE);
        }

        int buttonsize = sharedPrf.getInt("sb_buttonsize", 0);
        // Each active key gets this activity as its listener, so one onClick serves both keypads.
        // The typeface and size branches below only cast to Button for styles 0 to 3, which use
        // the text keypad.
        for (int i = 0; i < activeButtonIds.length; i++) {
            View bn = findViewById(activeButtonIds[i]);
            bn.setOnClickListener(this);

            if (btnstyle == 0) {
                ((Button) bn).setTypeface(Typeface.DEFAULT);
            } else if (btnstyle == 1) {
                // Style 1 gives the digital font only to keys whose symbol is a digit or lowercase
                // unit letter, plus the 00 key, whose symbol '@' would otherwise fail the test.
                if (('0' <= buttonChars[i] && buttonChars[i] <= '9') || ('a' <= buttonChars[i] && buttonChars[i] <= 'z') || bn.getId() == R.id.btnNo00) {
                    ((Button) bn).setTypeface(digitalTypeface);
                }
            } else if (btnstyle == 2) {
                ((Button) bn).setTypeface(Typeface.DEFAULT_BOLD);
            } else if (btnstyle == 3) {
                ((Button) bn).setTypeface(Typeface.MONOSPACE);
            }

            // Text size in pixels is the sb_buttonsize preference times the key's factor. With 40,
            // digit keys get 40 px, unit keys 24.8 px and the get key 28 px; a size of 0 keeps the
            // layout size.
            if (btnstyle != 4 && buttonsize > 0) {
                ((Button) bn).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (buttonfactor[i] * buttonsize));
            }
        }

        // Display font: 1 is digital, 2 bold, 3 monospace, and any other value the default face.
        switch (displaystyle) {
            case 1:
                display1.setTypeface(digitalTypeface);
                display2.setTypeface(digitalTypeface);
                break;
            case 2:
                display1.setTypeface(Typeface.DEFAULT_BOLD);
                display2.setTypeface(Typeface.DEFAULT_BOLD);
                break;
            case 3:
                display1.setTypeface(Typeface.MONOSPACE);
                display2.setTypeface(Typeface.MONOSPACE);
                break;
            default:
                display1.setTypeface(Typeface.DEFAULT);
                display2.setTypeface(Typeface.DEFAULT);
                break;
        }

        // A display size of 0 leaves the layout's text size in place.
        int displayFontSize = sharedPrf.getInt("sb_displaysize", 0);
        if (displayFontSize > 0) {
            display1.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayFontSize);
            display2.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayFontSize);
        }
    }

    /**
     * Hands the screen's pixel width and height to UiHelper.applyScreenColor for the screencolor
     * view.
     */
    private void adjustScreenColor() {
        View scn = findViewById(R.id.screencolor);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        UiHelper.applyScreenColor(this, scn, metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Text each display showed when its entries were last evaluated, with '%' or brackets added
     * for percent; sent as ItemSrc to LogActivity.
     */
    private String screen1 = "0", screen2 = "0";
    /**
     * Last evaluated value of each display. It is null before any evaluation, after AC, or when
     * the evaluator returned null; the get key and the log buttons read it.
     */
    private Operand result1 = null, result2 = null;

    /**
     * With forDisplay false the symbols are simply concatenated, giving the string fed to
     * ExpressionEvaluator. With forDisplay true, unit letters become their localized strings. When
     * grouping is also on, each run of digits, '.' and 'E' is collected and flushed through
     * LogActivity.formatNumber once a non-number symbol or the end is reached.
     */
    private String buildExpression(ArrayList<Character> entries, boolean forDisplay) {
        StringBuilder expressionBuilder = new StringBuilder();
        StringBuilder lastNumberBuilder = new StringBuilder();
        char lastNumberSeparator = '\0';

        for (Character ch : entries) {
            if (forDisplay) {
                // 'E' stays in the number run so an exponent is not split from its mantissa;
                // lowercase letters end the run because they are unit symbols.
                if (groupingUsed > 0 && (('0' <= ch && ch <= '9') || ch == '.' || ch == 'E')) {
                    lastNumberBuilder.append(ch);
                    lastNumberSeparator = ch;
                } else {
                    if (groupingUsed > 0 && lastNumberBuilder.length() > 0) {
                        // Only the part before the last dot is grouped; the dot and fraction are
                        // appended as typed, so an entry like 1234.50 keeps its trailing zero.
                        int dotIndex = lastNumberBuilder.lastIndexOf(".");
                        try {
                            if (dotIndex != -1) {
                                expressionBuilder.append(LogActivity.formatNumber(Double.valueOf(lastNumberBuilder.substring(0, dotIndex)), groupingUsed, 15));
                                expressionBuilder.append(lastNumberBuilder.substring(dotIndex));
                            } else {
                                expressionBuilder.append(LogActivity.formatNumber(Double.valueOf(lastNumberBuilder.toString()), groupingUsed, 15));
                                if (lastNumberSeparator == '.' || lastNumberSeparator == 'E') {
                                    expressionBuilder.append(lastNumberSeparator);
                                }
                            }
                        } catch (NumberFormatException nfe) {
                            // A run that Double.valueOf rejects, such as one ending in 'E', is
                            // copied unchanged.
                            expressionBuilder.append(lastNumberBuilder.toString());
                        }
                    }
                    // The run is reset before the non-number symbol is emitted, so the next number
                    // starts fresh.
                    lastNumberBuilder.setLength(0);

                    // Unit letters are replaced by the year, day, hour, minute and second strings;
                    // parseInto reverses this mapping.
                    if (ch == 'y') {
                        expressionBuilder.append(getString(R.string.dyear));
                    } else if (ch == 'd') {
                        expressionBuilder.append(getString(R.string.dday));
                    } else if (ch == 'h') {
                        expressionBuilder.append(getString(R.string.dhour));
                    } else if (ch == 'm') {
                        expressionBuilder.append(getString(R.string.dmin));
                    } else if (ch == 's') {
                        expressionBuilder.append(getString(R.string.dsec));
                    } else {
                        expressionBuilder.append(ch);
                    }
                }
            } else {
                expressionBuilder.append(ch);
            }
        }

        // Flushes the number still open at the end of the list, which is the one being typed.
        if (forDisplay && groupingUsed > 0 && lastNumberBuilder.length() > 0) {
            String lastNumber = lastNumberBuilder.toString();
            int dotIndex = lastNumberBuilder.lastIndexOf(".");
            try {
                if (dotIndex != -1) {
                    expressionBuilder.append(LogActivity.formatNumber(Double.valueOf(lastNumberBuilder.substring(0, dotIndex)), groupingUsed, 15));
                    expressionBuilder.append(lastNumberBuilder.substring(dotIndex));
                } else {
                    double d = Double.valueOf(lastNumber);
                    // A run equal to zero, like 0 or 00, is shown as typed rather than formatted,
                    // so zeros being entered stay visible.
                    if (d == 0) {
                        expressionBuilder.append(lastNumber);
                    } else {
                        expressionBuilder.append(LogActivity.formatNumber(Double.valueOf(lastNumber), groupingUsed, 15));
                        if (lastNumberSeparator == '.' || lastNumberSeparator == 'E') {
                            expressionBuilder.append(lastNumberSeparator);
                        }
                    }
                }
            } catch (NumberFormatException nfe) {
                expressionBuilder.append(lastNumber);
            }
        }
        return expressionBuilder.toString();
    }

    /**
     * Converts display text back into symbols, appending to target rather than replacing it. With
     * grouping on, commas, apostrophes and spaces are dropped first, so formatted numbers become
     * plain digits. For null or empty text it adds nothing and returns false.
     */
    private boolean parseInto(String expression, ArrayList<Character> target) {
        if (expression != null && expression.length() > 0) {
            char[] ca;
            if (groupingUsed > 0) {
                ca = expression.replaceAll("[,' ]", "").toCharArray();
            } else {
                ca = expression.toCharArray();
            }

            for (char ch : ca) {
                // Any character that occurs in a localized unit string maps to that unit's letter.
                // Checks run year, day, hour, minute, second, so a character found in several
                // strings takes the first match; every other character passes through.
                if (getString(R.string.dyear).indexOf(ch) != -1) {
                    ch = 'y';
                } else if (getString(R.string.dday).indexOf(ch) != -1) {
                    ch = 'd';
                } else if (getString(R.string.dhour).indexOf(ch) != -1) {
                    ch = 'h';
                } else if (getString(R.string.dmin).indexOf(ch) != -1) {
                    ch = 'm';
                } else if (getString(R.string.dsec).indexOf(ch) != -1) {
                    ch = 's';
                }
                target.add(ch);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Symbol appended for each key, in keypad order; y, d, h, m and s mark units. Symbols of keys
     * whose onClick case returns early, such as 'A', 'B', 'I' and '@', are never appended.
     */
    final private char[] buttonChars = {'y', 'd', 'h', 'm', 's', 'G', '^', '\u33d2', '!', 'C', '\u221a', '\u22a5', 'I', '(', ')', '7', '8', '9', 'B', 'A', '4', '5', '6', '-', '\u00f7', '1', '2', '3', '+', '\u00d7', '0', '@', '.', '%', '='};
    /**
     * Relative text size of each key, multiplied by the sb_buttonsize preference in
     * applyPreferences.
     */
    final private double[] buttonfactor = {0.62, 0.62, 0.62, 0.62, 0.62, 0.7, 0.75, 0.75, 0.75, 0.75, 0.75, 0.75, 0.75, 0.75, 0.75, 1, 1, 1, 0.8, 0.8, 1, 1, 1, 0.9, 0.9, 1, 1, 1, 0.9, 0.9, 1, 0.9, 0.9, 0.9, 0.9};

    /**
     * Symbols typed into each display. An empty list means the display shows a result or 0, and
     * the next operator key seeds the list from that text.
     */
    private ArrayList<Character> entries1 = new ArrayList<>(), entries2 = new ArrayList<>();
    /**
     * True while the first display receives key input; tapping a display flips it.
     */
    boolean primary = true;
    private EditText display1 = null, display2 = null;
    /**
     * Read from the Vibrator_effect preference; when true, each click vibrates for 30 ms.
     */
    private boolean vibrateOnClick = true;

    /**
     * Click handler for the menu_item view; opens the options menu built in onCreateOptionsMenu.
     */
    private void showMenu(View v) {
        openOptionsMenu();
    }

    /**
     * Returns Error for a null operand. A timed operand's value is taken as seconds and split into
     * years of 365 days, days, hours, minutes and seconds, skipping zero parts. Other values go
     * through LogActivity.formatNumber with 13 as its last argument.
     */
    private String formatResult(Operand op) {
        if (op == null) {
            return "Error";
        }

        if (op.isTimed()) {
            StringBuilder x = new StringBuilder();
            double sec = op.getValue();
            // For 90061 seconds: min 1501 and sec 1; then hor 25 and min 1; then day 1 and hor 1;
            // yrs 0. That gives one day, hour, minute and second, each followed by its unit
            // string.
            long min = (long) (sec / 60);
            sec %= 60;
            long hor = min / 60;
            min %= 60;
            long day = hor / 24;
            hor %= 24;
            long yrs = day / 365;
            day %= 365;

            // Parts are separated by a space only when the year string is exactly y; otherwise
            // they are joined directly.
            boolean connect = getString(R.string.dyear).equals("y");

            if (yrs != 0) {
                x.append(yrs).append(getString(R.string.dyear));
            }
            if (day != 0) {
                if (x.length() > 0 && connect) {
                    x.append(" ");
                }
                x.append(day).append(getString(R.string.dday));
            }
            if (hor != 0) {
                if (x.length() > 0 && connect) {
                    x.append(" ");
                }
                x.append(hor).append(getString(R.string.dhour));
            }
            if (min != 0) {
                if (x.length() > 0 && connect) {
                    x.append(" ");
                }
                x.append(min).append(getString(R.string.dmin));
            }
            if (sec != 0) {
                if (x.length() > 0 && connect) {
                    x.append(" ");
                }
                long sec1 = (long) sec;
                // Whole seconds print without a fraction, while 61.5 seconds gives 1 minute then
                // 1.5 seconds. A value of 0 leaves every part zero and returns an empty string.
                if (sec1 == sec) {
                    x.append(sec1).append(getString(R.string.dsec));
                } else {
                    x.append(sec).append(getString(R.string.dsec));
                }
            }
            return x.toString();
        }
        return LogActivity.formatNumber(op.getValue(), groupingUsed, 13);
    }

    /**
     * Redraws a display from its symbol list, formatted for reading.
     */
    private void showEntries(ArrayList<Character> entries, EditText display) {
        final String ns = buildExpression(entries, true);
        display.setText(ns);
        int len = ns.length();
        // Past 7 characters, the cursor is placed at the end of the text.
        if (len > 7) {
            display.setSelection(len, len);
        }
    }

    // Request code for the settings screen
    int settings = 88;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a successful return from the settings screen, started with request code settings,
        // is handled.
        if (resultCode == RESULT_OK && requestCode == settings) {

            // Screen color, keypad and fonts are applied first; the grouping settings are then
            // reloaded and both display texts are rebuilt with them.
            adjustScreenColor();

            applyPreferences();

            SharedPreferences sharedPrf = PreferenceManager.getDefaultSharedPreferences(this);
            if (sharedPrf == null) return;

            vibrateOnClick = sharedPrf.getBoolean("Vibrator_effect", false);

            // A preference string that is not an integer throws NumberFormatException, which the
            // empty catch absorbs; every later step in this block is then skipped.
            try {
                groupingUsed = Integer.valueOf(sharedPrf.getString("GroupingUsed", "0"));
                if (sharedPrf.getBoolean("usescientific", true)) {
                    digits = -1;
                } else {
                    digits = Integer.valueOf(sharedPrf.getString("MaxFractionDigits", "3"));
                }

                // A display holding a result has no entries, so its text is parsed into entries
                // for showEntries to redraw it with the new grouping. The result then becomes
                // editable input; a display showing 0 is not parsed.
                if (entries1.isEmpty()) {
                    String ns = display1.getText().toString();
                    if (ns != null && ns.length() > 0 && !ns.equals("0")) {
                        parseInto(ns, entries1);
                    }
                }
                showEntries(entries1, display1);

                if (entries2.isEmpty()) {
                    String ns = display2.getText().toString();
                    if (ns != null && ns.length() > 0 && !ns.equals("0")) {
                        parseInto(ns, entries2);
                    }
                }
                showEntries(entries2, display2);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Haptic feedback comes first, for every clicked view including the displays.
        if (vibrateOnClick) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(30);
            }
        }
        final EditText display;
        final ArrayList<Character> entries;
        // Every key acts on the display and list selected by primary.
        if (primary) {
            display = display1;
            entries = entries1;
        } else {
            display = display2;
            entries = entries2;
        }

        switch (v.getId()) {
            case R.id.imbtnNoDiv:
            case R.id.imbtnNoMul:
            case R.id.btnNoDiv:
            case R.id.btnNoMul:
            case R.id.btnPow:
            case R.id.imbtnPow:
            case R.id.btnnCr:
            case R.id.imbtnnCr:
            case R.id.btnFactorial:
            case R.id.imbtnFactorial:
                // These operators need a left operand. With no typed entries, the shown result is
                // parsed in to continue from it, and an empty display starts from '0'. The key's
                // own symbol is then appended by the loop at the end.
                if (entries.isEmpty()) {
                    final String ns = display.getText().toString();
                    if (!parseInto(ns, entries)) {
                        entries.add('0');
                    }
                }
                break;
            case R.id.imbtnNoAdd:
            case R.id.btnNoAdd:
            case R.id.imbtnNoDel:
            case R.id.btnNoDel:
                // Plus and the Del ids, which append '-', can start an expression. A display of 0
                // is not carried over, but other text, such as a result, is.
                if (entries.isEmpty()) {
                    final String ns = display.getText().toString();
                    if (!ns.equals("0")) {
                        parseInto(ns, entries);
                    }
                }
                break;
            case R.id.btnNoInv:
            case R.id.imbtnNoInv:
                // With no entries, the sign toggle works on the shown text: a leading '-' is
                // dropped, otherwise one is put in front. On 0 the list becomes just '-'.
                if (entries.isEmpty()) {
                    String ns = display.getText().toString();
                    if (ns != null && !ns.equals("0")) {
                        if (ns.length() > 0 && ns.charAt(0) == '-') {
                            ns = ns.substring(1);
                        } else {
                            entries.add('-');
                        }
                        parseInto(ns, entries);
                    } else {
                        entries.add('-');
                    }
                } else {
                    // Scans back over the last operand, skipping the range '.' to '9' (dot, slash
                    // and digits) and lowercase unit letters, then edits the first other symbol
                    // found. For example, 3+12 becomes 3-12, 3×12 becomes 3×-12, and 1E5 becomes
                    // 1E-5; 12, which is all operand, becomes -12.
                    int index = entries.size() - 1;
                    boolean additional = true;
                    for (; index >= 0; index--) {
                        Character ch = entries.get(index);
                        if (('.' <= ch && ch <= '9') || ('a' <= ch && ch <= 'z')) {
                            continue;
                        }

                        if (ch == '+') {
                            entries.set(index, '-');
                        } else if (ch == '-') {
                            // A '-' preceded by a digit, a unit letter, ')', '!' or '%' is binary
                            // and turns into '+'. Any other '-' is a unary sign and is removed.
                            char prev = index > 0 ? entries.get(index - 1) : '(';
                            // With 3-12 the '-' follows '3' and becomes '+', giving 3+12; with
                            // 3×-12 it follows '×' and is removed, giving 3×12.
                            if (('0' <= prev && prev <= '9') || ('a' <= prev && prev <= 'z') || ")!%".indexOf(prev) != -1) {
                                entries.set(index, '+');
                            } else {
                                entries.remove(index);
                            }
                        } else {
                            entries.add(index + 1, '-');
                        }
                        additional = false;
                        break;
                    }

                    if (additional) {
                        entries.add(0, '-');
                    }
                }

                // Returns here so the loop at the end does not also append 'I'.
                showEntries(entries, display);
                return;

            case R.id.btnAc:
            case R.id.imbtnAc:
                // AC resets only the active display and forgets its result; the other display
                // keeps its entries and result.
                display.setText("0");
                entries.clear();
                if (primary) {
                    result1 = null;
                } else {
                    result2 = null;
                }
                return;
            case R.id.btnBack:
            case R.id.imbtnBack:
                // Backspace removes the last symbol. With no entries it edits the shown text
                // instead, dropping its last character and parsing the rest. Text that is empty,
                // 0, or a single character leaves the display as it is, since parseInto declines
                // an empty remainder.
                if (!entries.isEmpty()) {
                    entries.remove(entries.size() - 1);
                } else {
                    final String ns = display.getText().toString();
                    if (ns != null && ns.length() > 0 && !ns.equals("0")) {
                        if (!parseInto(ns.substring(0, ns.length() - 1), entries)) {
                            return;
                        }
                    } else {
                        return;
                    }
                }
                showEntries(entries, display);
                return;
            case R.id.btnInvert:
            case R.id.imbtnInvert:
                // The reciprocal key wraps the expression as 1÷(…) or, if it is already wrapped,
                // unwraps it.
                boolean wrap = true;
                if (entries.isEmpty()) {
                    String ns = display.getText().toString();
                    if (!ns.equals("0")) {
                        parseInto(ns, entries);
                    } else {
                        // On a display of 0 only 1÷ is placed, leaving the divisor to be typed.
                        entries.add(0, '1');
                        entries.add(1, '\u00f7');
                        wrap = false;
                    }
                } else {
                    int size = entries.size();
                    // The entries are already wrapped as 1÷( ... ), so unwrap instead of wrapping
                    // again. size > 4 requires at least one character between the brackets, and
                    // depth stays >= 0 only when the '(' at 2 closes at the end.
                    int depth = 0;
                    // With 1÷(2+3), the scan over indexes 3 to 5 stays at depth 0 and the wrapper
                    // is removed, leaving 2+3. With 1÷(2)+(3), the ')' at index 4 drops depth to
                    // -1, so the whole list is wrapped again as 1÷(1÷(2)+(3)).
                    for (int i = 3; i < size - 1 && depth >= 0; i++) {
                        depth += entries.get(i) == '(' ? 1 : entries.get(i) == ')' ? -1 : 0;
                    }
                    if (size > 4 && depth >= 0 && entries.get(size - 1) == ')'
                            && entries.get(0) == '1'
                            && entries.get(1) == '\u00f7'
                            && entries.get(2) == '(') {
                        entries.remove(size - 1);
                        entries.remove(0);
                        entries.remove(0);
                        entries.remove(0);
                        wrap = false;
                    }
                }
                if (wrap) {
                    entries.add(0, '1');
                    entries.add(1, '\u00f7');
                    entries.add(2, '(');
                    entries.add(')');
                }
                showEntries(entries, display);
                return;
            case R.id.btnPer:
            case R.id.imbtnPer:
            case R.id.btnEqu:
            case R.id.imbtnEqu:
                // Equals and percent evaluate the active display. The shown text is saved first,
                // so the saved text changes even when there are no entries and nothing is
                // evaluated.
                if (primary) {
                    screen1 = display1.getText().toString();
                    if (entries1.size() == 0) {
                        return;
                    }
                    String expression = buildExpression(entries1, false);
                    if (v.getId() == R.id.imbtnPer || v.getId() == R.id.btnPer) {
                        try {
                            // A bare number takes '%' directly, so 50 gives 50%. Anything
                            // Double.parseDouble rejects is bracketed first, so 2+3 gives (2+3)%;
                            // the saved screen text gets the same change.
                            Double.parseDouble(expression);
                            expression += "%";
                            screen1 += "%";
                        } catch (NumberFormatException ignored) {
                            expression = "(" + expression + ")%";
                            screen1 = "(" + screen1 + ")%";
                        }
                    }
                    // A null result shows Error. Clearing the entries afterwards marks the display
                    // as showing a result, which later keys parse back from the text.
                    result1 = ExpressionEvaluator.evaluate(expression);
                    display1.setText(formatResult(result1));
                    entries1.clear();
                } else {
                    // Same steps for the second display, writing screen2 and result2.
                    screen2 = display2.getText().toString();
                    if (entries2.size() == 0) {
                        return;
                    }
                    String expression = buildExpression(entries2, false);
                    if (v.getId() == R.id.imbtnPer || v.getId() == R.id.btnPer) {
                        try {
                            Double.parseDouble(expression);
                            expression += "%";
                            screen2 += "%";
                        } catch (NumberFormatException ignored) {
                            expression = "(" + expression + ")%";
                            screen2 = "(" + screen2 + ")%";
                        }
                    }
                    result2 = ExpressionEvaluator.evaluate(expression);
                    display2.setText(formatResult(result2));
                    entries2.clear();
                }

                return;
            case R.id.imbtnNo00:
            case R.id.btnNo00:
                // The 00 key adds two zeros and returns, so its '@' symbol is never appended.
                entries.add('0');
                entries.add('0');
                showEntries(entries, display);
                return;
            case R.id.btnGet:
            case R.id.imbtnGet:
                // Get appends the other display's result to the active entries. Pending entries
                // there are evaluated first, updating its stored result and screen text but not
                // its display. The result is formatted and parsed back, so grouping separators are
                // stripped and unit strings become unit letters.
                if (primary) {
                    if (!entries2.isEmpty()) {
                        screen2 = display2.getText().toString();
                        result2 = ExpressionEvaluator.evaluate(buildExpression(entries2, false));
                    }
                    if (result2 != null && parseInto(formatResult(result2), entries1)) {
                        showEntries(entries1, display1);
                    }
                } else {
                    if (!entries1.isEmpty()) {
                        screen1 = display1.getText().toString();
                        result1 = ExpressionEvaluator.evaluate(buildExpression(entries1, false));
                    }
                    if (result1 != null && parseInto(formatResult(result1), entries2)) {
                        showEntries(entries2, display2);
                    }
                }
                return;
            case R.id.btndsp1:
            case R.id.btndsp2:
                // Pending entries of both displays are evaluated so the values sent match what is
                // typed; the displays and entry lists are left unchanged.
                if (!entries1.isEmpty()) {
                    screen1 = display1.getText().toString();
                    result1 = ExpressionEvaluator.evaluate(buildExpression(entries1, false));
                }

                if (!entries2.isEmpty()) {
                    screen2 = display2.getText().toString();
                    result2 = ExpressionEvaluator.evaluate(buildExpression(entries2, false));
                }
                String item;
                Operand operand;
                Operand otherOperand;

                if (v.getId() == R.id.btndsp1) {
                    operand = result1;
                    otherOperand = result2;
                    item = screen1;
                } else {
                    operand = result2;
                    otherOperand = result1;
                    item = screen2;
                }
                // LogActivity opens only when the chosen display has a value; the other display's
                // value is sent as a second item only when it exists.
                if (operand != null) {
                    Intent intent = new Intent(this, LogActivity.class);
                    intent.putExtra("ItemSrc", item);
                    intent.putExtra("ItemDbl", operand.getValue());
                    intent.putExtra("ItemUnit", operand.isTimed());
                    if (otherOperand != null) {
                        intent.putExtra("ItemDbl2", otherOperand.getValue());
                        intent.putExtra("ItemUnit2", otherOperand.isTimed());
                    }
                    startActivity(intent);
                    overridePendingTransition(R.anim.test_pull_in_left, R.anim.test_push_out_right);
                }

                return;
            case R.id.dsp_text1:
            case R.id.dsp_digital1:
                // Tapping the first display's text or digital view makes it active and swaps the
                // two background drawables to mark it.
                primary = true;

                findViewById(R.id.dsp_digital1).setBackgroundResource(R.drawable.search_bar);
                findViewById(R.id.dsp_digital2).setBackgroundResource(R.drawable.search_bar2);
                return;
            case R.id.dsp_text2:
            case R.id.dsp_digital2:
                primary = false;
                findViewById(R.id.dsp_digital1).setBackgroundResource(R.drawable.search_bar2);
                findViewById(R.id.dsp_digital2).setBackgroundResource(R.drawable.search_bar);
                return;
            default:
                break;
        }

        // Append the symbol of the pressed input key
        for (int i = 0; i < activeButtonIds.length; i++) {
            if (activeButtonIds[i] == v.getId()) {
                entries.add(buttonChars[i]);
                showEntries(entries, display);
                break;
            }
        }
    }


    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar must be turned off before setContentView is called.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        // Preferences are read before any view is set up; a preference string that is not an
        // integer ends this block early through the empty catch.
        SharedPreferences sharedPrf = PreferenceManager.getDefaultSharedPreferences(this);
        if (sharedPrf != null) {
            vibrateOnClick = sharedPrf.getBoolean("Vibrator_effect", false);
            try {
                groupingUsed = Integer.valueOf(sharedPrf.getString("GroupingUsed", "0"));
                // scientific or normal mode
                if (sharedPrf.getBoolean("usescientific", true)) {
                    digits = -1;
                } else {
                    digits = Integer.valueOf(sharedPrf.getString("MaxFractionDigits", "3"));
                }
            } catch (Exception ignored) {

            }
        }

        TextView menuItem = findViewById(R.id.menu_item);
        if (menuItem != null) {
            menuItem.setOnClickListener(this::showMenu);
        }


        // The displays and digitalTypeface must be assigned before applyPreferences, which sets
        // fonts on both displays.
        display1 = findViewById(R.id.dsp_text1);
        display1.setOnClickListener(this);
        display2 = findViewById(R.id.dsp_text2);
        display2.setOnClickListener(this);
        findViewById(R.id.dsp_digital1).setOnClickListener(this);
        findViewById(R.id.dsp_digital2).setOnClickListener(this);

        findViewById(R.id.btndsp1).setOnClickListener(this);
        findViewById(R.id.btndsp2).setOnClickListener(this);
        digitalTypeface = Typeface.createFromAsset(getAssets(), "digital11.ttf");
        // The displays take no focus, so no keyboard opens on them; their clicks reach onClick,
        // which selects the active display.
        display1.setFocusable(false);
        display2.setFocusable(false);
        display1.setTypeface(digitalTypeface);
        display1.setText("0");
        display2.setTypeface(digitalTypeface);
        display2.setText("0");
        adjustScreenColor();
        applyPreferences();
        // The read-me page opens only on the first launch: first_time is stored as false right
        // after the page is started.
        if (sharedPrf.getBoolean("first_time", true)) {

            Intent i = new Intent(this, to_web_activity.class);
            i.putExtra("web_url", "read_me");
            startActivity(i);

            SharedPreferences.Editor editor = sharedPrf.edit();
            editor.putBoolean("first_time", false);
            editor.apply();


        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        // Inflates activity_main_menu into the menu; returning true lets it be shown.
        inflater.inflate(R.menu.activity_main_menu, menu);
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Exit finishes the activity and still passes the item on to the superclass. Settings is
        // started for a result, so onActivityResult can reapply preferences when it returns with
        // RESULT_OK.
        switch (item.getItemId()) {
            case R.id.exit:
                finish();
                break;
            case R.id.about:
                UiHelper.showAbout(this);
                return true;
            case R.id.readme:
                Intent i = new Intent(this, to_web_activity.class);
                i.putExtra("web_url", "read_me");
                startActivity(i);
                return true;

            case R.id.setting:
                startActivityForResult(new Intent(this, set_configure.class), settings);

                return true;
        }
        return super.onMenuItemSelected(featureId, item);
    }


}
