/*
 * Parse-tree node for an operator. It reuses the function node's child handling and holds the
 * Operator plus the command taken from it, so evaluators read getPFMC() from it as from any
 * function node. setOperator must run before toString or getName, which dereference the operator.
 */
package com.zoho.sheet2app.jep.v320.parser;

import com.zoho.sheet2app.jep.v320.JepException;
import com.zoho.sheet2app.jep.v320.Operator;
import com.zoho.sheet2app.jep.v320.Parser;
import com.zoho.sheet2app.jep.v320.ParserVisitor;
import com.zoho.sheet2app.jep.v320.PostfixMathCommandI;

public
class ASTOpNode extends ASTFunNode {

    private PostfixMathCommandI pfmc;

    private Operator opID = null;

    public ASTOpNode(int id) {
        super(id);
    }

    public ASTOpNode(Parser p, int id) {
        super(p, id);
    }

    /** Accept the visitor. **/
    public Object jjtAccept(ParserVisitor visitor, Object data) throws JepException{

        return visitor.visit(this, data);
    }

    /**
     * Sets the operator for this node and takes its PostfixMathCommand.
     * 
     * @param op The operator.
     */
    public void setOperator(Operator op) {

            opID = op;
            // The command is read from the operator only here, and getPFMC returns this field
            // rather than asking the operator again.
            pfmc = op.getPFMC();

    }

    public String toString() {

        return "Operator: \"" + opID.getName() + "\"";
    }

    public PostfixMathCommandI getPFMC() {

        return pfmc;
    }

    public String getName() {

        return opID.getName();
    }

    public Operator getOperator() {
        return opID;
    }
}
