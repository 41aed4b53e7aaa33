/*
 * Stand-in for the expression parser's Str (the parser copied under
 * com.zoho.sheet2app.jep.v320), which no registry serves in a form that fits; written from its
 * callers.
 */
package com.zoho.sheet2app.jep.v320.functions;

import com.zoho.sheet2app.jep.v320.EvaluationException;

import java.util.Stack;

/**
 * str(x): the value as a string.
 */
public class Str extends PostfixMathCommand {

    private static final long serialVersionUID = 300L;

    public Str() {
        numberOfParameters = 1;
    }

    public void run(Stack<Object> inStack) throws EvaluationException {
        checkStack(inStack);
        inStack.push(String.valueOf(inStack.pop()));
    }
}
