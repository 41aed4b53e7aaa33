package com.zoho.sheet2app.jep.v320;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This class contains the operator set and precedence table for the parser.
 * Users may derive their own class from this {@code OperatorTable} class, in
 * order to provide additional operators.
 */
public class OperatorTable implements JepComponent {
	/** The serialVersionUID. */
	private static final long serialVersionUID = 300L;
	/** The operators - indexed by their id. */
	protected Operator ops[];

	// ids for some standard operators
	/** Id for the nop operator. */
	public final static int OP_NOP = 0;
	/** Id for the add operator. */
	public final static int OP_ADD = 1;
	/** Id for the subtract operator. */
	public final static int OP_SUBTRACT = 2;
	/** Id for the negate operator. */
	public final static int OP_NEGATE = 3;
	/** Id for the unary positive operator. */
	public final static int OP_UPLUS = 4;
	/** Id for the multiply operator. */
	public final static int OP_MULTIPLY = 5;
	/** Id for the divide operator. */
	public final static int OP_DIVIDE = 6;
	/** Id for the modulus operator. */
	public final static int OP_MOD = 7;
	/** Id for the reciprocal operator. */
	public final static int OP_RECIP = 8;
	/** Id for the power operator. */
	public final static int OP_POWER = 9;

	/** Id for the greater than operator. */
	public final static int OP_GT = 10;

	/** Id for the less than operator. */
	public final static int OP_LT = 11;

	/** Id for the equal to operator. */
	public final static int OP_EQ = 12;

	/** Id for the less than or equal to operator. */
	public final static int OP_LE = 13;

	/** Id for the greater than or equal to operator. */
	public final static int OP_GE = 14;

	/** Id for the not equal to operator. */
	public final static int OP_NE = 15;

	/** Id for the logical and operator. */
	public final static int OP_AND = 16;

	/** Id for the logical or operator. */
	public final static int OP_OR = 17;

	/** Id for the logical not operator. */
	public final static int OP_NOT = 18;

	/** Id for the assignment operator. */
	public final static int OP_ASSIGN = 19;

	/** Id for the dot product operator. */
	public final static int OP_DOT = 20;

	/** Id for the vector cross product operator. */
	public final static int OP_CROSS = 21;

	/** Id for the list construction operator. */
	public final static int OP_LIST = 22;

	/** Id for the array element operator. */
	public final static int OP_ELEMENT = 23;
	
	/** Id for the range operator. */
	public final static int OP_RANGE = 24;

	/** Number of operators defined in this class. */
	protected final static int baseNumOps = 25;

	/** The number of operators currently maintained. */
	protected int numOps = baseNumOps;

	/** Initialization method.  Developers should override this method to perform
	 * any custom initialization.
	 * @param jep The Jep object that the Operator table belongs to.
	 */
	@Override
	public void init(Jep jep) {
		// does nothing, subclasses may override this method
	}

	/** Set the number of operators (i.e. the maximum operator ID). */
	public void setNumOps(int n) {
		// The array only ever grows and existing entries keep their index, so operator ids stay
		// valid once assigned.
		if (ops == null)
			ops = new Operator[n];
		if (ops.length <= n) {
			Operator oldOps[] = ops;
			ops = new Operator[n];
			for (int i = 0; i < oldOps.length; i++) {
				ops[i] = oldOps[i];
			}
		}
		// numOps always ends equal to the array length, never less than n; a smaller n leaves the
		// table as it is.
		numOps = ops.length;
	}

	/**
	 * Get the number of operators (i.e. the maximum operator ID.
	 */
	public int getNumOps() {
		return numOps;
	}

	/**
	 * This method adds an operator.
	 * 
	 * @param ID
	 *            A unique integer identifying the operator
	 * @param op
	 *            An operator object
	 * @return The newly added operator object.
	 */
	public Operator addOperator(int ID, Operator op) {
		// Grows the table so index ID exists. ID must be zero or more, and any operator already at
		// ID is overwritten.
		setNumOps(ID + 1);
		ops[ID] = op;
		// The operator records its own id so it can be found again by getOperator.
		op.setKey(ID);
		return op;
	}

