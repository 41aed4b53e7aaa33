/*
 * Evaluates a parse tree as a visitor that pushes each node's value onto an operand stack.
 * Constants and variables push their values directly. Functions and operators first push their
 * children's values, and their command then consumes those values from the stack. evaluate starts
 * a fresh top-level run and expects exactly one value to remain. eval runs on the stack as it is
 * and pops only the top.
 */
package com.zoho.sheet2app.jep.v320.standard;

import com.zoho.sheet2app.jep.parser.ASTRangeNode;
import com.zoho.sheet2app.jep.parser.ASTTableVarNode;
import com.zoho.sheet2app.jep.v320.EvaluationException;
import com.zoho.sheet2app.jep.v320.Evaluator;
import com.zoho.sheet2app.jep.v320.Jep;
import com.zoho.sheet2app.jep.v320.JepComponent;
import com.zoho.sheet2app.jep.v320.JepException;
import com.zoho.sheet2app.jep.v320.ParserVisitor;
import com.zoho.sheet2app.jep.v320.PostfixMathCommandI;
import com.zoho.sheet2app.jep.v320.Variable;
import com.zoho.sheet2app.jep.v320.functions.CallbackEvaluationI;
import com.zoho.sheet2app.jep.v320.parser.ASTConstant;
import com.zoho.sheet2app.jep.v320.parser.ASTFunNode;
import com.zoho.sheet2app.jep.v320.parser.ASTOpNode;
import com.zoho.sheet2app.jep.v320.parser.ASTVarNode;
import com.zoho.sheet2app.jep.v320.parser.Node;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Stack;

/**
 * A class for evaluating parse trees in the standard way.
 * 
 */
public class StandardEvaluator implements Evaluator, ParserVisitor {

    private static final long serialVersionUID = 300L;

    /**
     * Holds the operand stack for the current run. It is transient, so readObject rebuilds it
     * after deserialization.
     */
    private transient Stack<Object> stack = new Stack<Object>();

    /**
     * When true, reading a variable that has no value fails instead of pushing null.
     */
    private boolean trapNullValues = true;

    public void init(Jep jep) {
    }
    public Object visit(ASTRangeNode node, Object data) throws JepException { return null; }
    public Object visit(ASTTableVarNode node, Object data) throws JepException { return null; }

    /**
     * Neither clears the stack nor checks its size. It can therefore evaluate a subtree during a
     * run that is already under way: the subtree pushes one value and that value is popped here.
     * EvaluationException is rethrown unchanged, and any other JepException is wrapped.
     */
    public Object eval(Node n) throws EvaluationException {
        try {
            n.jjtAccept(this, null);
        } catch (EvaluationException e) {
            throw e;
        } catch (JepException e) {
            throw new EvaluationException(e);
        }

        Object o = stack.pop();
        return o;
    }

    public Object evaluate(Node parseTree)
            throws EvaluationException {
        // Clears values left over from an earlier failed or partial run.
        stack.clear();
        try {
            parseTree.jjtAccept(this, null);
        } catch (EvaluationException e) {
            throw e;
        } catch (JepException e) {
            throw new EvaluationException(e);
        }

        // For example, if a function command pushed two results for `f(1)`, two values would
        // remain and the run is rejected.
        if (stack.size() != 1)
            throw new EvaluationException("Stack corrupted");

        Object o = stack.pop();
        return o;
    }

    public Object visit(ASTConstant node, Object data)
            throws EvaluationException {
        Object o = node.getValue();
        stack.push(o);
        return null;
    }

    public Object visit(ASTFunNode node, Object data) throws EvaluationException {
        visitFun(node);
        return null;
    }

    public Object visit(ASTVarNode node, Object data) throws EvaluationException {

        Variable var = node.getVar();
        assert var != null;
        Object temp = var.getValue();

        // With trapping off, a null value is pushed and left for the consuming function to handle.
        if (trapNullValues && temp == null) {
            String message = "Could not evaluate " + node.getName() + ": no value set for the variable.";
            throw new EvaluationException(message);
        }
        stack.push(temp);
        return data;
    }

    public Object visit(ASTOpNode node, Object data) throws EvaluationException {
        visitFun(node);
        return null;
    }

    protected void visitFun(ASTFunNode node) throws EvaluationException {
        PostfixMathCommandI pfmc = node.getPFMC();
        if (pfmc == null) {
            throw new EvaluationException("No function class associated with "
                    + node.getName());
        }
        // Callback functions receive the unevaluated node and this evaluator. Their children are
        // not visited here, so they choose which arguments to evaluate and when.
        if (pfmc instanceof CallbackEvaluationI) {
            Object o = ((CallbackEvaluationI) pfmc).evaluate(node, this);
            stack.push(o);
            return;
        }

        int nchild = node.jjtGetNumChildren();

        // Children are visited left to right, so the last argument ends up on top of the stack.
        for (int i = 0; i < nchild; ++i) {
            Node child = node.jjtGetChild(i);
            try {
                child.jjtAccept(this, null);
            } catch (JepException e) {
                throw new EvaluationException(e);
            }
        }

        int expectnchild = pfmc.getNumberOfParameters();

        // -1 accepts any argument count. Otherwise, for example, an expected count of 2 with 3
        // children throws before run is called.
        if (expectnchild != -1 && expectnchild != nchild) {
            throw new EvaluationException(
                "Incorrect number of children " + nchild +
                ". Should have been " + expectnchild);
        }

        // Tells the command how many values to pop, which matters for variable-count functions.
        pfmc.setCurNumberOfParameters(nchild);

        pfmc.run(stack);
    }

    public boolean isTrapNullValues() {
        return trapNullValues;
    }

    public void setTrapNullValues(boolean trapNullValues) {
        this.trapNullValues = trapNullValues;
    }

    public JepComponent getLightWeightInstance() {
        // The new instance gets its own empty stack and copies only the null-trapping setting.
        StandardEvaluator se = new StandardEvaluator();
        se.trapNullValues = trapNullValues;
        return se;
    }

    // For custom serialization of stack
    private void readObject(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        in.defaultReadObject();
        // The transient stack is null after default deserialization, so it is recreated here.
        stack = new Stack<Object>();
    }

}
