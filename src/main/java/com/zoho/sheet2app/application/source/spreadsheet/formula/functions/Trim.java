/*
 * Defines a one-argument formula function for the evaluator whose constructor fixes the arity at
 * one, while run leaves the stack untouched and evaluate returns null.
 */
package com.zoho.sheet2app.application.source.spreadsheet.formula.functions;

import com.zoho.sheet2app.jep.v320.EvaluationException;
import com.zoho.sheet2app.jep.v320.Evaluator;
import com.zoho.sheet2app.jep.v320.functions.CallbackEvaluationI;
import com.zoho.sheet2app.jep.v320.functions.PostfixMathCommand;
import com.zoho.sheet2app.jep.v320.parser.Node;

import java.util.Stack;

public class Trim extends PostfixMathCommand implements CallbackEvaluationI
{
    public Trim()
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
