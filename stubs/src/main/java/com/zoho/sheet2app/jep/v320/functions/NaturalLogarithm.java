/*
 * Stand-in for the expression parser's NaturalLogarithm (the parser copied under
 * com.zoho.sheet2app.jep.v320), which no registry serves in a form that fits; written from its
 * callers.
 */
package com.zoho.sheet2app.jep.v320.functions;

import com.zoho.sheet2app.jep.v320.standard.Complex;

/**
 * The natural logarithm ln; a negative number gives the complex ln|x| + i pi.
 */
public class NaturalLogarithm extends UnaryFunction {

    private static final long serialVersionUID = 300L;

    protected Object complex(Complex param) {
        return param.log();
    }

    protected Object real(double x) {
        if (x >= 0 || Double.isNaN(x)) {
            return Double.valueOf(Math.log(x));
        }
        return new Complex(Math.log(-x), Math.PI);
    }
}
