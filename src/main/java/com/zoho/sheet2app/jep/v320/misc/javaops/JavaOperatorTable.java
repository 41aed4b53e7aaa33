/*
 * Builds on the bitwise operator table and adds increment, decrement, the ?: conditional and the
 * compound assignment operators. The constructor runs the parent constructor first, sets the
 * operator count to javaBaseNumOps, then creates each operator and registers it at its OP_ index
 * against a reference operator already in the table. Compound assignments wrap the command of the
 * matching plain operator in OpEquals, so they compute exactly as that operator does.
 */
package com.zoho.sheet2app.jep.v320.misc.javaops;

import com.zoho.sheet2app.jep.v320.Operator;
import com.zoho.sheet2app.jep.v320.configurableparser.TernaryOperator;
import com.zoho.sheet2app.jep.v320.misc.bitwise.BitwiseOperatorTable;

/**

    Extends the default {@link BitwiseOperatorTable}
    and adds support for the following java operators:

    <pre>
        ++ (preinc)
        ++ (postinc)
        -- (predec)
        -- (postdec)
        ?: conditional
        += (assignment)
        -= (assignment)
        *=  (assignment)
        /=  (assignment)
        %= (assignment)
        &= (assignment)
        |= (assignment)
        ^= (assignment)
        <<= (assignment)
        >>= (assignment)
        >>>= (assignment)
    </pre>

*/

public class JavaOperatorTable extends BitwiseOperatorTable {
    private static final long serialVersionUID = 302L;


    /**
     * Indices start at 32, the parent's bitBaseNumOps, so they follow the parent's slots, which
     * end at 31, without overlapping them.
     */
    public static final int OP_PREINC=32;
    public static final int OP_PREDEC=33;
    public static final int OP_POSTINC=34;
    public static final int OP_POSTDEC=35;
    public static final int OP_TERNCOND=36;
    public static final int OP_PLUSEQUAL=37;
    public static final int OP_MINUSEQUAL=38;
    public static final int OP_TIMESEQUAL=39;
    public static final int OP_DIVIDEEQUAL=40;
    public static final int OP_MODEQUAL=41;
    public static final int OP_ANDEQUAL=42;
    public static final int OP_OREQUAL=43;
    public static final int OP_XOREQUAL=44;
    public static final int OP_LSHIFTEQUAL=45;
    public static final int OP_RSHIFTEQUAL=46;
    public static final int OP_URSHIFTEQUAL=47;

    /**
     * One more than the highest index above, 47; the constructor passes it to setNumOps.
     */
    public static final int javaBaseNumOps=48;
    
    /** Creates the java operator table.
        Uses the symbol **  and ^ for power and xor.
    */
    public JavaOperatorTable() {
        // With these defaults ^ means xor and ** means power.
        this("**","^");
    }

    /**
     * Only the power symbol is chosen here; xor stays ^.
     */
    public JavaOperatorTable(String powerSymbol) {
        this(powerSymbol,"^");
    }
    
