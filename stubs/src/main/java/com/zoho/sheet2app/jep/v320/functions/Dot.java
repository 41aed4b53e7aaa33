/*
 * Stand-in for the expression parser's Dot (the parser copied under
 * com.zoho.sheet2app.jep.v320), which no registry serves in a form that fits; written from its
 * callers.
 */
package com.zoho.sheet2app.jep.v320.functions;

import com.zoho.sheet2app.jep.v320.EvaluationException;

import java.util.Vector;

/**
 * The dot product of two vectors of numbers of the same length.
 */
public class Dot extends BinaryFunction {

    private static final long serialVersionUID = 300L;

    protected Object apply(Object param1, Object param2) throws EvaluationException {
        if (!(param1 instanceof Vector && param2 instanceof Vector)) {
            throw new EvaluationException("Dot: both arguments must be vectors");
        }
        Vector<?> v1 = (Vector<?>) param1;
        Vector<?> v2 = (Vector<?>) param2;
        if (v1.size() != v2.size()) {
            throw new EvaluationException("Dot: vectors of different lengths " + v1.size() + ", " + v2.size());
        }
        double sum = 0.0;
        for (int i = 0; i < v1.size(); i++) {
            sum += number(v1.get(i)) * number(v2.get(i));
        }
        return Double.valueOf(sum);
    }

    static double number(Object o) throws EvaluationException {
        if (!(o instanceof Number)) {
            throw new EvaluationException("Vector element is not a number: " + o);
        }
        return ((Number) o).doubleValue();
    }
}
