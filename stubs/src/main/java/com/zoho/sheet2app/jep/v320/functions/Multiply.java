/*
 * Stand-in for the expression parser's Multiply (the parser copied under
 * com.zoho.sheet2app.jep.v320), which no registry serves in a form that fits; written from its
 * callers.
 */
package com.zoho.sheet2app.jep.v320.functions;

import com.zoho.sheet2app.jep.v320.EvaluationException;
import com.zoho.sheet2app.jep.v320.standard.Complex;

import java.util.Stack;
import java.util.Vector;

/**
 * Multiplication of any number of arguments: numbers, complex numbers, and a vector times a
 * number.
 */
public class Multiply extends PostfixMathCommand {

    private static final long serialVersionUID = 300L;

    public Multiply() {
        numberOfParameters = -1;
    }

    public void run(Stack<Object> inStack) throws EvaluationException {
        checkStack(inStack);
        Object product = inStack.pop();
        for (int i = 1; i < curNumberOfParameters; i++) {
            product = mul(inStack.pop(), product);
        }
        inStack.push(product);
    }

    public Object mul(Object param1, Object param2) throws EvaluationException {
        if (param1 instanceof Number && param2 instanceof Number) {
            return Double.valueOf(((Number) param1).doubleValue() * ((Number) param2).doubleValue());
        }
        if ((param1 instanceof Complex || param1 instanceof Number)
                && (param2 instanceof Complex || param2 instanceof Number)) {
            return Subtract.toComplex(param1).mul(Subtract.toComplex(param2));
        }
        if (param1 instanceof Vector && param2 instanceof Number) {
            return scale((Vector<?>) param1, param2);
        }
        if (param1 instanceof Number && param2 instanceof Vector) {
            return scale((Vector<?>) param2, param1);
        }
        throw new EvaluationException("Multiply: invalid parameter types " + param1 + ", " + param2);
    }

    private Vector<Object> scale(Vector<?> v, Object factor) throws EvaluationException {
        Vector<Object> res = new Vector<Object>(v.size());
        for (Object element : v) {
            res.add(mul(element, factor));
        }
        return res;
    }
}
