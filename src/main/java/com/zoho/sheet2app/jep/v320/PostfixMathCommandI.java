package com.zoho.sheet2app.jep.v320;

import java.io.Serializable;
import java.util.Stack;

/**
 * This interface is used for creating functions that parsed expressions can use.
 */

public interface PostfixMathCommandI extends Serializable {
	/**
	 * Evaluates this function by operating on the the given {@code inStack}
	 * and pushing the result onto the top of the given {@code inStack}.
	 * 
	 * @param inStack
	 *            The stack to use for evaluation.
	 */
	void run(Stack<Object> inStack) throws EvaluationException;

	/**
	 * Returns the number of parameters that must be present on the stack before
	 * executing this function.
	 */
	int getNumberOfParameters();

	/**
	 * Sets the number of parameters the function is currently called with,
	 * which may be different from the expected number specified above.
	 */
	void setCurNumberOfParameters(int numParams);

	/**
	 * Checks whether the function can be called with {@code n} parameters.
	 */
	boolean checkNumberOfParameters(int n);
}
