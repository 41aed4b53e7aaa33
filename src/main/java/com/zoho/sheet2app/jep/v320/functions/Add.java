package com.zoho.sheet2app.jep.v320.functions;

import com.zoho.sheet2app.jep.v320.EvaluationException;
import com.zoho.sheet2app.jep.v320.reals.RealBinaryFunction;
import com.zoho.sheet2app.jep.v320.standard.Complex;

import java.util.Stack;
import java.util.Vector;

/**
 * The class implementing the Add operator.
 */

public class Add extends PostfixMathCommand implements RealBinaryFunction
{
	private static final long serialVersionUID = 300L;

	public Add()
	{
		// The loop in run uses curNumberOfParameters as the argument count for this call.
		numberOfParameters = -1; // special case
	}

	/** {@inheritDoc} */
	@SuppressWarnings("unchecked")
	public void run(Stack<Object> stack) throws EvaluationException
	{
		checkStack(stack); // check the stack
		// Arguments are popped last-first and each earlier one is added on the left, so the order
		// is kept: a,b,c gives a+(b+c).
		Object sum = stack.pop();// Get the last argument
		for (int i = 1; i < curNumberOfParameters; ++i)
		{
			Object param = stack.pop();// Get the next argument
			sum = add(param, sum);
		}
		stack.push(sum);
		return;
	}
	
	/**
	 * Adds two objects; null and strings count as 0, booleans as 1 or 0.
	 */
	public Object add(Object param1, Object param2) throws EvaluationException
	{
		// Null, String and Boolean operands are normalised first, e.g. true + "x" gives 1.0 + 0.0
		// = 1.0.
		if (param1 == null || param1 instanceof String)
			return add(new Double(0.0), param2);
		else if (param1 instanceof Boolean)
			return add(((Boolean)param1).booleanValue() ? Double.valueOf(1.0) : Double.valueOf(0.0), param2);
		if (param2 == null || param2 instanceof String)
			return add(param1, new Double(0.0));
		else if (param2 instanceof Boolean)
			return add(param1, ((Boolean)param2).booleanValue() ? Double.valueOf(1.0) : Double.valueOf(0.0));
		if (param1 instanceof Complex)
		{
			if (param2 instanceof Complex)
			{
				return add((Complex) param1, (Complex) param2);
			}
			else
			{
				if (param2 instanceof Number)
				{
					return add((Complex) param1, (Number) param2);
				}
			}
		}
		else
		{
			if (param1 instanceof Number)
			{
				if (param2 instanceof Complex)
				{
					// The operands are swapped to reuse add(Complex, Number).
					return add((Complex) param2, (Number) param1);
				}
				else if (param2 instanceof Number)
				{
					return add((Number) param1, (Number) param2);
				}
			}
			else if (param1 instanceof String) 
			{
				if (param2 instanceof String)
					return (String) param1 + (String) param2;
			}
			else if (param1 instanceof Vector)
			{
				if (param2 instanceof Vector)
					return add((Vector) param1, (Vector) param2);
			}
		}

		// Any other pairing throws, e.g. Complex plus Vector.
		throw new EvaluationException("Invalid parameter type");
	}

	/**
	 * This functions adds two objects of class Number and returns the result.
	 * 
	 * @param d1 - Addend
	 * @param d2 - Augend
	 * @return the sum.
	 */
	public Double add(Number d1, Number d2)
	{
		return new Double(d1.doubleValue() + d2.doubleValue());
	}

	/**
	 * This functions adds two objects of class Complex and returns the result.
	 * 
	 * @param c1 - Addend
	 * @param c2 - Augend
	 * @return the sum.
	 */

	public Complex add(Complex c1, Complex c2)
	{
		return new Complex(c1.re() + c2.re(), c1.im() + c2.im());
	}

	/**
	 * This functions adds two objects of class Vector and returns the result.
	 * @throws EvaluationException
	 */

	public Vector add(Vector v1, Vector v2) throws EvaluationException
	{
		// Sizes must match. Elements go through add(Object, Object), so nested vectors and mixed
		// element types follow the same rules.
		if (v1.size() != v2.size())
			throw new EvaluationException("Add: dimensions of vectors do not match, " + v1.size() + ", " + v2.size());
		Vector<Object> result = new Vector<Object>(v1.size());
		for (int i = 0; i < v1.size(); ++i)
			result.add(i, add(v1.get(i), v2.get(i)));
		return result;
	}

	/**
	 * Addition of a Complex number and a Number.
	 * 
	 * @param c
	 *            - Addend
	 * @param d
	 *            - Augend
	 * @return Complex The Complex Result of the addition .
	 * 
	 */
	public Complex add(Complex c, Number d)
	{
		// Only the real part changes; the imaginary part is kept.
		return new Complex(c.re() + d.doubleValue(), c.im());
	}

	/** {@inheritDoc} */
	public double evaluate(double l, double r)
	{
		return (l + r);
	}
}
