/*
 * Computes arc sine for one argument taken from the evaluation stack and pushes the result back. A
 * Complex argument uses its own asin method and any Number uses Math.asin. Other types raise
 * EvaluationException, and evaluate gives the plain double form.
 */
package com.zoho.sheet2app.jep.v320.functions;

import com.zoho.sheet2app.jep.v320.EvaluationException;
import com.zoho.sheet2app.jep.v320.reals.RealUnaryFunction;
import com.zoho.sheet2app.jep.v320.standard.Complex;

import java.util.Stack;

/**
 * The class implementing the asin function.
 */

public class ArcSine extends PostfixMathCommand implements RealUnaryFunction
{
	private static final long serialVersionUID = 300L;

	public ArcSine()
	{
		numberOfParameters = 1;
	}

	/** {@inheritDoc} */
	@SuppressWarnings("unchecked")
	public void run(Stack<Object> inStack) throws EvaluationException
	{

		checkStack(inStack);
		// check the stack
		Object param = inStack.pop();
		// The result replaces the single popped argument, so the stack depth is unchanged.
		inStack.push(asin(param));
		return;
	}

	@SuppressWarnings("unchecked")
	public Object asin(Object param) throws EvaluationException
	{

		if (param instanceof Complex)
		{

			return ((Complex) param).asin();
		}
		else
			if (param instanceof Number)
			{

				// Real inputs outside [-1, 1] stay real here; Math.asin gives NaN for them, so 1.5
				// gives NaN rather than a Complex.
				return new Double(Math.asin(((Number) param).doubleValue()));
			}

		throw new EvaluationException("Invalid parameter type");
	}

	/** {@inheritDoc} */
	public double evaluate(double val)
	{
		return Math.asin(val);
	}
	
}
