package com.zoho.sheet2app.jep.v320.configurableparser.matchers;

import com.zoho.sheet2app.jep.v320.configurableparser.tokens.Token;

/**
 * Matches an operator string against the current set of available operators.
 *
 *
 */
public class UpperCaseOperatorTokenMatcher extends OperatorTokenMatcher {
    private static final long serialVersionUID = 320L;

    /**
     * Matches a token after converting the input to upper case, so that operator names are matched case
     * insensitively.
     *
     */
    @Override
    public Token match(String s) {
        // Keys are compared against the upper-cased input. An operator symbol containing
        // lower-case letters can therefore never match here.
        return super.match(s.toUpperCase());
    }
}
