/*
 * Stand-in for the expression parser's Divide (the parser copied under
 * com.zoho.sheet2app.jep.v320), which no registry serves in a form that fits; written from its
 * callers.
 */
package com.zoho.sheet2app.jep.v320.functions;

import com.zoho.sheet2app.jep.v320.EvaluationException;
import com.zoho.sheet2app.jep.v320.standard.Complex;

import java.util.Vector;

/**
 * Division of numbers and complex numbers, and of a vector by a number. A number divided by 0
 * follows double arithmetic (an infinity or NaN).
 */
public class Divide extends BinaryFunction {

    private static final long serialVersionUID = 300L;

    protected Object apply(Object param1, Object param2) throws EvaluationException {
        return div(param1, param2);
    }

    public Object div(Object param1, Object param2) throws EvaluationException {
        if (param1 instanceof Number && param2 instanceof Number) {
            return Double.valueOf(((Number) param1).doubleValue() / ((Number) param2).doubleValue());
        }
        if ((param1 instanceof Complex || param1 instanceof Number)
                && (param2 instanceof Complex || param2 instanceof Number)) {
            return Subtract.toComplex(param1).div(Subtract.toComplex(param2));
        }
        if (param1 instanceof Vector && param2 instanceof Number) {
            Vector<Object> res = new Vector<Object>();
            for (Object element : (Vector<?>) param1) {
                res.add(div(element, param2));
            }
            return res;
        }
        throw new EvaluationException("Divide: invalid parameter types " + param1 + ", " + param2);
    }
}
