/*
 * Groups the operators that share one symbol into slots for binary, prefix, suffix and ternary
 * use. Every constructor routes each operator through setOp, which fills at most one slot per
 * operator, and the is...() checks report which slots are non-null. The text shown to the parser
 * is the symbol of the first operator given; copies made with cloneToken share the same operator
 * objects.
 */
package com.zoho.sheet2app.jep.v320.configurableparser.tokens;

import com.zoho.sheet2app.jep.v320.Operator;

import java.util.List;

public class OperatorToken extends Token
{
	private static final long serialVersionUID = 300L;

	// holds at most one operator of each kind; a later one of the same kind replaces the earlier
	Operator binaryOp = null;
	Operator prefixOp = null;
	Operator suffixOp = null;
	Operator ternaryOp = null;

	public OperatorToken(List<Operator> ops)
	{
		// The source comes from the first element, so an empty list throws before any operator is
		// stored.
		super(ops.get(0).getSymbol());
		for(Operator op: ops)
		{
			setOp(op);
		}
	}
	
	public OperatorToken(Operator[] ops)
	{
		super(ops[0].getSymbol());
		for(Operator op: ops)
		{
			setOp(op);
		}
	}
	
	public OperatorToken(Operator op)
	{
		super(op.getSymbol());
		setOp(op);
	}
	
	/**
	 * Used only by cloneToken; it copies the four operator references but not the line and column,
	 * which stay at -1 in the copy.
	 */
	private OperatorToken(OperatorToken ot)
	{
		super(ot.getSource());
		this.binaryOp = ot.binaryOp;
		this.prefixOp = ot.prefixOp;
		this.suffixOp = ot.suffixOp;
		this.ternaryOp = ot.ternaryOp;
	}
	
	public void addOp(Operator op)
	{
		setOp(op);
	}
	
	private void setOp(Operator op)
	{
		// Checks run in order binary, prefix, suffix, ternary, so an operator that reports more
		// than one kind fills only the first matching slot; one that reports none is ignored.
		if(op.isBinary())
		{
			this.binaryOp = op;
		}
		else if(op.isPrefix())
		{
			this.prefixOp = op;
		}
		else if(op.isSuffix())
		{
			this.suffixOp = op;
		}
		else if(op.isTernary())
		{
			this.ternaryOp = op;
		}
	}

	/**
	 * @return the binaryOp
	 */
	public Operator getBinaryOp()
	{
		return binaryOp;
	}
	/**
	 * @return the prefixOp
	 */
	public Operator getPrefixOp()
	{
		return prefixOp;
	}
	/**
	 * @return the suffixOp
	 */
	public Operator getSuffixOp()
	{
		return suffixOp;
	}
	/**
	 * @return the ternaryOp
	 */
	public Operator getTernaryOp()
	{
		return ternaryOp;
	}

	/** {@inheritDoc} */
	public boolean isOperator()
	{
		return true;
	}
	
	/** {@inheritDoc} */
	public boolean isBinary()
	{
		// A null slot means the symbol has no operator of that kind, which is what the parser's
		// binary, prefix, suffix and ternary checks rely on.
		return binaryOp != null;
	}
	
	/** {@inheritDoc} */
	public boolean isPrefix()
	{
		return prefixOp != null;
	}
	
	/** {@inheritDoc} */
	public boolean isSuffix()
	{
		return suffixOp != null;
	}
	
	/** {@inheritDoc} */
	public boolean isTernary()
	{
		return ternaryOp != null;
	}
	
	/** {@inheritDoc} */
	public String toString()
	{
		// With a binary operator named B and a prefix operator named P the result is
		// "OperatorToken:sym (B,P,)"; only the prefix, suffix and ternary names are followed by a
		// comma.
		StringBuffer sb = new StringBuffer(super.toString());
		sb.append(" (");
		boolean flag = false;
		
		if(isBinary())
		{
			sb.append(binaryOp.getName());
			flag = true;
		}
		if(isPrefix())
		{
			if(flag)
				sb.append(',');
			sb.append(prefixOp.getName() + ",");
			flag = true;
		}
		if(isSuffix())
		{
			if(flag)
				sb.append(',');
			sb.append(suffixOp.getName() + ",");
			flag = true;
		}
		if(isTernary())
		{
			if(flag)
				sb.append(',');
			sb.append(ternaryOp.getName() + ",");
			flag = true;
		}
		
		sb.append(")");
		return sb.toString();
	}

	public Token cloneToken()
	{
		// Gives a new token with the same symbol and operator slots but no position, so position
		// can be set on the copy without touching this one.
		return new OperatorToken(this);
	}
}
