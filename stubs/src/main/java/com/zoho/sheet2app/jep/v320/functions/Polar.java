/*
 * Stand-in for the expression parser's Polar (the parser copied under
 * com.zoho.sheet2app.jep.v320), which no registry serves in a form that fits; written from its
 * callers.
 */
package com.zoho.sheet2app.jep.v320.functions;

import com.zoho.sheet2app.jep.v320.EvaluationException;
import com.zoho.sheet2app.jep.v320.standard.Complex;

/**
 * polar(r, theta): the complex number with modulus r and argument theta (radians).
 */
public class Polar extends BinaryFunction {

    private static final long serialVersionUID = 300L;

    protected Object apply(Object param1, Object param2) throws EvaluationException {
        if (param1 instanceof Number && param2 instanceof Number) {
            double r = ((Number) param1).doubleValue();
            double theta = ((Number) param2).doubleValue();
            return new Complex(r * Math.cos(theta), r * Math.sin(theta));
        }
        throw new EvaluationException("Polar: invalid parameter types " + param1 + ", " + param2);
    }
}