	/**
	 * This method adds an operator.
	 * 
	 * @param op
	 *            An operator object
	 * @return The newly added operator object.
	 */
	public Operator addOperator(Operator op) {
		// The next free id is one past the end of the array. For example, with the 25 standard
		// slots the first call gets id 25 and the next gets 26.
		return addOperator(getNumOps(), op);
	}

	/**
	 * This method adds and sets the precedence of an operator.
	 * 
	 * @param ID
	 *            A unique integer identifying the operator
	 * @param op
	 *            An operator object
	 * @param prec
	 *            An existing operator whose precedence is given to the new
	 *            operator
	 * @return The newly added operator object.
	 */
	public Operator addOperator(int ID, Operator op, Operator prec) {
		addOperator(ID, op);
		op.setPrecedence(prec.getPrecedence());
		return op;
	}

	/**
	 * This method adds and sets the precedence of an operator.
	 * 
	 * @param op
	 *            An operator object
	 * @param prec
	 *            An existing operator whose precedence is given to the new
	 *            operator
	 * @return The newly added operator object.
	 */
	public Operator addOperator(Operator op, Operator prec) {
		// Precedence is copied once; later changes to prec are not followed by op.
		addOperator(getNumOps(), op);
		op.setPrecedence(prec.getPrecedence());
		return op;
	}

	/**
	 * This method inserts an operator at the exact same precedence level as an
	 * existing operator. The existing operator and any operator that is
	 * currently at a similar or lower level of precedence will have the
	 * precedence level shifted so the two operators bind at a level tighter
	 * than any (pre-existing) lower precedence levels (i.e. less tightly)
	 * 
	 * @param ID
	 *            A unique integer identifying the operator
	 * @param op
	 *            An operator object
	 * @param prec
	 *            An existing operator whose precedence level is used
	 * @return The newly added operator object.
	 */
	public Operator insertOperator(int ID, Operator op, Operator prec) {
		addOperator(ID, op);
		int p = prec.getPrecedence();
		// Every operator at level p or above moves up by one, including prec itself. For example,
		// with prec at 3 and others at 3, 4, 5, they become 4, 5, 6 and the new operator takes 3.
		for (int i = 0; i < ops.length; i++) {
			if (ops[i] != null) {
				if (ops[i].getPrecedence() >= p) {
					ops[i].setPrecedence(ops[i].getPrecedence() + 1);
				}
			}
		}
		// Must come after the loop, or the new operator could be shifted off level p.
		op.setPrecedence(p);
		return op;
	}

	/**
	 * This method inserts an operator at the exact same precedence level as an
	 * existing operator. The existing operator and any operator at a lower
	 * level of precedence will have the precedence level shifted so the two
	 * operators bind at a level tighter than any for existing lower precedence
	 * levels (i.e. less tightly)
	 * 
	 * @param op
	 *            An operator object
	 * @param prec
	 *            An existing operator whose precedence level is used
	 * @return The newly added operator object.
	 */
	public Operator insertOperator(Operator op, Operator prec) {
		return insertOperator(getNumOps(), op, prec);
	}

	/**
	 * This method inserts an operator at precedence level just below an exiting
	 * operator. That is to say, it will bind at the same level as the existing
	 * operator but with a slightly lower level of precedence. Any operator at
	 * the precedence level of the existing operator, with the same or lower
	 * level of precedence will have the precedence level shifted so the two
	 * operators bind at a level tighter than any for existing lower precedence
	 * levels (i.e. less tightly)
	 * 
	 * @param ID
	 *            A unique integer identifying the operator
	 * @param op
	 *            An operator object
	 * @param prec
	 *            An existing operator just below which the new operator is
	 *            placed
	 * @return The newly added operator object.
	 */
	public Operator appendOperator(int ID, Operator op, Operator prec) {
		addOperator(ID, op);
		// Unlike insertOperator, operators at prec's own level are not moved. For example, with
		// prec at 3 and others at 4 and 5, those become 5 and 6 and the new operator takes 4.
		int p = prec.getPrecedence() + 1;
		for (int i = 0; i < ops.length; i++) {
			if (ops[i] != null) {
				if (ops[i].getPrecedence() >= p) {
					ops[i].setPrecedence(ops[i].getPrecedence() + 1);
				}
			}
		}
		op.setPrecedence(p);
		return op;
	}

