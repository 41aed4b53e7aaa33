package com.zoho.sheet2app.jep.v320.configurableparser;

import com.zoho.sheet2app.jep.v320.Jep;
import com.zoho.sheet2app.jep.v320.JepComponent;
import com.zoho.sheet2app.jep.v320.ParseException;
import com.zoho.sheet2app.jep.v320.Parser;
import com.zoho.sheet2app.jep.v320.configurableparser.matchers.ArrayAccessGrammarMatcher;
import com.zoho.sheet2app.jep.v320.configurableparser.matchers.CommentTokenMatcher;
import com.zoho.sheet2app.jep.v320.configurableparser.matchers.FunctionGrammarMatcher;
import com.zoho.sheet2app.jep.v320.configurableparser.matchers.GrammarMatcher;
import com.zoho.sheet2app.jep.v320.configurableparser.matchers.IdentifierTokenMatcher;
import com.zoho.sheet2app.jep.v320.configurableparser.matchers.ListGrammarMatcher;
import com.zoho.sheet2app.jep.v320.configurableparser.matchers.ListOrBracketGrammarMatcher;
import com.zoho.sheet2app.jep.v320.configurableparser.matchers.NumberTokenMatcher;
import com.zoho.sheet2app.jep.v320.configurableparser.matchers.OperatorTokenMatcher;
import com.zoho.sheet2app.jep.v320.configurableparser.matchers.RoundBracketGrammarMatcher;
import com.zoho.sheet2app.jep.v320.configurableparser.matchers.StringTokenMatcher2;
import com.zoho.sheet2app.jep.v320.configurableparser.matchers.SymbolTokenMatcher;
import com.zoho.sheet2app.jep.v320.configurableparser.matchers.TerminatorTokenMatcher;
import com.zoho.sheet2app.jep.v320.configurableparser.matchers.TokenMatcher;
import com.zoho.sheet2app.jep.v320.configurableparser.matchers.WhiteSpaceTokenMatcher;
import com.zoho.sheet2app.jep.v320.configurableparser.tokens.SymbolToken;
import com.zoho.sheet2app.jep.v320.configurableparser.tokens.Token;
import com.zoho.sheet2app.jep.v320.parser.Node;

import java.io.BufferedReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This defines a textual parser and provides a list of TokenMatchers and an
 * algorithm for configuring it. Subclasses configure the matchers and
 * filters, see StandardConfigurableParser.
 * 
 */
public class ConfigurableParser implements Parser {

	private static final long serialVersionUID = 300L;

	/**
	 * Matchers, filters and grammar matchers are kept in the order they are added. ShuntingYard
	 * tries the grammar matchers in this order, and the first one that returns a node wins.
	 */
	protected List<TokenMatcher> tokenMatchers = new ArrayList<TokenMatcher>();
	protected List<TokenFilter> filters = new ArrayList<TokenFilter>();
	protected List<GrammarMatcher> grammarMatchers = new ArrayList<GrammarMatcher>();

	/**
	 * Transient, so these are not part of the serialized state. tokenizer is only set by restart,
	 * and jep only by init.
	 */
	protected transient Tokenizer tokenizer;
	protected transient Jep jep;
	protected transient OperatorTokenMatcher otm;

	protected transient SymbolTokenMatcher stm = new SymbolTokenMatcher();

	/**
	 * Create an empty configurable parser sub classes will configure
	 */
	public ConfigurableParser() {
		// Created once, so every call to addOperatorTokenMatcher hands out this same instance.
		otm = new OperatorTokenMatcher();
	}

	/**
	 * Initialise all matchers and filters with jep
	 * 
	 * @param jep
	 */
	@Override
	public void init(Jep jep) {
		// Only matchers and filters already in the lists receive jep, so all configuration has to
		// happen before init is called.
		this.jep = jep;
		for (TokenMatcher tm : tokenMatchers) {
			tm.init(jep);
		}
		for (TokenFilter tf : filters) {
			tf.init(jep);
		}
		for (GrammarMatcher gm : grammarMatchers) {
			gm.init(jep);
		}
	}

