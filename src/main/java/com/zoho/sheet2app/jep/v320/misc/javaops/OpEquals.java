/*
 * Runs a compound assignment. evaluate computes the right operand and then the left, feeds both to
 * the wrapped binary command on a private stack, and writes the single result back to the left
 * side. The left side must be either a variable or a function node whose command implements
 * LValueI, and the stored value is also returned.
 */
package com.zoho.sheet2app.jep.v320.misc.javaops;

import com.zoho.sheet2app.jep.v320.EvaluationException;
import com.zoho.sheet2app.jep.v320.Evaluator;
import com.zoho.sheet2app.jep.v320.PostfixMathCommandI;
import com.zoho.sheet2app.jep.v320.Variable;
import com.zoho.sheet2app.jep.v320.functions.CallbackEvaluationI;
import com.zoho.sheet2app.jep.v320.functions.LValueI;
import com.zoho.sheet2app.jep.v320.functions.PostfixMathCommand;
import com.zoho.sheet2app.jep.v320.parser.ASTFunNode;
import com.zoho.sheet2app.jep.v320.parser.ASTVarNode;
import com.zoho.sheet2app.jep.v320.parser.Node;

import java.util.Stack;

/**
    Implementation of the Assignment on an L-Value.
 */
public class OpEquals extends PostfixMathCommand implements CallbackEvaluationI {
    private static final long serialVersionUID = 300L;
     PostfixMathCommandI fun;
     /**
      * A scratch stack that is reused and cleared at the start of each evaluate call.
      */
     Stack<Object> stack = new Stack<Object>();
     
    /**
     * Calls PostfixMathCommand's constructor.
     */
    public OpEquals(PostfixMathCommandI fun) {
        super(2);
        this.fun = fun;
    }


    /** {@inheritDoc} */
    public Object evaluate(Node node, Evaluator pv) throws EvaluationException 
    {
        if (node.jjtGetNumChildren() != 2) {
            throw new EvaluationException("Assignment operator must have 2 operators.");
        }
        // The right side is evaluated before the left, so its side effects happen first: with x =
        // 1, x += x++ gives 2 + 1 and stores 3.
        Object rhsVal = pv.eval(node.jjtGetChild(1));
        Node lhsNode = node.jjtGetChild(0);
        Object lhsVal = pv.eval(node.jjtGetChild(0));
        stack.clear();
        // The left operand is pushed first so the command pops it second, matching the
        // right-then-left pop order the commands use.
        stack.push(lhsVal);
        stack.push(rhsVal);
        fun.setCurNumberOfParameters(2);
        fun.run(stack);
        // The wrapped command must leave exactly one value, which becomes the assigned result.
        if (stack.size() != 1) {
            throw new EvaluationException("Stack error");
        }
        Object resVal = stack.pop();
        if (lhsNode instanceof ASTVarNode) {
            ASTVarNode vn = (ASTVarNode)lhsNode;
            Variable var = vn.getVar();
            var.setValue(resVal);
            return resVal;
        }
        if (lhsNode instanceof ASTFunNode && ((ASTFunNode)lhsNode).getPFMC() instanceof LValueI) {
            ((LValueI)((ASTFunNode)lhsNode).getPFMC()).set(pv,lhsNode,resVal);
            return resVal;
        }
        throw new EvaluationException("Assignment should have a variable or LValue for the lhs.");
    }

    public void run(Stack<Object> aStack) throws EvaluationException {
        throw new EvaluationException("Assign: run methods should not have been called");
    }

}
