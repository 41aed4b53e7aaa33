/*
 * Defines the single command that the spreadsheet function table shares between min and max. It is
 * a Jep postfix command with callback evaluation whose argument count stays open, while
 * ArgumentsLimit keeps a separate limit.
 */
package com.zoho.sheet2app.application.source.spreadsheet.formula.functions;

import com.zoho.sheet2app.application.source.spreadsheet.formula.ArgumentsLimit;
import com.zoho.sheet2app.jep.v320.EvaluationException;
import com.zoho.sheet2app.jep.v320.Evaluator;
import com.zoho.sheet2app.jep.v320.functions.CallbackEvaluationI;
import com.zoho.sheet2app.jep.v320.functions.PostfixMathCommand;
import com.zoho.sheet2app.jep.v320.parser.Node;

import java.util.Stack;

/**
 * <p>Min/Max Function with a settable maximum number of arguments</p>
 */
public class MinMax2 extends PostfixMathCommand implements CallbackEvaluationI,ArgumentsLimit {
	/**
	 * Starts at -1 and is set to 2 by the function table, so getMaximumNumberAllowed reports 2 for
	 * both min and max while numberOfParameters stays -1.
	 */
	private int max_arguments;
	  public MinMax2() {
	    this.numberOfParameters = -1;
	    // Copying after the assignment gives -1; done before it, the field would hold the int
	    // default 0.
	    max_arguments = numberOfParameters;
	  }


	  public void run(Stack<Object> stack) throws EvaluationException {
	  }

	  public Object evaluate(@SuppressWarnings("unused") Node node, @SuppressWarnings("unused") Evaluator evaluator) throws EvaluationException {
	    return null;
	  }

	@Override
	public void setMaximumNumberAllowed(int limit) {
		this.max_arguments = limit;
	}

	@Override
	public int getMaximumNumberAllowed() {
		return max_arguments;
	}
	}
