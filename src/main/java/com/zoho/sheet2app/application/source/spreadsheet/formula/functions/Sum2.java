/*
 * Defines a formula function with a variable argument count, marked by -1 and not narrowed by any
 * override here; run leaves the operand stack exactly as it was passed in and evaluate returns
 * null for every node and evaluator it receives.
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
 * interface. Accepts a variable number of parameters.
 */

public class Sum2 extends PostfixMathCommand implements CallbackEvaluationI
{
    public Sum2()
    {
        numberOfParameters = -1;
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
