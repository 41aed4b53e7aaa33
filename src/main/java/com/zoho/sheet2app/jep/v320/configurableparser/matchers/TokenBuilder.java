package com.zoho.sheet2app.jep.v320.configurableparser.matchers;

import com.zoho.sheet2app.jep.v320.configurableparser.tokens.Token;

/**
 * This interface is implemented by objects that can build tokens.
 *
 */
public interface TokenBuilder extends TokenMatcher {
    /**
     * Return a new token representing string s. The string s is
     * guaranteed to be of the appropriate type, since it has already
     * been matched using the match() method, here only need to parse
     * it.
     *
     * @param s
     *            the string to be represented by this Token
     * @return a new Token
     */
    public Token buildToken(String s);

}
