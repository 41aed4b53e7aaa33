package com.zoho.sheet2app.jep.v320.configurableparser.matchers;

import com.zoho.sheet2app.jep.v320.Jep;
import com.zoho.sheet2app.jep.v320.configurableparser.tokens.SymbolToken;
import com.zoho.sheet2app.jep.v320.configurableparser.tokens.Token;

import java.util.ArrayList;

/**
 * Matches a set of specific symbols.<br>
 * The same symbol may occur in more than one token.<br>
 * The symbol that matches is returned.
 *
 */
public class SymbolTokenMatcher implements TokenMatcher {
	private static final long serialVersionUID = 300L;

	/**
	 * Tokens are tried in the order they were added, and the first prefix match wins. Add ">="
	 * before ">", or ">" will always match first.
	 */
	private ArrayList<SymbolToken> tokens = new ArrayList<SymbolToken>();

	@Override
	public Token match(String s) {
		for (SymbolToken st : tokens) {
			if (s.startsWith(st.getSource())) {
				return st.cloneToken();
			}
		}
		return null;
	}

	public boolean add(SymbolToken t) {
		return tokens.add(t);
	}

	@Override
	public void init(Jep j) {

	}

	/**
	 * Needs an exact source match. Returns the stored instance, not a clone.
	 */
	public SymbolToken getSymbolToken(String s) {
		for (SymbolToken st : tokens) {
			if (s.equals(st.getSource())) {
				return st;
			}
		}
		return null;
	}

}
