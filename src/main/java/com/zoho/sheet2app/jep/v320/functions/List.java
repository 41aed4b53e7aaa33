package com.zoho.sheet2app.jep.v320.functions;

import com.zoho.sheet2app.jep.v320.EvaluationException;

import java.util.Stack;
import java.util.Vector;

/**
 * The List of values
 *
 */
public class List extends PostfixMathCommand
{
	private static final long serialVersionUID = 300L;

	/**
     * List function Constructor.
     */
    public List()
    {
        numberOfParameters=-1;
    }
    
    /**
     * Adds the values specified to the list
     *
     * @param inStack Computational Stack.
     */
    public void run(Stack<Object> inStack) throws EvaluationException
    {
        checkStack(inStack);// check the stack
        Vector<Object> res;
        // With zero arguments, nothing is popped and an empty Vector is pushed.
        if (curNumberOfParameters>0) {
            res=new Vector<>(curNumberOfParameters);
            // setSize fills the Vector with nulls so that setElementAt can write at any index
            // below the count.
            res.setSize(curNumberOfParameters);
            
            // The top of the stack is the last argument, so filling from the end keeps the source
            // order. For example, list(1,2,3) gives [1,2,3].
            for (int i=curNumberOfParameters-1; i>=0; i--) {
                Object param = (Object) inStack.pop();
                res.setElementAt(param, i);
            }
        }else {
            res=new Vector<>(0);
        }
        inStack.push(res);
        return;
    }
}
