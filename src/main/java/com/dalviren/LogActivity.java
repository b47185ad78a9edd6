/*
 * Shows a detail log for one calculation. onCreate reads the source expression, the result value
 * and a unit flag from the launching Intent, builds an HTML string through formatResult and
 * renders it in a scrolling TextView, then adds a banner ad whose lifecycle follows the activity's
 * pause, resume and destroy. For a plain whole number, formatResult adds the formatted value, its
 * divisors, prime factors and primes, and a gcd/lcm block with a second value from the Intent. For
 * other plain values it adds a quotient and remainder and fraction forms from RationalApprox and
 * fractionText. With the unit flag set, the value is treated as seconds, broken down into years,
 * days, hours, minutes and seconds, and then given as a total in each unit. formatNumber reads the
 * shared MainActivity.digits setting and formatResult reads MainActivity.groupingUsed.
 */
package com.dalviren;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.NumberFormat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import helpers.UiHelper;

public class LogActivity extends Activity implements View.OnClickListener {

    /**
     * Built once in onCreate and released in onDestroy, where it is set back to null so the pause
     * and resume handlers skip it afterwards.
     */
    private AdView adBanner = null;

    /**
     * Turns a double into a fraction by continued fractions and keeps the result in two int
     * fields. Every caller in this class treats a numerator of 0 as no fraction, which covers both
     * failure and a value of zero. Negative input works too: for -0.75, a0 = -1 and 1/(-0.75 + 1)
     * = 4, so h = 4*(-1) + 1 = -3 and b = 4, giving -3 / 4.
     */
    class RationalApprox {

        /**
         * 0 over 1 is the state left whenever the constructor returns early without a result.
         */
        private int numerator = 0;
        private int denominator = 1;

        /**
         * Every construction in this class goes through here, so epsilon is 1e-10 in all cases and
         * the overflow branch below always returns without a result.
         */
        public RationalApprox(double x) {
            // use a default epsilon of 1e-10, a maximum denominator of 2^31-1
            // and at most 100 iterations
            this(x,1e-10,Integer.MAX_VALUE,100);
        }

        /**
         * Continued-fraction approximation of x. Each loop step takes the next coefficient a =
         * floor(1 / (x0 - a)) and builds the next convergent h/b from the two before it. The
         * fields stay 0/1 when no result is found: when floor(x) does not fit in an int, when a
         * convergent overflows an int, or when the step limit is reached. Callers therefore read a
         * numerator of 0 as "no fraction". maxDenominator bounds the denominator b.
         * Example, x = 0.75: a0 = 0. Step 1 gives a = 1 and 1/1. Step 2 gives a = 3, h = 3*1 + 0 =
         * 3 and b = 3*1 + 1 = 4. Then 3/4 is exact, so the result is 3 / 4.
         */
        private RationalApprox(double x, double epsilon,
                int maxDenominator, int steps) {
            // a0 is the floor, so for negative x it lies below x and x0 - a starts in [0, 1).
            long a0 = (long) Math.floor(x);
            if (Math.abs(a0) > Integer.MAX_VALUE) { return; }
            // Only values within epsilon above an integer are caught here, because a0 is the
            // floor. A value just below one, such as 2.99999999999, goes to the loop: the first
            // step takes a = 1, h = 1*2 + 1 = 3 and b = 1, and 3 / 1 then meets epsilon.
            if (Math.abs(a0 - x) < epsilon) {
                numerator = (int) a0;
                denominator = 1;
                return;
            }
            // first continued fraction coefficient.
            double x0 = x;
            long a = a0;

            // First convergent: a0/1
            long h0 = 1; long h1 = a0;
            long b0 = 0; long b1 = 1;

            long h = a0;
            long b = 1;

            int n = 0;
            boolean stop = false;

            do {
                ++n;

                // x0 - a is the fractional part left after the last coefficient; its reciprocal is
                // the next complete quotient, whose floor becomes the next coefficient.
                double frac = 1.0 / (x0 - a);
                a = (long) Math.floor(frac);

                // numerator and denominator of the new convergent
                h = a * h1 + h0; // = a * a0 + 1 for 2nd
                b = a * b1 + b0; // = a * 1 for 2nd

                // Checked before the convergent is kept. Every h1 and b1 stored has passed this
                // test, so the int casts at the end keep their values.
                if (Math.abs(h) > Integer.MAX_VALUE || Math.abs(b) > Integer.MAX_VALUE) {
                    // The convergent no longer fits in an int
                    if (epsilon != 0 || Math.abs(b1) >= maxDenominator) {
                        // No result
                        return;
                    }
                    break;
                }
                // The loop goes on only while all three conditions hold: the convergent misses x
                // by more than epsilon, fewer than steps coefficients have been taken, and b is
                // below maxDenominator. Otherwise the current h/b becomes the candidate.
                if (Math.abs((double) h / b - x)
                        > epsilon && n < steps && b < maxDenominator) {
                    // Shifts the two-term history and carries the complete quotient forward so the
                    // next step can take its floor.
                    h0 = h1;
                    h1 = h;
                    b0 = b1;
                    b1 = b;
                    x0 = frac;
                } else {
                    stop = true;
                }
            } while (!stop);

            // Reaching the step limit gives no result even when the last convergent met epsilon,
            // since n is tested before the candidate is used.
            if (n >= steps) { return; }

            // When b has reached maxDenominator, the previous convergent h1/b1 is kept instead.
            if (b < maxDenominator) {
                numerator = (int) h;
                denominator = (int) b;
            } else {
                numerator = (int) h1;
                denominator = (int) b1;
            }
        }

