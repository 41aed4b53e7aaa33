/*
 * Base for matchers that recognise a token with a regular expression anchored at the start of the
 * input; subclasses supply buildToken, which receives only the matched text.
 */
package com.zoho.sheet2app.jep.v320.configurableparser.matchers;

import com.zoho.sheet2app.jep.v320.configurableparser.tokens.Token;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class RegExpTokenMatcher implements TokenBuilder {
    Pattern pattern;

    public RegExpTokenMatcher(Pattern pattern) {
        this.pattern = pattern;
    }

    public RegExpTokenMatcher(String regex) {
        pattern = Pattern.compile(regex);
    }

    @Override
    public Token match(String s) {
        Matcher m = pattern.matcher(s);
        // lookingAt needs only a prefix of s to match, not the whole string; null means no prefix
        // matched.
        if (m.lookingAt()) {
            return buildToken(m.group());
        }
        return null;
    }

    @Override
    public abstract Token buildToken(String s);

}
