/*
 * Computes absolute value for one argument taken from the evaluation stack and pushes the result
 * back. A complex argument gives its magnitude and a number its absolute value. Both results are
 * Doubles, and any other type raises EvaluationException.
 */
package com.zoho.sheet2app.jep.v320.functions;

import com.zoho.sheet2app.jep.v320.EvaluationException;
import com.zoho.sheet2app.jep.v320.reals.RealUnaryFunction;
import com.zoho.sheet2app.jep.v320.standard.Complex;

import java.util.Stack;

/**
 * The class implementing the abs function.
 */

public class Abs extends PostfixMathCommand implements RealUnaryFunction
{
	private static final long serialVersionUID = 300L;

	public Abs()
	{
		numberOfParameters = 1;
	}

	/** {@inheritDoc} */
	@SuppressWarnings("unchecked")
	public void run(Stack<Object> inStack) throws EvaluationException
	{

		checkStack(inStack); // check the stack
		Object param = inStack.pop();
		inStack.push(abs(param));
		return;
	}

	@SuppressWarnings("unchecked")
	public Object abs(Object param) throws EvaluationException
	{

		if (param instanceof Complex)
		{

			// The magnitude of a complex number is returned as a real Double, not a Complex.
			return new Double(((Complex) param).abs());
		}
		else
			if (param instanceof Number)
			{
				// Any Number subclass is widened to double first, so an Integer -3 gives the
				// Double 3.0.
				return new Double(Math.abs(((Number) param).doubleValue()));
			}

		throw new EvaluationException("Invalid parameter type");
	}

	/** {@inheritDoc} */
	public double evaluate(double val)
	{
		return Math.abs(val);
	}
}