	/**
	 * This method inserts an operator at precedence level just below an exiting
	 * operator. That is to say, it will bind at the same level as the existing
	 * operator but with a slightly lower level of precedence. Any operator at
	 * the precedence level of the existing operator, with the same or lower
	 * level of precedence will have the precedence level shifted so the two
	 * operators bind at a level tighter than any for existing lower precedence
	 * levels (i.e. less tightly)
	 * 
	 * @param op
	 *            An operator object
	 * @param prec
	 *            An existing operator just below which the new operator is
	 *            placed
	 * @return The newly added operator object.
	 */
	public Operator appendOperator(Operator op, Operator prec) {
		return appendOperator(getNumOps(), op, prec);
	}

	/**
	 * This method deletes an existing operator.
	 * 
	 * @param op
	 *            The operator to be deleted
	 */
	public void removeOperator(Operator op) {
		// Matches by identity and clears every slot that holds this instance. numOps and the other
		// precedences are unchanged, and getOperator returns null for the freed id.
		for (int i = 0; i < numOps; i++) {
			if (ops[i] == op) {
				ops[i] = null;
			}
		}
	}

	/**
	 * This method replaces an existing operator with a new operator.
	 * 
	 * @param oldOp
	 *            The old
	 *            {@link Operator}.
	 * @param newOp
	 *            The new
	 *            {@link Operator}.
	 *            
	 * @return The new operator object, for convenience.
	 */
	public Operator replaceOperator(Operator oldOp, Operator newOp) {
		// Matches by identity. If oldOp is not in the table, nothing changes and newOp is returned
		// as is.
		for (int i = 0; i < numOps; i++) {
			if (ops[i] == oldOp) {
				ops[i] = newOp;
				// newOp keeps oldOp's precedence, so the parse order is unchanged.
				newOp.setPrecedence(oldOp.getPrecedence());
			}
		}
		return newOp;
	}

	/**
	 * This method retrieves an operator given its ID.
	 * 
	 * @param ID
	 *            a unique integer ID identifying the operator
	 */
	public Operator getOperator(int ID) {
		if( ops == null ) {
			return null;
		}
		// An id past the end gives null rather than an exception, just as an empty slot does.
		if (ops.length <= ID) {
			return null;
		}
		return ops[ID];
	}

	/**
	 * This method retrieves all operators with given symbol.
	 * 
	 * @param sym
	 *            The symbol
	 */
	public List<Operator> getOperatorsBySymbol(String sym) {
		final List<Operator> res = new ArrayList<Operator>();
		if( ops == null ) {
			return res;
		}
		// More than one operator may share a symbol, so every match is returned, in id order. An
		// empty list means none.
		for (int i = 0; i < ops.length; i++) {
			if ((ops[i] != null) && (ops[i].getSymbol().equals(sym))) {
				res.add(ops[i]);
			}
		}
		return res;
	}

	/**
	 * This method retrieves an operator given its name.
	 * 
	 * @param name
	 *            The name
	 */
	public Operator getOperatorsByName(String name) {
		if( ops == null ) {
			return null;
		}
		// Only the first match, the one with the lowest id, is returned.
		for (int i = 0; i < ops.length; i++) {
			if ((ops[i] != null) && (ops[i].getName().equals(name))) {
				return ops[i];
			}
		}
		return null;
	}

	/**
	 * This method retrieves all operators.
	 */
	public Collection<Operator> getOperators() {
		// A new list on each call; changing it does not change the table.
		final List<Operator> res = new ArrayList<Operator>();
		if( ops == null ) {
			return res;
		}
		for (int i = 0; i < ops.length; i++) {
			if (ops[i] != null) {
				res.add(ops[i]);
			}
		}
		return res;
	}

