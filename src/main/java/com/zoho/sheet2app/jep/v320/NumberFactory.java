package com.zoho.sheet2app.jep.v320;

import com.zoho.sheet2app.jep.v320.standard.Complex;

/**
 * Every method returns Object rather than Number, so a factory may produce values of any type.
 * Jep.evaluateD converts only Number or Boolean results and throws for anything else.
 * Jep.addStandardConstants builds pi and e through createNumber(double) and reports false if it
 * throws ParseException. Because every overload may throw ParseException, callers must handle it
 * even for primitive input such as a boolean.
 */
public interface NumberFactory extends JepComponent {

    /**
     * Creates a Number object from a <code>String</code> object.
     *
     * @param value Value of the resulting number.
     * @return The resulting number.
     * @throws ParseException Thrown if the input is not a valid number.
     */
    public Object createNumber(String value) throws ParseException;


    /**
     * Creates a Number object from a <code>double</code>.
     *
     * @param value Value of the resulting number.
     * @return The resulting number.
     * @throws ParseException Thrown if the type could not handled as valid number.
     */
    public Object createNumber(double value) throws ParseException;


    /**
     * Creates a Number object from a <code>int</code>.
     *
     * @param value Value of the resulting number.
     * @return The resulting number.
     * @throws ParseException Thrown if the type could not handled as valid number.
     */
    public Object createNumber(int value) throws ParseException;


    /**
     * Creates a Number object from a <code>short</code>.
     *
     * @param value Value of the resulting number.
     * @return The resulting number.
     * @throws ParseException Thrown if the type could not handled as valid number.
     */
    public Object createNumber(short value) throws ParseException;


    /**
     * Creates a Number object from a <code>long</code>.
     *
     * @param value Value of the resulting number.
     * @return The resulting number.
     * @throws ParseException Thrown if the type could not handled as valid number.
     */
    public Object createNumber(long value) throws ParseException;


    /**
     * Creates a Number object from a <code>float</code>.
     *
     * @param value Value of the resulting number.
     * @return The resulting number.
     * @throws ParseException Thrown if the type could not handled as valid number.
     */
    public Object createNumber(float value) throws ParseException;


    /**
     * Creates a Number object from a <code>boolean</code>.
     *
     * @param value Value of the resulting number.
     * @return The resulting number.
     * @throws ParseException Thrown if the type could not handled as valid number.
     */
    public Object createNumber(boolean value) throws ParseException;


    /**
     * Creates a Number object from a number object.
     *
     * @param value Value of the resulting number.
     * @return The resulting number.
     * @throws ParseException Thrown if the type could not handled as valid number.
     */
    public Object createNumber(Number value) throws ParseException;


    /**
     * Creates a Number object from a Complex number.
     *
     * @param value Complex number.
     * @return The resulting number.
     * @throws ParseException Thrown if the type could not handled as valid number.
     */
    public Object createNumber(Complex value) throws ParseException;


    /**
     * @return The number 0 of the specific type.
     */
    public Object getZero();


    /**
     * @return The number 1 of the specific type.
     */
    public Object getOne();


    /**
     * @return The number -1 of the specific type.
     */
    public Object getMinusOne();


    /**
     * @return The number 2 of the specific type.
     */
    public Object getTwo();
}
