/*
 * Stand-in for the expression parser's Tokenizer (the parser copied under
 * com.zoho.sheet2app.jep.v320), which no registry serves in a form that fits; written from its
 * callers.
 */
package com.zoho.sheet2app.jep.v320.configurableparser;

import com.zoho.sheet2app.jep.v320.ParseException;
import com.zoho.sheet2app.jep.v320.configurableparser.matchers.TokenMatcher;
import com.zoho.sheet2app.jep.v320.configurableparser.tokens.MultiLineToken;
import com.zoho.sheet2app.jep.v320.configurableparser.tokens.TerminatorToken;
import com.zoho.sheet2app.jep.v320.configurableparser.tokens.Token;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Splits the text of a reader into tokens, one statement at a time. At each position the token
 * matchers are tried in order and the first that matches gives the token. A terminator token
 * (e.g. ';') ends the statement and is not returned. A multi-line token (e.g. a comment that
 * opens on one line) is completed from the following lines.
 */
public class Tokenizer {

    private final BufferedReader reader;
    private final List<TokenMatcher> matchers;

    /** The rest of the current line still to be read, null when a new line must be read. */
    private String line;
    private int lineNumber = 0;
    private int columnNumber;

    public Tokenizer(BufferedReader reader, List<TokenMatcher> matchers) {
        this.reader = reader;
        this.matchers = matchers;
    }

    /**
     * The tokens of the next statement, or null when the input holds no more text. An empty
     * statement gives an empty list.
     */
    public List<Token> scan() throws ParseException {
        List<Token> tokens = new ArrayList<Token>();
        boolean readAny = false;
        while (true) {
            if (line == null || line.isEmpty()) {
                if (!nextLine()) {
                    return readAny ? tokens : null;
                }
                readAny = true;
                continue;
            }
            readAny = true;
            Token t = match();
            t.setPosition(lineNumber, columnNumber);
            if (t instanceof MultiLineToken) {
                line = "";
                t = completeMultiLine((MultiLineToken) t);
            } else {
                columnNumber += t.getLength();
                line = line.substring(t.getLength());
            }
            if (t instanceof TerminatorToken) {
                return tokens;
            }
            tokens.add(t);
        }
    }

    private Token match() throws ParseException {
        for (TokenMatcher tm : matchers) {
            Token t = tm.match(line);
            if (t != null && (t.getLength() > 0 || t instanceof MultiLineToken)) {
                return t;
            }
        }
        throw new ParseException("Unrecognised text \"" + line + "\"", lineNumber, columnNumber);
    }

    /**
     * Feeds the following lines to the open token until its end is found; the rest of that line
     * is read on.
     */
    private Token completeMultiLine(MultiLineToken open) throws ParseException {
        int startLine = lineNumber;
        int startColumn = columnNumber;
        while (nextLine()) {
            Token end = open.match(line);
            if (end != null) {
                columnNumber += end.getLength();
                line = line.substring(end.getLength());
                Token complete = open.getCompleteToken();
                complete.setPosition(startLine, startColumn);
                return complete;
            }
        }
        throw new ParseException("Text opened here is not closed", startLine, startColumn);
    }

    private boolean nextLine() throws ParseException {
        try {
            line = reader.readLine();
        } catch (IOException e) {
            throw new ParseException("Could not read the expression", e);
        }
        if (line == null) {
            return false;
        }
        lineNumber++;
        columnNumber = 1;
        return true;
    }
}