        public int getNumerator() {
            return numerator;
        }

        /**
         * A denominator of 1 prints the numerator alone and a zero numerator prints 0. Otherwise
         * the form is "n / d", with any sign on the numerator, as in "-3 / 4".
         */
        @Override
        public String toString() {
            if (denominator == 1) {
                return Integer.toString(numerator);
            } else if (numerator == 0) {
                return "0";
            }
            return numerator + " / " + denominator;
        }
    }

    /**
     * Writes value as a fraction. When |value| > 1 it splits off the whole part and builds a mixed
     * form from the integer, the s_and text and the fraction of the remainder, wrapping negatives
     * in -( ... ). Example -2.5: plusdbl is 2.5, the whole part is 2 and 0.5 gives 1 / 2, so the
     * result is "-(2", s_and, "1 / 2)". Returns null when no fraction is found. That includes
     * every whole number above 1, whose remainder 0 gives numerator 0. Values in [-1, 1] are
     * approximated directly, so 1 gives "1" and 0 gives null.
     */
    public String fractionText(double value) {
        String s = null;
        RationalApprox frac = null;

        if (Math.abs(value) > 1) {
            String strVal = "";
            double plusdbl, fracdbl;
            long longdbl;

            if (value < 0) {
                plusdbl = -1 * value;
                strVal += "-(";
            } else {
                plusdbl = value;
            }

            // With the sign already removed, the truncating cast equals the floor of plusdbl.
            longdbl = (long)plusdbl;
            String intPart = strVal + String.valueOf(longdbl);
            fracdbl = plusdbl-longdbl;
            frac = new RationalApprox(fracdbl);

            if (frac.getNumerator() != 0) {
                s = frac.toString();
                if (s != null) {
                    s = intPart + getString(R.string.s_and) + s;
                    if (value < 0) {
                        s += ")";
                    }
                }
            }
        } else {
            frac = new RationalApprox(value);
            if (frac.getNumerator() != 0) {
                s = frac.toString();
            }
        }

        return s;
    }

    /**
     * Multiplies before dividing by the gcd. The only caller passes two positive values, so the
     * gcd is at least 1. Example: 12 and 18 give 216 / 6 = 36.
     */
    public long lcm(long a, long b) {
        return (a * b / gcd(a, b));
    }

