/*
 * Builds a lookup of operator symbols from an operator table and matches the start of an input
 * string to the longest symbol it knows. Both maps are transient and are created only by init, so
 * init must run before match or toString, including after deserialization. Each symbol maps to
 * every parser-visible operator that uses it. Ternary operators also register their right-hand
 * symbol. Each symbol's operator list is wrapped in one OperatorToken, and match hands out a clone
 * of it.
 */
package com.zoho.sheet2app.jep.v320.configurableparser.matchers;

import com.zoho.sheet2app.jep.v320.Jep;
import com.zoho.sheet2app.jep.v320.Operator;
import com.zoho.sheet2app.jep.v320.OperatorTable;
import com.zoho.sheet2app.jep.v320.configurableparser.TernaryOperator;
import com.zoho.sheet2app.jep.v320.configurableparser.tokens.OperatorToken;
import com.zoho.sheet2app.jep.v320.configurableparser.tokens.Token;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Matches an operator string against the current set of available operators.
 */
public class OperatorTokenMatcher implements TokenMatcher {
    private static final long serialVersionUID = 300L;
    /**
     * Symbol to every parser-visible operator that uses it; filled only by init(OperatorTable).
     */
    private transient SortedMap<String, List<Operator>> map;
    /**
     * Same keys and order as map, each holding an OperatorToken built from map's list; this is
     * what match scans.
     */
    private transient SortedMap<String, OperatorToken> tokens;

    /**
     * This comparator provides two criteria for sorting.<br>
     * The first is the length of the key, then the value of the key.
     */
    static class OTMComp implements Comparator<String>, Serializable {
        private static final long serialVersionUID = 300L;

        @Override
        public int compare(String s1, String s2) {
            // Longer keys sort first: for "<=" against "<", len = 1 - 2 = -1, so "<=" comes first.
            // Equal lengths fall back to compareTo, so the comparator returns 0 only for equal
            // strings and TreeMap keeps distinct same-length keys apart.
            int len = s2.length() - s1.length();
            if (len == 0)
                return s1.compareTo(s2);
            return len; // longest first
        }

    }

    @Override
    public void init(Jep j) {
        init(j.getOperatorTable());
    }

    public void init(OperatorTable os) {

        // A Comparator to force the TreeMap to sort keys in the correct order

        Comparator<String> comp = new OTMComp();

        map = new TreeMap<String, List<Operator>>(comp);

        for (Operator op : os.getOperators()) {
            String symbol = op.getSymbol();
            Operator xop = op;
            // Operators flagged notInParser are skipped entirely, so neither their symbol nor any
            // right-hand symbol is registered.
            if (xop.notInParser())
                continue;

            // Get or create the list, so several operators sharing a symbol end up together under
            // one key.
            List<Operator> existing = map.get(symbol);
            if (existing == null)
                existing = new ArrayList<Operator>();
            existing.add(xop);
            map.put(symbol, existing);

            if (xop.isTernary()) {
                String rhsSymbol = ((TernaryOperator) op).getRhsSymbol();
                if (xop.notInParser())
                    continue;
                existing = map.get(rhsSymbol);
                if (existing == null)
                    existing = new ArrayList<Operator>();
                // The right-hand symbol is bound to the ternary's right-hand operator, not to the
                // ternary operator itself.
                existing.add(((TernaryOperator) op).getRhsOperator());
                map.put(rhsSymbol, existing);
            }
        }
        // Built only after map is complete, so each OperatorToken receives the full list for its
        // symbol.
        tokens = new TreeMap<String, OperatorToken>(comp);
        for (String key : map.keySet()) {
            tokens.put(key, new OperatorToken(map.get(key)));
        }
    }

    private boolean checkCompleteWord(String s, String key) {
        // If s starts with letters, that whole run must equal key: key "AND" fails on "ANDY x"
        // because the run is "ANDY". Input that does not start with a letter, such as "+a", always
        // passes.
        Pattern p = Pattern.compile("[a-zA-Z]+");
        Matcher m = p.matcher(s);
        if (!m.lookingAt())
            return true;
        if (m.group().equals(key))
            return true;
        return false;
    }

    @Override
    public Token match(String s) {
        // Keys are visited longest first, so the first hit is the longest matching symbol. Returns
        // null if none match.
        for (String key : tokens.keySet()) {
            if (s.startsWith(key) && checkCompleteWord(s, key)) {
                return tokens.get(key).cloneToken();
            }
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Keys are listed in comparator order, each followed by a comma, including the last.
        for (String key : map.keySet()) {
            sb.append(key + ",");
        }
        return sb.toString();
    }
}
