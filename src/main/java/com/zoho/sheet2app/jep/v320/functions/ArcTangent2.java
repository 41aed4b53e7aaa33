/*
 * Computes the two-argument arc tangent: run pops two numbers from the evaluation stack and pushes
 * Math.atan2 of them. evaluate does the same for plain doubles.
 */
package com.zoho.sheet2app.jep.v320.functions;

import com.zoho.sheet2app.jep.v320.EvaluationException;
import com.zoho.sheet2app.jep.v320.reals.RealBinaryFunction;

import java.util.Stack;

/**
 * The class implementing the atan2 function.
 */

public class ArcTangent2 extends PostfixMathCommand
	implements RealBinaryFunction
{
	private static final long serialVersionUID = 300L;
	
	public ArcTangent2()
	{
		numberOfParameters = 2;
	}
	
	/** {@inheritDoc} */
	@SuppressWarnings("unchecked")
	public void run(Stack<Object> inStack)
		throws EvaluationException
	{
	
		checkStack(inStack);// check the stack
		// The last argument is on top of the stack, so it is popped first; atan2(1, 1) gives pi/4,
		// about 0.7854.
		Object param2 = inStack.pop();
		Object param1 = inStack.pop();
		// Both arguments are already popped before this type check, so an invalid pair leaves the
		// stack two shorter when the exception is thrown.
		if(param1 instanceof Number && param2 instanceof Number)
		{
			double l = ((Number)param1).doubleValue();
			double r = ((Number)param2).doubleValue();
			inStack.push(new Double(Math.atan2(l, r)));
		}
		else
			throw new EvaluationException("Invalid parameter type");
		
		return;
	}

	/** {@inheritDoc} */
	public double evaluate(double l, double r)
	{
		return Math.atan2(l, r);
	}
}
