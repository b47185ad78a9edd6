/*
 * Checks ExpressionEvaluator.evaluate on expressions written with the calculator's own symbols (×
 * ÷ √ ㏒ ! C % and the time units y d h m s). Each test reads the value and the timed flag from the
 * returned result. A null result marks an expression that can't be evaluated. Null cases call
 * evaluate directly, because the helpers below dereference the result.
 */
package com.dalviren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExpressionEvaluatorTest {
    /**
     * The result is dereferenced at once, so a null from evaluate fails here with a
     * NullPointerException rather than an assertion message.
     */
    private static double value(String expression) {
        return ExpressionEvaluator.evaluate(expression).getValue();
    }

    private static boolean timed(String expression) {
        return ExpressionEvaluator.evaluate(expression).isTimed();
    }

    @Test
    public void precedenceAndSigns() {
        assertEquals(14, value("2+3×4"), 0);
        assertEquals(20, value("(2+3)×4"), 0);
        // Powers group from the left: (2^3)^2 = 8^2 = 64, not 2^9 = 512.
        assertEquals(64, value("2^3^2"), 0);
        // A leading minus binds looser than ^, so this is -(2^2) = -4, not (-2)^2 = 4.
        assertEquals(-4, value("-2^2"), 0);
        assertEquals(-15, value("5×-3"), 0);
        assertEquals(-5, value("-(2+3)"), 0);
        assertEquals(8, value("+5+3"), 0);
        // The comma is dropped as a grouping mark, not read as a decimal point or a separator.
        assertEquals(1234, value("1,234"), 0);
        assertEquals(4, value("√(9+7)"), 0);
        // ㏒ is base 10 here; the tolerance allows 10^3 to come back slightly inexact.
        assertEquals(3, value("㏒1000"), 1e-12);
        assertEquals(150, value("1.5E2"), 0);
    }

    @Test
    public void percentFactorialAndChoose() {
        // % divides what stands before it by 100, a bracket included: 60 / 100 = 0.6. In 200×5%,
        // 5% becomes 0.05 and 200 × 0.05 = 10.
        assertEquals(0.6, value("(50+10)%"), 1e-12);
        assertEquals(10, value("200×5%"), 1e-12);
        assertEquals(121, value("5!+1"), 0);
        // Factorial extends to non-whole numbers as Γ(x+1): 0.5! = Γ(1.5) = √π/2 and (-0.5)! =
        // Γ(0.5) = √π.
        assertEquals(Math.sqrt(Math.PI) / 2, value("0.5!"), 1e-9);
        assertEquals(Math.sqrt(Math.PI), value("(-0.5)!"), 1e-9);
        // 171! is beyond the largest double (about 1.8e308), so it overflows to infinity instead
        // of giving null.
        assertTrue(Double.isInfinite(value("171!")));
        // Null, not -6, so the minus is not applied after the factorial the way it is after ^
        // above.
        assertNull(ExpressionEvaluator.evaluate("-3!"));
        assertEquals(10, value("5C2"), 0);
        assertEquals(1, value("5C0"), 0);
        assertEquals(5, value("5C1"), 0);
        // nCr with r above n gives 0, while a non-whole n gives null.
        assertEquals(0, value("2C5"), 0);
        assertNull(ExpressionEvaluator.evaluate("5.5C2"));
    }

    @Test
    public void unitsCombineByOperandRules() {
        // Units are counted in seconds: 1h30m = 3600 + 1800 = 5400, and the result is marked
        // timed. A year counts as 365 days.
        assertEquals(5400, value("1h30m"), 0);
        assertTrue(timed("1h30m"));
        assertEquals(365 * 86400 + 86400 + 1, value("1y1d1s"), 0);
        assertEquals(8100, value("1h30m+45m"), 0);
        // A time multiplied or divided by a plain number stays timed. A time divided by a time
        // gives a plain ratio: 3600 / 1800 = 2.
        assertEquals(7200, value("2×1h"), 0);
        assertTrue(timed("2×1h"));
        assertEquals(1800, value("1h÷2"), 0);
        assertTrue(timed("1h÷2"));
        assertEquals(2, value("1h÷30m"), 0);
        assertFalse(timed("1h÷30m"));
        assertEquals(1, value("1h-60m+1s"), 0);
        // Adding a time to a plain number, subtracting one from the other, dividing a number by a
        // time, multiplying two times, or using a time as an exponent or in C all give null.
        assertNull(ExpressionEvaluator.evaluate("2÷1h"));
        assertNull(ExpressionEvaluator.evaluate("1h+5"));
        assertNull(ExpressionEvaluator.evaluate("5-1h"));
        assertNull(ExpressionEvaluator.evaluate("1h×1h"));
        assertNull(ExpressionEvaluator.evaluate("2^(1h)"));
        assertNull(ExpressionEvaluator.evaluate("1hC2"));
    }

    @Test
    public void badExpressionsGiveNull() {
        assertNull(ExpressionEvaluator.evaluate("5÷"));
        assertNull(ExpressionEvaluator.evaluate("(2+3"));
        assertNull(ExpressionEvaluator.evaluate("2+3)"));
        assertNull(ExpressionEvaluator.evaluate(""));
        // Two dots in one number, and two numbers separated by only a space, are both rejected.
        assertNull(ExpressionEvaluator.evaluate("2..3"));
        assertNull(ExpressionEvaluator.evaluate("2 3"));
    }
}