	@Override
	public Node parse(Reader stream) throws ParseException {
		// This goes through restart, so it replaces any tokenizer a previous restart set up for
		// continueParse.
		List<Token> tokens = scan(stream);
		Iterator<Token> it = filter(tokens);
		Node node = parse(it);
		return node;
	}

	/**
	 * Restart parsing with a new stream
	 * 
	 * @param stream
	 */
	@Override
	public void restart(Reader stream) {
		BufferedReader br;
		// A reader that is already buffered is used as is rather than being wrapped a second time.
		if (stream instanceof BufferedReader) {
			br = (BufferedReader) stream;
		} else {
			br = new BufferedReader(stream);
		}

		tokenizer = new Tokenizer(br, tokenMatchers);
	}

	/**
	 * For continuous parsing of streams, get the current stream set via restart
	 * and return the next parsed expression. This scans, filters and parses the
	 * input.
	 * 
	 * @return null if no more expressions to parse
	 * @throws ParseException
	 */
	@Override
	public Node continueParse() throws ParseException {

		// Statements whose tokens are all removed by the filters, or that parse to null, are
		// skipped. Only a null from scan ends the loop and returns null.
		while (true) {

			List<Token> tokens = scan();
			if (tokens == null) {
				return null;
			}

			Iterator<Token> it = filter(tokens);
			if (!it.hasNext()) {
				continue;
			}

			Node n = parse(it);
			if (n != null) {
				return n;
			}
		}
	}

	/**
	 * Scan a stream and return a list of tokens.
	 * 
	 * @param stream
	 *            containing expression
	 * @return list of tokens in stream
	 * @throws ParseException
	 */
	public List<Token> scan(Reader stream) throws ParseException {
		restart(stream);
		List<Token> tokens = tokenizer.scan();
		return tokens;
	}

	/**
	 * Continue to scan the current stream and return a list of tokens.
	 * 
	 * @return list of tokens in stream
	 * @throws ParseException
	 */
	public List<Token> scan() throws ParseException {
		// Needs a prior restart or scan(Reader); until then tokenizer is null.
		List<Token> tokens = tokenizer.scan();
		return tokens;
	}

	/**
	 * Run the filters over the input tokens.
	 * 
	 * @param input
	 *            list of tokens
	 * @return list of filtered tokens
	 * @throws ParseException
	 */
	public Iterator<Token> filter(List<Token> input) throws ParseException {
		Iterator<Token> it = input.iterator();
		// Each filter wraps the iterator returned by the one before it, so filters run in the
		// order they were added.
		for (TokenFilter f : filters) {
			it = f.filter(it);
		}
		return it;
	}

	/**
	 * Parse filtered input tokens List should represent a valid Jep expression.
	 * 
	 * @param it
	 * @return the parsed node
	 * @throws ParseException
	 */
	public Node parse(Iterator<Token> it) throws ParseException {
		// A new ShuntingYard per call, so its operator and node stacks always start empty. An
		// empty iterator gives null.
		ShuntingYard sy = new ShuntingYard(jep, grammarMatchers);
		Node node = sy.parse(it);
		return node;
	}

	@Override
	public JepComponent getLightWeightInstance() {
		return null;
	}

	/**
	 * Add a token Matcher
	 * 
	 * @param tm
	 * @return the added matcher
	 */
	public TokenMatcher addTokenMatcher(TokenMatcher tm) {
		tokenMatchers.add(tm);
		return tm;
	}

	/**
	 * @return list of token matchers
	 */
	public List<TokenMatcher> getTokenMatchers() {
		return tokenMatchers;
	}

	/**
	 * Add a grammar matcher.
	 * 
	 * @param gm
	 * @return the added matcher
	 */
	public GrammarMatcher addGrammarMatcher(GrammarMatcher gm) {
		grammarMatchers.add(gm);
		return gm;
	}

	/**
	 * @return list of grammar matchers
	 */
	public List<GrammarMatcher> getGrammarMatchers() {
		return grammarMatchers;
	}

