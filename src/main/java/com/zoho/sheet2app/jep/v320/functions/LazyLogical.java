/*
 * Evaluates and/or on a parse-tree node so that the right operand is evaluated only when the left
 * one does not settle the result. The evaluator calls evaluate with the operator node. That method
 * evaluates child 0 and converts it to a boolean, then returns early when that value decides the
 * outcome. Otherwise it evaluates child 1 and returns that child's truth value.
 */
package com.zoho.sheet2app.jep.v320.functions;

import com.zoho.sheet2app.jep.v320.EvaluationException;
import com.zoho.sheet2app.jep.v320.Evaluator;
import com.zoho.sheet2app.jep.v320.parser.Node;

import java.util.Stack;

/**
 * A lazily evaluated "and", "or" operator: the right hand side is only
 * evaluated when the left hand side does not decide the result.
 */
public class LazyLogical extends PostfixMathCommand implements CallbackEvaluationI
{

	private static final long serialVersionUID = 300L;
	
	int id;
    public final static int AND=0;
    public final static int OR=1;

    public LazyLogical(int id_in) {
        id=id_in;
        numberOfParameters=2;
    }

    /**
     * Stack evaluation is refused because the operands must stay unevaluated until evaluate
     * decides whether the right side is needed.
     */
    @Override
    public void run(Stack<Object> inStack) throws EvaluationException {
        throw new EvaluationException("Logical: run methods should not have been called");
    }

    /**
     * Evaluate the Current Node
     */
    public Object evaluate(Node curNode, Evaluator eval)
        throws EvaluationException {

        // Evaluate the LHS
        Object lhsVal = eval.eval(curNode.jjtGetChild(0));
        boolean lhsBool;
        if (lhsVal instanceof Boolean) {
            lhsBool = ((Boolean) lhsVal).booleanValue();
        }else if (lhsVal instanceof Number) {
            // Any nonzero number counts as true, and NaN does too, since NaN != 0.0 holds.
            lhsBool = ((Number) lhsVal).doubleValue()!=0.0;
        }else {
            throw new EvaluationException(
                "LazyLogical: left hand argument does not evaluate to Boolean");
        }

        switch (id) {
        case AND:
            if (lhsBool == false) return Boolean.FALSE;
            break;
        case OR:
            // OR has no break but is the last case, and an unknown id also goes on to evaluate the
            // right side.
            if (lhsBool == true) return Boolean.TRUE;
        }
        Object rhsVal = eval.eval(curNode.jjtGetChild(1));
        boolean rhsBool=false;
        if (rhsVal instanceof Boolean) {
            rhsBool = ((Boolean) rhsVal).booleanValue();
        }else if (rhsVal instanceof Number) {
            rhsBool=((Number) rhsVal).doubleValue()!=0.0;
        }else {
            throw new EvaluationException(
                    "LazyLogical: right hand argument does not evaluate to Boolean");
        }
        return rhsBool;
    }

}
