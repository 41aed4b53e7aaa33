/*
 * Computes the base 2 logarithm of a real or complex value by dividing its natural logarithm by ln
 * 2. Negative reals are turned into a Complex so they yield a complex result instead of NaN.
 */
package com.zoho.sheet2app.jep.v320.functions;

import com.zoho.sheet2app.jep.v320.EvaluationException;
import com.zoho.sheet2app.jep.v320.standard.Complex;

import java.util.Stack;

/**
 * The LogBase2 function Class.
 *
 */
public class LogBase2 extends PostfixMathCommand
{

	private static final long serialVersionUID = 300L;

	private static final double LOG2 = Math.log(2);
    private static final Complex CLOG2 = new Complex(Math.log(2), 0);

    /**
     * LogBase2 function Constructor.
     */
    public LogBase2() {
        numberOfParameters = 1;
    }
    

    /**
     * Calculates the base 2 log of the top element of the stack
     *
     * @param inStack Computational Stack.
     */
    public void run(Stack<Object> inStack) throws EvaluationException
    {
        checkStack(inStack);// check the stack
        Object param=(Object) inStack.pop();
        inStack.push(logbase2(param));
        return;
    }

    public Object logbase2(Object param) throws EvaluationException {
        if (param instanceof Complex) {
            return(((Complex) param).log().div(CLOG2));
        }
        if (param instanceof Number) {
            double num=((Number) param).doubleValue();
            // Zero is included here and gives negative infinity; 8 gives log(8)/log(2), about 3.
            if (num>=0) return(new Double(Math.log(num)/LOG2));
            // NaN fails the test above and is the only value for which num != num is true.
            if (num!=num) return(new Double(Double.NaN));
            Complex temp = new Complex(num);
            return(temp.log().div(CLOG2));
        }
        throw new EvaluationException("Invalid parameter type");
    }
}
