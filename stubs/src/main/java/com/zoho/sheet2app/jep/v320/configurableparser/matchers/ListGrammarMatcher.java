/*
 * Stand-in for the expression parser's ListGrammarMatcher (the parser copied under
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

import java.util.ArrayList;
import java.util.List;

/**
 * A list such as [1, 2, 3], built with the operator table's LIST operator.
 */
public class ListGrammarMatcher implements GrammarMatcher {

    private static final long serialVersionUID = 300L;

    private final Token open;
    private final Token close;
    private final Token comma;

    private transient Jep jep;

    public ListGrammarMatcher(Token open, Token close, Token comma) {
        this.open = open;
        this.close = close;
        this.comma = comma;
    }

    public void init(Jep jep) {
        this.jep = jep;
    }

    public Node match(Lookahead2Iterator<Token> it, GrammarParser parser) throws ParseException {
        if (!open.equals(it.peekNext())) {
            return null;
        }
        it.consume();
        List<Node> items = items(it, parser, close, comma);
        return jep.getNodeFactory().buildOperatorNode(jep.getOperatorTable().getList(), items.toArray(new Node[0]));
    }

    /**
     * Reads sub-expressions separated by comma up to and including close, the open symbol having
     * been consumed; none when close follows at once.
     */
    static List<Node> items(Lookahead2Iterator<Token> it, GrammarParser parser, Token close, Token comma)
            throws ParseException {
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
