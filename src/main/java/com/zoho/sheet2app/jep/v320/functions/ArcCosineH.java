package com.zoho.sheet2app.jep.v320.functions;

import com.zoho.sheet2app.jep.v320.EvaluationException;
import com.zoho.sheet2app.jep.v320.reals.RealUnaryFunction;
import com.zoho.sheet2app.jep.v320.standard.Complex;

import java.util.Stack;

/**
 * The class implementing the acosh function.
 */

public class ArcCosineH extends PostfixMathCommand implements RealUnaryFunction
{
	private static final long serialVersionUID = 300L;

	public ArcCosineH()
	{
		numberOfParameters = 1;
	}

	/** {@inheritDoc} */
	@SuppressWarnings("unchecked")
	public void run(Stack<Object> inStack) throws EvaluationException
	{

		checkStack(inStack); // check the stack
		Object param = inStack.pop();
		inStack.push(acosh(param));
		return;
	}

	@SuppressWarnings("unchecked")
	public Object acosh(Object param) throws EvaluationException
	{
		/* If a real parameter is passed in, then if it is outside the domain, we
		arrive at a complex number, so we use the complex version. */
		if (param instanceof Complex)
		{
			return ((Complex) param).acosh();
		}
		else
			if (param instanceof Number)
			{
				double val = ((Number) param).doubleValue();
				// For val >= 1, acosh(val) = ln(val + sqrt(val^2 - 1)); e.g. val 1 gives ln(1) =
				// 0.
				if (val >= 1)
				{
					double res = Math.log(val + Math.sqrt(val * val - 1));
					return new Double(res);
				}
				else
				{
					// Below 1 there is no real result, so the value is routed through
					// Complex.acosh.
					Complex temp = new Complex(((Number) param).doubleValue(), 0);
					return temp.acosh();
				}
			}
		throw new EvaluationException("Invalid parameter type");
	}

	/** {@inheritDoc} */
	public double evaluate(double val)
	{
		if (val >= 1)
		{
			return Math.log(val + Math.sqrt(val * val - 1));
		}
		else
		{
			// This real-only path cannot return a complex value, so it gives NaN below 1.
			return Double.NaN;
		}
	}
}
