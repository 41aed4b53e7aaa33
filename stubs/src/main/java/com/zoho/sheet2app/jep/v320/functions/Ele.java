/*
 * Stand-in for the expression parser's Ele (the parser copied under
 * com.zoho.sheet2app.jep.v320), which no registry serves in a form that fits; written from its
 * callers.
 */
package com.zoho.sheet2app.jep.v320.functions;

import com.zoho.sheet2app.jep.v320.EvaluationException;

import java.util.Vector;

/**
 * Element access v[i] of a vector; indices count from 1.
 */
public class Ele extends BinaryFunction {

    private static final long serialVersionUID = 300L;

    protected Object apply(Object param, Object index) throws EvaluationException {
        if (!(param instanceof Vector) || !(index instanceof Number)) {
            throw new EvaluationException("Ele: needs a vector and a number, has " + param + ", " + index);
        }
        Vector<?> v = (Vector<?>) param;
        double d = ((Number) index).doubleValue();
        if (d != Math.rint(d) || d < 1 || d > v.size()) {
            throw new EvaluationException("Ele: index " + index + " outside 1.." + v.size());
        }
        return v.get((int) d - 1);
    }
}
