/*
 * Stand-in for the expression parser's ListGrammarMatcher (the parser copied under
 * com.zoho.sheet2app.jep.v320), which no registry serves in a form that fits; written from its
 * callers.
 */
package com.zoho.sheet2app.jep.v320.configurableparser.matchers;

import com.zoho.sheet2app.jep.v320.ParseException;
import com.zoho.sheet2app.jep.v320.configurableparser.GrammarParser;
import com.zoho.sheet2app.jep.v320.configurableparser.Lookahead2Iterator;
import com.zoho.sheet2app.jep.v320.configurableparser.tokens.Token;
import com.zoho.sheet2app.jep.v320.parser.Node;

import java.util.List;

/**
 * A list such as [1, 2, 3], built with the operator table's LIST operator.
 */
public class ListGrammarMatcher extends BracketGrammarMatcher {

    private static final long serialVersionUID = 300L;

    public ListGrammarMatcher(Token open, Token close, Token comma) {
        super(open, close, comma);
    }

    public Node match(Lookahead2Iterator<Token> it, GrammarParser parser) throws ParseException {
        if (!open.equals(it.peekNext())) {
            return null;
        }
        it.consume();
        return list(items(it, parser));
    }

    /**
     * The node of the items read.
     */
    protected Node list(List<Node> items) {
        return jep.getNodeFactory().buildOperatorNode(jep.getOperatorTable().getList(), items.toArray(new Node[0]));
    }
}
