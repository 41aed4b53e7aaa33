/*
 * Stand-in for the expression parser's FunctionGrammarMatcher (the parser copied under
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
 * A function call: a name directly followed by the open symbol, the arguments separated by the
 * separator, and the close symbol, e.g. atan2(y, x). The function must be in the FunctionTable.
 */
public class FunctionGrammarMatcher extends BracketGrammarMatcher {

    private static final long serialVersionUID = 300L;

    public FunctionGrammarMatcher(Token open, Token close, Token comma) {
        super(open, close, comma);
    }

    public Node match(Lookahead2Iterator<Token> it, GrammarParser parser) throws ParseException {
        Token name = nameAndOpen(it);
        if (name == null) {
            return null;
        }
        List<Node> args = items(it, parser);
        return jep.getNodeFactory().buildFunctionNode(name.getSource(),
                jep.getFunctionTable().getFunction(name.getSource()), args.toArray(new Node[0]));
    }
}
