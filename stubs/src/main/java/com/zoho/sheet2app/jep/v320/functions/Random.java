/*
 * Stand-in for the expression parser's Random (the parser copied under
 * com.zoho.sheet2app.jep.v320), which no registry serves in a form that fits; written from its
 * callers.
 */
package com.zoho.sheet2app.jep.v320.functions;

import com.zoho.sheet2app.jep.v320.EvaluationException;

import java.util.Stack;

/**
 * rand(): a pseudo-random number from 0 (included) to 1 (excluded).
 */
public class Random extends PostfixMathCommand {

    private static final long serialVersionUID = 300L;

    private final java.util.Random random = new java.util.Random();

    public Random() {
        numberOfParameters = 0;
    }

    public void run(Stack<Object> inStack) throws EvaluationException {
        checkStack(inStack);
        inStack.push(Double.valueOf(random.nextDouble()));
    }
}
