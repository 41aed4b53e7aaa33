/*
 * Stand-in for the expression parser's WhiteSpaceCommentFilter (the parser copied under
 * com.zoho.sheet2app.jep.v320), which no registry serves in a form that fits; written from its
 * callers.
 */
package com.zoho.sheet2app.jep.v320.configurableparser;

import com.zoho.sheet2app.jep.v320.Jep;
import com.zoho.sheet2app.jep.v320.configurableparser.tokens.Token;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Drops white space and comment tokens, which the grammar does not use.
 */
public class WhiteSpaceCommentFilter implements TokenFilter, Serializable {

    private static final long serialVersionUID = 300L;

    public void init(Jep jep) {
    }

    public Iterator<Token> filter(Iterator<Token> input) {
        List<Token> kept = new ArrayList<Token>();
        while (input.hasNext()) {
            Token t = input.next();
            if (!t.isWhiteSpace() && !t.isComment()) {
                kept.add(t);
            }
        }
        return kept.iterator();
    }
}