    /**
     * Formats dResult as text. grouping 0 means no separators, any positive value turns grouping
     * on, and 2 and 3 also change the separator character. precision is the number of significant
     * digits kept for values that are not whole.
     */
    public static String formatNumber(double dResult, int grouping, int precision) {
        String strResult;
        int groupingUsed = 0;
        long longdbl;

        try {
            // NaN, Infinity
            if (Double.isNaN(dResult)) { return "NaN"; }
            if (Double.isInfinite(dResult)) {
                return (dResult > 0 ? "" : "-") + "Infinity";
            }
            // Here groupingUsed means the NumberFormat path is taken, either because separators
            // are wanted or because MainActivity.digits caps the fraction digits. With grouping 0
            // and digits at least 0, nf still formats, only without separators.
            if (grouping > 0 || MainActivity.digits >= 0) {
                groupingUsed = 1;
            }

            NumberFormat nf = NumberFormat.getNumberInstance();
            if (MainActivity.digits >= 0) {
                nf.setMaximumFractionDigits(MainActivity.digits);
            }
            nf.setGroupingUsed(grouping > 0);
            longdbl = (long)Math.floor(dResult);

            // Values within 1e-10 of the integer below or above print as that integer. For
            // example, 2.9999999999999 misses floor 2 by almost 1 but is about 1e-13 from ceil 3,
            // so it prints 3.
            if (Math.abs(dResult-longdbl) < 1e-10) {
                if (groupingUsed > 0) {
                    strResult = nf.format(longdbl);
                } else {
                    strResult = String.valueOf(longdbl);
                }
            } else {
                longdbl = (long)Math.ceil(dResult);

                if (Math.abs(longdbl-dResult) < 1e-10) {
                    if (groupingUsed > 0) {
                        strResult = nf.format(longdbl);
                    } else {
                        strResult = String.valueOf(longdbl);
                    }
                } else {
                    // Other values are first rounded to precision significant digits; with 13, one
                    // third becomes 0.3333333333333 before formatting.
                    double d = new BigDecimal(dResult, new MathContext(precision)).doubleValue();
                    if (groupingUsed > 0) {
                        strResult = nf.format(d);
                    } else {
                        strResult = String.valueOf(d);
                    }
                }
            }

            // Replaces each comma with an apostrophe for grouping 2 or a space for grouping 3;
            // grouping 1 keeps what NumberFormat produced.
            if (groupingUsed > 0) {
                if (grouping == 2) {
                    strResult = strResult.replaceAll(",", "'");
                } else if (grouping == 3) {
                    strResult = strResult.replaceAll(",", " ");
                }
            }

            // Any exception while formatting, such as a negative precision rejected by
            // MathContext, lands in the catch below and yields the text Error.
            return (strResult);
        } catch (Exception e) {
            return "Error";
        }
    }

    /**
     * Lists every divisor of l by trial division over 2 to l-1, so the cost grows with l;
     * formatResult only calls it for 1 to 10,000,000. cntDiv starts at 2 to count 1 and l itself.
     * Example 6: "{1,2,3,6}" with 4 counted.
     */
    public String divisorsText(long l) {
        int cntDiv = 2;
        String s = "{1";

        if (l > 2) {
            for (long i = 2; i < l; ++i) {
                if (0 == l%i) {
                    s += ("," + i);
                    ++cntDiv;
                }
            }
        }

        // For l = 1 the "{1" prefix is dropped and the count lowered to 1, so the final append
        // gives "{1}" rather than "{1,1}". For l = 2 the loop is skipped and the result is
        // "{1,2}".
        if (l != 1) {
            s += ",";
        } else {
            s = "{";
            --cntDiv;
        }

        // The count is substituted into the s_unit format string after the totaldivisors label.
        s += l + "}, " + getString(R.string.totaldivisors) + 
             String.format(getString(R.string.s_unit), cntDiv);

        return s;
    }

    /**
     * Returns "= " followed by the prime factors joined with *; values up to 3, and primes, come
     * back as themselves. Each factor found divides primeNum and resets i to 1, so the ++ restarts
     * the search at 2 and repeated small factors are caught. The loop stops once the remaining
     * quotient is prime. Example 12: 2 leaves 6, 2 again leaves 3, which is prime, giving "=
     * 2*2*3". For 4 the result is "= 2*2".
     */
    public String primeFactorsText(long l) {
        long i, primeNum;
        String s = "= ";
        primeNum = l;
        if (3 < l) {
            // それ自身が素数である場合は分解しない
            if (!isPrime(primeNum)) {
                for (i = 2; i < primeNum; ++i) {
                    if (0 == primeNum%i) {
                        s += i + "*";
                        primeNum /= i;
                        if (isPrime(primeNum)) {
                            break;
                        } else {
                            i = 1;
                        }
                    }
                }
            }
        }

        s += primeNum;

        return s;
    }

