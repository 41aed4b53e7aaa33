/*
 * Stand-in for the expression parser's Polar (the parser copied under
 * com.zoho.sheet2app.jep.v320), which no registry serves in a form that fits; written from its
 * callers.
 */
package com.zoho.sheet2app.jep.v320.functions;

import com.zoho.sheet2app.jep.v320.EvaluationException;
import com.zoho.sheet2app.jep.v320.standard.Complex;

import java.util.Stack;

/**
 * polar(r, theta): the complex number with modulus r and argument theta (radians).
 */
public class Polar extends PostfixMathCommand {

    private static final long serialVersionUID = 300L;

    public Polar() {
        numberOfParameters = 2;
    }

    public void run(Stack<Object> inStack) throws EvaluationException {
        checkStack(inStack);
        Object param2 = inStack.pop();
        Object param1 = inStack.pop();
        if (param1 instanceof Number && param2 instanceof Number) {
            double r = ((Number) param1).doubleValue();
            double theta = ((Number) param2).doubleValue();
            inStack.push(new Complex(r * Math.cos(theta), r * Math.sin(theta)));
        } else {
            throw new EvaluationException("Polar: invalid parameter types " + param1 + ", " + param2);
        }
    }
}
