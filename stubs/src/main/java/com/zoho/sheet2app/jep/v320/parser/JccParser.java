/*
 * Stand-in for the expression parser's JccParser (the parser copied under
 * com.zoho.sheet2app.jep.v320), which no registry serves in a form that fits. Written by hand from
 * its callers (StandardParser, the node classes and JccParserTreeConstants) as a recursive-descent
 * parser for spreadsheet formulas.
 */
package com.zoho.sheet2app.jep.v320.parser;

import com.zoho.sheet2app.jep.parser.ASTRangeNode;
import com.zoho.sheet2app.jep.parser.ASTTableVarNode;
import com.zoho.sheet2app.jep.v320.Jep;
import com.zoho.sheet2app.jep.v320.Operator;
import com.zoho.sheet2app.jep.v320.OperatorTable;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses an expression into the tree the rest of the parser works on:
 * <ul>
 * <li>numbers (made by the Jep's NumberFactory), strings in double quotes ("" inside stands for
 * one quote), TRUE and FALSE: {@link ASTConstant};</li>
 * <li>names and cell references such as A1, $B$2, Sheet1!C3 or 'My sheet'!D4: {@link ASTVarNode},
 * through the NodeFactory so undeclared names follow the Jep's allowUndeclared flag;</li>
 * <li>table column references such as [@Price], [Price], Table1[@Price] or
 * Table1[[#This Row],[Price]]: {@link ASTTableVarNode} named after the column;</li>
 * <li>ranges such as A1:B3, Sheet1!A1:A9 (the sheet then applies to both ends) or
 * Table1[@[Price]:[Tax]], as function arguments: {@link ASTRangeNode} with the first and last
 * reference as children;</li>
 * <li>function calls name(arg, ...): {@link ASTFunNode}, looked up in the FunctionTable;</li>
 * <li>operators of the Jep's OperatorTable, read by their symbols with the table's precedence
 * (a smaller value binds more tightly) and binding side: {@link ASTOpNode}. As in a spreadsheet,
 * "=" and "<>" compare (the table's == and != operators). An operator removed from the table
 * cannot be used.</li>
 * </ul>
 * Statements are separated by ';'. Syntax errors throw {@link ParseException}; an unknown
 * function, a wrong argument count or a refused variable is added to the error list and parsing
 * goes on, so all of them are reported together.
 */
public class JccParser implements JccParserTreeConstants {

    /**
     * One token read from the expression. Tokens are linked through next in the order read.
     */
    public static class Token {
        public int kind;
        public String image;
        public int beginLine;
        public int beginColumn;
        public Token next;
        /** For a table reference, the column name, or the first and last column of a range. */
        String[] columns;
    }

    static final int EOF = 0;
    static final int NUMBER = 1;
    static final int STRING = 2;
    static final int BOOLEAN = 3;
    static final int NAME = 4;
    static final int TABLEREF = 5;
    static final int OPERATOR = 6;
    static final int LPAREN = 7;
    static final int RPAREN = 8;
    static final int COMMA = 9;
    static final int COLON = 10;
    static final int SEMICOLON = 11;

    private static final Pattern NUMBER_PATTERN = Pattern.compile("(\\d+(\\.\\d*)?|\\.\\d+)([eE][+-]?\\d+)?");

    private static final String THIS_ROW = "[#This Row],";

    private String text = "";
    private int pos;
    private int line;
    private int column;

    /** The last token consumed; its next is the token being looked at, once read. */
    private Token current;

    private Jep jep;
    private List<String> errorList = new ArrayList<String>();

    /** Operator symbols the expression may use, each with the operators written that way. */
    private Map<String, List<Operator>> operators = new HashMap<String, List<Operator>>();

    public JccParser(Reader stream) {
        read(stream);
    }

    /**
     * Parses the whole stream as one expression, optionally ended by ';'. An empty stream gives
     * null.
     */
    public Node parseStream(Reader stream, Jep jep, ArrayList<String> errorList) throws ParseException {
        restart(stream, jep, errorList);
        if (peek().kind == EOF) {
            return null;
        }
        Node node = notRange(expression(Integer.MAX_VALUE));
        accept(SEMICOLON);
        if (peek().kind != EOF) {
            throw unexpected();
        }
        return node;
    }

    /**
     * Starts reading a new stream of ';'-separated statements for continueParse.
     */
    public void restart(Reader stream, Jep jep, ArrayList<String> errorList) {
        this.jep = jep;
        this.errorList = errorList;
        read(stream);
        readOperators();
    }

    /**
     * Parses the next statement: null at the end of the stream, an {@link ASTStart} for an empty
     * statement.
     */
    public Node continueParse() throws ParseException {
        if (peek().kind == EOF) {
            return null;
        }
        if (accept(SEMICOLON)) {
            return new ASTStart(JJTSTART);
        }
        Node node = notRange(expression(Integer.MAX_VALUE));
        if (!accept(SEMICOLON) && peek().kind != EOF) {
            throw unexpected();
        }
        return node;
    }

    private void read(Reader stream) {
        StringBuilder all = new StringBuilder();
        char[] buf = new char[1024];
        try {
            for (int n = stream.read(buf); n != -1; n = stream.read(buf)) {
                all.append(buf, 0, n);
            }
        } catch (IOException e) {
            errorList.add("Could not read the expression: " + e.getMessage());
        }
        text = all.toString();
        pos = 0;
        line = 1;
        column = 1;
        current = new Token();
    }

    /**
     * Collects the symbols of the operators the table offers to the parser, with the spreadsheet
     * comparisons "=" and "<>" standing for == and !=.
     */
    private void readOperators() {
        operators = new HashMap<String, List<Operator>>();
        OperatorTable table = jep.getOperatorTable();
        for (Operator op : table.getOperators()) {
            if (op.notInParser() || op.getSymbol() == null) {
                continue;
            }
            List<Operator> same = operators.get(op.getSymbol());
            if (same == null) {
                same = new ArrayList<Operator>();
                operators.put(op.getSymbol(), same);
            }
            same.add(op);
        }
        Operator eq = table.getOperator(OperatorTable.OP_EQ);
        if (eq != null) {
            // Here "=" is a comparison, the table's == operator, and "<>" is its !=. In Jep's own
            // grammar "=" assigns a value and "<>" is not an operator.
            operators.put("=", List.of(eq));
        }
        Operator ne = table.getOperator(OperatorTable.OP_NE);
        if (ne != null) {
            operators.put("<>", List.of(ne));
        }
    }

    // ---- grammar ----

    /**
     * Operands joined by binary operators whose precedence value is at most maxPrec.
     */
    private Node expression(int maxPrec) throws ParseException {
        Node lhs = unary();
        while (true) {
            Operator op = operatorOfKind(peek(), false);
            if (op == null || op.getPrecedence() > maxPrec) {
                return lhs;
            }
            next();
            notRange(lhs);
            Node rhs = notRange(expression(op.isLeftBinding() ? op.getPrecedence() - 1 : op.getPrecedence()));
            lhs = jep.getNodeFactory().buildOperatorNode(op, lhs, rhs);
        }
    }

    /**
     * A prefix operator applies to the operand with every operator that binds more tightly than
     * it, so -2^2 is -(2^2) and -a*b is (-a)*b.
     */
    private Node unary() throws ParseException {
        Operator op = operatorOfKind(peek(), true);
        if (op != null) {
            next();
            Node operand = notRange(expression(op.getPrecedence() - 1));
            return jep.getNodeFactory().buildOperatorNode(op, operand);
        }
        return primary();
    }

    private Node primary() throws ParseException {
        Token t = peek();
        switch (t.kind) {
            case NUMBER:
                next();
                try {
                    return jep.getNodeFactory().buildConstantNode(jep.getNumberFactory().createNumber(t.image));
                } catch (com.zoho.sheet2app.jep.v320.ParseException e) {
                    return failed(t, e);
                }
            case STRING:
                next();
                return jep.getNodeFactory().buildConstantNode(t.image);
            case BOOLEAN:
                next();
                return jep.getNodeFactory().buildConstantNode(Boolean.valueOf(t.image));
            case LPAREN:
                next();
                Node inner = expression(Integer.MAX_VALUE);
                expect(RPAREN);
                return inner;
            case NAME:
                next();
                if (peek().kind == LPAREN) {
                    return functionCall(t);
                }
                return range(t, variable(t, t.image));
            case TABLEREF:
                next();
                return range(t, tableReference(t));
            default:
                throw unexpected();
        }
    }

    private Node functionCall(Token name) throws ParseException {
        expect(LPAREN);
        List<Node> args = new ArrayList<Node>();
        if (peek().kind != RPAREN) {
            do {
                args.add(expression(Integer.MAX_VALUE));
            } while (accept(COMMA));
        }
        expect(RPAREN);
        Node[] children = args.toArray(new Node[0]);
        try {
            return jep.getNodeFactory().buildFunctionNode(name.image,
                    jep.getFunctionTable().getFunction(name.image), children);
        } catch (com.zoho.sheet2app.jep.v320.ParseException e) {
            return failed(name, e);
        }
    }

    /**
     * If a ':' follows the reference just read, the range from it to the next reference.
     */
    private Node range(Token first, Node start) throws ParseException {
        if (!accept(COLON)) {
            return start;
        }
        Token t = peek();
        Node end;
        if (t.kind == NAME) {
            next();
            String name = t.image;
            int bang = first.image.lastIndexOf('!');
            if (first.kind == NAME && bang != -1 && name.indexOf('!') == -1) {
                name = first.image.substring(0, bang + 1) + name;
            }
            end = variable(t, name);
        } else if (t.kind == TABLEREF) {
            next();
            end = tableReference(t);
        } else {
            throw unexpected();
        }
        return rangeNode(start, end);
    }

    /**
     * A range stands for several cells, so it can only be a whole function argument, as in
     * SUM(A1:A9); an operator or the whole expression cannot take one.
     */
    private Node notRange(Node node) throws ParseException {
        if (node instanceof ASTRangeNode) {
            throw new ParseException(current, "A range can only be a function argument, at line "
                    + current.beginLine + ", column " + current.beginColumn);
        }
        return node;
    }

    private Node variable(Token t, String name) {
        try {
            return jep.getNodeFactory().buildVariableNodeCheckUndeclared(name);
        } catch (com.zoho.sheet2app.jep.v320.ParseException e) {
            return failed(t, e);
        }
    }

    private Node tableReference(Token t) {
        Node first = tableColumn(t.columns[0]);
        if (t.columns.length == 1) {
            return first;
        }
        return rangeNode(first, tableColumn(t.columns[1]));
    }

    private Node tableColumn(String column) {
        ASTTableVarNode node = new ASTTableVarNode(JJTTABLEVARNODE);
        node.setVar(jep.getVariableFactory().createVariable(column));
        return node;
    }

    private static Node rangeNode(Node start, Node end) {
        ASTRangeNode node = new ASTRangeNode(JJTRANGENODE);
        start.jjtSetParent(node);
        node.jjtAddChild(start, 0);
        end.jjtSetParent(node);
        node.jjtAddChild(end, 1);
        return node;
    }

    /**
     * Records an error that does not stop the parse and gives a stand-in node in place of the
     * refused one; StandardParser reports the recorded errors instead of the tree.
     */
    private Node failed(Token t, com.zoho.sheet2app.jep.v320.ParseException e) {
        errorList.add("Line " + t.beginLine + " column " + t.beginColumn + ": " + e.getMessage());
        return jep.getNodeFactory().buildConstantNode(null);
    }

    /**
     * The prefix (or else binary) operator written as t, if the table has one.
     */
    private Operator operatorOfKind(Token t, boolean prefix) {
        if (t.kind != OPERATOR) {
            return null;
        }
        for (Operator op : operators.get(t.image)) {
            if (prefix ? (op.isUnary() && op.isPrefix()) : op.isBinary()) {
                return op;
            }
        }
        return null;
    }

    // ---- tokens ----

    private Token peek() throws ParseException {
        if (current.next == null) {
            current.next = readToken();
        }
        return current.next;
    }

    private Token next() throws ParseException {
        current = peek();
        return current;
    }

    private boolean accept(int kind) throws ParseException {
        if (peek().kind == kind) {
            next();
            return true;
        }
        return false;
    }

    private void expect(int kind) throws ParseException {
        if (!accept(kind)) {
            throw unexpected();
        }
    }

    private ParseException unexpected() throws ParseException {
        Token t = peek();
        String what = (t.kind == EOF) ? "end of expression" : "\"" + t.image + "\"";
        return new ParseException(current, "Unexpected " + what + " at line " + t.beginLine + ", column " + t.beginColumn);
    }

    private ParseException badText(String message) {
        Token t = new Token();
        t.image = (pos < text.length()) ? text.substring(pos, pos + 1) : "";
        t.beginLine = line;
        t.beginColumn = column;
        current.next = t;
        return new ParseException(current, message + " at line " + line + ", column " + column);
    }

    private Token readToken() throws ParseException {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            advance(1);
        }
        Token t = new Token();
        t.beginLine = line;
        t.beginColumn = column;
        int start = pos;
        if (pos >= text.length()) {
            t.kind = EOF;
            t.image = "";
            return t;
        }
        char c = text.charAt(pos);
        Matcher number = NUMBER_PATTERN.matcher(text).region(pos, text.length());
        if (number.lookingAt()) {
            t.kind = NUMBER;
            t.image = number.group();
            advance(t.image.length());
        } else if (c == '"') {
            t.kind = STRING;
            // Inside a string, a doubled quote stands for one quote. Jep's own grammar reads
            // backslash escapes in strings instead, and this lexer keeps a backslash as a plain
            // character.
            t.image = quoted('"');
        } else if (c == '\'') {
            // A quoted sheet name; the reference keeps it as written.
            quoted('\'');
            if (!startsWith("!")) {
                throw badText("A quoted sheet name must be followed by '!'");
            }
            advance(1);
            nameChars();
            t.kind = NAME;
        } else if (c == '[') {
            // A '[' always starts a table column reference here. Jep's own grammar uses square
            // brackets for vector literals and element access, such as [1,2] or v[1].
            t.kind = TABLEREF;
            t.columns = tableColumns();
        } else if (isNameStart(c)) {
            t.kind = NAME;
            t.image = nameChars();
            // A '!' right after a name joins a sheet name to a reference, so Sheet1!A1 becomes one
            // NAME token. The only exception is when the '!' starts "!=". In Jep's own grammar '!'
            // is only the logical not, or part of !=.
            if (startsWith("!") && !startsWith("!=")) {
                advance(1);
                t.image = t.image + "!" + nameChars();
            } else if (startsWith("[")) {
                // A table name before the brackets; the columns are looked up by name alone.
                t.kind = TABLEREF;
                // A name directly followed by '[' is read as a table name with its columns, so
                // Table1[@Price] is one TABLEREF token whose columns hold just Price. In Jep's own
                // grammar a name followed by '[' is element access on a variable.
                t.columns = tableColumns();
            } else if (operators.containsKey(t.image)) {
                t.kind = OPERATOR;
            } else if ((t.image.equalsIgnoreCase("TRUE") || t.image.equalsIgnoreCase("FALSE")) && !nextIsOpenBracket()) {
                t.kind = BOOLEAN;
                t.image = t.image.toLowerCase();
            }
        } else if ("(),:;".indexOf(c) != -1) {
            t.kind = LPAREN + "(),:;".indexOf(c);
            t.image = String.valueOf(c);
            advance(1);
        } else {
            String symbol = longestOperator();
            if (symbol == null) {
                throw badText("Unexpected character '" + c + "'");
            }
            t.kind = OPERATOR;
            t.image = symbol;
            advance(symbol.length());
        }
        if (t.image == null) {
            t.image = text.substring(start, pos);
        }
        return t;
    }

    private String longestOperator() {
        String best = null;
        for (String symbol : operators.keySet()) {
            if (startsWith(symbol) && (best == null || symbol.length() > best.length())) {
                best = symbol;
            }
        }
        return best;
    }

    /**
     * Reads a text between delim characters, where a doubled delim stands for one.
     */
    private String quoted(char delim) throws ParseException {
        StringBuilder value = new StringBuilder();
        int from = pos;
        int fromLine = line;
        int fromColumn = column;
        advance(1);
        while (true) {
            if (pos >= text.length()) {
                pos = from;
                line = fromLine;
                column = fromColumn;
                throw badText("Unterminated quote");
            }
            char c = text.charAt(pos);
            advance(1);
            if (c == delim) {
                if (pos < text.length() && text.charAt(pos) == delim) {
                    value.append(delim);
                    advance(1);
                } else {
                    return value.toString();
                }
            } else {
                value.append(c);
            }
        }
    }

    /**
     * Reads a bracketed table reference and returns its column name, or the first and last
     * column of a column range. "@" and "[#This Row]," (both: this row) are dropped, and in a
     * column name ' takes the next character literally.
     */
    private String[] tableColumns() throws ParseException {
        int from = pos;
        int depth = 0;
        StringBuilder spec = new StringBuilder();
        do {
            if (pos >= text.length()) {
                pos = from;
                throw badText("Unterminated table reference");
            }
            char c = text.charAt(pos);
            if (c == '\'' && pos + 1 < text.length()) {
                spec.append(c).append(text.charAt(pos + 1));
                advance(2);
                continue;
            }
            if (c == '[') {
                depth++;
            } else if (c == ']') {
                depth--;
            }
            spec.append(c);
            advance(1);
        } while (depth > 0);
        String inner = spec.substring(1, spec.length() - 1).trim();
        if (inner.startsWith("@")) {
            inner = inner.substring(1).trim();
        } else if (inner.regionMatches(true, 0, THIS_ROW, 0, THIS_ROW.length())) {
            inner = inner.substring(THIS_ROW.length()).trim();
        }
        List<String> columns = new ArrayList<String>();
        if (inner.startsWith("[")) {
            for (String part : splitColumns(inner)) {
                columns.add(unescapeColumn(part));
            }
        } else {
            columns.add(unescapeColumn(inner));
        }
        if (columns.isEmpty() || columns.size() > 2 || columns.contains("")) {
            pos = from;
            throw badText("Bad table reference");
        }
        return columns.toArray(new String[0]);
    }

    /**
     * "[A]:[B]" gives A and B, "[A]" gives A.
     */
    private static List<String> splitColumns(String inner) {
        List<String> parts = new ArrayList<String>();
        int i = 0;
        while (i < inner.length()) {
            if (inner.charAt(i) != '[') {
                if (inner.charAt(i) != ':' || parts.isEmpty()) {
                    parts.add("");
                    return parts;
                }
                i++;
                continue;
            }
            int end = i + 1;
            while (end < inner.length() && inner.charAt(end) != ']') {
                end += (inner.charAt(end) == '\'') ? 2 : 1;
            }
            parts.add(inner.substring(i + 1, Math.min(end, inner.length())));
            i = end + 1;
        }
        return parts;
    }

    private static String unescapeColumn(String name) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c == '\'' && i + 1 < name.length()) {
                c = name.charAt(++i);
            }
            out.append(c);
        }
        return out.toString().trim();
    }

    private static boolean isNameStart(char c) {
        return Character.isLetter(c) || c == '_' || c == '$' || c == '\\';
    }

    private String nameChars() throws ParseException {
        int from = pos;
        while (pos < text.length()) {
            char c = text.charAt(pos);
            if (!(Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '.' || c == '\\')) {
                break;
            }
            advance(1);
        }
        if (pos == from) {
            throw badText("A name or cell reference is missing");
        }
        return text.substring(from, pos);
    }

    private boolean nextIsOpenBracket() {
        int i = pos;
        while (i < text.length() && Character.isWhitespace(text.charAt(i))) {
            i++;
        }
        return i < text.length() && text.charAt(i) == '(';
    }

    private boolean startsWith(String s) {
        return text.startsWith(s, pos);
    }

    private void advance(int n) {
        for (int i = 0; i < n && pos < text.length(); i++) {
            if (text.charAt(pos) == '\n') {
                line++;
                column = 1;
            } else {
                column++;
            }
            pos++;
        }
    }
}
