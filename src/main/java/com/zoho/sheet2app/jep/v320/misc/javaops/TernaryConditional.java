/*
 * Picks one of the last two operands of ?: according to the first. A Number counts as true when it
 * is nonzero and a Boolean by its own value; any other type throws EvaluationException. The chosen
 * operand is pushed back unchanged.
 */
package com.zoho.sheet2app.jep.v320.misc.javaops;

import com.zoho.sheet2app.jep.v320.EvaluationException;
import com.zoho.sheet2app.jep.v320.functions.PostfixMathCommand;

import java.util.Stack;

public class TernaryConditional extends PostfixMathCommand {
    private static final long serialVersionUID = 300L;
    
    public TernaryConditional() {
        super(3);
    }
    
    
    /** {@inheritDoc} */
    public void run(Stack<Object> aStack) throws EvaluationException 
    {
        // Operands come off in reverse order, and both branch values reach run already evaluated;
        // with 0 ? a : b the result is b, and with 2.5 ? a : b it is a.
        Object rhs = aStack.pop();
        Object middle = aStack.pop();
        Object lhs = aStack.pop();
        if (lhs instanceof Number) {
            if (((Number)lhs).doubleValue() !=0) {
                aStack.push(middle);
            } else {
                aStack.push(rhs);
            }
        } else if (lhs instanceof Boolean) {
            if (((Boolean)lhs)) {
                aStack.push(middle);
            } else {
                aStack.push(rhs);
            }
        } else {
            throw new EvaluationException("?:, first argument must be Number or Boolean");
        }
    }
    
}
