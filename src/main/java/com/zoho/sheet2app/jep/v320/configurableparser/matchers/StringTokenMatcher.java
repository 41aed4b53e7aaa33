/*
 * Matches a quoted string literal with a regex whose group 1 is the text between the quotes. It
 * builds a StringToken from the full match and the unquoted text, with includeQuotes always false.
 */
package com.zoho.sheet2app.jep.v320.configurableparser.matchers;

import com.zoho.sheet2app.jep.v320.Jep;
import com.zoho.sheet2app.jep.v320.configurableparser.tokens.StringToken;
import com.zoho.sheet2app.jep.v320.configurableparser.tokens.Token;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This TokenMatcher extracts a String token.
 */
public class StringTokenMatcher extends RegExpTokenMatcher {
    private static final long serialVersionUID = 300L;

    private char delim;

    public StringTokenMatcher(Pattern pattern, char delim) {
        super(pattern);
        this.delim = delim;
    }

    @Override
    public Token match(String s) {
        Matcher m = pattern.matcher(s);
        if (m.lookingAt()) {
            String text = m.group(1);
            // Only the pair backslash-quote is unescaped; other backslash pairs stay as written,
            // so the source "a\"b" gives a"b.
            String rep = text.replace("\\\"", "\"");
            return buildToken(m.group(), rep);
        }
        return null;
    }

    private Token buildToken(String source, String uquote) {
        return new StringToken(source, uquote, delim, false);
    }

    /**
     * Extracts a string between double quotes.<br>
     * Excludes the quotes.
     */
    public static StringTokenMatcher doubleQuoteStringMatcher() {
        // A backslash followed by any character is consumed as a pair inside the quotes, so an
        // escaped quote does not end the string.
        return new StringTokenMatcher(Pattern.compile("\"([^\"\\\\]*(\\\\.[^\"\\\\]*)*)\""), '"');
    }

    /**
     * Extracts a string between single quotes.<br>
     * Excludes the quotes.<br>
     * No escaping of quotes allowed.
     */
    public static StringTokenMatcher singleQuoteStringMatcher() {
        // There is no escape here: the first single quote after the opening one ends the match.
        return new StringTokenMatcher(Pattern.compile("'([^']*)'"), '\'');
    }

    @Override
    public Token buildToken(String s) {
        // match uses the two-argument builder, so this single-argument form only throws.
        throw new UnsupportedOperationException("Attempt to call buildToken.");
    }

    @Override
    public void init(Jep j) {

    }
}
