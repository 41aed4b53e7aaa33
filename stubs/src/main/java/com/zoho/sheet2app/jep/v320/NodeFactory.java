/*
 * Stand-in for the expression parser's NodeFactory (the parser copied under
 * com.zoho.sheet2app.jep.v320), which no registry serves in a form that fits; written from its
 * callers.
 */
package com.zoho.sheet2app.jep.v320;

import com.zoho.sheet2app.jep.v320.parser.ASTConstant;
import com.zoho.sheet2app.jep.v320.parser.ASTFunNode;
import com.zoho.sheet2app.jep.v320.parser.ASTOpNode;
import com.zoho.sheet2app.jep.v320.parser.ASTVarNode;
import com.zoho.sheet2app.jep.v320.parser.JccParserTreeConstants;
import com.zoho.sheet2app.jep.v320.parser.Node;

/**
 * Builds the nodes of a parse tree for the parsers, linking each child to its parent.
 */
public class NodeFactory implements JepComponent {

    private static final long serialVersionUID = 300L;

    /** Gives the variable table and the allowUndeclared flag; set by init. */
    private transient Jep jep;

    public void init(Jep jep) {
        this.jep = jep;
    }

    /**
     * A new factory, because each one belongs to the Jep instance that initialises it.
     */
    public JepComponent getLightWeightInstance() {
        return new NodeFactory();
    }

    public ASTConstant buildConstantNode(Object value) {
        ASTConstant node = new ASTConstant(JccParserTreeConstants.JJTCONSTANT);
        node.setValue(value);
        return node;
    }

    /**
     * A node for the variable of that name. An unknown name is added to the variable table, with
     * no value, when the Jep instance allows undeclared variables; otherwise it is an error.
     */
    public ASTVarNode buildVariableNodeCheckUndeclared(String name) throws ParseException {
        VariableTable varTab = jep.getVariableTable();
        Variable var = varTab.getVariable(name);
        if (var == null) {
            if (!jep.getAllowUndeclared()) {
                throw new ParseException("Unrecognised symbol \"" + name + "\"");
            }
            var = varTab.addVariable(name);
        }
        ASTVarNode node = new ASTVarNode(JccParserTreeConstants.JJTVARNODE);
        node.setVar(var);
        return node;
    }

    /**
     * A call of pfmc under the given name. The function must exist and accept that many
     * arguments.
     */
    public ASTFunNode buildFunctionNode(String name, PostfixMathCommandI pfmc, Node[] arguments) throws ParseException {
        if (pfmc == null) {
            throw new ParseException("Unrecognised function \"" + name + "\"");
        }
        if (!pfmc.checkNumberOfParameters(arguments.length)) {
            throw new ParseException("Function \"" + name + "\" cannot take " + arguments.length + " argument(s)");
        }
        ASTFunNode node = new ASTFunNode(JccParserTreeConstants.JJTFUNNODE);
        node.setFunction(name, pfmc);
        addChildren(node, arguments);
        return node;
    }

    public ASTOpNode buildOperatorNode(Operator op, Node child) {
        return buildOperatorNode(op, new Node[] {child});
    }

    public ASTOpNode buildOperatorNode(Operator op, Node lhs, Node rhs) {
        return buildOperatorNode(op, new Node[] {lhs, rhs});
    }

    public ASTOpNode buildOperatorNode(Operator op, Node[] children) {
        ASTOpNode node = new ASTOpNode(JccParserTreeConstants.JJTOPNODE);
        node.setOperator(op);
        addChildren(node, children);
        return node;
    }

    private static void addChildren(Node parent, Node[] children) {
        for (int i = 0; i < children.length; i++) {
            children[i].jjtSetParent(parent);
            parent.jjtAddChild(children[i], i);
        }
    }
}
