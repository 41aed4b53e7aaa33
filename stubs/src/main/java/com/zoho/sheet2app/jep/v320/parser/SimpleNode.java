/*
 * Stand-in for the expression parser's SimpleNode (the parser copied under
 * com.zoho.sheet2app.jep.v320), which no registry serves in a form that fits; written from its
 * callers.
 */
package com.zoho.sheet2app.jep.v320.parser;

import com.zoho.sheet2app.jep.v320.Parser;

/**
 * Parent, children and node id (one of JccParserTreeConstants) shared by all parse-tree nodes.
 */
public abstract class SimpleNode implements Node {

    protected Node parent;

    protected Node[] children;

    protected int id;

    public SimpleNode(int id) {
        this.id = id;
    }

    public SimpleNode(Parser p, int id) {
        this(id);
    }

    public void jjtSetParent(Node parent) {
        this.parent = parent;
    }

    public Node jjtGetParent() {
        return parent;
    }

    public void jjtAddChild(Node child, int i) {
        if (children == null) {
            children = new Node[i + 1];
        } else if (i >= children.length) {
            Node[] grown = new Node[i + 1];
            System.arraycopy(children, 0, grown, 0, children.length);
            children = grown;
        }
        children[i] = child;
    }

    public Node jjtGetChild(int i) {
        return children[i];
    }

    public int jjtGetNumChildren() {
        return (children == null) ? 0 : children.length;
    }
}
