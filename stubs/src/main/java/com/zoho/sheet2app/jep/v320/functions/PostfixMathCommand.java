/*
 * Stand-in for the expression parser's PostfixMathCommand (the parser copied under
 * com.zoho.sheet2app.jep.v320), which no registry serves in a form that fits; written from its
 * callers.
 */
package com.zoho.sheet2app.jep.v320.functions;

import com.zoho.sheet2app.jep.v320.EvaluationException;
import com.zoho.sheet2app.jep.v320.PostfixMathCommandI;

import java.util.Stack;
import java.util.function.DoubleBinaryOperator;

/**
 * Base of the functions and operators: run pops the arguments from the stack and pushes the
 * result. numberOfParameters is the number of arguments the command takes, or -1 for any number;
 * the evaluator sets curNumberOfParameters to the number of the current call before run.
 */
public abstract class PostfixMathCommand implements PostfixMathCommandI {

    private static final long serialVersionUID = 300L;

    protected int numberOfParameters;

    protected int curNumberOfParameters;

    public PostfixMathCommand() {
        numberOfParameters = 0;
    }

    public PostfixMathCommand(int nParam) {
        numberOfParameters = nParam;
        curNumberOfParameters = nParam;
    }

    /**
     * Fails when the stack holds fewer values than this call takes.
     */
    protected void checkStack(Stack<Object> inStack) throws EvaluationException {
        if (inStack == null) {
            throw new EvaluationException("Stack argument null");
        }
        int needed = (numberOfParameters == -1) ? curNumberOfParameters : numberOfParameters;
        if (inStack.size() < needed) {
            throw new EvaluationException("Stack holds " + inStack.size() + " values, " + needed + " needed");
        }
    }

    /**
     * The body of run for a command of one or more numbers: pops the curNumberOfParameters
     * arguments, the last first, folds them into start with op and pushes the result.
     */
    protected void runFold(Stack<Object> inStack, String function, double start, DoubleBinaryOperator op)
            throws EvaluationException {
        checkStack(inStack);
        if (curNumberOfParameters < 1) {
            throw new EvaluationException(function + ": at least one argument is needed");
        }
        double res = start;
        for (int i = 0; i < curNumberOfParameters; i++) {
            Object param = inStack.pop();
            if (!(param instanceof Number)) {
                throw new EvaluationException(function + ": invalid parameter type " + param);
            }
            res = op.applyAsDouble(res, ((Number) param).doubleValue());
        }
        inStack.push(Double.valueOf(res));
    }

    public int getNumberOfParameters() {
        return numberOfParameters;
    }

    public void setCurNumberOfParameters(int n) {
        curNumberOfParameters = n;
    }

    /**
     * Any count for a command taking -1, else exactly numberOfParameters. Commands with a range
     * of counts override this.
     */
    public boolean checkNumberOfParameters(int n) {
        return numberOfParameters == -1 || numberOfParameters == n;
    }

    /**
     * The truth of a condition: a Boolean, or a Number other than 0.
     */
    static boolean isTrue(Object value, String function) throws EvaluationException {
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0.0;
        }
        throw new EvaluationException(function + ": condition must be a Boolean or a number, it is " + value);
    }
}
