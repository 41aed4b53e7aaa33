/*
 * Stand-in for the expression parser's ArrayAccessGrammarMatcher (the parser copied under
 * com.zoho.sheet2app.jep.v320), which no registry serves in a form that fits; written from its
 * callers.
 */
package com.zoho.sheet2app.jep.v320.configurableparser.matchers;

import com.zoho.sheet2app.jep.v320.ParseException;
import com.zoho.sheet2app.jep.v320.configurableparser.GrammarParser;
import com.zoho.sheet2app.jep.v320.configurableparser.Lookahead2Iterator;
import com.zoho.sheet2app.jep.v320.configurableparser.tokens.Token;
import com.zoho.sheet2app.jep.v320.parser.Node;

/**
 * Element access such as v[2]: a variable directly followed by the open symbol, an index and the
 * close symbol, built with the operator table's element operator.
 */
public class ArrayAccessGrammarMatcher extends BracketGrammarMatcher {

    private static final long serialVersionUID = 300L;

    public ArrayAccessGrammarMatcher(Token open, Token close) {
        super(open, close, null);
    }

    public Node match(Lookahead2Iterator<Token> it, GrammarParser parser) throws ParseException {
        Token name = nameAndOpen(it);
        if (name == null) {
            return null;
        }
        Node var = jep.getNodeFactory().buildVariableNodeCheckUndeclared(name.getSource());
        Node index = parser.parseSubExpression();
        if (!close.equals(it.peekNext())) {
            throw new ParseException("Closing " + close.getSource() + " not found");
        }
        it.consume();
        return jep.getNodeFactory().buildOperatorNode(jep.getOperatorTable().getEle(), var, index);
    }
}
