/*
 * Stand-in for the expression parser's Node (the parser copied under
 * com.zoho.sheet2app.jep.v320), which no registry serves in a form that fits; written from its
 * callers.
 */
package com.zoho.sheet2app.jep.v320.parser;

import com.zoho.sheet2app.jep.v320.JepException;
import com.zoho.sheet2app.jep.v320.ParserVisitor;

/**
 * A node of the parse tree. Each node knows its parent and its ordered children, and hands itself
 * to a ParserVisitor through jjtAccept.
 */
public interface Node {

    void jjtSetParent(Node parent);

    Node jjtGetParent();

    /**
     * Puts child at index i, growing the child list as needed.
     */
    void jjtAddChild(Node child, int i);

    Node jjtGetChild(int i);

    int jjtGetNumChildren();

    Object jjtAccept(ParserVisitor visitor, Object data) throws JepException;
}
