/*
 * Stand-in for the expression parser's TanH (the parser copied under
 * com.zoho.sheet2app.jep.v320), which no registry serves in a form that fits; written from its
 * callers.
 */
package com.zoho.sheet2app.jep.v320.functions;

import com.zoho.sheet2app.jep.v320.standard.Complex;

/**
 * The hyperbolic tangent.
 */
public class TanH extends UnaryFunction {

    private static final long serialVersionUID = 300L;

    protected Object complex(Complex param) {
        return param.tanh();
    }

    protected Object real(double x) {
        return Double.valueOf(Math.tanh(x));
    }
}
