/*
 * Defines a one-argument formula function for the expression evaluator: the constructor fixes the
 * arity at one, run leaves the operand stack exactly as it was passed in, and evaluate returns
 * null for whatever node and evaluator it receives.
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
 * interface. Takes a single parameter.
 */

public class Year extends PostfixMathCommand implements CallbackEvaluationI
{
    public Year()
    {
        numberOfParameters = 1;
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
