package com.zoho.sheet2app.jep.v320.configurableparser;

import com.zoho.sheet2app.jep.v320.Operator;
import com.zoho.sheet2app.jep.v320.PostfixMathCommandI;

/**
 * Ternary Operator
 * 
 *
 */
public class TernaryOperator extends Operator {

	private static final long serialVersionUID = 301L;

	String symbol2;
	/**
	 * Linked both ways through setLhsOp, so each half can reach the other.
	 */
	RhsTernaryOperator rhs;

	/**
	 * Internal class for management of Rhs symbols in Ternary operations
	 *
	 */
	public static class RhsTernaryOperator extends Operator {
	
		private static final long serialVersionUID = 300L;
		
		TernaryOperator lhsOp;

		/**
		 * Package private, so only TernaryOperator creates these.
		 */
		RhsTernaryOperator(String name, final String symbol, final PostfixMathCommandI pfmc, final int flags,
    			final int precedence) {
			super(name, symbol, pfmc, flags, precedence);
		}

		RhsTernaryOperator(String name, final String symbol, final PostfixMathCommandI pfmc, final int flags) {
			super(name, symbol, pfmc, flags);
		}

		/**
		 * @return the lhsop
		 */
		public TernaryOperator getLhsOp() {
			return lhsOp;
		}
		
		void setLhsOp(TernaryOperator lhsOp) {
			this.lhsOp = lhsOp;			
		}
	}
	
	/**
	 * maintain symbols for complete ternary op e.g. ? : , the rhs is also linked as an ternaryop
	 * @param name
	 * @param lhsSymbol
	 * @param rhsSymbol
	 * @param pfmc
	 * @param flags
	 */
	public TernaryOperator(String name, final String lhsSymbol, final String rhsSymbol, final PostfixMathCommandI pfmc, final int flags) {
		super(name, lhsSymbol, pfmc, flags);
		symbol2 = rhsSymbol;
		// The rhs part shares name, function and flags with the lhs part. popOp checks for this
		// exact instance through getRhsOperator.
		rhs = new RhsTernaryOperator(name, rhsSymbol, pfmc, flags);
		rhs.setLhsOp(this);
	}

	/**
	 * Create a ternary op with a given precedence
	 * @param name the name of the operator
	 * @param lhsSymbol the symbol for the 1st symbol
	 * @param rhsSymbol the symbol for the 2nd rhs symbol
	 * @param pfmc the function
	 * @param flags flags
	 * @param precedence the precdence
	 */
	public TernaryOperator(String name, final String lhsSymbol, final String rhsSymbol, final PostfixMathCommandI pfmc, final int flags, final int precedence) {
		super(name, lhsSymbol, pfmc, flags, precedence);		
		symbol2 = rhsSymbol;
		// Both halves get the same precedence.
		rhs = new RhsTernaryOperator(name, rhsSymbol, pfmc, flags, precedence);
		rhs.setLhsOp(this);
	}

	/**
	 * get rhs op symbol, e.g. : for ? 
	 * @return the rhs symbol
	 */
	public String getRhsSymbol() {
		return symbol2;
	}

	/**
	 * @return the rhs of the operator
	 */
	public RhsTernaryOperator getRhsOperator() {
		return rhs;
	}
	
	@Override
	public void setPrecedence( int i ) {
		// Keeps both halves at the same precedence, because compareOps may compare against either
		// one.
		super.setPrecedence(i);
		rhs.setPrecedence(i);
	}
}
