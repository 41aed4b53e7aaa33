/*
 * Parse-tree node that refers to a Variable. An evaluator visits it and reads the variable's
 * current value on each visit, so the node stores the Variable object rather than a fixed value.
 */
package com.zoho.sheet2app.jep.v320.parser;

import com.zoho.sheet2app.jep.v320.JepException;
import com.zoho.sheet2app.jep.v320.Parser;
import com.zoho.sheet2app.jep.v320.ParserVisitor;
import com.zoho.sheet2app.jep.v320.Variable;

public class ASTVarNode extends SimpleNode {

    private Variable var;

    public ASTVarNode(int id) {
        super(id);
        var = null;
    }

    public ASTVarNode(Parser p, int id) {
        super(p, id);
    }

    public Object jjtAccept(ParserVisitor visitor, Object data) throws JepException {

        return visitor.visit(this, data);
    }

    public void setVar(Variable variable) {

        var = variable;
    }

    public Variable getVar() {

        return var;
    }

    public String getName() {

        // Returns null while no variable is set, so toString then prints null inside the quotes.
        return var == null ? null : var.getName();
    }

    public Object getValue() {

        if (var == null)
            return null;

        return var.getValue();
    }

    public String toString() {

        String temp = "Variable: \"" + getName() + "\"";
        return temp;
    }
}
