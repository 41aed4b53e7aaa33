package com.zoho.sheet2app.jep.v320.misc.bitwise;

import com.zoho.sheet2app.jep.v320.Operator;
import com.zoho.sheet2app.jep.v320.standard.StandardOperatorTable;

/**

    Extends the default {@link StandardOperatorTable}
    and adds support for the bitwise operators:

    <pre>
    ~       bit-complement (unary)
    &       bitand
    |       bitor
    XOR     xor - uses the xor symbol passed to the constructor.
    <<      shift left
    >>      shift right
    >>>     unsigned shift right
    </pre>

*/
public class BitwiseOperatorTable extends StandardOperatorTable {
    private static final long serialVersionUID = 300L;

    public static final int OP_BITAND=25;
    public static final int OP_BITOR=26;
    public static final int OP_BITXOR=27;
    public static final int OP_BITCOMP=28;
    public static final int OP_LSHIFT=29;
    public static final int OP_RSHIFT=30;
    public static final int OP_URSHIFT=31;
    
    public static final int bitBaseNumOps=32;
    
    /** Creates the bitwise operator table.
        Uses powerSymbol for power and xorSymbol for xor.
    */
    public BitwiseOperatorTable(String powerSymbol, String xorSymbol) {
        // Grows the table by seven slots for the seven new operators, whose indexes 25 to 31 must
        // fit inside the new size.
        setNumOps(getNumOps()+7);

        Operator bitcomp =  new Operator("~",new BitComp(), 513);
        Operator lshift =  new Operator("<<",new LShift(), 6);
        Operator rshift =  new Operator(">>",new RShift(), 6);
        Operator urshift =  new Operator(">>>",new URShift(), 6);
        Operator bitand =  new Operator("&",new BitAnd(), 6);
        Operator bitor =  new Operator("|",new BitOr(), 6);
        // The name stays "XOR" while the symbol the parser sees comes from xorSymbol.
        Operator bitxor =  new Operator("XOR",xorSymbol,new BitXor(), 6);

        addOperator(OP_BITCOMP, bitcomp, getNot());
        insertOperator(OP_LSHIFT, lshift, getLT());
        // rshift and urshift are placed relative to lshift, so lshift must be inserted before
        // them.
        addOperator(OP_RSHIFT, rshift, lshift);
        addOperator(OP_URSHIFT, urshift, lshift);

        // bitor is placed relative to bitxor, which is placed relative to bitand, so bitand must
        // be added first.
        appendOperator(OP_BITAND, bitand, getEQ());
        appendOperator(OP_BITXOR, bitxor, bitand);
        appendOperator(OP_BITOR, bitor, bitxor);

        Operator power = getPower();
        // change the symbol
        Operator power2 = new Operator(power.getName(), powerSymbol, power.getPFMC(), power.getFlags(), power.getPrecedence());
        // The new power operator copies name, command, flags and precedence from the old one, so
        // only its symbol differs.
        replaceOperator(power, power2);
        
    }

    public Operator getBitAnd() {
        return ops[OP_BITAND];
    }

    public Operator getBitOr() {
        return ops[OP_BITOR];
    }

    public Operator getBitXor() {
        return ops[OP_BITXOR];
    }


    public Operator getBitComp() {
        return ops[OP_BITCOMP];
    }

    public Operator getLShift() {
        return ops[OP_LSHIFT];
    }

    public Operator getRShift() {
        return ops[OP_RSHIFT];
    }

    public Operator getURShift() {
        return ops[OP_URSHIFT];
    }


}
