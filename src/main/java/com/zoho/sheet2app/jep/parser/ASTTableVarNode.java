/*
 * Parse-tree node that holds a reference to a Variable, given after construction through setVar,
 * and passes itself to a ParserVisitor through jjtAccept so that the visitor's method for this
 * node type runs.
 */
package com.zoho.sheet2app.jep.parser;

import com.zoho.sheet2app.jep.v320.JepException;
import com.zoho.sheet2app.jep.v320.Parser;
import com.zoho.sheet2app.jep.v320.ParserVisitor;
import com.zoho.sheet2app.jep.v320.Variable;
import com.zoho.sheet2app.jep.v320.parser.SimpleNode;

public class ASTTableVarNode extends SimpleNode
{
    private Variable var;


    public ASTTableVarNode(int id) {
        super(id);
        var = null;
    }


    public ASTTableVarNode(Parser p, int id) {
        super(p, id);
    }


    @Override
    public Object jjtAccept(ParserVisitor visitor, Object data) throws JepException {
        return visitor.visit(this, data);
    }


    public void setVar(Variable var) {
        this.var = var;
    }


    public Variable getVar() {
        return var;
    }


    public String getName() {
        return (var == null ? null : var.getName());
    }


    /**
     * Returns null both when no variable is set and when the variable's own value is null.
     */
    public Object getValue() {
        if (var == null)
            return null;

        return var.getValue();
    }


    @Override
    public String toString() {
        // With no variable set, getName gives null and the text reads Variable: "null".
        String temp = "Variable: \"" + getName() + "\"";
        return temp;
    }
}