    /**
     * 素数判定
     * @return true if 'n' is a prime number, false otherwise.
     */
    public boolean isPrime(long n) {
        // After 2 and 3 are ruled out, any smallest factor has the form 6k ± 1. The loop therefore
        // tests i6 - 1 and i6 + 1 for each multiple i6 of 6 up to floor(sqrt n) + 1. Example 49:
        // the boundary is 8, and i6 = 6 tests 5 and 7; 7 divides 49, so it returns false.
        long i6, boundary;

        // 2以下は素数扱いしない
        if (n < 2) { return (false); }

        // 2,3 は素数
        if (n == 2 || n == 3) { return (true); }

        // 偶数と3の倍数を省く
        if ((n % 2) == 0 || (n % 3) == 0) { return (false); }

        // 4から√n の間の数で順に割っていく
        boundary = (long)Math.sqrt(n)+1;

        // 処理6回につき i6 = 6回前の i
        for (i6=6; i6<=boundary; i6+=6){
           // ((i6-1)+2)
           if ((n % (i6-1)) == 0 || (n % (i6+1)) == 0) { return (false); }
        }

        // Reached only when no 6k ± 1 candidate up to the boundary divides n.
        return (true);
    }

    /**
     * 最大公約数
     */
    public long gcd(long a, long b) {
        // Euclid's algorithm: each pass replaces (a, b) with (b, a mod b) until b is 0. Argument
        // order does not matter, since a smaller a is swapped in the first pass: gcd(12, 18) runs
        // (18, 12), (12, 6), (6, 0) and returns 6. gcd(x, 0) returns x.
        long c;

        while(b != 0) {
            c = a;
            a = b;
            b = c%b;
        }

        return a;
    }

