/*
 * Stand-in for the expression parser's Round (the parser copied under
 * com.zoho.sheet2app.jep.v320), which no registry serves in a form that fits; written from its
 * callers.
 */
package com.zoho.sheet2app.jep.v320.functions;

import com.zoho.sheet2app.jep.v320.EvaluationException;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Stack;

/**
 * round(x) to the nearest whole number, or round(x, places) to that many decimal places; halves
 * round away from zero.
 */
public class Round extends PostfixMathCommand {

    private static final long serialVersionUID = 300L;

    public Round() {
        numberOfParameters = -1;
    }

    public boolean checkNumberOfParameters(int n) {
        return n == 1 || n == 2;
    }

    public void run(Stack<Object> inStack) throws EvaluationException {
        checkStack(inStack);
        int places = 0;
        if (curNumberOfParameters == 2) {
            Object p = inStack.pop();
            if (!(p instanceof Number)) {
                throw new EvaluationException("Round: invalid number of places " + p);
            }
            places = ((Number) p).intValue();
        }
        Object param = inStack.pop();
        if (!(param instanceof Number)) {
            throw new EvaluationException("Round: invalid parameter type " + param);
        }
        double x = ((Number) param).doubleValue();
        if (Double.isNaN(x) || Double.isInfinite(x)) {
            inStack.push(Double.valueOf(x));
        } else {
            inStack.push(Double.valueOf(BigDecimal.valueOf(x).setScale(places, RoundingMode.HALF_UP).doubleValue()));
        }
    }
}
