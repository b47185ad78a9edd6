/*
 * Evaluates calculator input: evaluate strips commas, toRpn converts the infix text into a
 * space-separated postfix string using an operator stack, and evaluateRpn replays that string over
 * a stack of Operand values through applyOperator. Unary signs become u+ and u-, and a time unit
 * that follows an earlier one is joined to it by ':' so the durations add. Any failure yields null
 * rather than an exception.
 */
package com.dalviren;

import java.util.Stack;
import java.util.StringTokenizer;

public class ExpressionEvaluator {

	/**
	 * The first pop is the right-hand operand for binary operators. Unary operators transform that
	 * value in place, and time units convert it to seconds and mark it timed. Binary operators
	 * mutate the left operand, and a false result from a timed-flag clash throws, which
	 * evaluateRpn turns into null.
	 */
	private static void applyOperator(String operator,
			Stack<Operand>stack) {
		Operand operand = stack.pop();
		Operand result = null;
		boolean ok = false;
		if (operator.equals("u-"))
			result = operand.scale(-1.0);
		else if (operator.equals("u+"))
			result = operand;
		else if (operator.equals("%"))
			result = operand.scale(0.01);
		else if (operator.equals("!"))
			result = operand.factorial();
		else if (operator.equals("y"))
			result = operand.scale(365.0 * 24.0 * 60.0 * 60.0).setTimed();
		else if (operator.equals("d"))
			result = operand.scale(24.0 * 60.0 * 60.0).setTimed();
		else if (operator.equals("h"))
			result = operand.scale(60.0 * 60.0).setTimed();
		else if (operator.equals("m"))
			result = operand.scale(60.0).setTimed();
		else if (operator.equals("s"))
			result = operand.setTimed();
		else if (operator.equals("\u221a"))
			result = operand.sqrt();
		else if (operator.equals("\u33d2"))
			result = operand.log10();
		else {
			Operand lhs = stack.pop();
			if (operator.equals("+") || operator.equals(":"))
				ok = lhs.add(operand);
			else if (operator.equals("-"))
				ok = lhs.subtract(operand);
			else if (operator.equals("\u00f7"))
				ok = lhs.divide(operand);
			else if (operator.equals("\u00d7"))
				ok = lhs.multiply(operand);
			else if (operator.equals("^"))
				ok = lhs.power(operand);
			else if (operator.equals("C"))
				ok = lhs.choose(operand);
			else if (operator.equals("E"))
				ok = lhs.scaleByPowerOfTen(operand);
			if (!ok) throw new IllegalArgumentException();
			stack.push(lhs);
			return;
		}
		stack.push(result);
	}

	public static Operand evaluateRpn(String expression) {
		Operand result;

		try {
			Stack<Operand> stack = new Stack<Operand>();

			StringTokenizer tokens = new StringTokenizer(expression);
			while (tokens.hasMoreTokens()) {
				String op = tokens.nextToken();
				if (op.equals("\u00d7") || op.equals("+") || op.equals("-") ||
						op.equals("\u00f7") || op.equals("E") ||
						op.equals("%") || op.equals(":") ||
						op.equals("\u221a") || op.equals("^") ||
						op.equals("!") || op.equals("\u33d2") ||
						op.equals("C") || op.equals("y") ||
						op.equals("d") || op.equals("h") ||
						op.equals("m") || op.equals("s") ||
						op.equals("u+") || op.equals("u-"))
					applyOperator(op, stack);
				else
					stack.push(new Operand(op));
			}
			// An empty expression makes this pop throw, and values left underneath mean surplus
			// operands such as "2 3"; both cases give null.
			result = stack.pop();
			if (!stack.isEmpty())
				result = null;
		}
		catch (Exception e) {
			result = null;
		}

		return result;
	}

	public static Operand evaluate(String infixExpression) {
		// Commas are dropped as digit grouping, so 1,000 reads as 1000.
		String s = infixExpression.replaceAll(",", "");
		String rpn = toRpn(s);
		if (rpn == null) return null;
		return evaluateRpn(rpn);
	}

