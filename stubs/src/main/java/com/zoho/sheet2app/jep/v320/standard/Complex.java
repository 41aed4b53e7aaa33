/*
 * Stand-in for the expression parser's Complex (the parser copied under
 * com.zoho.sheet2app.jep.v320), which no registry serves in a form that fits; written from its
 * callers.
 */
package com.zoho.sheet2app.jep.v320.standard;

import java.io.Serializable;

/**
 * An immutable complex number re + i*im. The multi-valued functions (log, sqrt, power and the
 * inverse trigonometric ones) give their principal value.
 */
public class Complex implements Serializable {

    private static final long serialVersionUID = 300L;

    private static final Complex ONE = new Complex(1.0, 0.0);
    private static final Complex I = new Complex(0.0, 1.0);

    private final double re;
    private final double im;

    public Complex(double re) {
        this(re, 0.0);
    }

    public Complex(double re, double im) {
        this.re = re;
        this.im = im;
    }

    public double re() {
        return re;
    }

    public double im() {
        return im;
    }

    /** The modulus |z|. */
    public double abs() {
        return Math.hypot(re, im);
    }

    /** The argument, between -pi and pi. */
    public double arg() {
        return Math.atan2(im, re);
    }

    public Complex conj() {
        return new Complex(re, -im);
    }

    public Complex neg() {
        return new Complex(-re, -im);
    }

    public Complex add(Complex c) {
        return new Complex(re + c.re, im + c.im);
    }

    public Complex sub(Complex c) {
        return new Complex(re - c.re, im - c.im);
    }

    public Complex mul(Complex c) {
        return new Complex(re * c.re - im * c.im, re * c.im + im * c.re);
    }

    public Complex mul(double d) {
        return new Complex(re * d, im * d);
    }

    public Complex div(Complex c) {
        double d = c.re * c.re + c.im * c.im;
        return new Complex((re * c.re + im * c.im) / d, (im * c.re - re * c.im) / d);
    }

    /** e^z = e^re (cos im + i sin im). */
    public Complex exp() {
        double r = Math.exp(re);
        return new Complex(r * Math.cos(im), r * Math.sin(im));
    }

    /** ln|z| + i arg z. */
    public Complex log() {
        return new Complex(Math.log(abs()), arg());
    }

    public Complex sqrt() {
        double r = abs();
        double a = Math.sqrt((r + re) / 2);
        double b = Math.sqrt((r - re) / 2);
        return new Complex(a, (im < 0) ? -b : b);
    }

    /** z^w = e^(w log z); 0^w is 0 for any w other than 0, and 1 for w = 0. */
    public Complex power(Complex w) {
        if (re == 0.0 && im == 0.0) {
            return (w.re == 0.0 && w.im == 0.0) ? ONE : new Complex(0.0, 0.0);
        }
        return w.mul(log()).exp();
    }

    public Complex sin() {
        return new Complex(Math.sin(re) * Math.cosh(im), Math.cos(re) * Math.sinh(im));
    }

    public Complex cos() {
        return new Complex(Math.cos(re) * Math.cosh(im), -Math.sin(re) * Math.sinh(im));
    }

    public Complex tan() {
        return sin().div(cos());
    }

    public Complex sinh() {
        return new Complex(Math.sinh(re) * Math.cos(im), Math.cosh(re) * Math.sin(im));
    }

    public Complex cosh() {
        return new Complex(Math.cosh(re) * Math.cos(im), Math.sinh(re) * Math.sin(im));
    }

    public Complex tanh() {
        return sinh().div(cosh());
    }

    /** asin z = -i log(iz + sqrt(1 - z^2)). */
    public Complex asin() {
        Complex root = ONE.sub(mul(this)).sqrt();
        return I.mul(this).add(root).log().mul(I).neg();
    }

    /** acos z = -i log(z + i sqrt(1 - z^2)). */
    public Complex acos() {
        Complex root = ONE.sub(mul(this)).sqrt();
        return add(I.mul(root)).log().mul(I).neg();
    }

    /** atan z = (i/2) (log(1 - iz) - log(1 + iz)). */
    public Complex atan() {
        Complex iz = I.mul(this);
        return ONE.sub(iz).log().sub(ONE.add(iz).log()).mul(I).mul(0.5);
    }

    /** asinh z = log(z + sqrt(z^2 + 1)). */
    public Complex asinh() {
        return add(mul(this).add(ONE).sqrt()).log();
    }

    /** acosh z = log(z + sqrt(z + 1) sqrt(z - 1)). */
    public Complex acosh() {
        return add(add(ONE).sqrt().mul(sub(ONE).sqrt())).log();
    }

    /** atanh z = (log(1 + z) - log(1 - z)) / 2. */
    public Complex atanh() {
        return ONE.add(this).log().sub(ONE.sub(this).log()).mul(0.5);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Complex)) {
            return false;
        }
        Complex c = (Complex) o;
        return Double.compare(re, c.re) == 0 && Double.compare(im, c.im) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(re) * 31 + Double.hashCode(im);
    }

    /** E.g. (3.0, 4.0) for 3+4i. */
    @Override
    public String toString() {
        return "(" + re + ", " + im + ")";
    }
}
