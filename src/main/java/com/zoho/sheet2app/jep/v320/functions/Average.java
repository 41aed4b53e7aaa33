/*
 * Averages its arguments, or the elements of one vector argument, for the expression evaluator.
 * run collects the operands from the computation stack into a Vector, rejects an empty one, and
 * pushes the result of average. The vector overload adds the elements together with a shared Add
 * and divides the total by the element count with a shared Divide. The single-value overload
 * returns numbers and complex values unchanged and sends vectors on to the vector overload.
 */
package com.zoho.sheet2app.jep.v320.functions;

import com.zoho.sheet2app.jep.v320.EvaluationException;
import com.zoho.sheet2app.jep.v320.reals.RealUnaryFunction;
import com.zoho.sheet2app.jep.v320.standard.Complex;

import java.util.Stack;
import java.util.Vector;

/**
 * PostfixMathCommand to compute the average of one or more arguments.
 */
public class Average extends PostfixMathCommand implements RealUnaryFunction
{

	private static final long serialVersionUID = 310L;
	
	/**
	 * These helpers are shared by every Average instance, and the averaging step only calls their
	 * add and div methods.
	 */
	static Add add = new Add();
    static Divide div = new Divide();

    /**
     * Average PostfixMathCommand constructor.
     */
    public Average() {
        numberOfParameters = -1;
    }

    /**
     * Calculates the average of one or more arguments.
     *
     * @param inStack Computation stack.
     */
    public void run(Stack<Object> inStack) throws EvaluationException
    { 
        checkStack(inStack);// check the stack
        Vector<Object> v;
        if (curNumberOfParameters < 1)
            throw new EvaluationException("At least one argument is required");
        // A single vector argument is averaged over its own elements instead of being wrapped as
        // one value.
        if ((curNumberOfParameters == 1) &&
            (inStack.peek() instanceof Vector))
            v = (Vector) inStack.pop();
        else
        {
            v = new Vector<Object>(curNumberOfParameters);

            for (int i = 0; i < curNumberOfParameters; i++) {
                v.add(inStack.pop());
            }
        }

        // This is reached when the single argument is an empty vector.
        if (v.size() == 0) { throwAtLeastOneExcep(); }

        // push the result on the inStack
        inStack.push(average(v));
        return;
    }

    private void throwAtLeastOneExcep() throws EvaluationException {
        throw new EvaluationException("At least one argument is required");
    }

    public Object average(Object param) throws EvaluationException
    {
        if (param instanceof Complex) return(param);
        if (param instanceof Number) return(param);
        if (param instanceof Vector) return(average((Vector) param));
        
        throw new EvaluationException("Invalid parameter type");
    }

    public Object average(Vector vals) throws EvaluationException {
        Object sum = null;
        for (int i = 0; i < vals.size(); i++)
            if (i == 0) {
                sum = vals.elementAt(i);
            }else {
                sum = add.add(sum, vals.elementAt(i));
            }
        
        if (sum == null) {
            throw new EvaluationException("Can not calculate average of empty array");
        }
        // The sum of all elements is divided by their count, so for 2, 4 and 9 the sum 15 is
        // divided by 3.
        return(div.div(sum, Integer.valueOf(vals.size())));
    }

    public double evaluate(double val)
    {
        return val;
    }
}
