package com.zoho.sheet2app.jep.v320.reals;

import com.zoho.sheet2app.jep.v320.EvaluationException;
import com.zoho.sheet2app.jep.v320.Evaluator;
import com.zoho.sheet2app.jep.v320.Jep;
import com.zoho.sheet2app.jep.v320.JepComponent;
import com.zoho.sheet2app.jep.v320.PostfixMathCommandI;
import com.zoho.sheet2app.jep.v320.functions.CallbackEvaluationI;
import com.zoho.sheet2app.jep.v320.parser.ASTConstant;
import com.zoho.sheet2app.jep.v320.parser.ASTFunNode;
import com.zoho.sheet2app.jep.v320.parser.ASTVarNode;
import com.zoho.sheet2app.jep.v320.parser.Node;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Stack;

/**
 * Evaluates parse trees using a real (double) representation of numbers.
 * 
 * The functions to be evaluated can implement a number of 'real' interfaces to improve
 * performance.
 * 
 * 
 * @see RealNullaryFunction
 * @see RealUnaryFunction
 * @see RealBinaryFunction
 * @see RealNaryFunction
 * 
 */

public class RealEvaluator implements Evaluator {
    private static final long serialVersionUID = 300L;
    /**
     * One operand stack per instance, used only for commands without a real interface;
     * getLightWeightInstance gives each new evaluator its own.
     */
    private transient Stack<Object> stack = new Stack<Object>();

    /**
     * Create a RealEvaluator object.
     */
    public RealEvaluator() {}

    /**
     * Initialize this object for parse tree evaluation.
     * 
     * @param jep Associated Jep instance.
     */
    public void init(Jep jep) {}

    /**
     * Evaluate the parse tree, and return a 'Double' object..
     * 
     * @param node Parse tree node.
     * @return 'Double' object.
     * @throws EvaluationException Thrown for evaluation errors.
     */
    public Object evaluate(Node node) throws EvaluationException {
        // clear the stack
        stack.clear();

        // Clearing first drops values left behind when an earlier evaluation threw partway through
        // a command's run.
        double res = visit(node);
        return Double.valueOf(res);
    }

    /**
     * Evaluate the parse tree, and return a 'Double' object. The difference between this and the
     * standard evaluate method is that the stack isn't cleared first, allowing recursive calls
     * to work.
     * 
     * @param node Parse tree node.
     * @return 'Double' object.
     * @throws EvaluationException Thrown for evaluation errors.
     */
    public Object eval(Node node) throws EvaluationException {
        // DON'T clear the stack
        double res = visit(node);
        return Double.valueOf(res);
    }

    /**
     * Evaluate a node in the parse tree. Internal method.
     * 
     * @throws EvaluationException for evaluation errors.
     */
    protected double visit(Node node) throws EvaluationException {
        if (node instanceof ASTConstant) {
            return visitConstant((ASTConstant) node);
        } else if (node instanceof ASTVarNode) {
            return visitVariable((ASTVarNode) node);
        } else if (node instanceof ASTFunNode) {
            // ASTOpNode extends ASTFunNode, so operators are evaluated here as functions.
            return visitFunction((ASTFunNode) node);
        }

        // unknown node type
        throw new EvaluationException("Bad node type");
    }

    /**
     * Visit the children of this node and their children and so forth.
     * <p>
     * 
     * Note: Overriding this method can allow an evaluator to do 'short cut' evaluation, e.g. for
     * "and" and "or" functions.
     * 
     * @param node The node to visit.
     * @return double[] containing the evaluated children.
     * @throws EvaluationException Thrown for evaluation errors in the child.
     */
    protected double[] visitChildren(ASTFunNode node) throws EvaluationException {
        // Children are evaluated left to right; a node with no children gives an empty array.
        double[] res = new double[node.jjtGetNumChildren()];
        for (int i = 0; i < res.length; ++i) {
            res[i] = visit(node.jjtGetChild(i));
        }
        return res;
    }

