/*
 * Stand-in for the expression parser's EvaluationException (the parser copied under
 * com.zoho.sheet2app.jep.v320), which no registry serves in a form that fits; written from its
 * callers.
 */
package com.zoho.sheet2app.jep.v320;

/**
 * Thrown when a parsed expression cannot be evaluated, e.g. for an argument of the wrong type.
 */
public class EvaluationException extends JepException {

    private static final long serialVersionUID = 300L;

    public EvaluationException(String message) {
        super(message);
    }

    /**
     * Wraps another parser exception met while evaluating, keeping its message.
     */
    public EvaluationException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
