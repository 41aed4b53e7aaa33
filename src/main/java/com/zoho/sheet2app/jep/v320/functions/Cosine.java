package com.zoho.sheet2app.jep.v320.functions;

import com.zoho.sheet2app.jep.v320.EvaluationException;
import com.zoho.sheet2app.jep.v320.reals.RealUnaryFunction;
import com.zoho.sheet2app.jep.v320.standard.Complex;

import java.util.Stack;

/**
 * The Cosine function Class.
 *
 */
public class Cosine extends PostfixMathCommand implements RealUnaryFunction
{

	private static final long serialVersionUID = 300L;

	/**
     * Trignometric Cosine function Constructor.
     */
    public Cosine() {
        numberOfParameters = 1;
    }
    

    /**
     * Calculates the trigonometric cosine of the top
     * element of the stack.
     *
     * @param inStack Computational Stack.
     */
    public void run(Stack<Object> inStack) throws EvaluationException
    {
        checkStack(inStack);// check the stack
        Object param=(Object) inStack.pop();
        inStack.push(cos(param));
        return;
    }

    public Object cos(Object param) throws EvaluationException {
        // Complex inputs stay complex. Only plain Numbers go through Math.cos.
        if (param instanceof Complex) {
            return(((Complex) param).cos());
        }else if (param instanceof Number) {
            // The argument is in radians and the result is always a Double. For example, cos(0)
            // gives 1.0.
            return(new Double(Math.cos(((Number) param).doubleValue())));
        }
        throw new EvaluationException("Invalid parameter type");
    }

    /**
     * Returns the cosine of the given <code>double</code> argument.
     *
     * @param val The numeric argument value.
     * @return the trigonometric cosine of the supplied double value.
     */
    public double evaluate(double val) {
        // This is the double-only path for RealUnaryFunction. It takes radians, like the Number
        // branch.
        return Math.cos(val);
    }
}