	/**
	 * Sets the precedence levels for operators. The array maps operator ids to
	 * precedence levels. The precedence of the operator is determined by the
	 * index of the array.
	 */
	public final boolean setPrecedenceTable(int operators[][]) {
		// Row index i becomes the precedence. For example, {{OP_POWER},{OP_MULTIPLY,OP_DIVIDE}}
		// gives power 0 and multiply and divide 1. An id listed in two rows keeps the later row.
		boolean flag = true;
		for (int i = 0; i < operators.length; i++) {
			for (int j = 0; j < operators[i].length; j++) {
				final Operator op = getOperator(operators[i][j]);
				if (op != null) {
					op.setPrecedence(i);
				} else {
					// Missing ids are skipped, not fatal, and the rest of the table is still
					// applied; false only reports that something was skipped.
					flag = false;
				}
			}
		}
		return flag;
	}

	/**
	 * Sets that op1 is the inverse of op2 and vice versa.
	 */
	protected boolean setInverseOp(int op1, int op2) {
		final Operator operator1 = getOperator(op1);
		final Operator operator2 = getOperator(op2);
		// Nothing changes when either id has no operator; the caller learns this only from the
		// false result.
		if ((operator1 != null) && (operator2 != null)) {
			operator1.setInverseOp(operator2);
			return true;
		}
		return false;
	}

	/**
	 * Sets that op1 and op2 are binary inverses.
	 */
	protected boolean setBinaryInverseOp(int op1, int op2) {
		final Operator operator1 = getOperator(op1);
		final Operator operator2 = getOperator(op2);
		if ((operator1 != null) && (operator2 != null)) {
			operator1.setBinaryInverseOp(operator2);
			return true;
		}
		return false;
	}

	/**
	 * Sets that op1 is the root operator of op2.
	 */
	protected boolean setRootOp(int op1, int op2) {
		final Operator operator1 = getOperator(op1);
		final Operator operator2 = getOperator(op2);
		if ((operator1 != null) && (operator2 != null)) {
			operator1.setRootOp(operator2);
			return true;
		}
		return false;
	}

	/**
	 * Sets that op1 is distributive over op2.
	 */
	protected boolean setDistributiveOver(int op1, int op2) {
		final Operator operator1 = getOperator(op1);
		final Operator operator2 = getOperator(op2);
		if ((operator1 != null) && (operator2 != null)) {
			operator1.setDistributiveOver(operator2);
			return true;
		}
		return false;
	}

	protected void setStandardOperatorRelations() {
		// Return values are ignored, so a relation whose operators are absent is silently skipped.
		setInverseOp(OP_ADD, OP_NEGATE);
		setBinaryInverseOp(OP_ADD, OP_SUBTRACT);
		setRootOp(OP_SUBTRACT, OP_ADD);
		setInverseOp(OP_SUBTRACT, OP_NEGATE);
		setRootOp(OP_NEGATE, OP_ADD);
		setBinaryInverseOp(OP_NEGATE, OP_SUBTRACT);
		setInverseOp(OP_MULTIPLY, OP_RECIP);
		setBinaryInverseOp(OP_MULTIPLY, OP_DIVIDE);
		setRootOp(OP_DIVIDE, OP_MULTIPLY);
		setInverseOp(OP_DIVIDE, OP_RECIP);
		setRootOp(OP_RECIP, OP_MULTIPLY);
		setBinaryInverseOp(OP_RECIP, OP_DIVIDE);
		setDistributiveOver(OP_NEGATE, OP_ADD);
		setDistributiveOver(OP_NEGATE, OP_SUBTRACT);
		setDistributiveOver(OP_MULTIPLY, OP_ADD);
		setDistributiveOver(OP_MULTIPLY, OP_SUBTRACT);
		setDistributiveOver(OP_MULTIPLY, OP_NEGATE);
	}

