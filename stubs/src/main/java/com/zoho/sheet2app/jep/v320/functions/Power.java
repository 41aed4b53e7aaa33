/*
 * Stand-in for the expression parser's Power (the parser copied under
 * com.zoho.sheet2app.jep.v320), which no registry serves in a form that fits; written from its
 * callers.
 */
package com.zoho.sheet2app.jep.v320.functions;

import com.zoho.sheet2app.jep.v320.EvaluationException;
import com.zoho.sheet2app.jep.v320.standard.Complex;

/**
 * x to the power y. A negative number to a fractional power, or any complex argument, gives the
 * principal complex value.
 */
public class Power extends BinaryFunction {

    private static final long serialVersionUID = 300L;

    protected Object apply(Object param1, Object param2) throws EvaluationException {
        if (param1 instanceof Number && param2 instanceof Number) {
            double x = ((Number) param1).doubleValue();
            double y = ((Number) param2).doubleValue();
            if (x >= 0 || y == Math.rint(y) || Double.isNaN(x) || Double.isInfinite(y)) {
                return Double.valueOf(Math.pow(x, y));
            }
        }
        if ((param1 instanceof Complex || param1 instanceof Number)
                && (param2 instanceof Complex || param2 instanceof Number)) {
            return Subtract.toComplex(param1).power(Subtract.toComplex(param2));
        }
        throw new EvaluationException("Power: invalid parameter types " + param1 + ", " + param2);
    }
}
