/*
 * Stand-in for the expression parser's GrammarMatcher (the parser copied under
 * com.zoho.sheet2app.jep.v320), which no registry serves in a form that fits; written from its
 * callers.
 */
package com.zoho.sheet2app.jep.v320.configurableparser.matchers;

import com.zoho.sheet2app.jep.v320.Jep;
import com.zoho.sheet2app.jep.v320.ParseException;
import com.zoho.sheet2app.jep.v320.configurableparser.GrammarParser;
import com.zoho.sheet2app.jep.v320.configurableparser.Lookahead2Iterator;
import com.zoho.sheet2app.jep.v320.configurableparser.tokens.Token;
import com.zoho.sheet2app.jep.v320.parser.Node;

import java.io.Serializable;

/**
 * Recognises a construct such as a bracketed expression or a function call at the current token.
 */
public interface GrammarMatcher extends Serializable {

    void init(Jep jep);

    /**
     * The node for the construct starting at it.peekNext(), consuming its tokens; null, with
     * nothing consumed, when the construct does not start here.
     */
    Node match(Lookahead2Iterator<Token> it, GrammarParser parser) throws ParseException;
}
