/*
 * Stand-in for the expression parser's Real (the parser copied under
 * com.zoho.sheet2app.jep.v320), which no registry serves in a form that fits; written from its
 * callers.
 */
package com.zoho.sheet2app.jep.v320.functions;

import com.zoho.sheet2app.jep.v320.standard.Complex;

/**
 * The real part of a complex number; a number is its own real part.
 */
public class Real extends UnaryFunction {

    private static final long serialVersionUID = 300L;

    protected Object complex(Complex param) {
        return Double.valueOf(param.re());
    }

    protected Object real(double x) {
        return Double.valueOf(x);
    }
}