    /**
     * Builds the HTML body of the result section, in one of two modes chosen by isItemUnit: number
     * facts for a plain value, or a time breakdown when the value counts seconds.
     */
    private String formatResult(double dResult, boolean isItemUnit) {
        String strResult = "";
        double lastDbl, realDbl;
        long longdbl, days, hour, min, year, lastLong;
        long longSrc2, longgcd, longlcm;
        String strSrc, strdbl;
        double restsec=0.0;
        boolean isRestSec = false;
        // Year totals use 365 days of 86400 seconds each, with no leap days.
        double secsByyear=(60*60*24*365.0);
        double secsByday=(60*60*24.0);
        double secsByhour=(60*60.0);
        double secsBymin=(60.0);

        if (!isItemUnit) {
            // The cast truncates toward zero, and comparing it with dResult below picks the
            // whole-number branch, which 12.0 takes and 12.5 does not. NaN and infinities are
            // handled before that comparison.
            longdbl = (long) dResult; 

            // NaN, Infinity
            if (Double.isNaN(dResult)) {
                strResult = "= " + getString(R.string.dsp_nan);
            } else if (Double.isInfinite(dResult)) {
                strResult = "= " + (dResult > 0?"":"-") + getString(R.string.dsp_infinite);
            } else if (longdbl == dResult) {
                strResult = "= " + formatNumber(longdbl, MainActivity.groupingUsed, 13);

                // 約数
                if(0 < longdbl && longdbl <= 10000000L) {
                    // Divisor listing and factorisation both use trial division and run only for 1
                    // to 10,000,000; zero and negatives get neither.
                    strResult += "<br><p><font color=\"#987C10\">" + getString(R.string.dsp_divisornum) + "</font><br>" + divisorsText(longdbl);
                    strResult += "<br><p><font color=\"#387C50\">" + getString(R.string.dsp_pdivisornum) + "</font><br>" + primeFactorsText(longdbl);
                }

                // Values from 2 to 1223 list every prime up to themselves, found by calling
                // isPrime on each. Larger values up to 10,000,000 only say whether they are prime,
                // and 0 and 1 get fixed texts.
                if (1 < longdbl) {
                    // 素数
                    if (longdbl <= 1223L) {
                        String primestr = getString(R.string.theyare)+"<br>{";
                        int total_prime = 0;
                        // Stays true unless the loop's last candidate, the value itself, is prime.
                        // Example 10: 2, 3, 5 and 7 are listed, 4 are counted, and 10 is reported
                        // composite.
                        boolean iscomposite = true;
                        for (long i = 2; i <= longdbl; ++i) {
                            if (isPrime(i)) {
                                if (total_prime > 0) {
                                    primestr += ",";
                                }
                                primestr += i;
                                total_prime++;
                                if (i == longdbl) {
                                    iscomposite = false;
                                }
                            }
                        }
                        primestr += "}";
                        strResult += "<br><p><font color=\"#68AC00\">" + getString(R.string.dsp_primenum) + "</font><br>" +
                                     String.format(getString((iscomposite)?(R.string.iscompositenum):(R.string.isprimenum)), longdbl) +
                                     "<br>" + String.format(getString(R.string.totalprime1), longdbl) +
                                     String.format(getString(R.string.s_unit), total_prime);
                        if (total_prime > 0) {
                            strResult += primestr;
                        }
                    }
                     else if(longdbl <= 10000000L) {
                        strResult += "<br><p><font color=\"#68AC00\">" + getString(R.string.dsp_primenum) + "</font><br>" +
                                     String.format(getString((isPrime(longdbl))?(R.string.isprimenum):(R.string.iscompositenum)), longdbl);
                    }
                } else if (0 <= longdbl) {
                    strResult += "<br><p><font color=\"#68AC00\">" + getString(R.string.dsp_primenum) + "</font><br>" +
                                 getString((0 == longdbl)?R.string.primezero:R.string.primeone);
                }

                // 最大公約数
                if (0 < longdbl) {
                    // getIntent().getBooleanExtra("ItemUnit2", false) == trueを満たす場合にスキップする
                    if (!getIntent().getBooleanExtra("ItemUnit2", false)) {
                        // The gcd block needs ItemUnit2 false and a whole second value above zero
                        // in ItemDbl2. The cast together with the equality test below rejects
                        // fractions, so 4.5 casts to 4 but fails the comparison.
                        longSrc2 = (long)(getIntent().getDoubleExtra("ItemDbl2", 0.0));
                        // longSrc2のチェック
                        if (0 < longSrc2) {
                            // 2つの値 長い整数かを判定する
                            if (longSrc2 == getIntent().getDoubleExtra("ItemDbl2", 0.0)) {
                                if (longdbl > longSrc2) {
                                    long tmp = longdbl;
                                    longdbl = longSrc2;
                                    longSrc2 = tmp;
                                }
                                longgcd = gcd(longdbl, longSrc2);
                                longlcm = lcm(longdbl, longSrc2);

                                strResult += "<br><p><font color=\"#0068AC\">" + getString(R.string.dsp_cd_gm) + "</font><br>" +
                                             getString(R.string.gcd) + ": ( " + longdbl + " , " + longSrc2 + " ) = " + longgcd +
                                             "<br>" + getString(R.string.lcm) + ": [ " + longdbl + " , " + longSrc2 + " ] = " + longlcm +
                                             "<br>" + getString(R.string.gcdmullcm) +
                                             "<br>" + 
                                             "= " + String.format("%s×%s = %s×%s = %s",
                                                      longdbl, longSrc2, longgcd, longlcm, (longdbl*longSrc2));

                                if (longgcd > 1) {
                                    strResult += "<br><p><font color=\"#A2681C\">" + getString(R.string.simplest_form) + "</font><br>" +
                                                 "= " + String.format("%s : %s = %s : %s",
                                                          longdbl, longSrc2, (longdbl/longgcd), (longSrc2/longgcd));
                                }
                            }
                        }
                    }
                }
                // 最大公約数: longdbl, longSrc2 に対する処理は終了

            } else {
                strResult = "= " + formatNumber(dResult, MainActivity.groupingUsed, 13);

                // 整数の割り算であった場合
                if (Math.abs(dResult) > 1.0) {
                    // Results above 1 in size whose expression has a ÷ get a quotient and
                    // remainder line. Separators are stripped first when grouping is on so the
                    // operands parse. Both sides of the last ÷ must parse as numbers, so 8÷2÷3
                    // fails on 8÷2 and adds nothing.
                    strSrc = getIntent().getStringExtra("ItemSrc");
                    if (strSrc != null) {
                        if (MainActivity.groupingUsed > 0) {
                            strSrc = strSrc.replaceAll("[,' ]", "");
                        }
                        int index = strSrc.lastIndexOf("÷");
                        if (index != -1) {
                            try {
                                // the left operand has to be a number too
                                Double.valueOf(strSrc.substring(0, index));
                                Double right = Double.valueOf(strSrc.substring(index+1));
                                realDbl = dResult;
                                strResult += "<br>= ";
                                if (dResult < 0.0) {
                                    realDbl = -1.0*dResult;
                                    strResult += "-(";
                                }
                                // Example 7÷2 = 3.5: whole part 3, remainder 0.5 × 2 = 1, giving
                                // "= 3 ... 1"; -7÷2 gives "= -(3 ... 1)".
                                longdbl = (long)realDbl;
                                strResult += String.valueOf(longdbl) +
                                " ... " +
                                formatNumber((realDbl - longdbl) * right, 0, 10);
                                if (dResult < 0.0) {
                                    strResult += ")";
                                }
                            } catch (NumberFormatException e) {
                                // not a division of two numbers: no quotient and remainder
                            }
                        }
                    }
                }
                // Adds the plain fraction and, for magnitudes above 1, the mixed form as well.
                // Example 3.5: a0 = 3, the next coefficient is 2, h = 2*3 + 1 = 7 and b = 2, so 7
                // / 2, followed by 3, s_and, 1 / 2.
                RationalApprox frac = new RationalApprox(dResult);
                if (frac.getNumerator() != 0) {
                    strdbl = frac.toString();
                    if (strdbl != null) {
                        strResult += "<br>= " + strdbl;
                    }
                    if (Math.abs(dResult) > 1.0) {
                        strdbl = fractionText(dResult);
                        if (strdbl != null) {
                            strResult += "<br>= " + strdbl;
                        }
                    }
                }
            }

        } else {

            // Here dResult counts seconds. It is split with truncating division and Java's %,
            // using 365-day years, so negative input gives components that are negative or zero.
            // Example 90061.5: 1501 whole minutes with 1.5 seconds left, which is 25 hours and 1
            // minute, then 1 day and 1 hour, and 0 years.
            realDbl = dResult;

            // split the seconds into years, days, hours, minutes and seconds
            lastDbl = realDbl / secsBymin;
            longdbl = (long) lastDbl;
            restsec = realDbl % secsBymin;
            hour = longdbl / 60L;
            min = longdbl % 60L;
            days = hour / 24L;
            hour %= 24L;
            year = days / 365L;
            days %= 365;

            if (year != 0L) {
                strdbl = "= ";
                strdbl += year + getString(R.string.dfyear);
                if (days != 0L) {
                    if (strdbl.length() > 0) strdbl += " ";
                    strdbl += days + getString(R.string.dfday);
                }
                if (hour != 0L) {
                    if (strdbl.length() > 0) strdbl += " ";
                    strdbl += hour + getString(R.string.dfhour);
                }
                if (min != 0L) {
                    if (strdbl.length() > 0) strdbl += " ";
                    strdbl += min + getString(R.string.dfmin);
                }
                if (restsec != 0.0) {
                    if (strdbl.length() > 0) strdbl += " ";
                    if ((long)restsec == restsec) {
                        strdbl += (long)restsec + getString(R.string.dfsec);
                    } else {
                        strdbl += restsec + getString(R.string.dfsec);
                    }
                }

                // A line is kept only if it has a space from index 2 on. The code inserts one only
                // before a second component, so a line holding just its leading figure is dropped;
                // the per-unit totals further down give each unit anyway.
                if (strdbl.length() > 1 && -1 != strdbl.indexOf(" ", 2)) {
                    strResult += strdbl;
                }
            }

            // total days
            lastLong = year * 365L + days;
            // Total days: 0*365 + 1 = 1 in the example, followed by 1 hour, 1 minute and 1.5
            // seconds.
            if (lastLong != 0L) {
                strdbl = "= ";
                strdbl += lastLong + getString(R.string.dfday);
                if (hour != 0L) {
                    if (strdbl.length() > 0) strdbl += " ";
                    strdbl += hour + getString(R.string.dfhour);
                }
                if (min != 0L) {
                    if (strdbl.length() > 0) strdbl += " ";
                    strdbl += min + getString(R.string.dfmin);
                }
                if (restsec != 0.0) {
                    if (strdbl.length() > 0) strdbl += " ";
                    if ((long)restsec == restsec) {
                        strdbl += (long)restsec + getString(R.string.dfsec);
                    } else {
                        strdbl += restsec + getString(R.string.dfsec);
                    }
                }

                if (strdbl.length() > 1 && -1 != strdbl.indexOf(" ", 2)) {
                    if (strResult.length() > 0) strResult += "<br>";
                    strResult += strdbl;
                }
            }

            // total hours
            lastLong = lastLong * 24L + hour;
            // Total hours carry on from total days: 1*24 + 1 = 25 in the example.
            if (lastLong != 0L) {
                strdbl = "= ";
                strdbl += lastLong + getString(R.string.dfhour);
                if (min != 0L) {
                    if (strdbl.length() > 0) strdbl += " ";
                    strdbl += min + getString(R.string.dfmin);
                }
                if (restsec != 0.0) {
                    if (strdbl.length() > 0) strdbl += " ";
                    if ((long)restsec == restsec) {
                        strdbl += (long)restsec + getString(R.string.dfsec);
                    } else {
                        strdbl += restsec + getString(R.string.dfsec);
                    }
                }

                if (strdbl.length() > 1 && -1 != strdbl.indexOf(" ", 2)) {
                    if (strResult.length() > 0) strResult += "<br>";
                    strResult += strdbl;
                }
            }

            // total minutes
            lastLong = lastLong * 60L + min;
            // Total minutes: 25*60 + 1 = 1501 in the example.
            if (lastLong != 0L) {
                strdbl = "= ";
                strdbl += lastLong + getString(R.string.dfmin);
                if (restsec != 0.0) {
                    if (strdbl.length() > 0) strdbl += " ";
                    if ((long)restsec == restsec) {
                        strdbl += (long)restsec + getString(R.string.dfsec);
                    } else {
                        strdbl += restsec + getString(R.string.dfsec);
                        // Set only here, so fractional leftover seconds get a fraction line once,
                        // on the minutes line; 1.5 seconds is also written as 1, s_and, 1 / 2.
                        isRestSec = true;
                    }
                }

                if (strdbl.length() > 1 && -1 != strdbl.indexOf(" ", 2)) {
                    if (strResult.length() > 0) strResult += "<br>";
                    strResult += strdbl;
                }

                if (isRestSec) {
                    strdbl = fractionText(restsec);
                    if (strdbl != null) {
                        strResult += ("<br>= " + lastLong + getString(R.string.dfmin)+ " " + strdbl + getString(R.string.dfsec));
                    }
                }
            }

            // Each unit then gets the whole input as a decimal total, plus a fraction line when
            // the total is not whole and fractionText finds one. A total of exactly 0 is skipped.
            lastDbl = realDbl/secsByyear;
            if (lastDbl != 0.0) {
                longdbl = (long)lastDbl;
                if (longdbl == lastDbl) {
                    strdbl = "= " + longdbl + getString(R.string.dfyear);
                } else {
                    strdbl = "= " + lastDbl + getString(R.string.dfyear);
                }
                if (strResult.length() > 0) strResult += "<br>";
                strResult += strdbl;
                if (longdbl != lastDbl) {
                    strdbl = fractionText(lastDbl);
                    if (strdbl != null) {
                        strResult += ("<br>= " + strdbl + getString(R.string.dfyear));
                    }
                }
            }
            // Days: 90061.5 / 86400 is about 1.0424, so both a decimal line and a mixed-fraction
            // line can follow.
            lastDbl = realDbl/secsByday;
            if (lastDbl != 0.0) {
                longdbl = (long)lastDbl;
                if (longdbl == lastDbl) {
                    strdbl = "= " + longdbl + getString(R.string.dfday);
                } else {
                    strdbl = "= " + lastDbl + getString(R.string.dfday);
                }
                if (strResult.length() > 0) strResult += "<br>";
                strResult += strdbl;
                if (longdbl != lastDbl) {
                    strdbl = fractionText(lastDbl);
                    if (strdbl != null) {
                        strResult += ("<br>= " + strdbl + getString(R.string.dfday));
                    }
                }
            }
            lastDbl = realDbl/secsByhour;
            if (lastDbl != 0.0) {
                longdbl = (long)lastDbl;
                if (longdbl == lastDbl) {
                    strdbl = "= " + longdbl + getString(R.string.dfhour);
                } else {
                    strdbl = "= " + lastDbl + getString(R.string.dfhour);
                }
                if (strResult.length() > 0) strResult += "<br>";
                strResult += strdbl;
                if (longdbl != lastDbl) {
                    strdbl = fractionText(lastDbl);
                    if (strdbl != null) {
                        strResult += ("<br>= " + strdbl + getString(R.string.dfhour));
                    }
                }
            }
            // Minutes: 90061.5 / 60 = 1501.025 in the example.
            lastDbl = realDbl/secsBymin;
            if (lastDbl != 0.0) {
                longdbl = (long)lastDbl;
                if (longdbl == lastDbl) {
                    strdbl = "= " + longdbl + getString(R.string.dfmin);
                } else {
                    strdbl = "= " + lastDbl + getString(R.string.dfmin);
                }
                if (strResult.length() > 0) strResult += "<br>";
                strResult += strdbl;
                if (longdbl != lastDbl) {
                    strdbl = fractionText(lastDbl);
                    if (strdbl != null) {
                        strResult += ("<br>= " + strdbl + getString(R.string.dfmin));
                    }
                }
            }
            // Seconds come last as the raw input; a whole count such as 90.0 prints as 90 without
            // a decimal point.
            lastDbl = realDbl;
            if (lastDbl != 0.0) {
                longdbl = (long)lastDbl;
                if (longdbl == lastDbl) {
                    strdbl = "= " + longdbl + getString(R.string.dfsec);
                } else {
                    strdbl = "= " + lastDbl + getString(R.string.dfsec);
                }
                if (strResult.length() > 0) strResult += "<br>";
                strResult += strdbl;
                if (longdbl != lastDbl) {
                    strdbl = fractionText(lastDbl);
                    if (strdbl != null) {
                        strResult += ("<br>= " + strdbl + getString(R.string.dfsec));
                    }
                }
            }
        }

        return (strResult);
    }

