/*
 * Stand-in for the expression parser's NumberTokenMatcher (the parser copied under
 * com.zoho.sheet2app.jep.v320), which no registry serves in a form that fits; written from its
 * callers.
 */
package com.zoho.sheet2app.jep.v320.configurableparser.matchers;

import com.zoho.sheet2app.jep.v320.Jep;
import com.zoho.sheet2app.jep.v320.NumberFactory;
import com.zoho.sheet2app.jep.v320.ParseException;
import com.zoho.sheet2app.jep.v320.configurableparser.tokens.NumberToken;
import com.zoho.sheet2app.jep.v320.configurableparser.tokens.Token;

/**
 * Matches numbers; the value is made by the Jep's NumberFactory, so init must run first.
 */
public class NumberTokenMatcher extends RegExpTokenMatcher {

    private static final long serialVersionUID = 300L;

    private transient NumberFactory numberFactory;

    public NumberTokenMatcher(String regex) {
        super(regex);
    }

    /**
     * A number the factory cannot make gives no token, so the text is left to other matchers.
     */
    public Token buildToken(String s) {
        try {
            return new NumberToken(s, numberFactory.createNumber(s));
        } catch (ParseException e) {
            return null;
        }
    }

    public void init(Jep j) {
        numberFactory = j.getNumberFactory();
    }

    /** Digits with an optional fraction: 12, 1.5, .5 */
    public static NumberTokenMatcher defaultNumberTokenMatcher() {
        return new NumberTokenMatcher("(\\d+(\\.\\d*)?|\\.\\d+)");
    }

    /** As the default, with an optional exponent: 1.5e3, 2E-4 */
    public static NumberTokenMatcher exponentNumberTokenMatcher() {
        return new NumberTokenMatcher("(\\d+(\\.\\d*)?|\\.\\d+)([eE][+-]?\\d+)?");
    }
}
