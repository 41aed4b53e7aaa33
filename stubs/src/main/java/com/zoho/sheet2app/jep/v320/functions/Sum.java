/*
 * Stand-in for the expression parser's Sum (the parser copied under
 * com.zoho.sheet2app.jep.v320), which no registry serves in a form that fits; written from its
 * callers.
 */
package com.zoho.sheet2app.jep.v320.functions;

import com.zoho.sheet2app.jep.v320.EvaluationException;

import java.util.Stack;

/**
 * sum of one or more numbers.
 */
public class Sum extends PostfixMathCommand {

    private static final long serialVersionUID = 300L;

    public Sum() {
        numberOfParameters = -1;
    }

    public boolean checkNumberOfParameters(int n) {
        return n > 0;
    }

    public void run(Stack<Object> inStack) throws EvaluationException {
        runFold(inStack, "Sum", 0.0, Double::sum);
    }
}