	/**
	 * Add a filter.
	 * 
	 * @param tf
	 * @return the added filter
	 */
	public TokenFilter addTokenFilter(TokenFilter tf) {
		filters.add(tf);
		return tf;
	}

	/**
	 * @return list of token filters
	 */
	public List<TokenFilter> getTokenFilters() {
		return filters;
	}

	//
	// Helper methods to set up tokenMatchers and filters
	//

	/**
	 * Add # comments
	 */
	public TokenMatcher addHashComments() {
		TokenMatcher tm = CommentTokenMatcher.hashCommentMatcher();
		tokenMatchers.add(tm);
		return tm;
	}

	/**
	 * Add slash-star and slash-slash comments
	 */
	public void addSlashComments() {

		tokenMatchers.add(CommentTokenMatcher.slashStarCommentMatcher());
		tokenMatchers.add(CommentTokenMatcher.multiLineSlashStarCommentMatcher());
		tokenMatchers.add(CommentTokenMatcher.slashSlashCommentMatcher());
	}

	/**
	 * Add normal double quote strings
	 */
	public TokenMatcher addDoubleQuoteStrings() {
		TokenMatcher tm = StringTokenMatcher2.doubleQuoteStringMatcher();
		tokenMatchers.add(tm);
		return tm;
	}

	/**
	 * Add normal single quote strings
	 */
	public TokenMatcher addSingleQuoteStrings() {
		TokenMatcher tm = StringTokenMatcher2.singleQuoteStringMatcher();
		tokenMatchers.add(tm);
		return tm;
	}

	/**
	 * Add default spaces and tabs white space matcher
	 */
	public TokenMatcher addWhiteSpace() {
		TokenMatcher tm = WhiteSpaceTokenMatcher.defaultWhiteSpaceTokenMatcher();
		tokenMatchers.add(tm);
		return tm;
	}

	/**
	 * Add a white space and comment filter
	 */
	public TokenFilter addWhiteSpaceCommentFilter() {
		TokenFilter wscf = new WhiteSpaceCommentFilter();
		filters.add(wscf);
		return wscf;
	}

	/**
	 * Add number matcher <number><.<number>>(<e|E><+|-><number> )
	 */
	public TokenMatcher addExponentNumbers() {
		TokenMatcher tm = NumberTokenMatcher.exponentNumberTokenMatcher();
		tokenMatchers.add(tm);
		return tm;
	}

	/**
	 * Add normal number matchers <number><.<number>>
	 */
	public TokenMatcher addSimpleNumbers() {
		TokenMatcher tm = NumberTokenMatcher.defaultNumberTokenMatcher();
		tokenMatchers.add(tm);
		return tm;
	}

	/**
	 * @return the token matcher
	 */
	public TokenMatcher addOperatorTokenMatcher() {
		tokenMatchers.add(otm);
		return otm;
	}

	/**
	 * Adds the operator token matcher to the token matchers and returns it.
	 * 
	 * @return the operator token matcher
	 */
	public TokenMatcher getOperatorTokenMatcher() {
		tokenMatchers.add(otm);
		return otm;
	}

	/**
	 * Add symbols such as ( ) [ ] ,
	 */
	public TokenMatcher addSymbols(String... symbols) {

		// The same stm is used by every call, so symbols from all calls end up in one matcher.
		tokenMatchers.add(stm);

		for (String sym : symbols) {
			SymbolToken ropen = new SymbolToken(sym);
			stm.add(ropen);
		}

		return stm;
	}

	/**
	 * @return the symbol token matcher
	 */
	public SymbolTokenMatcher getSymbolTokenMatcher() {
		return stm;
	}

	/**
	 * Get the (unique) instance of a symbol token
	 * 
	 * @param sym
	 * @return a token
	 */
	public SymbolToken getSymbolToken(String sym) {
		// Returns the token registered by addSymbols. Bracket, list and implicit-multiplication
		// setup all look symbols up here, so addSymbols must come first.
		SymbolToken st = stm.getSymbolToken(sym);
		return st;
	}

