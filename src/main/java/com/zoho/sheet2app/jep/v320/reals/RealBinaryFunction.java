package com.zoho.sheet2app.jep.v320.reals;

/**
 * A high performance interface for functions that take two doubles as parameters and return a
 * double. The {@link RealEvaluator} first looks for this interface on the PostfixMathCommandI
 * object before using the PFMC interface.
 */
public interface RealBinaryFunction {
    /**
     * left and right are the first and second child values, both evaluated before the call;
     * CallbackEvaluationI takes precedence.
     */
    public double evaluate(double left, double right);
}