    public JavaOperatorTable(String powerSymbol, String xorSymbol) {
        // The parent must run first, because the compound assignments below take the commands of
        // its bitwise operators through getBitAnd and the related getters.
        super(powerSymbol,xorSymbol);

        setNumOps(javaBaseNumOps);

        // The two ++ operators share a symbol, as do the two --, and they differ by name, command
        // and flags: the pre forms use 513, the value the parent gives ~, and the post forms use
        // 1025.
        Operator preinc =  new Operator("preinc","++",new PreInc(), 513);
        Operator postinc =  new Operator("postinc","++",new PostInc(), 1025);
        Operator predec =  new Operator("predec","--",new PreDec(), 513);
        Operator postdec =  new Operator("postdec","--",new PostDec(), 1025);

        addOperator(OP_PREINC, preinc, getUMinus());
        addOperator(OP_PREDEC, predec, getUMinus());
        addOperator(OP_POSTINC, postinc, getUMinus());
        addOperator(OP_POSTDEC, postdec, getUMinus());
        
        // TernaryConditional receives the condition, the then-value and the else-value as its
        // three operands.
        TernaryOperator between = new TernaryOperator("conditional","?",":", new TernaryConditional(), 32775, 9);
        insertOperator(OP_TERNCOND,between,getAssign());

        // Each compound operator wraps the command of the plain one in OpEquals: with x = 5, x +=
        // 2 evaluates 2 and then x, runs the addition command on 5 and 2, stores 7 in x and
        // returns 7.
        Operator op;
        op = new Operator("+=",new OpEquals(getAdd().getPFMC()),10);
        addOperator(OP_PLUSEQUAL, op, getAssign());
        op = new Operator("-=",new OpEquals(getSubtract().getPFMC()),10);
        addOperator(OP_MINUSEQUAL, op, getAssign());
        op = new Operator("*=",new OpEquals(getMultiply().getPFMC()),10);
        addOperator(OP_TIMESEQUAL, op, getAssign());
        op = new Operator("/=",new OpEquals(getDivide().getPFMC()),10);
        addOperator(OP_DIVIDEEQUAL, op, getAssign());
        op = new Operator("%=",new OpEquals(getMod().getPFMC()),10);
        addOperator(OP_MODEQUAL, op, getAssign());
        // These reuse the bitwise commands, which return ints, so with x = 5.0 the expression x &=
        // 6 stores the Integer 4. The ^= symbol stays fixed whatever xorSymbol was passed.
        op = new Operator("&=",new OpEquals(getBitAnd().getPFMC()),10);
        addOperator(OP_ANDEQUAL, op, getAssign());
        op = new Operator("|=",new OpEquals(getBitOr().getPFMC()),10);
        addOperator(OP_OREQUAL, op, getAssign());
        op = new Operator("^=",new OpEquals(getBitXor().getPFMC()),10);
        addOperator(OP_XOREQUAL, op, getAssign());
        op = new Operator("<<=",new OpEquals(getLShift().getPFMC()),10);
        addOperator(OP_LSHIFTEQUAL, op, getAssign());
        op = new Operator(">>=",new OpEquals(getRShift().getPFMC()),10);
        addOperator(OP_RSHIFTEQUAL, op, getAssign());
        op = new Operator(">>>=",new OpEquals(getURShift().getPFMC()),10);
        addOperator(OP_URSHIFTEQUAL, op, getAssign());

    }

    /**
     * Each getter returns the ops slot at its OP_ index, which the constructor filled.
     */
    public Operator getPreInc() {
        return ops[OP_PREINC];
    }
    public Operator getPreDec() {
        return ops[OP_PREDEC];
    }
    public Operator getPostInc() {
        return ops[OP_POSTINC];
    }
    public Operator getPostDec() {
        return ops[OP_POSTDEC];
    }
    /**
     * The cast relies on the constructor having stored a TernaryOperator at OP_TERNCOND.
     */
    public TernaryOperator getTernCond() {
        return (TernaryOperator)ops[OP_TERNCOND];
    }
    public Operator getPlusEquals() {
        return ops[OP_PLUSEQUAL];
    }
    public Operator getMinusEquals() {
        return ops[OP_MINUSEQUAL];
    }
    public Operator getTimesEquals() {
        return ops[OP_TIMESEQUAL];
    }
    public Operator getDivideEquals() {
        return ops[OP_DIVIDEEQUAL];
    }
    public Operator getModEquals() {
        return ops[OP_MODEQUAL];
    }
    public Operator getAndEquals() {
        return ops[OP_ANDEQUAL];
    }
    public Operator getOrEquals() {
        return ops[OP_OREQUAL];
    }
    public Operator getXOrEquals() {
        return ops[OP_XOREQUAL];
    }
    public Operator getLShiftEquals() {
        return ops[OP_LSHIFTEQUAL];
    }
    public Operator getRShiftEquals() {
        return ops[OP_RSHIFTEQUAL];
    }
    public Operator getURShiftEquals() {
        return ops[OP_URSHIFTEQUAL];
    }


}
