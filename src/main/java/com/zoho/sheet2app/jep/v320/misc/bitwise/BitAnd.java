/*
 * Bitwise AND for the expression evaluator: run pops the right operand and then the left,
 * truncates each Number to an int with intValue, and pushes l & r as an Integer. It throws
 * EvaluationException if either operand is not a Number.
 */
package com.zoho.sheet2app.jep.v320.misc.bitwise;

import com.zoho.sheet2app.jep.v320.EvaluationException;
import com.zoho.sheet2app.jep.v320.functions.PostfixMathCommand;

import java.util.Stack;

public class BitAnd extends PostfixMathCommand {
    private static final long serialVersionUID = 300L;

    public BitAnd() {
        super(2);
    }


/** {@inheritDoc} */
    public void run(Stack<Object> aStack) throws EvaluationException 
    {
        Object or = aStack.pop();
        Object ol = aStack.pop();

        if (or instanceof Number && ol instanceof Number) {
            
            // Fractions are dropped before masking, so 5.9 & 3 is computed as 5 & 3, which is 1.
            int r = ((Number) or).intValue();
            int l = ((Number) ol).intValue();
            int res = l & r;
            aStack.push(res);
            return;
        }
        throw new EvaluationException("Both arguments must implement Number, "
            + "they are " 
            + ol + " (" + ol.getClass().getSimpleName() + "), "
            + or + " (" + or.getClass().getSimpleName() + ")");
    }

}
