/*
 * Defines a formula function that takes three or four arguments. The constructor sets the arity to
 * -1 so the count is left open, and checkNumberOfParameters narrows it to 3 or 4. run leaves the
 * stack as it is and evaluate returns null.
 */
package com.zoho.sheet2app.application.source.spreadsheet.formula.functions;

import com.zoho.sheet2app.jep.v320.EvaluationException;
import com.zoho.sheet2app.jep.v320.Evaluator;
import com.zoho.sheet2app.jep.v320.functions.CallbackEvaluationI;
import com.zoho.sheet2app.jep.v320.functions.PostfixMathCommand;
import com.zoho.sheet2app.jep.v320.parser.Node;

import java.util.Stack;

/*************************************************
 * Extends the PostfixMathCommand class and implements the CallbackEvaluationI
 * interface. Accepts either 3 or 4 parameters.
 */

public class Substitute extends PostfixMathCommand implements CallbackEvaluationI
{
    public Substitute()
    {
        numberOfParameters = -1;
    }

    public boolean checkNumberOfParameters(int n)
    {
        // Any other count, such as 2 or 5, gives false.
        return (n == 3 || n == 4)? true : false;
    }

	public void run(Stack<Object> inStack) throws EvaluationException 
	{
		
	}

	@Override
	public Object evaluate(Node node, Evaluator evaluator) throws EvaluationException 
	{
		return null;
	}

  
    
}
