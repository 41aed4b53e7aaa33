package com.zoho.sheet2app.jep.v320.reals;

/**
 * A high performance interface for functions that take one double as a parameter and returns a
 * double. The evaluator first looks for this interface on the PostfixMathCommandI
 * object before using the PFMC interface.
 */
public interface RealUnaryFunction {
    /**
     * Used only for nodes with exactly one child; x is that child's evaluated value.
     */
    public double evaluate(double x);
}
