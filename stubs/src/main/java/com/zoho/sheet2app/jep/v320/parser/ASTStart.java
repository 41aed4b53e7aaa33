/*
 * Stand-in for the expression parser's ASTStart (the parser copied under
 * com.zoho.sheet2app.jep.v320), which no registry serves in a form that fits; written from its
 * callers.
 */
package com.zoho.sheet2app.jep.v320.parser;

import com.zoho.sheet2app.jep.v320.JepException;
import com.zoho.sheet2app.jep.v320.ParserVisitor;

/**
 * What JccParser.continueParse returns for an empty statement (a lone ';'); StandardParser skips
 * it.
 */
public class ASTStart extends SimpleNode {

    public ASTStart(int id) {
        super(id);
    }

    /**
     * A start node has nothing to print or evaluate of its own; any children are visited in turn.
     */
    public Object jjtAccept(ParserVisitor visitor, Object data) throws JepException {
        for (int i = 0; i < jjtGetNumChildren(); i++) {
            jjtGetChild(i).jjtAccept(visitor, data);
        }
        return data;
    }
}
