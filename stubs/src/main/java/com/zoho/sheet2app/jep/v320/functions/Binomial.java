/*
 * Stand-in for the expression parser's Binomial (the parser copied under
 * com.zoho.sheet2app.jep.v320), which no registry serves in a form that fits; written from its
 * callers.
 */
package com.zoho.sheet2app.jep.v320.functions;

import com.zoho.sheet2app.jep.v320.EvaluationException;

/**
 * binom(n, k): the binomial coefficient n choose k of two whole numbers, 0 when k is outside
 * 0..n.
 */
public class Binomial extends BinaryFunction {

    private static final long serialVersionUID = 300L;

    protected Object apply(Object param1, Object param2) throws EvaluationException {
        if (!(param1 instanceof Number && param2 instanceof Number)) {
            throw new EvaluationException("Binomial: invalid parameter types " + param1 + ", " + param2);
        }
        double n = ((Number) param1).doubleValue();
        double k = ((Number) param2).doubleValue();
        if (n != Math.rint(n) || k != Math.rint(k) || n < 0) {
            throw new EvaluationException("Binomial: arguments must be whole numbers, n not negative");
        }
        double res = 0.0;
        if (k >= 0 && k <= n) {
            k = Math.min(k, n - k);
            res = 1.0;
            for (int i = 1; i <= k; i++) {
                // Multiplying first keeps every partial result a whole number.
                res = res * (n - k + i) / i;
            }
        }
        return Double.valueOf(res);
    }
}
