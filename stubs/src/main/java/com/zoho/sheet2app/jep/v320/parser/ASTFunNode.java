/*
 * Stand-in for the expression parser's ASTFunNode (the parser copied under
 * com.zoho.sheet2app.jep.v320), which no registry serves in a form that fits; written from its
 * callers.
 */
package com.zoho.sheet2app.jep.v320.parser;

import com.zoho.sheet2app.jep.v320.JepException;
import com.zoho.sheet2app.jep.v320.Parser;
import com.zoho.sheet2app.jep.v320.ParserVisitor;
import com.zoho.sheet2app.jep.v320.PostfixMathCommandI;

/**
 * A function call: the name as written in the expression, the command found for it in the
 * FunctionTable, and the arguments as children.
 */
public class ASTFunNode extends SimpleNode {

    private String name;

    private PostfixMathCommandI pfmc;

    public ASTFunNode(int id) {
        super(id);
    }

    public ASTFunNode(Parser p, int id) {
        super(p, id);
    }

    public Object jjtAccept(ParserVisitor visitor, Object data) throws JepException {
        return visitor.visit(this, data);
    }

    public void setFunction(String name, PostfixMathCommandI pfmc) {
        this.name = name;
        this.pfmc = pfmc;
    }

    public String getName() {
        return name;
    }

    public PostfixMathCommandI getPFMC() {
        return pfmc;
    }

    public String toString() {
        return "Function \"" + getName() + "\"";
    }
}