	private static int precedence(String op) {
		if (op.equals("^"))
			return 8;
		else if (op.equals("u-") || op.equals("u+"))
			return 7;
		else if (op.equals("E"))
			return 6;
		else if (op.equals("\u221a") || op.equals("\u33d2"))
			return 5;
		else if (op.equals("C") || op.equals("!"))
			return 4;
		else if (op.equals("y") || op.equals("d") ||
				op.equals("h") || op.equals("m") ||
				op.equals("s") || op.equals("%"))
			return 3;
		else if (op.equals(":"))
			return 2;
		else if (op.equals("\u00d7") || op.equals("\u00f7"))
			return 1;
		else if (op.equals("-") || op.equals("+"))
			return 0;
		return -1;
	}

	/**
	 * Returns null on an unparsable number or on a ')' with no '(' to pop; an unmatched '(' is
	 * emitted to the output and later fails in evaluateRpn.
	 */
	public static String toRpn(String infixExpression) {
		try {
			Stack<String> stack = new Stack<String>();
			String result = "";

			// Each operator character is returned as its own token, so 2h30m splits into 2, h, 30,
			// m without needing spaces.
			String delim = "ydhms()+-\u00f7%\u00d7E\u221a^!\u33d2C ";
			StringTokenizer tokens = new StringTokenizer(
					infixExpression, delim, true);
			// True when the previous token was an operand, so + and - are binary
			boolean binary = false;
			// Set after a time unit; a second unit before any other operator pushes ':', so 2h30m
			// becomes 2 h 30 m :, which is 7200 + 1800 seconds.
			boolean timeStarted = false;
			while (tokens.hasMoreTokens()) {
				String token = tokens.nextToken().trim();
				if (token.equals("")) continue;
				if (token.equals("(")) {
					stack.push(token);
					continue;
				}
				if (token.equals(")")) {
					while (true) {
						String op = stack.pop();
						if (op.equals("(")) break;
						result += " " + op;
					}
					continue;
				}
				if (token.equals("\u00d7") || token.equals("\u00f7") ||
						token.equals("^") || token.equals("C") ||
						token.equals("E") || token.equals("!")) {
					// Operators of equal or higher precedence are popped first, so same-level
					// operators group left: 2^3^2 gives 64.
					int thisPrecedence = precedence(token);
					while (!stack.isEmpty()) {
						String previousOp = stack.pop();
						if (previousOp.equals("(") ||
								precedence(previousOp) < thisPrecedence) {
							stack.push(previousOp);
							break;
						}
						result += " " + previousOp;
					}
					stack.push(token);
					// Postfix "!" closes an operand, so a following + or - is binary.
					binary = token.equals("!");
					timeStarted = false;
					continue;
				} else if (token.equals("-") || token.equals("+")) {
					// With no operand before it, the sign is unary and is stacked as u+ or u-
					// without popping anything, so -3 becomes 3 u-.
					if (binary) {
						int thisPrecedence = precedence(token);
						while (!stack.isEmpty()) {
							String previousOp = stack.pop();
							if (previousOp.equals("(") ||
									precedence(previousOp) < thisPrecedence) {
								stack.push(previousOp);
								break;
							}
							result += " " + previousOp;
						}
						stack.push(token);
						timeStarted = false;
					} else
						stack.push("u" + token);
					binary = false;
					continue;
				} else if (token.equals("\u221a") || token.equals("\u33d2")) {
					// Root and log are prefix operators, so they wait on the stack until their
					// operand has been output.
					stack.push(token);
					binary = false;
					timeStarted = false;
					continue;
				} else if (token.equals("%")) {
					// % is postfix and goes straight to the output, so 2+50% becomes 2 50 % + and
					// gives 2.5.
					result += " " + token;
					continue;
				} else if (token.equals("y") || token.equals("d") ||
						token.equals("h") || token.equals("m") ||
						token.equals("s")) {
					int thisPrecedence = precedence(token);
					while (!stack.isEmpty()) {
						String previousOp = stack.pop();
						if (previousOp.equals("(") ||
								precedence(previousOp) < thisPrecedence) {
							stack.push(previousOp);
							break;
						}
						result += " " + previousOp;
					}
					result += " " + token;
					if (timeStarted) stack.push(":");
					timeStarted = true;
				} else {
					// Parsed only to validate the token; a failure makes the whole conversion
					// return null.
					Double.valueOf(token);
					result += " " + token;
					binary = true;
				}
			}

			while (!stack.isEmpty()) {
				String op = stack.pop();
				result += " " + op;
			}

			return result;
		}
		catch (Exception e) {
			return null;
		}
	}
}
