/*
 * Unary bitwise complement: run pops one operand, truncates it to an int with intValue and pushes
 * ~r as an Integer, or throws EvaluationException if the operand is not a Number.
 */
package com.zoho.sheet2app.jep.v320.misc.bitwise;

import com.zoho.sheet2app.jep.v320.EvaluationException;
import com.zoho.sheet2app.jep.v320.functions.PostfixMathCommand;

import java.util.Stack;

public class BitComp extends PostfixMathCommand {
    private static final long serialVersionUID = 300L;

    public BitComp() {
        super(1);
    }


/** {@inheritDoc} */
    public void run(Stack<Object> aStack) throws EvaluationException 
    {
        Object or = aStack.pop();

        if (or instanceof Number) {
            
            int r = ((Number) or).intValue();
            // ~r equals -r - 1, so 5 gives -6 and 0 gives -1.
            int res = ~r;
            aStack.push(res);
            return;
        }
        throw new EvaluationException("Arguments must implement Number, "
            + "it is "             
            + or + " (" + or.getClass().getSimpleName() + ")");


    }

}