    /** evaluate a function. */
    protected double visitFunction(ASTFunNode node) throws EvaluationException {
        PostfixMathCommandI pfmc = node.getPFMC();

        if (pfmc == null) {
            throw new EvaluationException("PostfixMathCommand for " + node.getName() + " not found");
        }

        // Callback commands receive the node and this evaluator and decide themselves which
        // children to evaluate, so nothing is visited first; this check precedes every Real
        // interface.
        if (pfmc instanceof CallbackEvaluationI) {
            Object value = ((CallbackEvaluationI) pfmc).evaluate(node, this);
            return fromObject(value);
        }

        int nchild = node.jjtGetNumChildren();

        // For each arity, the matching fixed-arity interface wins, then RealNaryFunction, then the
        // stack-based run.
        switch (nchild) {

            case 0: {
                // if its a real function
                if (pfmc instanceof RealNullaryFunction) {
                    double res = ((RealNullaryFunction) pfmc).evaluate();
                    return res;
                    // if it's an Nary real function
                } else if (pfmc instanceof RealNaryFunction) {
                    double res = ((RealNaryFunction) pfmc).evaluate(new double[0]);
                    return res;
                } else {
                    // The count must be set before run so the command knows how many operands to
                    // pop; run must leave its result on top for the pop below.
                    pfmc.setCurNumberOfParameters(0);
                    pfmc.run(stack);
                    Object value = stack.pop();
                    return fromObject(value);
                }
            }

            case 1: {
                // get the single child and visit it
                double cval = visit(node.jjtGetChild(0));
                // if its a real function
                if (pfmc instanceof RealUnaryFunction) {
                    double res = ((RealUnaryFunction) pfmc).evaluate(cval);
                    return res;
                } else if (pfmc instanceof RealNaryFunction) {
                    double res = ((RealNaryFunction) pfmc).evaluate(new double[] {cval});
                    return res;
                } else {
                    stack.push(Double.valueOf(cval));
                    pfmc.setCurNumberOfParameters(1);
                    pfmc.run(stack);
                    Object value = stack.pop();
                    return fromObject(value);
                }
            }

            case 2: {
                // get the left child and visit it
                double l = visit(node.jjtGetChild(0));
                // get the right child and visit it
                double r = visit(node.jjtGetChild(1));

                // if its a real function
                if (pfmc instanceof RealBinaryFunction) {
                    double res = ((RealBinaryFunction) pfmc).evaluate(l, r);
                    return res;
                } else if (pfmc instanceof RealNaryFunction) {
                    double res = ((RealNaryFunction) pfmc).evaluate(new double[] {l, r});
                    return res;
                } else {
                    // Pushed in argument order, so the right value ends up on top of the stack.
                    stack.push(l);
                    stack.push(r);
                    pfmc.setCurNumberOfParameters(2);
                    pfmc.run(stack);
                    Object value = stack.pop();
                    return fromObject(value);
                }

            }

            default: {
                // Three or more children; a RealNaryFunction gets this array directly, e.g.
                // f(1,2,3) gets {1.0, 2.0, 3.0}, while a stack command gets 3.0 on top and a count
                // of 3.
                double[] vals = visitChildren(node);
                // if its a real function
                if (pfmc instanceof RealNaryFunction) {
                    double res = ((RealNaryFunction) pfmc).evaluate(vals);
                    return res;
                } else {
                    // push the values onto the stack for the function to consume
                    for (int i = 0; i < vals.length; ++i)
                        stack.push(vals[i]);
                    pfmc.setCurNumberOfParameters(vals.length);
                    pfmc.run(stack);
                    Object value = stack.pop();
                    return fromObject(value);
                }
            }
        }
    }

    /** Evaluate a variable. */
    protected double visitVariable(ASTVarNode node) throws EvaluationException {
        // a variable without a value cannot be evaluated
        Object value = node.getVar().getValue();
        // Reports the variable's name, which fromObject's generic null message would not.
        if (value == null) {
            throw new EvaluationException("Variable " + node.getName() + " has a null value");
        }
        return fromObject(value);
    }

    /** Evaluate a constant. */
    protected double visitConstant(ASTConstant node) throws EvaluationException {
        Object value = node.getValue();
        return fromObject(value);
    }
    
    /**
     * Number uses doubleValue, e.g. Integer 3 gives 3.0, and a Long beyond 2^53 loses precision;
     * Boolean gives 1.0 or 0.0; null or any other type throws.
     */
    static double fromObject(Object value) throws EvaluationException {
        if (value == null) {
            throw new EvaluationException("Null value encountered");
        } else if (value instanceof Number) {
            return ((Number) value).doubleValue();
        } else if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue() ? 1.0 : 0.0;
        } else {
            throw new EvaluationException(
                    "Cannot convert " + value.getClass().getName() + " " + value + " to a double");
        }
    }

    public JepComponent getLightWeightInstance() {
        // The new instance has its own empty stack; init does nothing, so no state is carried
        // over.
        return new RealEvaluator();
    }
    
    // Handle de-serialisation
    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException {
        // always perform the default de-serialisation first
        in.defaultReadObject();
        //  create non-serialisable stack
        stack = new Stack<Object>();
    }
}
