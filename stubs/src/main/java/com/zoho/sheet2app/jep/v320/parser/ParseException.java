/*
 * Stand-in for the expression parser's parser-level ParseException (the parser copied under
 * com.zoho.sheet2app.jep.v320), which no registry serves in a form that fits; written from its
 * callers.
 */
package com.zoho.sheet2app.jep.v320.parser;

/**
 * A syntax error found by JccParser. currentToken is the last token read before the error; its
 * next token is the one that could not be used, and carries the position of the error.
 */
public class ParseException extends Exception {

    private static final long serialVersionUID = 300L;

    public JccParser.Token currentToken;

    public ParseException(JccParser.Token currentToken, String message) {
        super(message);
        this.currentToken = currentToken;
    }
}
