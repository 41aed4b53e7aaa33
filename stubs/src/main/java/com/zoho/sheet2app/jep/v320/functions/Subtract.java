/*
 * Stand-in for the expression parser's Subtract (the parser copied under
 * com.zoho.sheet2app.jep.v320), which no registry serves in a form that fits; written from its
 * callers.
 */
package com.zoho.sheet2app.jep.v320.functions;

import com.zoho.sheet2app.jep.v320.EvaluationException;
import com.zoho.sheet2app.jep.v320.standard.Complex;

/**
 * Binary minus, for numbers and complex numbers.
 */
public class Subtract extends BinaryFunction {

    private static final long serialVersionUID = 300L;

    protected Object apply(Object param1, Object param2) throws EvaluationException {
        return sub(param1, param2);
    }

    public Object sub(Object param1, Object param2) throws EvaluationException {
        if (param1 instanceof Number && param2 instanceof Number) {
            return Double.valueOf(((Number) param1).doubleValue() - ((Number) param2).doubleValue());
        }
        if ((param1 instanceof Complex || param1 instanceof Number)
                && (param2 instanceof Complex || param2 instanceof Number)) {
            return toComplex(param1).sub(toComplex(param2));
        }
        throw new EvaluationException("Subtract: invalid parameter types " + param1 + ", " + param2);
    }

    /** A number or complex number as a Complex. */
    static Complex toComplex(Object param) {
        if (param instanceof Complex) {
            return (Complex) param;
        }
        return new Complex(((Number) param).doubleValue(), 0.0);
    }
}
