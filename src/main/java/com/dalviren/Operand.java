/*
 * Holds one calculator value and a flag marking it as a duration in seconds. Arithmetic methods
 * change this object in place. Binary ones take the right operand and return false when the flags
 * cannot combine, while unary ones return this so calls can chain. The flag rules keep durations
 * consistent; for example, a plain value cannot be added to a time.
 */
package com.dalviren;

class Operand {
	protected double value;
	protected boolean timed;

	public Operand(String numericString) {
		value = Double.valueOf(numericString);
		timed = false;
	}

	public double getValue() {
		return value;
	}

	public boolean add(Operand operand) {
		if (timed != operand.timed) return false;
		value += operand.value;
		return true;
	}

	public boolean subtract(Operand operand) {
		if (timed != operand.timed) return false;
		value -= operand.value;
		return true;
	}

	/**
	 * Time ÷ time gives a plain ratio, time ÷ plain stays a time, and plain ÷ time is rejected.
	 */
	public boolean divide(Operand operand) {
		if (!timed && operand.timed) return false;
		value /= operand.value;
		if (timed && operand.timed) timed = false;
		return true;
	}

	public boolean scaleByPowerOfTen(Operand exponent) {
		value *= Math.pow(10.0, exponent.value);
		if (exponent.timed) timed = true;
		return true;
	}

	public Operand factorial() {
		long intValue;
		// Non-integers use x! = Γ(x+1). For negative x, the reflection formula moves the argument
		// to -x because logGamma gives NaN at or below zero, e.g. (-0.5)! = π/(sin(π/2)·Γ(0.5)) ≈
		// 1.772.
		if (value == (intValue = (long)value)) {
			// Compute the factorial of an integral value
			if (intValue < 0)
				throw new IllegalArgumentException();
			value = 1.0;
			for (long i = 2; i <= intValue; i++)
				value *= i;
		}
		else {
			// Compute the gamma function
			if (value > 0.0)
				value = gamma(value + 1.0);
			else
				value = Math.PI / (Math.sin(Math.PI * -value) *
						gamma(-value));
		}

		return this;
	}

	public double gamma(double x) {
		return Math.exp(logGamma(x));
	}

	public boolean isTimed() {
		return timed;
	}

	public Operand log10() {
		value = Math.log10(value);
		return this;
	}

	/**
	 * Returns the natural log of Γ(x), which gamma exponentiates.
	 */
	public double logGamma(double x) {
		double[] c = {0.99999999999999709182,
				57.156235665862923517, -59.597960355475491248,
				14.136097974741747174, -0.49191381609762019978,
				.33994649984811888699e-4,
				.46523628927048575665e-4, -.98374475304879564677e-4,
				.15808870322491248884e-3, -.21026444172410488319e-3,
				.21743961811521264320e-3, -.16431810653676389022e-3,
				.84418223983852743293e-4, -.26190838401581408670e-4,
				.36899182659531622704e-5};

		// Lanczos approximation
		if (Double.isNaN(x) || (x <= 0.0)) return Double.NaN;
		double g = 607.0 / 128.0;
		double sum = 0.0;
		for (int i = c.length - 1; i > 0; --i)
            sum = sum + (c[i] / (x + i));
		sum = sum + c[0];
		double tmp = x + g + .5;
		return ((x + .5) * Math.log(tmp)) - tmp +
				.5 * Math.log(2.0 * Math.PI) + Math.log(sum / x);
	}

	public Operand scale(double factor) {
		value *= factor;
		return this;
	}

	/**
	 * A time may be multiplied by a plain number in either order, but time × time is rejected.
	 */
	public boolean multiply(Operand operand) {
		if (timed && operand.timed) return false;
		value *= operand.value;
		if (operand.timed) timed = true;
		return true;
	}

	/**
	 * Computes lhs choose operand for integral, untimed values and returns false otherwise.
	 */
	public boolean choose(Operand operand) {
		long xInt;
		long yInt;
		double xDouble;
		if (timed || operand.timed)
			return false;
		xDouble = value;
		if ((xInt = (long)value) != xDouble) return false;
		double yDouble = operand.value;
		if ((yInt = (long)yDouble) != yDouble) return false;
		if ((yInt > xInt) || (0L == xInt && 0L != yInt)) {
			value = 0.0;
			return true;
		}
		if ((0L == yInt) || (xInt == yInt)) {
			value = 1.0;
			return true;
		}
		if (1L == yInt) {
			value = xDouble;
			return true;
		}
		// Multiplies the factors above the larger of k and n-k, dividing by 2, 3, ... along the
		// way; 5C2 starts at 4, then 4·5/2 = 10.
		double nk = Math.max(yInt, xInt - yInt) + 1;
		double k = nk + 1.0;
		for (long i = 2; k <= xDouble; i++) {
			nk = (nk * k) / i;
			k += 1.0;
		}
		value = nk;
		return true;
	}

	public boolean power(Operand operand) {
		if (operand.timed) return false;
		value = Math.pow(value, operand.value);
		return true;
	}

	public Operand setTimed() {
		timed = true;
		return this;
	}

	public Operand sqrt() {
		value = Math.sqrt(value);
		return this;
	}
}
