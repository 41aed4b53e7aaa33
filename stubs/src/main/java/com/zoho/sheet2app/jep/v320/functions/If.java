/*
 * Stand-in for the expression parser's If (the parser copied under
 * com.zoho.sheet2app.jep.v320), which no registry serves in a form that fits; written from its
 * callers.
 */
package com.zoho.sheet2app.jep.v320.functions;

import com.zoho.sheet2app.jep.v320.EvaluationException;
import com.zoho.sheet2app.jep.v320.Evaluator;
import com.zoho.sheet2app.jep.v320.parser.Node;

import java.util.Stack;

/**
 * if(condition, then, else): only the branch chosen by the condition (a Boolean, or a number
 * other than 0 for true) is evaluated.
 */
public class If extends PostfixMathCommand implements CallbackEvaluationI {

    private static final long serialVersionUID = 300L;

    public If() {
        numberOfParameters = 3;
    }

    public Object evaluate(Node node, Evaluator eval) throws EvaluationException {
        boolean condition = isTrue(eval.eval(node.jjtGetChild(0)), "If");
        return eval.eval(node.jjtGetChild(condition ? 1 : 2));
    }

    /**
     * The branches must not both be evaluated, so if is only evaluated through evaluate.
     */
    public void run(Stack<Object> inStack) throws EvaluationException {
        throw new EvaluationException("If: run should not have been called");
    }
}
