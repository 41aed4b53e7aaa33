package com.zoho.sheet2app.jep.v320.configurableparser.matchers;

import com.zoho.sheet2app.jep.v320.Jep;
import com.zoho.sheet2app.jep.v320.ParseException;
import com.zoho.sheet2app.jep.v320.configurableparser.tokens.Token;

import java.io.Serializable;

/**
 * This interface is implemented by objects that can identify a particular token.<br>
 * The matching process uses TokenMatchers to identify strings corresponding to tokens which it converts to Token
 * objects.<br>
 * The tokens are then used by the parser.
 *
 */
public interface TokenMatcher extends Serializable {

    /**
     * This method is called to have a token extracted from the head of the charSequence s. If the caller determines
     * that the head of s does indeed represent the token the TokenMatcher is trying to match it return as much of s as
     * required.
     *
     *
     * @param s
     * @return the Token matched or null if no matching token is found or throws ParseException if the found token has
     *         an error.
     */
    public Token match(String s) throws ParseException;

    /**
     * Initialisation method
     */
    public void init(Jep j);

}
