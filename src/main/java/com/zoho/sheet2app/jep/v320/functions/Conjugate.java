package com.zoho.sheet2app.jep.v320.functions;

import com.zoho.sheet2app.jep.v320.EvaluationException;
import com.zoho.sheet2app.jep.v320.standard.Complex;

import java.util.Stack;

/**
 * PostfixMathCommand to compute the Conjugate of a complex number
 * This is an extension to JEP's standard list for complex numbers.
 */
public class Conjugate extends PostfixMathCommand
{
	private static final long serialVersionUID = 300L;

	/**
     * Conjugate PostfixMathCommand constructor.
     */
    public Conjugate()
    {
        numberOfParameters = 1;
    }

    /**
     * Calculates the conjugate of if the top of the stack is a Complex.
     *
     * @param inStack Computation stack.
     */
    public void run(Stack<Object> inStack)  throws EvaluationException
    {
        checkStack(inStack);// check the stack
        Object param = (Object) inStack.pop();
        inStack.push(conj(param));
        return;
    }

    public Object conj(Object param) throws EvaluationException {
        // Complex is tested before Number so that complex inputs keep their imaginary part.
        if (param instanceof Complex)
            return(((Complex) param).conj());
        // A real number is its own conjugate, so the same object is returned unchanged.
        if (param instanceof Number)
            return(param);
        throw new EvaluationException("Invalid parameter type");
    }
}
