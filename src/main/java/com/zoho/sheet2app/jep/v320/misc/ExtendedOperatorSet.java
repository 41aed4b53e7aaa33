/*
 * Operator table that extends the standard set with factorial (!), percent (%) and a ternary ? :
 * operator built on If, then replaces the precedence table and re-applies the standard operator
 * relations. Each new operator carries a small stack command that pops its operand and pushes the
 * result.
 */
package com.zoho.sheet2app.jep.v320.misc;

import com.zoho.sheet2app.jep.v320.EvaluationException;
import com.zoho.sheet2app.jep.v320.Operator;
import com.zoho.sheet2app.jep.v320.configurableparser.TernaryOperator;
import com.zoho.sheet2app.jep.v320.functions.If;
import com.zoho.sheet2app.jep.v320.functions.PostfixMathCommand;
import com.zoho.sheet2app.jep.v320.standard.StandardOperatorTable;

import java.util.Stack;

/**
 * Extended Operator Table adding factorial, percent and ternary if operators.
 */
public class ExtendedOperatorSet extends StandardOperatorTable
{

    private static final long serialVersionUID = 300L;

    /**
     * Counter for the next free operator index, starting at 25; the three static initialisers
     * below take 25, 26 and 27 in declaration order, leaving it at 28.
     */
    static int myNumOps = 25;

    public final static int OP_FACT = myNumOps++;
    public final static int OP_PERCENT = myNumOps++;
    public final static int OP_IF = myNumOps++;

    public ExtendedOperatorSet()
    {
        super();

        numOps = getNumOps();
        // add extended operators
        addOperator(OP_FACT, new Operator("FACT", "!", new Factorial(), 1029));
        addOperator(OP_PERCENT, new Operator("PERCENT", "%", new Percent(), 1029));
        addOperator(OP_IF, new TernaryOperator("IF", "?", ":", new If(), 32776));

        // redefine precedence
        setPrecedenceTable(new int[][] { { OP_FACT, OP_PERCENT }, { 9 }, { 3, 18, 4 }, { 5, 6, 7, 20, 21 }, { 1, 2 }, { 11, 13 },
                { 10, 14 }, { 12 }, { 15 }, { 16 }, { 17 }, { OP_IF }, { 19 } });

        setStandardOperatorRelations();
    }

    public static class Factorial extends PostfixMathCommand
    {

        private static final long serialVersionUID = 300L;

        public Factorial()
        {
            numberOfParameters = 1;
        }

        @Override
        public void run(Stack<Object> stack) throws EvaluationException
        {
            Object param = stack.pop();
            // A fractional operand is truncated by longValue, so 3.7! becomes 3! = 6; zero, one
            // and negative values skip the loop and give 1.
            long n = ((Number) param).longValue();

            Long res = 1L;
            for(long i = 2; i <= n; i++)
            {
                // Checked before multiplying so the product never wraps: 20! still fits, but at i
                // = 21 the running 20! exceeds Long.MAX_VALUE / 21 and the call throws.
                if (res > Long.MAX_VALUE / i)
                    throw new EvaluationException("Factorial result too large for a long: " + n + "!");
                res *= i;
            }

            stack.push(res);
        }

    }

    static class Percent extends PostfixMathCommand
    {
        private static final long serialVersionUID = 300L;

        public Percent()
        {
            numberOfParameters = 1;
        }

        @Override
        public void run(Stack<Object> stack) throws EvaluationException
        {
            Object param = stack.pop();
            double val = ((Number) param).doubleValue();

            // Divides as a double, so 50% pushes 0.5 and an integer operand also yields a Double.
            double res = val / 100;

            stack.push(res);
        }

    }

}
