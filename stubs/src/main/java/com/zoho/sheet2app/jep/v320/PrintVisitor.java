/*
 * Stand-in for the expression parser's PrintVisitor (the parser copied under
 * com.zoho.sheet2app.jep.v320), which no registry serves in a form that fits; written from its
 * callers, with the project's token list (tokens, addToken) that FormulaPrintVisitor uses.
 */
package com.zoho.sheet2app.jep.v320;

import com.zoho.sheet2app.jep.parser.ASTRangeNode;
import com.zoho.sheet2app.jep.parser.ASTTableVarNode;
import com.zoho.sheet2app.jep.parser.FormulaToken;
import com.zoho.sheet2app.jep.v320.parser.ASTConstant;
import com.zoho.sheet2app.jep.v320.parser.ASTFunNode;
import com.zoho.sheet2app.jep.v320.parser.ASTOpNode;
import com.zoho.sheet2app.jep.v320.parser.ASTVarNode;
import com.zoho.sheet2app.jep.v320.parser.Node;

import java.io.PrintStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Prints a parse tree back to expression text into sb, and records each printed piece in tokens
 * as {"type": FormulaToken name, "value": text}, with "col" for a variable whose table column is
 * known. Operators print by their symbol; brackets are added only where the operators'
 * precedence needs them, so "(a+b)*c" keeps its brackets and "(a*b)+c" prints as "a*b+c".
 */
public class PrintVisitor implements ParserVisitor, JepComponent {

    private static final long serialVersionUID = 300L;

    private static final Logger LOGGER = Logger.getLogger(PrintVisitor.class.getName());

    protected StringBuffer sb = new StringBuffer();

    protected JSONArray tokens = new JSONArray();

    public void init(Jep jep) {
    }

    /**
     * A new visitor, since a visitor keeps the text it is printing.
     */
    public JepComponent getLightWeightInstance() {
        return new PrintVisitor();
    }

    /**
     * Returns the text of the tree, or null if printing it fails. The tokens restart with it.
     */
    public String toString(Node node) {
        sb = new StringBuffer();
        tokens = new JSONArray();
        if (node == null) {
            return "null";
        }
        try {
            node.jjtAccept(this, null);
        } catch (JepException e) {
            LOGGER.log(Level.INFO, "Could not print expression", e);
            return null;
        }
        return sb.toString();
    }

    public void print(Node node, PrintStream out) {
        out.print(toString(node));
    }

    public void print(Node node) {
        print(node, System.out);
    }

    public void println(Node node, PrintStream out) {
        out.println(toString(node));
    }

    public void println(Node node) {
        println(node, System.out);
    }

    protected void addToken(FormulaToken type, String value) {
        tokens.put(new JSONObject().put("type", type.toString()).put("value", value));
    }

    /**
     * A token with the zero-based column of the source table it refers to.
     */
    protected void addToken(FormulaToken type, String value, int col) {
        tokens.put(new JSONObject().put("type", type.toString()).put("value", value).put("col", col));
    }

    /**
     * Appends a constant's value as text; strings are not quoted here.
     */
    protected void formatValue(Object val, StringBuffer out) {
        out.append(String.valueOf(val));
    }

    public Object visit(ASTConstant node, Object data) throws JepException {
        Object val = node.getValue();
        if (val instanceof String) {
            sb.append('"').append((String) val).append('"');
            addToken(FormulaToken.QUOTE, "\"");
            addToken(FormulaToken.CONSTANT, (String) val);
            addToken(FormulaToken.QUOTE, "\"");
        } else {
            formatValue(val, sb);
            addToken(FormulaToken.CONSTANT, String.valueOf(val));
        }
        return data;
    }

    public Object visit(ASTVarNode node, Object data) throws JepException {
        sb.append(node.getName());
        addToken(FormulaToken.VARIABLE, node.getName());
        return data;
    }

    public Object visit(ASTTableVarNode node, Object data) throws JepException {
        sb.append(node.getName());
        addToken(FormulaToken.VARIABLE, node.getName());
        return data;
    }

    public Object visit(ASTFunNode node, Object data) throws JepException {
        sb.append(node.getName()).append('(');
        addToken(FormulaToken.FUNCTION, node.getName());
        addToken(FormulaToken.PARANTHESIS, "(");
        for (int i = 0; i < node.jjtGetNumChildren(); i++) {
            if (i > 0) {
                sb.append(',');
                addToken(FormulaToken.SEPARATOR, ",");
            }
            node.jjtGetChild(i).jjtAccept(this, data);
        }
        sb.append(')');
        addToken(FormulaToken.PARANTHESIS, ")");
        return data;
    }

    /**
     * Prefix and suffix operators are printed next to their operand, binary ones between their
     * operands; any other operator is printed like a function call of its name.
     */
    public Object visit(ASTOpNode node, Object data) throws JepException {
        Operator op = node.getOperator();
        int n = node.jjtGetNumChildren();
        if (op.isUnary() && n == 1) {
            if (op.isSuffix()) {
                printOperand(node, 0, data);
                printSymbol(op);
            } else {
                printSymbol(op);
                printOperand(node, 0, data);
            }
        } else if (op.isBinary() && n >= 2) {
            for (int i = 0; i < n; i++) {
                if (i > 0) {
                    printSymbol(op);
                }
                printOperand(node, i, data);
            }
        } else {
            visit((ASTFunNode) node, data);
        }
        return data;
    }

    public Object visit(ASTRangeNode node, Object data) throws JepException {
        for (int i = 0; i < node.jjtGetNumChildren(); i++) {
            if (i > 0) {
                sb.append(':');
                addToken(FormulaToken.OPERATOR, ":");
            }
            node.jjtGetChild(i).jjtAccept(this, data);
        }
        return data;
    }

    private void printSymbol(Operator op) {
        sb.append(op.getSymbol());
        addToken(FormulaToken.OPERATOR, op.getSymbol());
    }

    private void printOperand(ASTOpNode parent, int i, Object data) throws JepException {
        Node child = parent.jjtGetChild(i);
        boolean brackets = needsBrackets(parent, i, child);
        if (brackets) {
            sb.append('(');
            addToken(FormulaToken.PARANTHESIS, "(");
        }
        child.jjtAccept(this, data);
        if (brackets) {
            sb.append(')');
            addToken(FormulaToken.PARANTHESIS, ")");
        }
    }

    /**
     * An operator operand needs brackets when it binds less tightly than its parent (a larger
     * precedence value), or equally tightly on the side the parent does not bind to: "a-(b-c)"
     * and "(a^b)^c" keep theirs.
     */
    private static boolean needsBrackets(ASTOpNode parent, int i, Node child) {
        if (!(child instanceof ASTOpNode)) {
            return false;
        }
        Operator op = parent.getOperator();
        Operator childOp = ((ASTOpNode) child).getOperator();
        if (childOp.getPrecedence() != op.getPrecedence()) {
            return childOp.getPrecedence() > op.getPrecedence();
        }
        if (!op.isBinary()) {
            return true;
        }
        if (i == 0) {
            return !op.isLeftBinding();
        }
        return i < parent.jjtGetNumChildren() - 1 || !op.isRightBinding();
    }
}
