/*
 * Stand-in for the expression parser's MinMax (the parser copied under
 * com.zoho.sheet2app.jep.v320), which no registry serves in a form that fits; written from its
 * callers.
 */
package com.zoho.sheet2app.jep.v320.functions;

import com.zoho.sheet2app.jep.v320.EvaluationException;

import java.util.Stack;

/**
 * min or max (chosen at construction) of one or more numbers.
 */
public class MinMax extends PostfixMathCommand {

    private static final long serialVersionUID = 300L;

    private final boolean min;

    public MinMax(boolean min) {
        this.min = min;
        numberOfParameters = -1;
    }

    public boolean checkNumberOfParameters(int n) {
        return n > 0;
    }

    public void run(Stack<Object> inStack) throws EvaluationException {
        if (min) {
            runFold(inStack, "MinMax", Double.POSITIVE_INFINITY, Math::min);
        } else {
            runFold(inStack, "MinMax", Double.NEGATIVE_INFINITY, Math::max);
        }
    }
}
