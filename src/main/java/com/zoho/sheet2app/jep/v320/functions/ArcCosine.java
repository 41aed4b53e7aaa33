/*
 * Computes arc cosine for one argument taken from the evaluation stack and pushes the result back.
 * A Complex argument uses its own acos method and any Number uses Math.acos. Other types raise
 * EvaluationException, and evaluate gives the plain double form.
 */
package com.zoho.sheet2app.jep.v320.functions;

import com.zoho.sheet2app.jep.v320.EvaluationException;
import com.zoho.sheet2app.jep.v320.reals.RealUnaryFunction;
import com.zoho.sheet2app.jep.v320.standard.Complex;

import java.util.Stack;

/**
 * The class implementing the acos function.
 */

public class ArcCosine extends PostfixMathCommand implements
		RealUnaryFunction
{
	private static final long serialVersionUID = 300L;

	public ArcCosine()
	{
		numberOfParameters = 1;
	}

	/** {@inheritDoc} */
	@SuppressWarnings("unchecked")
	public void run(Stack<Object> inStack) throws EvaluationException
	{

		checkStack(inStack); // check the stack
		Object param = inStack.pop();
		// The result replaces the single popped argument, so the stack depth is unchanged.
		inStack.push(acos(param));
		return;
	}

	@SuppressWarnings("unchecked")
	public Object acos(Object param) throws EvaluationException
	{

		if (param instanceof Complex)
		{

			return ((Complex) param).acos();
		}
		else
			if (param instanceof Number)
			{
				// Real inputs outside [-1, 1] are not moved to the complex path; Math.acos returns
				// NaN for them, so 2 gives NaN.
				return new Double(Math.acos(((Number) param).doubleValue()));
			}

		throw new EvaluationException("Invalid parameter type");
	}

	/** {@inheritDoc} */
	public double evaluate(double val)
	{
		return Math.acos(val);
	}

}
