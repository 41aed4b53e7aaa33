/*
 * Computes arc tangent for one argument taken from the evaluation stack and pushes the result
 * back. A Complex argument uses its own atan method and any Number uses Math.atan. Other types
 * raise EvaluationException, and evaluate gives the plain double form.
 */
package com.zoho.sheet2app.jep.v320.functions;

import com.zoho.sheet2app.jep.v320.EvaluationException;
import com.zoho.sheet2app.jep.v320.reals.RealUnaryFunction;
import com.zoho.sheet2app.jep.v320.standard.Complex;

import java.util.Stack;

/**
 * The class implementing the atan function.
 */

public class ArcTangent extends PostfixMathCommand implements
		RealUnaryFunction {
	
	private static final long serialVersionUID = 300L;
	
	public ArcTangent() {
		numberOfParameters = 1;
	}
	
	/** {@inheritDoc} */
	@SuppressWarnings("unchecked")
	public void run(Stack<Object> inStack)
		throws EvaluationException {
		
		checkStack(inStack);// check the stack
		Object param = inStack.pop();
		inStack.push(atan(param));
		return;
	}
	
	@SuppressWarnings("unchecked")
	public Object atan(Object param) throws EvaluationException {
		
		if(param instanceof Complex) {
			
			// The complex path returns whatever Complex.atan produces, so this method may return a
			// Complex rather than a Double.
			return ((Complex)param).atan();
		}
		else if(param instanceof Number) {
			
			// Math.atan is defined for every real number, so no domain check is needed; 1 gives
			// pi/4, about 0.7854.
			return new Double(Math.atan(((Number)param).doubleValue()));
		}
		
		throw new EvaluationException("Invalid parameter type");
	}
	
	/** {@inheritDoc} */
	public double evaluate(double val) {
		return Math.atan(val);
	}

}
