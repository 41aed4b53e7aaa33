/*
 * Defines the default operators, their ids, symbols and commands, and how tightly they bind. The
 * constructor reserves 23 slots and then registers each operator at a fixed id. It then sets the
 * precedence rows and finally derives the standard operator relations from them.
 */
package com.zoho.sheet2app.jep.v320.standard;

import com.zoho.sheet2app.jep.v320.Jep;
import com.zoho.sheet2app.jep.v320.Operator;
import com.zoho.sheet2app.jep.v320.OperatorTable;
import com.zoho.sheet2app.jep.v320.functions.Add;
import com.zoho.sheet2app.jep.v320.functions.Assign;
import com.zoho.sheet2app.jep.v320.functions.Comparative;
import com.zoho.sheet2app.jep.v320.functions.Cross;
import com.zoho.sheet2app.jep.v320.functions.Divide;
import com.zoho.sheet2app.jep.v320.functions.Dot;
import com.zoho.sheet2app.jep.v320.functions.Ele;
import com.zoho.sheet2app.jep.v320.functions.LazyLogical;
import com.zoho.sheet2app.jep.v320.functions.List;
import com.zoho.sheet2app.jep.v320.functions.Modulus;
import com.zoho.sheet2app.jep.v320.functions.Multiply;
import com.zoho.sheet2app.jep.v320.functions.Not;
import com.zoho.sheet2app.jep.v320.functions.Power;
import com.zoho.sheet2app.jep.v320.functions.Subtract;
import com.zoho.sheet2app.jep.v320.functions.UMinus;

/**
 * Default operator table.
 * 
 * 
 * 
 */
public class StandardOperatorTable extends OperatorTable {

    private static final long serialVersionUID = 300L;

    public void init(Jep jep) {
    }

    public StandardOperatorTable() {
        // The slot count matches the highest id registered below, 23.
        setNumOps(23);
        // The Comparative argument selects which comparison is made, so each symbol gets its own
        // variant.
        addOperator(10, new Operator(">", new Comparative(1), 262));

        addOperator(11, new Operator("<", new Comparative(0), 262));

        addOperator(12, new Operator("==", new Comparative(5), 454));

        addOperator(13, new Operator("<=", new Comparative(2), 326));

        addOperator(14, new Operator(">=", new Comparative(3), 326));

        addOperator(15, new Operator("!=", new Comparative(4), 134));

        // LazyLogical 0 serves && and 1 serves ||.
        addOperator(16, new Operator("&&", new LazyLogical(0), 8246));
        addOperator(17, new Operator("||", new LazyLogical(1), 54));
        addOperator(18, new Operator("!", new Not(), 2569));

        addOperator(1, new Operator("+", new Add(), 54));

        addOperator(2, new Operator("-", new Subtract(), 12294));

        // Unary minus has a distinct name but prints as -, so it can be told apart from binary
        // subtraction at id 2.
        addOperator(3, new Operator("UMinus", "-", new UMinus(), 2569));

        // Unary plus reuses Add under the name UPlus.
        addOperator(4, new Operator("UPlus", "+", new Add(), 521));

        addOperator(5, new Operator("*", new Multiply(), 54));
        addOperator(6, new Operator("/", new Divide(), 4102));
        addOperator(7, new Operator("%", new Modulus(), 6));
        // Reciprocal 1/a, registered without a function class
        addOperator(8, new Operator("UDivide", "^-1", null, 18953));
        addOperator(9, new Operator("^", new Power(), 10));

        // The Assign command handles =.
        addOperator(19, new Operator("=", new Assign(), 10));

        addOperator(20, new Operator(".", new Dot(), 6));

        addOperator(21, new Operator("^^", new Cross(), 6));
        
        // LIST and [] share the same flag value.
        addOperator(22, new Operator("LIST", new List(), 16395));
        addOperator(23, new Operator("[]", new Ele(), 16395));
        
        // Each row lists operator ids that share a precedence. ^ is in the first row and
        // assignment in the last. Unary minus, unary plus and ! share a row, as do the
        // comparisons. Ids 8, 22 and 23 do not appear in any row.
        setPrecedenceTable(new int[][] { {9}, {3, 4, 18},
                {5, 6, 7, 20, 21}, {1, 2}, {11, 13, 10, 14}, {12, 15},
                {16}, {17}, {19}});
        // Runs after the precedence table is set, since the relations are set up once the table
        // exists.
        setStandardOperatorRelations();
    }

}
