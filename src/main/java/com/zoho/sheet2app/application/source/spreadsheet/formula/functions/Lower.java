/*
 * Defines the command bound to lower in the spreadsheet function table, built on Jep's postfix
 * command base with callback evaluation.
 */
package com.zoho.sheet2app.application.source.spreadsheet.formula.functions;

import com.zoho.sheet2app.jep.v320.EvaluationException;
import com.zoho.sheet2app.jep.v320.Evaluator;
import com.zoho.sheet2app.jep.v320.functions.CallbackEvaluationI;
import com.zoho.sheet2app.jep.v320.functions.PostfixMathCommand;
import com.zoho.sheet2app.jep.v320.parser.Node;

import java.util.Stack;

public class Lower extends PostfixMathCommand implements CallbackEvaluationI {
	  /**
	   * Create an Lower PostfixMathCommand that can evaluate itself.
	   */
	  public Lower() {
	    // Exactly one argument, so lower(a) matches this count and lower(a, b) does not.
	    this.numberOfParameters = 1;
	  }


	  public void run(Stack<Object> stack) throws EvaluationException {
	  }

	  public Object evaluate(@SuppressWarnings("unused") Node node, @SuppressWarnings("unused") Evaluator evaluator) throws EvaluationException {
	    return null;
	  }
	}
