/*
 * Computes and/or eagerly, after both operands have already been evaluated and placed on the
 * stack. Each operand is converted to a double, with Boolean true as 1.0 and false as 0.0, and a
 * Boolean result is pushed.
 */
package com.zoho.sheet2app.jep.v320.functions;

import com.zoho.sheet2app.jep.v320.EvaluationException;

import java.util.Stack;

/**
 * An "and", "or" operator -- express the Logical operator.
 */
public class Logical extends PostfixMathCommand
{

	private static final long serialVersionUID = 300L;
	int id;
    public final static int AND=0;
    public final static int OR=1;

    public Logical(int id_in) {
        id=id_in;
        numberOfParameters=2;
    }

    public void run (Stack<Object> inStack) throws EvaluationException
    {
        checkStack(inStack); // check the stack
        // The right operand is on top of the stack, so it is popped first.
        Object param2 = (Object) inStack.pop();
        Object param1=(Object) inStack.pop();
        double x,y;
        if (param1 instanceof Number) {
            x=((Number) param1).doubleValue();
        }else if (param1 instanceof Boolean) {
            x=((Boolean) param1).booleanValue()?1.0:0.0;
        }else {
            throw new EvaluationException(
                "Logical: require a number or Boolean value on lhs, have "
                    +param1.getClass().getName());
        }
        if (param2 instanceof Number) {
            y=((Number) param2).doubleValue();
        }else if (param2 instanceof Boolean) {
            y=((Boolean) param2).booleanValue()?1.0:0.0;
        }else {
            throw new EvaluationException(
                "Logical: require a number or Boolean value on rhs, have "
                    +param2.getClass().getName());
        }
        Boolean r;
        switch (id) {
        case AND:
            // Nonzero means true, so 2 AND false gives x = 2 and y = 0 and pushes false; NaN
            // counts as true.
            r=(x!=0.0 && y!=0.0);
            break;
        case OR:
            r=(x!=0.0 || y!=0.0);
            break;
        default:
            // Any id other than AND or OR yields false.
            r=Boolean.FALSE;
        }
        inStack.push(r);
    }

}
