package com.zoho.sheet2app.jep.v320.functions;

import com.zoho.sheet2app.jep.v320.EvaluationException;
import com.zoho.sheet2app.jep.v320.standard.Complex;

import java.util.Stack;

/**
 * The class implementing the arg function. If real number is input, 0 is
 * returned for a non-negative number and PI for a negative.
 */
public class Arg extends PostfixMathCommand {

	private static final long serialVersionUID = 300L;

	/**
	 * Shared instances, returned for every real input.
	 */
	private static final Double ZERO = new Double(0.0);

	private static final Double PI = new Double(Math.PI);

	public Arg() {
		numberOfParameters = 1;
	}

	/** {@inheritDoc} */
	@SuppressWarnings("unchecked")
	public void run(Stack<Object> inStack) throws EvaluationException {

		checkStack(inStack); // check the stack
		Object param = inStack.pop();
		inStack.push(arg(param));
		return;
	}

	@SuppressWarnings("unchecked")
	public Number arg(Object param) throws EvaluationException {

		if (param instanceof Complex) {

			return new Double(((Complex) param).arg());
		} else if (param instanceof Number) {
			// Zero and -0.0 both count as non-negative and give 0, while NaN gives PI.
			return ((((Number) param).doubleValue() >= 0) ? ZERO : PI);
		}

		// Null or other types throw.
		throw new EvaluationException("Invalid parameter type");
	}
}
