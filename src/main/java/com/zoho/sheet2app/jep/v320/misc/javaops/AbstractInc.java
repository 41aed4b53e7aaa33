/*
 * Base for the increment and decrement commands. It declares a single operand and rejects the
 * stack-based run path. Subclasses work in evaluate on the node itself, using getVar to reach the
 * Variable that is the node's first child and getVal to read that variable's value before writing
 * a new one back.
 */
package com.zoho.sheet2app.jep.v320.misc.javaops;

import com.zoho.sheet2app.jep.v320.EvaluationException;
import com.zoho.sheet2app.jep.v320.Variable;
import com.zoho.sheet2app.jep.v320.functions.CallbackEvaluationI;
import com.zoho.sheet2app.jep.v320.functions.PostfixMathCommand;
import com.zoho.sheet2app.jep.v320.parser.ASTVarNode;
import com.zoho.sheet2app.jep.v320.parser.Node;

import java.util.Stack;

/**

   // TODO: support for array elements ?

*/

public abstract class AbstractInc extends PostfixMathCommand implements CallbackEvaluationI {

    public AbstractInc() {
        super(1);
    }

    public void run(Stack<Object> aStack) throws EvaluationException {
        throw new EvaluationException("increment/decrement: run method should not have been called.");
    }

    protected Variable getVar(Node node) throws EvaluationException {

        Node arg = node.jjtGetChild(0);
        if (!(arg instanceof ASTVarNode)) {
            throw new EvaluationException("increment/decrement: argument should be a variable it is "+arg);
        }
        Variable var = ((ASTVarNode) arg).getVar();
        return var;
    }
    
    protected double getVal(Variable var) throws EvaluationException {
        Object oval = var.getValue();
        if (!(oval instanceof Number)) {
            throw new EvaluationException("increment/decrement: variable value should be a Number, it is "+oval);
        }
        // Any Number is widened, so an Integer 3 is read as 3.0, and the value a subclass stores
        // back is a Double.
        double dval = ((Number) oval).doubleValue();
        return dval;
    }

}
