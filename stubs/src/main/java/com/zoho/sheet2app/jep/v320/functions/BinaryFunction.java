/*
 * Part of the stand-ins for the expression parser's functions (the parser copied under
 * com.zoho.sheet2app.jep.v320): the run its two-argument functions and operators share; written
 * from their callers.
 */
package com.zoho.sheet2app.jep.v320.functions;

import com.zoho.sheet2app.jep.v320.EvaluationException;

import java.util.Stack;

/**
 * A function of two arguments: run pops the second argument, then the first, and pushes
 * apply(first, second).
 */
abstract class BinaryFunction extends PostfixMathCommand {

    private static final long serialVersionUID = 300L;

    BinaryFunction() {
        numberOfParameters = 2;
    }

    public void run(Stack<Object> inStack) throws EvaluationException {
        checkStack(inStack);
        Object param2 = inStack.pop();
        Object param1 = inStack.pop();
        inStack.push(apply(param1, param2));
    }

    protected abstract Object apply(Object param1, Object param2) throws EvaluationException;
}