	/** Retrieves no-op operator. */
	public Operator getNop() {
		// These getters index the array directly, unlike getOperator, so the table must already
		// hold at least that many slots.
		return ops[OP_NOP];
	}

	/** Retrieves binary addition operator. */
	public Operator getAdd() {
		return ops[OP_ADD];
	}

	/** Retrieves binary subtraction operator. */
	public Operator getSubtract() {
		return ops[OP_SUBTRACT];
	}

	/** Retrieves unary minus operator. */
	public Operator getUMinus() {
		return ops[OP_NEGATE];
	}

	/** Retrieves unary addition operator. */
	public Operator getUPlus() {
		return ops[OP_UPLUS];
	}

	/** Retrieves multiply operator. */
	public Operator getMultiply() {
		return ops[OP_MULTIPLY];
	}

	/** Retrieves divide operator. */
	public Operator getDivide() {
		return ops[OP_DIVIDE];
	}

	/** Retrieves modulus operator. */
	public Operator getMod() {
		return ops[OP_MOD];
	}

	/** Retrieves unary reciprocal operator. */
	public Operator getUDivide() {
		return ops[OP_RECIP];
	}

	/** Retrieves power operator. */
	public Operator getPower() {
		return ops[OP_POWER];
	}

	/** Retrieves the greater-than operator. */
	public Operator getGT() {
		return ops[OP_GT];
	}

	/** Retrieves the less-than operator. */
	public Operator getLT() {
		return ops[OP_LT];
	}

	/** Retrieves the equals-to operator. */
	public Operator getEQ() {
		return ops[OP_EQ];
	}

	/** Retrieves the less-than-or-equal-to operator. */
	public Operator getLE() {
		return ops[OP_LE];
	}

	/** Retrieves the greater-than-or-equal-to operator. */
	public Operator getGE() {
		return ops[OP_GE];
	}

	/** Retrieves the not-equal-to operator. */
	public Operator getNE() {
		return ops[OP_NE];
	}

	/** Retrieves the logical and operator. */
	public Operator getAnd() {
		return ops[OP_AND];
	}

	/** Retrieves the logical or operator. */
	public Operator getOr() {
		return ops[OP_OR];
	}

	/** Retrieves the logical not operator. */
	public Operator getNot() {
		return ops[OP_NOT];
	}

	/** Retrieves the assignment operator. */
	public Operator getAssign() {
		return ops[OP_ASSIGN];
	}

	/** Retrieves the dot product operator. */
	public Operator getDot() {
		return ops[OP_DOT];
	}

	/** Retrieves the vector cross-product operator. */
	public Operator getCross() {
		return ops[OP_CROSS];
	}

	/** Retrieves the list construction operator. */
	public Operator getList() {
		return ops[OP_LIST];
	}

	/** Retrieves the array element operator. */
	public Operator getEle() {
		return ops[OP_ELEMENT];
	}
	
	/** Retrieves the range set operator. */
	public Operator getRange() {
		return ops[OP_RANGE];
	}
	
	/** {@inheritDoc} */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// With no operators, minprec stays above maxprec, the second loop never runs and the
		// result is empty.
		int minprec = Integer.MAX_VALUE;
		int maxprec = Integer.MIN_VALUE;
		for (int i = 0; i < numOps; i++) {
			if (ops[i] != null) {
				int prec = ops[i].getPrecedence();
				if (prec < minprec) minprec = prec;
				if (prec > maxprec) maxprec = prec;
			}
		}
		// Operators are listed by ascending precedence, and in id order within a level.
		for (int prec = minprec; prec <= maxprec; prec++) {
			for (int i = 0; i < numOps; i++) {
				if ((ops[i] != null) && (ops[i].getPrecedence() == prec)) {
					sb.append(ops[i].toFullString());
					sb.append('\n');
				}
			}
		}
		return sb.toString();
	}
	
	@Override
	public JepComponent getLightWeightInstance() {
		// The same instance is shared, so every lightweight copy sees changes made to this table.
		return this;
	}
	
}
