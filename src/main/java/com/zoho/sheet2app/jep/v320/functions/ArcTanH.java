/*
 * Computes inverse hyperbolic tangent for one argument taken from the evaluation stack and pushes
 * the result back. A Complex argument uses its own atanh method. A real number strictly between -1
 * and 1 is computed with ln((1+x)/(1-x))/2, and any other real value is turned into a Complex so
 * the result can be complex. The plain-double evaluate path returns NaN there instead.
 */
package com.zoho.sheet2app.jep.v320.functions;

import com.zoho.sheet2app.jep.v320.EvaluationException;
import com.zoho.sheet2app.jep.v320.reals.RealUnaryFunction;
import com.zoho.sheet2app.jep.v320.standard.Complex;

import java.util.Stack;

/**
 * The class implementing the atanh function.
 */

public class ArcTanH extends PostfixMathCommand implements RealUnaryFunction
{
	private static final long serialVersionUID = 300L;

	public ArcTanH()
	{
		numberOfParameters = 1;
	}

	/** {@inheritDoc} */
	@SuppressWarnings("unchecked")
	public void run(Stack<Object> inStack) throws EvaluationException
	{

		checkStack(inStack); // check the stack
		Object param = inStack.pop();
		inStack.push(atanh(param));
		return;
	}

	@SuppressWarnings("unchecked")
	public Object atanh(Object param) throws EvaluationException
	{
		if (param instanceof Complex)
		{
			return ((Complex) param).atanh();
		}
		else
			if (param instanceof Number)
			{
				double val = ((Number) param).doubleValue();
				// The bounds are strict because at 1 or -1 the denominator or numerator of the log
				// argument becomes 0; 0.5 gives ln(1.5/0.5)/2 = ln(3)/2, about 0.5493.
				if (val > -1 && val < 1)
				{
					double res = Math.log((1 + val) / (1 - val)) / 2;
					return new Double(res);
				}
				else
				{
					// Values such as 1 or 2 take this path, so the object form returns a Complex
					// where evaluate would return NaN.
					Complex temp = new Complex(val, 0);
					return temp.atanh();
				}
			}
		throw new EvaluationException("Invalid parameter type");
	}

	/** {@inheritDoc} */
	public double evaluate(double val)
	{
		if (val > -1 && val < 1)
		{
			return Math.log((1 + val) / (1 - val)) / 2;
		}
		else
		{
			// A double-only caller cannot hold a complex result, so every value with magnitude 1
			// or more gives NaN.
			return Double.NaN;
		}
	}
}
