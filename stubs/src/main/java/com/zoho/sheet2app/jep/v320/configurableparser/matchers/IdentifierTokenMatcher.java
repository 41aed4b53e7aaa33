/*
 * Stand-in for the expression parser's IdentifierTokenMatcher (the parser copied under
 * com.zoho.sheet2app.jep.v320), which no registry serves in a form that fits; written from its
 * callers.
 */
package com.zoho.sheet2app.jep.v320.configurableparser.matchers;

import com.zoho.sheet2app.jep.v320.Jep;
import com.zoho.sheet2app.jep.v320.configurableparser.tokens.IdentifierToken;
import com.zoho.sheet2app.jep.v320.configurableparser.tokens.Token;

/**
 * Matches names of variables and functions.
 */
public class IdentifierTokenMatcher extends RegExpTokenMatcher {

    private static final long serialVersionUID = 300L;

    public IdentifierTokenMatcher(String regex) {
        super(regex);
    }

    public Token buildToken(String s) {
        return new IdentifierToken(s);
    }

    public void init(Jep j) {
    }

    /** A letter or underscore, then letters, digits or underscores. */
    public static IdentifierTokenMatcher basicIndetifierMatcher() {
        return new IdentifierTokenMatcher("[a-zA-Z_][a-zA-Z_0-9]*");
    }
}
