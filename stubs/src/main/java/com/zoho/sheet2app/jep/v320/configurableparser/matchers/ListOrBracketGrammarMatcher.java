/*
 * Stand-in for the expression parser's ListOrBracketGrammarMatcher (the parser copied under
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

import java.util.List;

/**
 * (a) is the bracketed expression a; (a, b, ...) with two or more items is a list built with the
 * LIST operator.
 */
public class ListOrBracketGrammarMatcher implements GrammarMatcher {

    private static final long serialVersionUID = 300L;

    private final Token open;
    private final Token close;
    private final Token comma;

    private transient Jep jep;

    public ListOrBracketGrammarMatcher(Token open, Token close, Token comma) {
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
        List<Node> items = ListGrammarMatcher.items(it, parser, close, comma);
        if (items.size() == 1) {
            return items.get(0);
        }
        return jep.getNodeFactory().buildOperatorNode(jep.getOperatorTable().getList(), items.toArray(new Node[0]));
    }
}
