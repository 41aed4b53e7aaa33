/*
 * Recognises a statement terminator by regular expression and wraps the matched text in a
 * TerminatorToken. init does nothing, so the matcher works without a Jep instance.
 */
package com.zoho.sheet2app.jep.v320.configurableparser.matchers;

import com.zoho.sheet2app.jep.v320.Jep;
import com.zoho.sheet2app.jep.v320.configurableparser.tokens.TerminatorToken;
import com.zoho.sheet2app.jep.v320.configurableparser.tokens.Token;

import java.util.regex.Pattern;

public class TerminatorTokenMatcher extends RegExpTokenMatcher {
    private static final long serialVersionUID = 300L;

    public TerminatorTokenMatcher(Pattern pattern) {
        super(pattern);
    }

    public TerminatorTokenMatcher(String regex) {
        super(regex);
    }

    @Override
    public Token buildToken(String s) {
        return new TerminatorToken(s);
    }

    public static TerminatorTokenMatcher semiColonTerminatorMatcher() {
        // ";" has no regex metacharacters, so this matches exactly one semicolon at the start of
        // the input.
        return new TerminatorTokenMatcher(";");
    }

    @Override
    public void init(Jep j) {

    }

}
