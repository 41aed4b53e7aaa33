/*
 * Recognises whitespace by regular expression and wraps the matched run in a WhiteSpaceToken. init
 * does nothing, so it can be used as soon as it is constructed.
 */
package com.zoho.sheet2app.jep.v320.configurableparser.matchers;

import com.zoho.sheet2app.jep.v320.Jep;
import com.zoho.sheet2app.jep.v320.configurableparser.tokens.Token;
import com.zoho.sheet2app.jep.v320.configurableparser.tokens.WhiteSpaceToken;

import java.util.regex.Pattern;

public class WhiteSpaceTokenMatcher extends RegExpTokenMatcher {
    private static final long serialVersionUID = 300L;

    public WhiteSpaceTokenMatcher(String regex) {
        super(regex);
    }

    public WhiteSpaceTokenMatcher(Pattern pattern) {
        super(pattern);
    }

    @Override
    public Token buildToken(String s) {
        return new WhiteSpaceToken(s);
    }

    public static WhiteSpaceTokenMatcher defaultWhiteSpaceTokenMatcher() {
        // "\s+" matches one or more whitespace characters, so a mixed run of spaces, tabs and
        // newlines becomes a single token.
        return new WhiteSpaceTokenMatcher("\\s+");
    }

    @Override
    public void init(Jep j) {

    }

}
