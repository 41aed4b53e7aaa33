/*
 * Stand-in for the expression parser's Modulus (the parser copied under
 * com.zoho.sheet2app.jep.v320), which no registry serves in a form that fits; written from its
 * callers.
 */
package com.zoho.sheet2app.jep.v320.functions;

import com.zoho.sheet2app.jep.v320.EvaluationException;

/**
 * The remainder of a division, with the sign of the dividend as Java's % gives it: mod(7, 3) is
 * 1 and mod(-7, 3) is -1.
 */
public class Modulus extends BinaryFunction {

    private static final long serialVersionUID = 300L;

    protected Object apply(Object param1, Object param2) throws EvaluationException {
        if (param1 instanceof Number && param2 instanceof Number) {
            return Double.valueOf(((Number) param1).doubleValue() % ((Number) param2).doubleValue());
        }
        throw new EvaluationException("Modulus: invalid parameter types " + param1 + ", " + param2);
    }
}
