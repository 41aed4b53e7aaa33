/*
 * Stand-in for the expression parser's Cross (the parser copied under
 * com.zoho.sheet2app.jep.v320), which no registry serves in a form that fits; written from its
 * callers.
 */
package com.zoho.sheet2app.jep.v320.functions;

import com.zoho.sheet2app.jep.v320.EvaluationException;

import java.util.Vector;

/**
 * The cross product of two vectors of three numbers.
 */
public class Cross extends BinaryFunction {

    private static final long serialVersionUID = 300L;

    protected Object apply(Object param1, Object param2) throws EvaluationException {
        if (!(param1 instanceof Vector && param2 instanceof Vector)
                || ((Vector<?>) param1).size() != 3 || ((Vector<?>) param2).size() != 3) {
            throw new EvaluationException("Cross: both arguments must be vectors of 3 numbers");
        }
        Vector<?> a = (Vector<?>) param1;
        Vector<?> b = (Vector<?>) param2;
        double a1 = Dot.number(a.get(0)), a2 = Dot.number(a.get(1)), a3 = Dot.number(a.get(2));
        double b1 = Dot.number(b.get(0)), b2 = Dot.number(b.get(1)), b3 = Dot.number(b.get(2));
        Vector<Object> res = new Vector<Object>(3);
        res.add(Double.valueOf(a2 * b3 - a3 * b2));
        res.add(Double.valueOf(a3 * b1 - a1 * b3));
        res.add(Double.valueOf(a1 * b2 - a2 * b1));
        return res;
    }
}
