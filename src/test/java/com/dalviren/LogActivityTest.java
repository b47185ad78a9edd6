/*
 * Reaches the log screen the way a user does. A fresh MainActivity has keys pressed by id name.
 * The intent it starts is taken from Robolectric's record and built as a LogActivity. The test
 * then searches that screen's display text for expected lines. Other tests call LogActivity's
 * number helpers and its static formatNumber directly. MainActivity.digits is static and shared
 * between tests, so the @After method restores it after every test.
 */
package com.dalviren;

import static com.dalviren.Keys.press;
import static com.dalviren.Keys.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogActivityTest {
    /** Presses the keys on a new calculator and returns the log screen that they open. */
    private LogActivity log(String keys) {
        // A first start of the calculator opens the read-me screen. Taking that intent off the
        // record here makes the next one the screen the keys open.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).getNextStartedActivity();
        press(main, keys);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Null when the keys start no activity, which one case in decimalTimeAndInfiniteResults
        // expects.
        return intent == null ? null : Robolectric.buildActivity(LogActivity.class, intent).setup().get();
    }

    private static void assertContains(String text, String... parts) {
        for (String part : parts) {
            // The message carries both the missing part and the whole text, so a failure shows
            // what was there instead.
            assertTrue(part + " in " + text, text.contains(part));
        }
    }

    @After
    public void scientific() {
        // digits outlives each test as a static. It is put back to -1 here because
        // formatNumberGroupsAndLimitsFractionDigits sets it to 2.
        MainActivity.digits = -1;
    }

    @Test
    public void wholeNumberShowsDivisorsPrimesAndRatioWithTheOtherDisplay() {
        // 18 goes into the second display and 12 into the first, then btndsp1 opens the log of the
        // first. The log shows 12's divisors and factors, plus gcd 6, lcm 36 and ratio 2 : 3
        // against the 18, with 12 × 18 = 6 × 36 = 216.
        LogActivity log = log("dsp_text2 imbtnNo1 imbtnNo8 dsp_text1 imbtnNo1 imbtnNo2 btndsp1");
        assertContains(text(log, R.id.dsp_text), "Entry\n12", "Result\n= 12",
                "Divisors\n{1,2,3,4,6,12}, in all 6", "Prime factors\n= 2*2*3",
                "12 is a composite number\nprimes up to 12: 5, they are:\n{2,3,5,7,11}",
                "GCD: ( 12 , 18 ) = 6\nLCM: [ 12 , 18 ] = 36", "= 12×18 = 6×36 = 216", "= 12 : 18 = 2 : 3");
        // btnClose finishes the log screen.
        press(log, "btnClose");
        assertTrue(log.isFinishing());
    }

    @Test
    public void decimalTimeAndInfiniteResults() {
        // 7 ÷ 2 is listed four ways: as the decimal 3.5, as quotient 3 with remainder 1, as the
        // fraction 7 / 2 and as the mixed number 3 and 1 / 2.
        assertContains(text(log("imbtnNo7 imbtnNoDiv imbtnNo2 imbtnEqu btndsp1"), R.id.dsp_text),
                "7÷2", "= 3.5\n= 3 ... 1\n= 7 / 2\n= 3 and 1 / 2");
        // A whole part above float's 24 bits keeps its fraction and remainder.
        assertContains(text(log("imbtnNo3 imbtnNo3 imbtnNo5 imbtnNo5 imbtnNo4 imbtnNo4 imbtnNo3 imbtnNo5 imbtnNoDiv imbtnNo2 imbtnEqu btndsp1"),
                R.id.dsp_text), "= 16777217 ... 1\n= 33554435 / 2\n= 16777217 and 1 / 2");
        // 1h30m is 5400 s. The log shows it split into units, as a share of a day (5400 / 86400 =
        // 1 / 16), and in hours, minutes and seconds.
        assertContains(text(log("imbtnNo1 imbtnNoHour imbtnNo3 imbtnNo0 imbtnNoMin imbtnEqu btndsp1"), R.id.dsp_text),
                "Time\n= 1h 30min", "= 1 / 16d", "= 1.5h\n= 1 and 1 / 2h\n= 90min\n= 5400s");
        // Dividing by zero shows infinity in the log rather than an error.
        assertContains(text(log("imbtnNo1 imbtnNoDiv imbtnNo0 imbtnEqu btndsp1"), R.id.dsp_text), "= infinity");
        assertNull(log("imbtnNo1 btndsp2"));
    }

    @Test
    public void numberRules() {
        LogActivity log = log("imbtnNo1 btndsp1");
        assertContains(text(log, R.id.dsp_text), "1 is neither prime nor composite");
        // divisorsText lists each divisor once in ascending order, then their count. For 1 the set
        // is just {1}.
        assertEquals("{1}, in all 1", log.divisorsText(1));
        assertEquals("{1,2}, in all 2", log.divisorsText(2));
        assertEquals("{1,7}, in all 2", log.divisorsText(7));
        // Each prime factor is repeated by its multiplicity: 360 = 2^3 × 3^2 × 5. A prime such as
        // 97 stands alone.
        assertEquals("= 2*2*2*3*3*5", log.primeFactorsText(360));
        assertEquals("= 97", log.primeFactorsText(97));
        assertEquals("= 3", log.primeFactorsText(3));
        assertFalse(log.isPrime(1));
        assertTrue(log.isPrime(2));
        // 49 = 7 × 7 checks that the square of a prime is not taken as prime.
        assertFalse(log.isPrime(49));
        assertTrue(log.isPrime(7919));
        assertEquals(6, log.gcd(12, 18));
        assertEquals(12, log.lcm(4, 6));
        // A value below 1 in size gives a plain fraction, and a negative value wraps its mixed
        // number in -( ). A value with no fractional part, 0 included, gives null.
        assertEquals("3 / 4", log.fractionText(0.75));
        assertEquals("-(2 and 3 / 4)", log.fractionText(-2.75));
        assertNull(log.fractionText(2.0));
        assertNull(log.fractionText(0));
    }

    @Test
    public void formatNumberGroupsAndLimitsFractionDigits() {
        // The second argument picks the grouping: 0 none, 1 comma, 2 apostrophe, 3 space. The
        // third is 13 fraction digits here.
        assertEquals("1234567", LogActivity.formatNumber(1234567, 0, 13));
        assertEquals("1,234,567", LogActivity.formatNumber(1234567, 1, 13));
        assertEquals("1'234'567", LogActivity.formatNumber(1234567, 2, 13));
        assertEquals("1 234 567", LogActivity.formatNumber(1234567, 3, 13));
        assertEquals("3", LogActivity.formatNumber(2.9999999999999, 0, 13));
        assertEquals("0.3333333333333", LogActivity.formatNumber(1.0 / 3, 0, 13));
        assertEquals("-Infinity", LogActivity.formatNumber(Double.NEGATIVE_INFINITY, 0, 13));
        assertEquals("NaN", LogActivity.formatNumber(Double.NaN, 0, 13));
        // A negative third argument yields the text Error instead of a number.
        assertEquals("Error", LogActivity.formatNumber(0.5, 0, -1));
        // Once digits is 2 it overrides the 13 passed in, so 2/3 rounds to 0.67 and 1234.5678 to
        // 1'234.57.
        MainActivity.digits = 2;
        assertEquals("0.67", LogActivity.formatNumber(2.0 / 3, 0, 13));
        assertEquals("1'234.57", LogActivity.formatNumber(1234.5678, 2, 13));
    }
}
