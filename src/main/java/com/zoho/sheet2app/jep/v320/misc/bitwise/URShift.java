/*
 * Zero-filling right shift for the expression evaluator: run pops the shift count and then the
 * value, truncates both to ints with intValue, and pushes l >>> r as an Integer. It throws
 * EvaluationException if either operand is not a Number.
 */
package com.zoho.sheet2app.jep.v320.misc.bitwise;

import com.zoho.sheet2app.jep.v320.EvaluationException;
import com.zoho.sheet2app.jep.v320.functions.PostfixMathCommand;

import java.util.Stack;

public class URShift extends PostfixMathCommand {
    private static final long serialVersionUID = 300L;

    public URShift() {
        super(2);
    }


/** {@inheritDoc} */
    public void run(Stack<Object> aStack) throws EvaluationException 
    {
        Object or = aStack.pop();
        Object ol = aStack.pop();

        if (or instanceof Number && ol instanceof Number) {
            
            int r = ((Number) or).intValue();
            int l = ((Number) ol).intValue();
            // Zeros come in from the left whatever the sign, so -1 >>> 28 is 15 while -1 >> 28
            // stays -1; 8 >>> 1 is 4.
            int res = l >>> r;
            aStack.push(res);
            return;
        }
        throw new EvaluationException("Both arguments must implement Number, "
            + "they are " 
            + ol + " (" + ol.getClass().getSimpleName() + "), "
            + or + " (" + or.getClass().getSimpleName() + ")");


    }

}
