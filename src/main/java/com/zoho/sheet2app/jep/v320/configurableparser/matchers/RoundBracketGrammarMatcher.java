/*
 * Parses a bracketed subexpression: if the next token equals open, it is consumed, the parser
 * reads the inner expression, and the close token must follow.
 */
package com.zoho.sheet2app.jep.v320.configurableparser.matchers;

import com.zoho.sheet2app.jep.v320.Jep;
import com.zoho.sheet2app.jep.v320.ParseException;
import com.zoho.sheet2app.jep.v320.configurableparser.GrammarParser;
import com.zoho.sheet2app.jep.v320.configurableparser.Lookahead2Iterator;
import com.zoho.sheet2app.jep.v320.configurableparser.tokens.Token;
import com.zoho.sheet2app.jep.v320.parser.Node;

public class RoundBracketGrammarMatcher implements GrammarMatcher {
    private static final long serialVersionUID = 300L;
    private Token open;
    private Token close;

    public RoundBracketGrammarMatcher(Token open, Token close) {
        this.open = open;
        this.close = close;
    }

    @Override
    public void init(Jep jep) {

    }

    @Override
    public Node match(Lookahead2Iterator<Token> it, GrammarParser parser) throws ParseException {
        // Returns null without consuming anything, so other grammar matchers can still try this
        // position.
        if (!open.equals(it.peekNext())) {
            return null;
        }
        it.consume();

        Node contents = parser.parseSubExpression();

        // A missing close bracket is an error rather than null, because the open token has already
        // been consumed.
        if (!close.equals(it.peekNext())) {
            throw new ParseException("Closing bracket not found");
        }
        it.consume();

        // The brackets add no node of their own; the inner expression's node is returned.
        return contents;

    }

}
