package com.zoho.sheet2app.jep.v320.functions;

import com.zoho.sheet2app.jep.v320.EvaluationException;
import com.zoho.sheet2app.jep.v320.standard.Complex;

import java.util.Stack;

/**
 * The Hyperbolic Cosine function Class.
 *
 */
public class CosineH extends PostfixMathCommand
{

	private static final long serialVersionUID = 300L;

	/**
     * Hyperbolic Cosine function Constructor.
     */
    public CosineH() {
        numberOfParameters = 1;
    }
    

    /**
     * Calculates the hyperbolic cosine of the top
     * element of the stack.
     *
     * @param inStack Computational Stack.
     */
    public void run(Stack<Object> inStack) throws EvaluationException
    {
        checkStack(inStack);// check the stack
        Object param=(Object) inStack.pop();
        inStack.push(cosh(param));
        return;
    }

    public Object cosh(Object param) throws EvaluationException {
        // Complex is checked first so that complex inputs use the complex hyperbolic cosine.
        if (param instanceof Complex) {
            return(((Complex) param).cosh());
        }
        if (param instanceof Number) {
            double value=((Number) param).doubleValue();
            // The result is autoboxed to a Double, and cosh(0) gives 1.0. This class has no
            // double-only evaluate.
            return(Math.cosh(value));
        }
        throw new EvaluationException("Invalid parameter type");
    }
}
