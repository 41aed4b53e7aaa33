package com.zoho.sheet2app.jep.v320.functions;

import com.zoho.sheet2app.jep.v320.EvaluationException;
import com.zoho.sheet2app.jep.v320.reals.RealUnaryFunction;

import java.util.Stack;

/**
 * The Floor function Class.
 *
 */
public class Floor extends PostfixMathCommand implements RealUnaryFunction
{

	private static final long serialVersionUID = 300L;

	/**
     * Floor function Constructor.
     */
    public Floor() {
        numberOfParameters = 1;
    }
    

    /**
     * Calculates the floor function of the top element
     * of the stack.
     *
     * @param inStack Computational Stack.
     */
    public void run(Stack<Object> inStack) throws EvaluationException
    {
        checkStack(inStack);// check the stack
        Object param=inStack.pop();
        inStack.push(floor(param));
        return;
    }

    public Object floor(Object param) throws EvaluationException
    {
        if (param instanceof Number) {
            // Always returns a Double. For example, 2.7 gives 2.0 and -2.1 gives -3.0, rounding
            // toward negative infinity.
            return(new Double(Math.floor(((Number) param).doubleValue())));
        }
        throw new EvaluationException("Invalid parameter type");
    }

    /**
     * Returns the floor value of the given <code>double</code> argument.
     *
     * @param val The numeric argument value.
     */
    public double evaluate(double val) {
        // This is the double-only path for RealUnaryFunction, with the same rounding as
        // floor(Object).
        return Math.floor(val);
    }
}
