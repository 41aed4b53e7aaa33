/*
 * Stand-in for the expression parser's SquareRoot (the parser copied under
 * com.zoho.sheet2app.jep.v320), which no registry serves in a form that fits; written from its
 * callers.
 */
package com.zoho.sheet2app.jep.v320.functions;

import com.zoho.sheet2app.jep.v320.standard.Complex;

/**
 * The square root; a negative number gives the imaginary i sqrt(-x).
 */
public class SquareRoot extends UnaryFunction {

    private static final long serialVersionUID = 300L;

    protected Object complex(Complex param) {
        return param.sqrt();
    }

    protected Object real(double x) {
        if (x >= 0 || Double.isNaN(x)) {
            return Double.valueOf(Math.sqrt(x));
        }
        return new Complex(0.0, Math.sqrt(-x));
    }
}
