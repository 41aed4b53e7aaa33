/*
 * Marks source text as a symbol and carries a mutable flag telling whether this symbol may be the
 * right-hand side of an implicit multiplication.
 */
package com.zoho.sheet2app.jep.v320.configurableparser.tokens;

public class SymbolToken extends Token
{
	private static final long serialVersionUID = 300L;
	
	/**
	 * Stays false unless set by the two-argument constructor or setRhsImpMul; isImplicitMulRhs and
	 * isRhsImpMul both return it.
	 */
	boolean rhsImpMul = false;
	
	public SymbolToken(String source)
	{
		super(source);
	}

	public SymbolToken(String source, boolean implicitMul)
	{
		super(source);
		this.rhsImpMul = implicitMul;
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean isSymbol()
	{
		return true;
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean isImplicitMulRhs()
	{
		return rhsImpMul;
	}

	/**
	 * @return the rhsImpMul
	 */
	public boolean isRhsImpMul()
	{
		return rhsImpMul;
	}

	/**
	 * @param rhsImpMul the rhsImpMul to set
	 */
	public void setRhsImpMul(boolean rhsImpMul)
	{
		this.rhsImpMul = rhsImpMul;
	}


	public Token cloneToken()
	{
		// Copies the source and the flag but not the line and column, which start again at -1.
		return new SymbolToken(source, rhsImpMul);
	}
}
