/*
 * Stand-in for the expression parser's Operator (the parser copied under
 * com.zoho.sheet2app.jep.v320), which no registry serves in a form that fits; written from its
 * callers.
 */
package com.zoho.sheet2app.jep.v320;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An operator of the OperatorTable: a name, the symbol the parser reads, the command that
 * evaluates it, a precedence (a smaller value binds more tightly) and a set of flags.
 * <p>
 * The flags are the bit set the operator tables pass as plain numbers: 1 unary, 2 binary (3 both,
 * any number of arguments), 4 left binding, 8 right binding, 16 associative, 32 commutative,
 * 64 reflexive, 128 symmetric, 256 transitive, 512 prefix, 1024 suffix, 2048 self inverse,
 * 4096 composite, 8192 binding used when printing, 16384 not read by the parser, 32768 ternary.
 * So "+" is 54 (binary, left, associative, commutative) and unary minus 2569 (unary, right,
 * prefix, self inverse).
 */
public class Operator implements Serializable {

    private static final long serialVersionUID = 300L;

    public static final int UNARY = 1;
    public static final int BINARY = 2;
    /** Mask of the argument-count bits: UNARY, BINARY, or both for any number. */
    public static final int NARY = 3;
    public static final int LEFT = 4;
    public static final int RIGHT = 8;
    public static final int PREFIX = 512;
    public static final int SUFFIX = 1024;
    public static final int NOT_IN_PARSER = 16384;
    public static final int TERNARY = 32768;

    private final String name;
    private final String symbol;
    private final PostfixMathCommandI pfmc;
    private final int flags;
    /** -1 until a precedence is given. */
    private int precedence = -1;
    /** The operator's id in its OperatorTable. */
    private int key = -1;

    private Operator inverseOp;
    private Operator binaryInverseOp;
    private Operator rootOp;
    private final List<Operator> distributiveOver = new ArrayList<>();

    /**
     * An operator whose name is also its symbol.
     */
    public Operator(String name, PostfixMathCommandI pfmc, int flags) {
        this(name, name, pfmc, flags);
    }

    public Operator(String name, String symbol, PostfixMathCommandI pfmc, int flags) {
        this.name = name;
        this.symbol = symbol;
        this.pfmc = pfmc;
        this.flags = flags;
    }

    public Operator(String name, String symbol, PostfixMathCommandI pfmc, int flags, int precedence) {
        this(name, symbol, pfmc, flags);
        this.precedence = precedence;
    }

    public String getName() {
        return name;
    }

    public String getSymbol() {
        return symbol;
    }

    public PostfixMathCommandI getPFMC() {
        return pfmc;
    }

    public int getFlags() {
        return flags;
    }

    public int getPrecedence() {
        return precedence;
    }

    public void setPrecedence(int precedence) {
        this.precedence = precedence;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public boolean isUnary() {
        return (flags & NARY) == UNARY;
    }

    public boolean isBinary() {
        return (flags & NARY) == BINARY;
    }

    public boolean isTernary() {
        return (flags & TERNARY) != 0;
    }

    public boolean isPrefix() {
        return (flags & PREFIX) != 0;
    }

    public boolean isSuffix() {
        return (flags & SUFFIX) != 0;
    }

    public boolean isLeftBinding() {
        return (flags & LEFT) != 0;
    }

    public boolean isRightBinding() {
        return (flags & RIGHT) != 0;
    }

    /**
     * True for operators such as LIST or the reciprocal, which the parser never reads from text.
     */
    public boolean notInParser() {
        return (flags & NOT_IN_PARSER) != 0;
    }

    /** The unary operator that undoes this one, e.g. unary minus for "+". */
    public void setInverseOp(Operator inverseOp) {
        this.inverseOp = inverseOp;
    }

    /** The binary operator that undoes this one, e.g. "-" for "+". */
    public void setBinaryInverseOp(Operator binaryInverseOp) {
        this.binaryInverseOp = binaryInverseOp;
    }

    /** The operator this one is derived from, e.g. "+" for "-". */
    public void setRootOp(Operator rootOp) {
        this.rootOp = rootOp;
    }

    /** An operator this one distributes over, e.g. "+" for "*". */
    public void setDistributiveOver(Operator op) {
        distributiveOver.add(op);
    }

    @Override
    public String toString() {
        return symbol;
    }

    /**
     * One line describing the operator, as the operator table lists it.
     */
    public String toFullString() {
        StringBuilder sb = new StringBuilder();
        sb.append(name).append(" '").append(symbol).append("' key ").append(key)
                .append(" precedence ").append(precedence).append(" flags ").append(flags);
        if (inverseOp != null)
            sb.append(" inverse ").append(inverseOp.getName());
        if (binaryInverseOp != null)
            sb.append(" binary inverse ").append(binaryInverseOp.getName());
        if (rootOp != null)
            sb.append(" root ").append(rootOp.getName());
        for (Operator op : distributiveOver)
            sb.append(" distributive over ").append(op.getName());
        return sb.toString();
    }
}
