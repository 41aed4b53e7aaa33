/*
 * Stand-in for the expression parser's Assign (the parser copied under
 * com.zoho.sheet2app.jep.v320), which no registry serves in a form that fits; written from its
 * callers.
 */
package com.zoho.sheet2app.jep.v320.functions;

import com.zoho.sheet2app.jep.v320.EvaluationException;
import com.zoho.sheet2app.jep.v320.Evaluator;
import com.zoho.sheet2app.jep.v320.Variable;
import com.zoho.sheet2app.jep.v320.parser.ASTFunNode;
import com.zoho.sheet2app.jep.v320.parser.ASTVarNode;
import com.zoho.sheet2app.jep.v320.parser.Node;

import java.util.Stack;

/**
 * Assignment lhs = rhs: the value of the right side is stored in the variable on the left (or
 * through an l-value function such as element access) and is the result.
 */
public class Assign extends PostfixMathCommand implements CallbackEvaluationI {

    private static final long serialVersionUID = 300L;

    public Assign() {
        numberOfParameters = 2;
    }

    public Object evaluate(Node node, Evaluator eval) throws EvaluationException {
        if (node.jjtGetNumChildren() != 2) {
            throw new EvaluationException("Assignment needs 2 operands");
        }
        Node lhs = node.jjtGetChild(0);
        Object value = eval.eval(node.jjtGetChild(1));
        if (lhs instanceof ASTVarNode) {
            Variable var = ((ASTVarNode) lhs).getVar();
            if (var.isConstant()) {
                throw new EvaluationException("Cannot assign to the constant " + var.getName());
            }
            var.setValue(value);
            return value;
        }
        if (lhs instanceof ASTFunNode && ((ASTFunNode) lhs).getPFMC() instanceof LValueI) {
            ((LValueI) ((ASTFunNode) lhs).getPFMC()).set(eval, lhs, value);
            return value;
        }
        throw new EvaluationException("Assignment needs a variable on the left");
    }

    /**
     * The left side is needed as a node, so assignment is only evaluated through evaluate.
     */
    public void run(Stack<Object> inStack) throws EvaluationException {
        throw new EvaluationException("Assign: run should not have been called");
    }
}
