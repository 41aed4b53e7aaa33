package com.zoho.sheet2app.jep.v320.functions;

import com.zoho.sheet2app.jep.v320.EvaluationException;
import com.zoho.sheet2app.jep.v320.standard.Complex;

import java.util.Stack;

/**
 * The Log function Class.
 *
 */
public class Logarithm extends PostfixMathCommand
{

	private static final long serialVersionUID = 300L;

	/**
     * Log function Constructor.
     */
    public Logarithm() {
        numberOfParameters = 1;
    }
    

    /**
     * Calculates the base 10 log of the top element of the stack
     *
     * @param inStack Computational Stack.
     */
    public void run(Stack<Object> inStack) throws EvaluationException
    {
        checkStack(inStack);// check the stack
        Object param=(Object) inStack.pop();
        inStack.push(log(param));
        return;
    }

    public Object log(Object param) throws EvaluationException {
        if (param instanceof Complex) {
            Complex c = (Complex) param;
            // log10 |c| + i arg c / ln 10
            return(new Complex(Math.log10(c.abs()), c.arg()/Math.log(10)));
        }
        if (param instanceof Number) {
            double num=((Number) param).doubleValue();
            // For example, 100 gives 2.0 and 0 gives -Infinity.
            if (num>=0) return(new Double(Math.log10(num)));
            // NaN fails num>=0 and is the only value not equal to itself.
            if (num!=num) return(new Double(Double.NaN));
            // Negative reals give a Complex with real part log10 of the magnitude and imaginary
            // part PI/ln 10, matching the complex branch.
            return(new Complex(Math.log10(-num),Math.PI/Math.log(10)));
        }
        throw new EvaluationException("Invalid parameter type");
    }
}
