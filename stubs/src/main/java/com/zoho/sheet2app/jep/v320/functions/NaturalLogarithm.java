/*
 * Stand-in for the expression parser's NaturalLogarithm (the parser copied under
 * com.zoho.sheet2app.jep.v320), which no registry serves in a form that fits; written from its
 * callers.
 */
package com.zoho.sheet2app.jep.v320.functions;

import com.zoho.sheet2app.jep.v320.EvaluationException;
import com.zoho.sheet2app.jep.v320.standard.Complex;

import java.util.Stack;

/**
 * The natural logarithm ln; a negative number gives the complex ln|x| + i pi.
 */
public class NaturalLogarithm extends PostfixMathCommand {

    private static final long serialVersionUID = 300L;

    public NaturalLogarithm() {
        numberOfParameters = 1;
    }

    public void run(Stack<Object> inStack) throws EvaluationException {
        checkStack(inStack);
        Object param = inStack.pop();
        inStack.push(apply(param));
    }

    private static Object apply(Object param) throws EvaluationException {
        if (param instanceof Complex) {
            return ((Complex) param).log();
        }
        if (param instanceof Number) {
            double x = ((Number) param).doubleValue();
            if (x >= 0 || Double.isNaN(x)) {
                return Double.valueOf(Math.log(x));
            }
            return new Complex(Math.log(-x), Math.PI);
        }
        throw new EvaluationException("NaturalLogarithm: invalid parameter type " + param);
    }
}
