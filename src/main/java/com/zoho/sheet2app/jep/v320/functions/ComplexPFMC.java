/*
 * Builds a Complex value from two numeric operands on the computation stack, using the first
 * argument as the real part and the second as the imaginary part.
 */
package com.zoho.sheet2app.jep.v320.functions;

import com.zoho.sheet2app.jep.v320.EvaluationException;
import com.zoho.sheet2app.jep.v320.standard.Complex;

import java.util.Stack;

/**
 * Builds a complex number from its real and imaginary parts.
 */
public class ComplexPFMC extends PostfixMathCommand
{

	private static final long serialVersionUID = 300L;

	public ComplexPFMC()
    {
        numberOfParameters=2;
    }
    
    public void run(Stack<Object> inStack) throws EvaluationException
    {
        checkStack(inStack);
    	// The imaginary part was pushed last, so it is popped first; for arguments 3 and 4 this
    	// gives param2 = 4 and the result 3 + 4i.
    	Object param2 = (Object) inStack.pop();
    	Object param1=(Object) inStack.pop();
    	if ((param1 instanceof Number) && (param2 instanceof Number)) {
    		double real = ((Number) param1).doubleValue();
    		double imag = ((Number) param2).doubleValue();
        	inStack.push(new Complex(real,imag));
    	}else {
            throw new EvaluationException("Complex: Invalid parameter types "
            		+ param1.getClass().getName()
            		+ " " + param2.getClass().getName());
    	}
    }
}
