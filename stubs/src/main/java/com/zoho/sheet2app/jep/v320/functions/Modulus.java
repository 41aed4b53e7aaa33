/*
 * Stand-in for the expression parser's Modulus (the parser copied under
 * com.zoho.sheet2app.jep.v320), which no registry serves in a form that fits; written from its
 * callers.
 */
package com.zoho.sheet2app.jep.v320.functions;

import com.zoho.sheet2app.jep.v320.EvaluationException;

import java.util.Stack;

/**
 * The remainder of a division, with the sign of the dividend as Java's % gives it: mod(7, 3) is
 * 1 and mod(-7, 3) is -1.
 */
public class Modulus extends PostfixMathCommand {

    private static final long serialVersionUID = 300L;

    public Modulus() {
        numberOfParameters = 2;
    }

    public void run(Stack<Object> inStack) throws EvaluationException {
        checkStack(inStack);
        Object param2 = inStack.pop();
        Object param1 = inStack.pop();
        if (param1 instanceof Number && param2 instanceof Number) {
            inStack.push(Double.valueOf(((Number) param1).doubleValue() % ((Number) param2).doubleValue()));
        } else {
            throw new EvaluationException("Modulus: invalid parameter types " + param1 + ", " + param2);
        }
    }
}
