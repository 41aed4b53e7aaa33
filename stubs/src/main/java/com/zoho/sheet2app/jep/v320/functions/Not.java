/*
 * Stand-in for the expression parser's Not (the parser copied under
 * com.zoho.sheet2app.jep.v320), which no registry serves in a form that fits; written from its
 * callers.
 */
package com.zoho.sheet2app.jep.v320.functions;

import com.zoho.sheet2app.jep.v320.EvaluationException;

import java.util.Stack;

/**
 * Logical not of a Boolean, or of a number (0 is false, any other number true).
 */
public class Not extends PostfixMathCommand {

    private static final long serialVersionUID = 300L;

    public Not() {
        numberOfParameters = 1;
    }

    public void run(Stack<Object> inStack) throws EvaluationException {
        checkStack(inStack);
        Object param = inStack.pop();
        if (!(param instanceof Boolean || param instanceof Number)) {
            throw new EvaluationException("Not: invalid parameter type " + param);
        }
        inStack.push(Boolean.valueOf(!isTrue(param, "Not")));
    }
}
