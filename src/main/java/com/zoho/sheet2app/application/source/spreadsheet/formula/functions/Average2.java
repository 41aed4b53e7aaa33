/*
 * Defines the command bound to average, a Jep postfix command that also implements the callback
 * interface, which lets the evaluator pass it the call node and evaluator instead of a value
 * stack.
 */
package com.zoho.sheet2app.application.source.spreadsheet.formula.functions;

import com.zoho.sheet2app.jep.v320.EvaluationException;
import com.zoho.sheet2app.jep.v320.Evaluator;
import com.zoho.sheet2app.jep.v320.functions.CallbackEvaluationI;
import com.zoho.sheet2app.jep.v320.functions.PostfixMathCommand;
import com.zoho.sheet2app.jep.v320.parser.Node;

import java.util.Stack;

/**
 * <p>Average Function</p>
 */
public class Average2 extends PostfixMathCommand implements CallbackEvaluationI {
	  /**
	   * Create an Average PostfixMathCommand that can evaluate itself.
	   */
	  public Average2() {
	    // A count of -1 marks the function as taking any number of arguments.
	    this.numberOfParameters = -1;
	  }


	  public void run(Stack<Object> stack) throws EvaluationException {
	  }

	  public Object evaluate(@SuppressWarnings("unused") Node node, @SuppressWarnings("unused") Evaluator evaluator) throws EvaluationException {
	    return null;
	  }
	}
