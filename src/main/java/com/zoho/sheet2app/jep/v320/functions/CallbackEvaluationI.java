package com.zoho.sheet2app.jep.v320.functions;

import com.zoho.sheet2app.jep.v320.EvaluationException;
import com.zoho.sheet2app.jep.v320.Evaluator;
import com.zoho.sheet2app.jep.v320.parser.Node;

/** This interface is used for an element similar
 *  to a postfixMathCommand, but with completely different semantics */
public interface CallbackEvaluationI {
    /** Indicates that this function needs to manipulate the AST node
     *  to determine the appropriate result.
     * @param curNode The current ASTNODE
     * @param curEval The current Evaluator
     * @return The result of evaluating the operation indicated by curNode
     * @throws EvaluationException 
     */
    public Object evaluate(Node curNode, Evaluator curEval)
            throws EvaluationException;
}