    @Override
    public void onClick(View view) {
        // Only the close button is handled, and it ends the activity.
        switch (view.getId()) {
            case R.id.btnClose:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, since the framework rejects it
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_log);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The log is HTML: the ItemSrc expression, then a header picked by ItemUnit, then
        // formatResult's output for ItemDbl, which defaults to 0.0.
        String strLog = "<font color=\"#0022EE\">" + getString(R.string.dsp_log_head) + "</font><br>";
        strLog += getIntent().getStringExtra("ItemSrc");
        boolean isItemUnit = getIntent().getBooleanExtra("ItemUnit", false);

        if (isItemUnit) {
            strLog += ("<p><font color=\"#8800CC\">" + getString(R.string.dsp_log_content) + "</font><br>");
        } else {
            strLog += ("<p><font color=\"#8800CC\">" + getString(R.string.dsp_log_result) + "</font><br>");
        }
        strLog += formatResult(getIntent().getDoubleExtra("ItemDbl", 0.0), isItemUnit);

        TextView txt = findViewById(R.id.dsp_text);
        // The scrolling movement method lets the TextView scroll long logs, and Html.fromHtml
        // turns the font, br and p tags into styled text.
        txt.setMovementMethod(new ScrollingMovementMethod());
        txt.setText(Html.fromHtml(strLog));

        findViewById(R.id.btnClose).setOnClickListener(this);

        // Create an ad
        if (adBanner == null) {
            // The banner is built in code and attached only when the adView container exists; the
            // ad request is loaded right after it is added.
            adBanner = new AdView(this);
            LinearLayout layout = findViewById(R.id.adView);
            if (adBanner != null && layout != null) {
                adBanner.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                adBanner.setAdSize(AdSize.BANNER);
                layout.addView(adBanner);
                AdRequest adRequest = new AdRequest.Builder().build();
                adBanner.loadAd(adRequest);
            }
        }

        // Passes the screencolor1 view and the display size in pixels to UiHelper.
        View decor = this.findViewById(R.id.screencolor1);
        final DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        UiHelper.applyScreenColor(this, decor, metrics.widthPixels, metrics.heightPixels);
    }

    @Override
    public void onDestroy() {
        // Destroy an AdMob adView.
        if (adBanner != null) {
            // Destroyed before super.onDestroy and then nulled, so the pause and resume handlers
            // do nothing afterwards.
            adBanner.destroy();
            adBanner = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Pause an AdMob
        if (adBanner != null) adBanner.pause();
        // The ad is paused before the framework's own pause handling runs.
        super.onPause();
    }

    @Override
    public void onResume() {
        // The framework resume runs first and the ad resumes after it, the reverse of the order in
        // onPause.
        super.onResume();

        // Activate an AdMob
        if (adBanner != null) adBanner.resume();
    }

}
