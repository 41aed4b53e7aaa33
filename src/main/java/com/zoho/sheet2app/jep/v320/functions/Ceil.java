package com.zoho.sheet2app.jep.v320.functions;

import com.zoho.sheet2app.jep.v320.EvaluationException;
import com.zoho.sheet2app.jep.v320.reals.RealUnaryFunction;

import java.util.Stack;

/**
 * The Ceiling function Class.
 *
 */
public class Ceil extends PostfixMathCommand implements RealUnaryFunction
{

	private static final long serialVersionUID = 300L;

	//~ Constructors 


    /**
     * Ceiling function Constructor.
     */
    public Ceil() {
        numberOfParameters = 1;
    }
    

    //~ Methods 


    /**
     * Calculates the ceiling function of the top element
     * of the stack.
     *
     * @param inStack Computational Stack.
     */
    public void run(Stack<Object> inStack) throws EvaluationException
    {
        checkStack(inStack);// check the stack
        Object param=((Object) inStack.pop());
        inStack.push(ceil(param));
        return;
    }

    public Object ceil(Object param) throws EvaluationException {
        if (param instanceof Number) {
            // Always returns a Double, even for integer input. For example, 2.1 gives 3.0 and -2.1
            // gives -2.0.
            return(new Double(Math.ceil(((Number) param).doubleValue())));
        }
        // Complex values and any other non-Number types are rejected.
        throw new EvaluationException("Invalid parameter type");
    }

    /**
     * Returns the ceiling value of the given <code>double</code> 
     * argument. 
     *
     * @param val The numeric argument value.
     */
    public double evaluate(double val) {
        // This is the double-only path required by RealUnaryFunction. It has no type checks.
        return Math.ceil(val);
    }
}
