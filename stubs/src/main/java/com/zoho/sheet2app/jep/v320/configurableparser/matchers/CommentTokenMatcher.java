/*
 * Stand-in for the expression parser's CommentTokenMatcher (the parser copied under
 * com.zoho.sheet2app.jep.v320), which no registry serves in a form that fits; written from its
 * callers.
 */
package com.zoho.sheet2app.jep.v320.configurableparser.matchers;

import com.zoho.sheet2app.jep.v320.Jep;
import com.zoho.sheet2app.jep.v320.configurableparser.tokens.CommentToken;
import com.zoho.sheet2app.jep.v320.configurableparser.tokens.MultiLineToken;
import com.zoho.sheet2app.jep.v320.configurableparser.tokens.Token;

/**
 * Matches comments. The multi-line matcher matches a comment opened but not closed on its line
 * and gives a MultiLineToken that the tokenizer completes from the following lines.
 */
public class CommentTokenMatcher extends RegExpTokenMatcher {

    private static final long serialVersionUID = 300L;

    /** For a comment that goes on to later lines, the matcher of its end; else null. */
    private final TokenMatcher end;

    public CommentTokenMatcher(String regex) {
        this(regex, null);
    }

    private CommentTokenMatcher(String regex, TokenMatcher end) {
        super(regex);
        this.end = end;
    }

    public Token buildToken(String s) {
        if (end != null) {
            return new MultiLineToken(s, end, new CommentTokenMatcher("(?s).*"));
        }
        return new CommentToken(s);
    }

    public void init(Jep j) {
    }

    /** # to the end of the line. */
    public static CommentTokenMatcher hashCommentMatcher() {
        return new CommentTokenMatcher("#.*");
    }

    /** // to the end of the line. */
    public static CommentTokenMatcher slashSlashCommentMatcher() {
        return new CommentTokenMatcher("//.*");
    }

    /** /* ... *&#47; within one line. */
    public static CommentTokenMatcher slashStarCommentMatcher() {
        return new CommentTokenMatcher("/\\*.*?\\*/");
    }

    /** /* with no end on its line; the end *&#47; is looked for on the lines that follow. */
    public static CommentTokenMatcher multiLineSlashStarCommentMatcher() {
        return new CommentTokenMatcher("/\\*.*", new CommentTokenMatcher(".*?\\*/"));
    }
}
