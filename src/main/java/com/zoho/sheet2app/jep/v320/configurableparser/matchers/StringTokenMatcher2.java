/*
 * Scans a delimited string literal character by character and decodes Java-style escapes into the
 * token's text. It returns null when s does not start with the delimiter, when no closing
 * delimiter is found, when the input ends right after a backslash, or when an octal escape exceeds
 * 255. An unknown escape letter throws ParseException. The token keeps the source including both
 * delimiters, plus the decoded text.
 */
package com.zoho.sheet2app.jep.v320.configurableparser.matchers;

import com.zoho.sheet2app.jep.v320.Jep;
import com.zoho.sheet2app.jep.v320.ParseException;
import com.zoho.sheet2app.jep.v320.configurableparser.tokens.StringToken;
import com.zoho.sheet2app.jep.v320.configurableparser.tokens.Token;

/**
 * This Matcher finds a string of any characters bounded by a specified char.<br>
 * String can contain delimiters if escaped with a backslash (\).<br>
 * Method match() of the {@link TokenMatcher} interface is overridden to deal with escaped delimiters.
 *
 */
public class StringTokenMatcher2 implements TokenMatcher {
    private static final long serialVersionUID = 300L;

    private char delim;

    boolean includeQuotes;

    public StringTokenMatcher2(char delim, boolean incQuotes) {
        this.delim = delim;
        this.includeQuotes = incQuotes;
    }

    @Override
    public Token match(String s) throws ParseException {
        // s must be non-empty, since charAt(0) on an empty string throws.
        if (s.charAt(0) != delim) {
            return null;
        }

        // Find the end
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < s.length(); i++) {
            char c = s.charAt(i);
            // The first unescaped delimiter ends the literal. An escaped delimiter never reaches
            // this test, because the escape branch consumes it.
            if (c == delim) {
                return buildToken(s.substring(0, i + 1), sb.toString());
            }
            if (c == '\\') {
                i++;
                // A trailing backslash with nothing after it means the literal is unfinished.
                if (i >= s.length()) {
                    return null;
                }
                char escaped = s.charAt(i);

                switch (escaped) {
                case '\'':
                    sb.append('\'');
                    break;
                case '\"':
                    sb.append('\"');
                    break;
                case '\\':
                    sb.append('\\');
                    break;
                case 'b':
                    sb.append('\b');
                    break;
                case 'f':
                    sb.append('\f');
                    break;
                case 'n':
                    sb.append('\n');
                    break;
                case 'r':
                    sb.append('\r');
                    break;
                case 't':
                    sb.append('\t');
                    break;
                case 'u':
                    try {
                        int n = Integer.parseInt(s.substring(i + 1, i + 5), 16);
                        char[] chars = Character.toChars(n);
                        sb.append(chars);
                        i = i + 4;
                    } catch (NumberFormatException | IndexOutOfBoundsException e) {
                        // Not a legal unicode sequence, so the escape is dropped.
                    }
                    break;
                default:
                    // When fewer characters remain, 'Z' is used; it fails the octal test, so the
                    // escape takes fewer digits.
                    char next = s.length() > i + 1 ? s.charAt(i + 1) : 'Z';
                    char following = s.length() > i + 2 ? s.charAt(i + 2) : 'Z';
                    // Octal escape of up to three digits
                    if (escaped >= '0' && escaped <= '7') {
                        int code;
                        if (next >= '0' && next <= '7') {
                            if (following >= '0' && following <= '7') {
                                code = Integer.parseInt(s.substring(i, i + 3), 8);
                                i = i + 2;
                            } else {
                                code = Integer.parseInt(s.substring(i, i + 2), 8);
                                i = i + 1;
                            }

                        } else {
                            code = Integer.parseInt(s.substring(i, i + 1), 8);
                        }
                        // Three octal digits can reach 511; for example "\400" gives 256, which
                        // makes the whole match return null.
                        if (code > 255)
                            return null;
                        char[] chars = Character.toChars(code);
                        sb.append(chars);
                    } else {
                        // Any other escaped character, such as "\q", is rejected.
                        throw new ParseException("Illegal escape sequence \\" + escaped);
                    }

                }
            } else {
                sb.append(c);
            }
        }

        // The input ended without a closing delimiter.
        return null;
    }

    private Token buildToken(String source, String uquote) {
        // includeQuotes is passed to StringToken unchanged.
        return new StringToken(source, uquote, delim, includeQuotes);
    }

    /**
     * Extracts a string between double quotes.<br>
     * Excludes the quotes.
     */
    public static StringTokenMatcher2 doubleQuoteStringMatcher() {
        return new StringTokenMatcher2('"', false);
    }

    /**
     * Extracts a string between single quotes.<br>
     * Excludes the quotes.
     */
    public static StringTokenMatcher2 singleQuoteStringMatcher() {
        return new StringTokenMatcher2('\'', false);
    }

    /**
     * Extracts a string between single quotes.
     */
    public static StringTokenMatcher2 singleQuoteStringMatcher(boolean incQuotes) {
        return new StringTokenMatcher2('\'', incQuotes);
    }

    @Override
    public void init(Jep j) {

    }
}
