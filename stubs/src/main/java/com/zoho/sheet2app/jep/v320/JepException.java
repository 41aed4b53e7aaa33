/*
 * Stand-in for the expression parser's JepException (the parser copied under
 * com.zoho.sheet2app.jep.v320), which no registry serves in a form that fits; written from its
 * callers.
 */
package com.zoho.sheet2app.jep.v320;

/**
 * Base of the parser's checked exceptions: parse errors, evaluation errors and the errors the
 * print visitors raise.
 */
public class JepException extends Exception {

    private static final long serialVersionUID = 300L;

    public JepException() {
    }

    public JepException(String message) {
        super(message);
    }

    public JepException(String message, Throwable cause) {
        super(message, cause);
    }

    public JepException(Throwable cause) {
        super(cause);
    }
}
