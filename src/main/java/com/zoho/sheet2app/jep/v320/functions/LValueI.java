package com.zoho.sheet2app.jep.v320.functions;

import com.zoho.sheet2app.jep.v320.EvaluationException;
import com.zoho.sheet2app.jep.v320.Evaluator;
import com.zoho.sheet2app.jep.v320.parser.Node;

/**
 * This class provides the ability for a particular node in the Evaluator
 *  to be an l-value target for an assignment. This is similar
 *  to Jep's PostfixMathCommandI, but with new semantics.
 */
public interface LValueI {

    /** This operation will perform the assignment value to the
     *  current lvalue node.
     * @param e The evaluator used for assignment
     * @param curNode The current node to be assigned
     * @param value The object value that the lvalue is assigned to.
     * @throws EvaluationException 
     */
    public void set(Evaluator e, Node curNode, Object value)
        throws EvaluationException;
}
