/*
 * Part of the stand-ins for the expression parser's grammar matchers (the parser copied under
 * com.zoho.sheet2app.jep.v320): what its function, list and element access matchers share;
 * written from their callers.
 */
package com.zoho.sheet2app.jep.v320.configurableparser.matchers;

import com.zoho.sheet2app.jep.v320.Jep;
import com.zoho.sheet2app.jep.v320.ParseException;
import com.zoho.sheet2app.jep.v320.configurableparser.GrammarParser;
import com.zoho.sheet2app.jep.v320.configurableparser.Lookahead2Iterator;
import com.zoho.sheet2app.jep.v320.configurableparser.tokens.Token;
import com.zoho.sheet2app.jep.v320.parser.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * A construct between an open and a close symbol, its items separated by comma (null for a
 * construct of one item), built with the Jep given to init.
 */
abstract class BracketGrammarMatcher implements GrammarMatcher {

    private static final long serialVersionUID = 300L;

    protected final Token open;
    protected final Token close;
    protected final Token comma;

    protected transient Jep jep;

    BracketGrammarMatcher(Token open, Token close, Token comma) {
        this.open = open;
        this.close = close;
        this.comma = comma;
    }

    public void init(Jep jep) {
        this.jep = jep;
    }

    /**
     * The name when an identifier directly followed by the open symbol comes next, both then
     * consumed; null, with nothing consumed, otherwise.
     */
    protected Token nameAndOpen(Lookahead2Iterator<Token> it) {
        Token name = it.peekNext();
        if (name == null || !name.isIdentifier() || !open.equals(it.nextnext())) {
            return null;
        }
        it.consume();
        it.consume();
        return name;
    }

    /**
     * Reads sub-expressions separated by comma up to and including close, the open symbol having
     * been consumed; none when close follows at once.
     */
    protected List<Node> items(Lookahead2Iterator<Token> it, GrammarParser parser) throws ParseException {
        List<Node> items = new ArrayList<Node>();
        if (close.equals(it.peekNext())) {
            it.consume();
            return items;
        }
        while (true) {
            items.add(parser.parseSubExpression());
            Token t = it.peekNext();
            it.consume();
            if (close.equals(t)) {
                return items;
            }
            if (!comma.equals(t)) {
                throw new ParseException("Expected " + comma.getSource() + " or " + close.getSource() + ", found " + t);
            }
        }
    }
}
