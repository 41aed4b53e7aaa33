/*
 * Stand-in for the expression parser's DoubleNumberFactory (the parser copied under
 * com.zoho.sheet2app.jep.v320), which no registry serves in a form that fits; written from its
 * callers.
 */
package com.zoho.sheet2app.jep.v320.standard;

import com.zoho.sheet2app.jep.v320.Jep;
import com.zoho.sheet2app.jep.v320.JepComponent;
import com.zoho.sheet2app.jep.v320.NumberFactory;
import com.zoho.sheet2app.jep.v320.ParseException;

/**
 * The standard NumberFactory: every number is a Double, and a boolean is 1 or 0.
 */
public class DoubleNumberFactory implements NumberFactory {

    private static final long serialVersionUID = 300L;

    private static final Double ZERO = Double.valueOf(0.0);
    private static final Double ONE = Double.valueOf(1.0);
    private static final Double MINUS_ONE = Double.valueOf(-1.0);
    private static final Double TWO = Double.valueOf(2.0);

    public void init(Jep jep) {
    }

    /** The factory keeps no state, so it can be shared. */
    public JepComponent getLightWeightInstance() {
        return this;
    }

    public Object createNumber(String value) throws ParseException {
        try {
            return Double.valueOf(value);
        } catch (NumberFormatException e) {
            throw new ParseException("Not a number: " + value);
        }
    }

    public Object createNumber(double value) {
        return Double.valueOf(value);
    }

    public Object createNumber(int value) {
        return Double.valueOf(value);
    }

    public Object createNumber(short value) {
        return Double.valueOf(value);
    }

    public Object createNumber(long value) {
        return Double.valueOf(value);
    }

    public Object createNumber(float value) {
        return Double.valueOf(value);
    }

    public Object createNumber(boolean value) {
        return value ? ONE : ZERO;
    }

    public Object createNumber(Number value) {
        return Double.valueOf(value.doubleValue());
    }

    /**
     * Only a complex number with no imaginary part can be a Double.
     */
    public Object createNumber(Complex value) throws ParseException {
        if (value.im() != 0.0) {
            throw new ParseException("Cannot make a real number of " + value);
        }
        return Double.valueOf(value.re());
    }

    public Object getZero() {
        return ZERO;
    }

    public Object getOne() {
        return ONE;
    }

    public Object getMinusOne() {
        return MINUS_ONE;
    }

    public Object getTwo() {
        return TWO;
    }
}
