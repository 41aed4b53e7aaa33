package com.zoho.sheet2app.jep.v320.reals;

/**
 * A high performance interface for functions that take no parameters and just return a double.
 * The evaluator first looks for this interface on the PostfixMathCommandI
 * object before using the PFMC interface.
 * 
 */
public interface RealNullaryFunction {
    /**
     * Used only for nodes with no children, and only when the command is not a
     * CallbackEvaluationI.
     */
    public double evaluate();
}
