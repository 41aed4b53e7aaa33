/*
 * Uses visitor double dispatch: jjtAccept calls the visit overload for ASTRangeNode, so each
 * visitor handles ranges in a separate method.
 */
package com.zoho.sheet2app.jep.parser;

import com.zoho.sheet2app.jep.v320.JepException;
import com.zoho.sheet2app.jep.v320.ParserVisitor;
import com.zoho.sheet2app.jep.v320.parser.SimpleNode;

/**
 * Parse-tree node for a range such as A1:B3 or Table1[@[Price]:[Tax]]. Its two children are the
 * references at the start and the end of the range.
 */
public class ASTRangeNode extends SimpleNode
{

    public ASTRangeNode(int id) {
        // The id is passed straight to SimpleNode.
        super(id);
    }


    @Override
    public Object jjtAccept(ParserVisitor visitor, Object data) throws JepException {
        return visitor.visit(this, data);
    }
}
