package com.zoho.sheet2app.jep.v320.reals;

/**
 * A high performance interface for functions that take n doubles as parameters and return a double.
 * The {@link RealEvaluator} first looks for this interface on the PostfixMathCommandI
 * object before using the PFMC interface.
 */
public interface RealNaryFunction {
    /**
     * parameters has one entry per child, possibly none; for 0 to 2 children it is used only when
     * no fixed-arity interface matches.
     */
    public double evaluate(double[] parameters);
}
