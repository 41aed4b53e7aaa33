/*
 * Stand-in for the expression parser's ASTConstant (the parser copied under
 * com.zoho.sheet2app.jep.v320), which no registry serves in a form that fits; written from its
 * callers.
 */
package com.zoho.sheet2app.jep.v320.parser;

import com.zoho.sheet2app.jep.v320.JepException;
import com.zoho.sheet2app.jep.v320.ParserVisitor;

/**
 * A literal of the expression: a number (as made by the NumberFactory), a string or a boolean.
 */
public class ASTConstant extends SimpleNode {

    private Object value;

    public ASTConstant(int id) {
        super(id);
    }

    public Object jjtAccept(ParserVisitor visitor, Object data) throws JepException {
        return visitor.visit(this, data);
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public String toString() {
        return "Constant: " + value;
    }
}
