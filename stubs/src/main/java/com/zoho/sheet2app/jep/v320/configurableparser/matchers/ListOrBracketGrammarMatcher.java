/*
 * Stand-in for the expression parser's ListOrBracketGrammarMatcher (the parser copied under
 * com.zoho.sheet2app.jep.v320), which no registry serves in a form that fits; written from its
 * callers.
 */
package com.zoho.sheet2app.jep.v320.configurableparser.matchers;

import com.zoho.sheet2app.jep.v320.configurableparser.tokens.Token;
import com.zoho.sheet2app.jep.v320.parser.Node;

import java.util.List;

/**
 * (a) is the bracketed expression a; (a, b, ...) with two or more items is a list built with the
 * LIST operator.
 */
public class ListOrBracketGrammarMatcher extends ListGrammarMatcher {

    private static final long serialVersionUID = 300L;

    public ListOrBracketGrammarMatcher(Token open, Token close, Token comma) {
        super(open, close, comma);
    }

    protected Node list(List<Node> items) {
        if (items.size() == 1) {
            return items.get(0);
        }
        return super.list(items);
    }
}