	/**
	 * Designate the symbols supporting implicit multiplication on the rhs
	 * 
	 * @param symbols
	 */
	public void setImplicitMultiplicationSymbols(String... symbols) {

		for (String sym : symbols) {
			SymbolToken st = getSymbolToken(sym);
			// The flag sits on the shared token instance. ShuntingYard then treats that symbol
			// after a complete operand as implicit multiplication, if jep allows it.
			st.setRhsImpMul(true);
		}
	}

	/**
	 * Add identifier matcher
	 */
	public TokenMatcher addIdentifiers() {
		TokenMatcher tm = IdentifierTokenMatcher.basicIndetifierMatcher();
		tokenMatchers.add(tm);
		return tm;
	}

	/**
	 * Add a terminator token matcher, i.e. a semi-colon
	 * 
	 */
	public TokenMatcher addSemiColonTerminator() {
		TerminatorTokenMatcher ttm = TerminatorTokenMatcher.semiColonTerminatorMatcher();
		tokenMatchers.add(ttm);
		return ttm;
	}

	/**
	 * (expr)
	 * 
	 * @param open
	 *            bracking symbol, e.g. (
	 * @param close
	 *            bracketing sybmol, e.g )
	 * @return the grammar matcher
	 */
	public GrammarMatcher addBracketMatcher(String open, String close) {
		final SymbolToken ropen = getSymbolToken(open);
		final SymbolToken rclose = getSymbolToken(close);
		GrammarMatcher gm = new RoundBracketGrammarMatcher(ropen, rclose);

		// Appended after any earlier grammar matchers, which ShuntingYard tries first for the same
		// open symbol.
		grammarMatchers.add(gm);
		return gm;
	}

	/**
	 * (expr, expr,)
	 * 
	 * @param open
	 *            bracking symbol, e.g. (
	 * @param close
	 *            bracketing sybmol, e.g )
	 * @param sep
	 *            e.g. ,
	 * @return the grammar matcher
	 */
	public GrammarMatcher addFunctionMatcher(String open, String close, String sep) {
		final SymbolToken ropen = getSymbolToken(open);
		final SymbolToken rclose = getSymbolToken(close);
		final SymbolToken comma = getSymbolToken(sep);
		GrammarMatcher gm = new FunctionGrammarMatcher(ropen, rclose, comma);

		grammarMatchers.add(gm);
		return gm;
	}

	/**
	 * [expr, expr,]
	 * 
	 * @param open
	 *            bracking symbol, e.g. (
	 * @param close
	 *            bracketing sybmol, e.g )
	 * @param sep
	 *            e.g. ,
	 * @return the grammar matcher
	 */
	public GrammarMatcher addListMatcher(String open, String close, String sep) {
		final SymbolToken ropen = getSymbolToken(open);
		final SymbolToken rclose = getSymbolToken(close);
		final SymbolToken comma = getSymbolToken(sep);
		GrammarMatcher gm = new ListGrammarMatcher(ropen, rclose, comma);
		grammarMatchers.add(gm);
		return gm;
	}

	/**
	 * Add ID[0]
	 * 
	 * @param open
	 * @param close
	 * @return the grammar matcher
	 */
	public GrammarMatcher addArrayAccessMatcher(String open, String close) {
		final SymbolToken ropen = getSymbolToken(open);
		final SymbolToken rclose = getSymbolToken(close);

		GrammarMatcher gm = new ArrayAccessGrammarMatcher(ropen, rclose);
		grammarMatchers.add(gm);
		return gm;
	}

	/**
	 * Add a matcher for either a bracketed expression or a list
	 * 
	 * @param open
	 * @param close
	 * @param sep
	 * @return the grammar matcher
	 */
	public GrammarMatcher addListOrBracketMatcher(String open, String close, String sep) {
		final SymbolToken ropen = getSymbolToken(open);
		final SymbolToken rclose = getSymbolToken(close);

		final SymbolToken comma = getSymbolToken(sep);
		GrammarMatcher gm = new ListOrBracketGrammarMatcher(ropen, rclose, comma);
		grammarMatchers.add(gm);
		return gm;
	}
}
