/*
 * Stand-in for the expression parser's Comparative (the parser copied under
 * com.zoho.sheet2app.jep.v320), which no registry serves in a form that fits; written from its
 * callers.
 */
package com.zoho.sheet2app.jep.v320.functions;

import com.zoho.sheet2app.jep.v320.EvaluationException;
import com.zoho.sheet2app.jep.v320.standard.Complex;

/**
 * The comparison operators, chosen by id: 0 &lt;, 1 &gt;, 2 &lt;=, 3 &gt;=, 4 !=, 5 ==. Numbers
 * compare by value and strings alphabetically; == and != also compare complex numbers, booleans
 * and any other values by equality. The result is a Boolean.
 */
public class Comparative extends BinaryFunction {

    private static final long serialVersionUID = 300L;

    private static final int LT = 0;
    private static final int GT = 1;
    private static final int LE = 2;
    private static final int GE = 3;
    private static final int NE = 4;
    private static final int EQ = 5;

    private final int id;

    public Comparative(int id) {
        this.id = id;
    }

    protected Object apply(Object param1, Object param2) throws EvaluationException {
        return Boolean.valueOf(compare(param1, param2));
    }

    private boolean compare(Object param1, Object param2) throws EvaluationException {
        if (id == EQ || id == NE) {
            return equal(param1, param2) == (id == EQ);
        }
        int order;
        if (param1 instanceof Number && param2 instanceof Number) {
            double x = ((Number) param1).doubleValue();
            double y = ((Number) param2).doubleValue();
            if (Double.isNaN(x) || Double.isNaN(y)) {
                return false;
            }
            order = Double.compare(x, y);
        } else if (param1 instanceof String && param2 instanceof String) {
            order = ((String) param1).compareTo((String) param2);
        } else {
            throw new EvaluationException("Comparative: cannot order " + param1 + " and " + param2);
        }
        switch (id) {
            case LT:
                return order < 0;
            case GT:
                return order > 0;
            case LE:
                return order <= 0;
            case GE:
                return order >= 0;
            default:
                throw new EvaluationException("Comparative: unknown comparison " + id);
        }
    }

    private static boolean equal(Object param1, Object param2) {
        if (param1 instanceof Number && param2 instanceof Number) {
            return ((Number) param1).doubleValue() == ((Number) param2).doubleValue();
        }
        if ((param1 instanceof Complex || param1 instanceof Number)
                && (param2 instanceof Complex || param2 instanceof Number)) {
            Complex c1 = Subtract.toComplex(param1);
            Complex c2 = Subtract.toComplex(param2);
            return c1.re() == c2.re() && c1.im() == c2.im();
        }
        return (param1 == null) ? param2 == null : param1.equals(param2);
    }
}
