/*
 * Computes inverse hyperbolic sine for one argument taken from the evaluation stack and pushes the
 * result back. A Complex argument uses its own asinh method. A Number is computed with the closed
 * form ln(x + sqrt(x*x + 1)), and evaluate uses the same formula on a plain double. Other types
 * raise EvaluationException.
 */
package com.zoho.sheet2app.jep.v320.functions;

import com.zoho.sheet2app.jep.v320.EvaluationException;
import com.zoho.sheet2app.jep.v320.reals.RealUnaryFunction;
import com.zoho.sheet2app.jep.v320.standard.Complex;

import java.util.Stack;

/**
 * The class implementing the asinh function.
 */

public class ArcSineH extends PostfixMathCommand
	implements RealUnaryFunction
{
	private static final long serialVersionUID = 300L;

	public ArcSineH()
	{
		numberOfParameters = 1;
	}

	/** {@inheritDoc} */
	@SuppressWarnings("unchecked")
	public void run(Stack<Object> inStack) throws EvaluationException
	{ 

		checkStack(inStack); // check the stack
		Object param = inStack.pop();
		inStack.push(asinh(param));
		return;
	}

	@SuppressWarnings("unchecked")
	public Object asinh(Object param) throws EvaluationException
	{
		/* No domain check needed: asinh is defined for every real number. */
		if (param instanceof Complex)
		{
			return ((Complex) param).asinh();
		}
		else
			if (param instanceof Number)
			{
				double val = ((Number) param).doubleValue();
				// For 0 this is ln(0 + 1) = 0, and for 1 it is ln(1 + sqrt(2)), about 0.8814.
				double res = Math.log(val + Math.sqrt(val * val + 1));
				return new Double(res);
			}
		throw new EvaluationException("Invalid parameter type");
	}

	/** {@inheritDoc} */
	public double evaluate(double val)
	{
		// Uses the same formula as asinh, so the double path and the object path agree for real
		// input.
		return Math.log(val + Math.sqrt(val * val + 1));
	}
}
