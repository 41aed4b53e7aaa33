/*
 * Stand-in for the expression parser's SineH (the parser copied under
 * com.zoho.sheet2app.jep.v320), which no registry serves in a form that fits; written from its
 * callers.
 */
package com.zoho.sheet2app.jep.v320.functions;

import com.zoho.sheet2app.jep.v320.EvaluationException;
import com.zoho.sheet2app.jep.v320.standard.Complex;

import java.util.Stack;

/**
 * The hyperbolic sine.
 */
public class SineH extends PostfixMathCommand {

    private static final long serialVersionUID = 300L;

    public SineH() {
        numberOfParameters = 1;
    }

    public void run(Stack<Object> inStack) throws EvaluationException {
        checkStack(inStack);
        Object param = inStack.pop();
        inStack.push(apply(param));
    }

    private static Object apply(Object param) throws EvaluationException {
        if (param instanceof Complex) {
            return ((Complex) param).sinh();
        }
        if (param instanceof Number) {
            return Double.valueOf(Math.sinh(((Number) param).doubleValue()));
        }
        throw new EvaluationException("SineH: invalid parameter type " + param);
    }
}
