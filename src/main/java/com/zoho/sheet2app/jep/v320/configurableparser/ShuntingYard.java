package com.zoho.sheet2app.jep.v320.configurableparser;

import com.zoho.sheet2app.jep.v320.Jep;
import com.zoho.sheet2app.jep.v320.Operator;
import com.zoho.sheet2app.jep.v320.OperatorTable;
import com.zoho.sheet2app.jep.v320.ParseException;
import com.zoho.sheet2app.jep.v320.configurableparser.matchers.GrammarMatcher;
import com.zoho.sheet2app.jep.v320.configurableparser.tokens.NumberToken;
import com.zoho.sheet2app.jep.v320.configurableparser.tokens.OperatorToken;
import com.zoho.sheet2app.jep.v320.configurableparser.tokens.StringToken;
import com.zoho.sheet2app.jep.v320.configurableparser.tokens.Token;
import com.zoho.sheet2app.jep.v320.parser.Node;

import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * Implementation of the Shunting Yard Algorithm to convert tokens to nodes, or
 * an Expression Tree, using 2 tokens of look ahead.
 * 
 * Sub-expressions contained in brackets, function calls and lists are
 * identified using the grammar matchers supplied to the parser.
 * 
 * Operators are pushed on an operator stack and reduced into nodes according
 * to their precedence.
 *
 */
public class ShuntingYard implements GrammarParser{

	// Print state for debug
	protected static final boolean DUMP = false;

	// Operator and node stacks
	protected Stack<Operator> ops = new Stack<Operator>();
	protected Stack<Node> nodes = new Stack<Node>();

	protected Lookahead2Iterator<Token> it;
	protected List<GrammarMatcher> matchers;
	protected Jep jep;

	/**
	 * Static and shared by all instances. It marks the bottom of each nested sub expression, so
	 * reductions stop there.
	 */
	protected static Operator sentinel = new Operator("Sentinel", null, 0);

	/**
	 * Create parser for jep tokens it
	 * 
	 * @param jep
	 * @param gm
	 */
	public ShuntingYard(Jep jep, List<GrammarMatcher> gm) {
		this.jep = jep;
		this.matchers = gm;
	}

	/**
	 * Parse the complete contents of an iterator and return an
	 * equivalent node. There must be no remaining unparsed tokens.
	 * 
	 * @param input
	 * @return a node, or null if the input is empty
	 * @throws ParseException
	 */
	public Node parse(Iterator<Token> input) throws ParseException {

		if (!input.hasNext()) {
			return null;
		}

		it = new Lookahead2Iterator<Token>(input);

		Node res;

		try {
			res = parseSubExpression();
		} catch (ParseException pe) {
			// The position is taken from the token where parsing stopped, when one is left.
			if (it.peekNext() != null)
				pe.setPosition(it.peekNext().getLineNumber(), it.peekNext().getColumnNumber());

			throw pe;
		}

		// A remaining token is one that expression() could not use, such as a stray close bracket.
		if (it.peekNext() != null) {
			String msg = it.peekNext().toString();
			if (it.nextnext() != null)
				msg = msg + ", " + it.nextnext();

			ParseException pe = new ParseException("Tokens still remaining after parse completed", it.peekNext().getLineNumber(),
					it.peekNext().getColumnNumber());
			throw pe;
		}

		// res has already been popped, so any node still on the stack was never combined by an
		// operator.
		if (!nodes.empty())
			throw new ParseException("Only one node should be of stack after parsing, it has " + nodes.size());

		return res;
	}

	/**
	 * For grammar matching to parse sub expression that terminate with a ) etc
	 * Start parsing from the current point an expression until a terminator is
	 * found, e.g ], a comma , a paranthesis ) etc, to form a node
	 * 
	 * @return the sub expression node
	 * @throws ParseException
	 */
	@Override
	public Node parseSubExpression() throws ParseException {
		// Every nested call pushes its own sentinel. This keeps expression() from reducing
		// operators that belong to an enclosing expression.
		ops.push(sentinel);

		try {
			expression();
		} catch (ParseException e) {
			throw e;
		}

		/*
		 * The sentinel pushed above must now be on top of the stack
		 */
		if (!sentinel.equals(ops.pop())) {
			throw new ParseException("Top of stack should be a sentinel");
		}

		return nodes.pop();
	}

	/**
	 * Top level algorithm Expression starts with a node always (could be a
	 * constant or variable)
	 */
	void expression() throws ParseException {
		prefixSuffix();

		// After an operand, only binary, ternary or implicit-multiplication tokens continue the
		// expression. Anything else, such as ) or a comma, ends it and is left for the grammar
		// matcher.
		for (Token t = it.peekNext(); t != null; t = it.peekNext()) {

			/*
			 * Test for binary before suffix, otherwise + would match.
			 */
			if (t.isBinary()) {
				pushOp(((OperatorToken) it.peekNext()).getBinaryOp());
				it.consume();
				prefixSuffix();
			}

			else if (t.isTernary()) {
				OperatorToken ot = ((OperatorToken) it.peekNext());
				Operator to = ot.getTernaryOp();

				pushOp(to);
				it.consume();
				prefixSuffix(); // ? : 
			}

			else if (t.isImplicitMulRhs()) {
				// The token is not consumed here; prefixSuffix parses it as the next operand. The
				// multiplication is pushed like any binary operator, so a+b(c) gives
				// a+(b*(c)).
				if (!jep.getImplicitMul()) {
					throw new ParseException("Implicit multiplication not enabled");				
				}
				
				// operator 5 is multiplication
				pushOp(jep.getOperatorTable().getOperator(OperatorTable.OP_MULTIPLY));
				prefixSuffix();
			}

			else
				break;
		}

		/*
		 * We have come to the end of the expression, or terminator, Process
		 * every item until we run out of tokens and unwind the nodes
		 */

		// Pop operators down to the sentinel
		while (!sentinel.equals(ops.peek())) {
			popOp();
		}
	}

