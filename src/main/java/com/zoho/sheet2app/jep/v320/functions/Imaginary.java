package com.zoho.sheet2app.jep.v320.functions;

import com.zoho.sheet2app.jep.v320.EvaluationException;
import com.zoho.sheet2app.jep.v320.standard.Complex;

import java.util.Stack;

/**
 * PostfixMathCommand to compute the Imaginary portion of a complex number
 * This is an extension to JEP's standard list for complex numbers.
 * It effectively reduces complex numbers back to real numbers.
 */
public class Imaginary extends PostfixMathCommand
{
	private static final long serialVersionUID = 300L;

	/**
     * Imaginary PostfixMathCommand constructor.
     */
    public Imaginary()
    {
        numberOfParameters = 1;
    }

    /**
     * Calculates the imaginary portion of a complex number.
     * This is an extension to JEP's standard list for complex numbers.
     * For real inputs, a zero is returned
     *
     * @param inStack Computation stack.
     */
    public void run(Stack<Object> inStack) throws EvaluationException
    {
        checkStack(inStack);// check the stack
        Object param = (Object) inStack.pop();
        inStack.push(im(param));
        return;
    }

    /**
     * Always returns a Double. For example, 3+4i gives 4.0.
     */
    public Number im(Object param) throws EvaluationException {
        if (param instanceof Complex)
            return(new Double(((Complex) param).im()));
        // Every real Number has a zero imaginary part, NaN included, so this gives 0.0.
        if (param instanceof Number)
            return(new Double(0));
        throw new EvaluationException("Invalid parameter type");
    }
}
