/*
 * Part of the stand-ins for the expression parser's functions (the parser copied under
 * com.zoho.sheet2app.jep.v320): the run its one-argument functions share; written from their
 * callers.
 */
package com.zoho.sheet2app.jep.v320.functions;

import com.zoho.sheet2app.jep.v320.EvaluationException;
import com.zoho.sheet2app.jep.v320.standard.Complex;

import java.util.Stack;

/**
 * A function of one number or complex number: run pops the argument and pushes complex(..) of a
 * Complex or real(..) of a Number; any other argument is refused.
 */
abstract class UnaryFunction extends PostfixMathCommand {

    private static final long serialVersionUID = 300L;

    UnaryFunction() {
        numberOfParameters = 1;
    }

    public void run(Stack<Object> inStack) throws EvaluationException {
        checkStack(inStack);
        Object param = inStack.pop();
        if (param instanceof Complex) {
            inStack.push(complex((Complex) param));
        } else if (param instanceof Number) {
            inStack.push(real(((Number) param).doubleValue()));
        } else {
            throw new EvaluationException(getClass().getSimpleName() + ": invalid parameter type " + param);
        }
    }

    protected abstract Object complex(Complex param);

    protected abstract Object real(double x);
}