	/**
	 * One operand followed by any number of suffix operators.
	 */
	void prefixSuffix() throws ParseException {
		prefix();
		while (true) {

			Token t = it.peekNext();
			if (t == null)
				break;

			if (t.isSuffix()) {
				pushOp(((OperatorToken) t).getSuffixOp());
				it.consume();
			} else
				break;
		}
	}

	/**
	 * Process an operand or a prefix operator
	 */
	void prefix() throws ParseException {
		/*
		 * Allow for parenthesis matchers etc
		 */
		for (GrammarMatcher gm : matchers) {
			// Matchers get the iterator and this parser so they can parse inner sub expressions
			// themselves.
			Node node = gm.match(it, this);
			if (node != null) {
				nodes.push(node);
				return;
			}
		}

		Token t = it.peekNext();
		if (t == null)
			throw new ParseException("Unexpected end of input");

		if (t.isIdentifier()) {
			it.consume();
			nodes.push(jep.getNodeFactory().buildVariableNodeCheckUndeclared(t.getSource()));
		} else if (t.isNumber()) {
			it.consume();
			nodes.push(jep.getNodeFactory().buildConstantNode(((NumberToken) t).getValue()));
		} else if (t.isString()) {
			it.consume();
			nodes.push(jep.getNodeFactory().buildConstantNode(((StringToken) t).getCompleteString()));
		} else if (t.isPrefix()) {
			pushOp(((OperatorToken) t).getPrefixOp());
			it.consume();
			prefixSuffix();
		} else
			throw new ParseException("Unexpected token " + t.toString());
	}

	/**
	 * Push an operator onto the stack, first reducing the operators on the
	 * stack which compareOps says must be combined before it.
	 */
	void pushOp(Operator op) throws ParseException {

		// Reduce while the operator on top must be combined before op is pushed.
		while (compareOps(ops.peek(), op)) {
			popOp();
		}

		ops.push(op);
	}

	/**
	 * True when op1, the top of the stack, must be reduced before op2 is pushed. A smaller
	 * precedence value binds more tightly.
	 */
	boolean compareOps(Operator op1, Operator op2) {

		// Two ternary operators only reduce when both are rhs parts
		if (op1.isTernary() && op2.isTernary() ) {
			// A ? on the stack stays when the : arrives, so popOp later finds the lhs part
			// directly below the rhs part.
			if (op1 instanceof TernaryOperator.RhsTernaryOperator && op2 instanceof TernaryOperator.RhsTernaryOperator) {
				return true;
			}
			return false;
		}

		if (op1 == sentinel)
			return false;

		// Sentinel is lowest precedence and means finish
		if (op2 == sentinel)
			return true;

		// A prefix operator following a binary operator does not reduce it
		if (op2.isPrefix() && op1.isBinary()) 
			return false;
		

		if (op1.getPrecedence() < op2.getPrecedence())
			return true;

		// Equal precedence reduces for left binding operators
		if (op1.getPrecedence() == op2.getPrecedence() && op1.isLeftBinding()) {
			return true;
		}

		return false;
	}

	/**
	 * Pop an operator and build its node from the node stack
	 */
	void popOp() throws ParseException {
		Operator op = ops.pop();

		if (op.isBinary()) {
			// The rhs was pushed last, so it is popped first.
			Node rhs = nodes.pop();
			Node lhs = nodes.pop();
			Node node = jep.getNodeFactory().buildOperatorNode(op, lhs, rhs);
			nodes.push(node);

		} else if (op.isUnary()) {
			Node lhs = nodes.pop();
			Node node = jep.getNodeFactory().buildOperatorNode(op, lhs);
			nodes.push(node);
		} 
		
		else if (op.isTernary() && op instanceof TernaryOperator.RhsTernaryOperator) {
			
			// The matching lhs part must be directly below. The three nodes are condition, then
			// the middle and last operands.
			Operator op2 = ops.pop();
			if ( !((TernaryOperator)op2).getRhsOperator().equals(op))
				 throw new ParseException("Next operator should have been matching ternary op. ");
			
			Node rhs = nodes.pop();
			Node middle = nodes.pop();
			Node lhs = nodes.pop();
			Node node = jep.getNodeFactory().buildOperatorNode(op2, new Node[] { lhs, middle, rhs });
			nodes.push(node);
		}
		
		else
			throw new ParseException("Node on stack should be unary or binary");

	}

	protected void dumpState(String msg) {
		System.out.println(msg + "\t" + it.peekNext() + "\t" + it.nextnext());
		System.out.println("Nodes: " + nodes.toString());
		System.out.print("Ops: [");
		for ( Operator op : ops ) {
			System.out.print(op.getName() + " ");
		}
		System.out.println("]");
		System.out.println();
	}

	public Lookahead2Iterator<Token> getIterator() {
		return it;
	}

	public void setIterator(Lookahead2Iterator<Token> it) {
		this.it = it;		
	}
}
