/*
 * Defines the command bound to day in the spreadsheet function table, built on Jep's postfix
 * command base with callback evaluation.
 */
package com.zoho.sheet2app.application.source.spreadsheet.formula.functions;

import com.zoho.sheet2app.jep.v320.EvaluationException;
import com.zoho.sheet2app.jep.v320.Evaluator;
import com.zoho.sheet2app.jep.v320.functions.CallbackEvaluationI;
import com.zoho.sheet2app.jep.v320.functions.PostfixMathCommand;
import com.zoho.sheet2app.jep.v320.parser.Node;

import java.util.Stack;

public class Day extends PostfixMathCommand implements CallbackEvaluationI {
	  /**
	   * Create an Day PostfixMathCommand that can evaluate itself.
	   */
	  public Day() {
	    // Exactly one argument, so day(a) matches this count and day(a, b) does not.
	    this.numberOfParameters = 1;
	  }


	  public void run(Stack<Object> stack) throws EvaluationException {
	  }

	  public Object evaluate(@SuppressWarnings("unused") Node node, @SuppressWarnings("unused") Evaluator evaluator) throws EvaluationException {
	    return null;
	  }
	}
