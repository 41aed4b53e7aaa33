package com.zoho.sheet2app.jep.v320;

import com.zoho.sheet2app.jep.v320.parser.Node;
import com.zoho.sheet2app.jep.v320.standard.Complex;
import com.zoho.sheet2app.jep.v320.standard.StandardComponents;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;

/**
 * All nine component fields must be non-null before reinitializeComponents runs, because it calls
 * init on each without a check.
 */
public class Jep implements Serializable {

    private static final long serialVersionUID = 301L;

    protected NumberFactory numFac;
    protected VariableFactory varFac;
    protected NodeFactory nodeFac;
    protected VariableTable varTab;
    protected FunctionTable funTab;
    protected OperatorTable opTab;
    protected PrintVisitor pv;
    /**
     * Transient, so this field is not serialized. After deserialization it is null, and evaluate()
     * with no argument returns null until parse runs again.
     */
    protected transient Node lastRootNode = null;
    protected Parser parser;
    protected Evaluator evaluator;

    /**
     * The three flags default to true. This class only stores them and never reads them itself.
     */
    protected boolean implicitMul = true;
    protected boolean allowUndeclared = true;
    protected boolean allowAssignment = true;


    public Jep() {
        // StandardComponents is a ComponentSet, so this goes through getComponents and then
        // setComponents.
        this(new StandardComponents());
    }


    public Jep(ComponentSet compSet) {
        this(compSet.getComponents());
    }


    /**
     * Sets up this <code>Jep</code> instance with the given components.<br>
     * This is just an alias for the {@link #setComponents(JepComponent[]) setComponents()} method.
     *
     * @param components An array containing all JepComponents which should be used.
     * @see ComponentSet
     */
    public Jep(JepComponent[] components) {
        // On a new instance, a component type missing from the array leaves its field null, and
        // the reinitializeComponents call that follows throws NullPointerException.
        setComponents(components);
    }


    /**
     * Assigns the given JepComponents to this Jep instance according to their type.
     * It does not matter in which order the components are given. Components of a type
     * not contained in the array keep their current assignment. Afterwards all
     * components are initialized again.
     *
     * @param components An array containing all JepComponents which should be used.
     */
    public void setComponents(JepComponent[] components) {
        for (JepComponent comp : components) {
            // For an object implementing several component interfaces, the first matching check
            // below decides the only field it is assigned to. Null entries match nothing.
            if (comp instanceof NumberFactory)
                numFac = (NumberFactory) comp;
            else if (comp instanceof VariableFactory)
                varFac = (VariableFactory) comp;
            else if (comp instanceof NodeFactory)
                nodeFac = (NodeFactory) comp;
            else if (comp instanceof VariableTable)
                varTab = (VariableTable) comp;
            else if (comp instanceof FunctionTable)
                funTab = (FunctionTable) comp;
            else if (comp instanceof OperatorTable)
                opTab = (OperatorTable) comp;
            else if (comp instanceof Parser)
                parser = (Parser) comp;
            else if (comp instanceof Evaluator)
                evaluator = (Evaluator) comp;
            else if (comp instanceof PrintVisitor)
                pv = (PrintVisitor) comp;
        }

        // Every component is re-initialized, not only the newly set ones, so each init sees the
        // current set.
        reinitializeComponents();
    }


    /**
     * Calls the <code>init()</code> method for all components which are assigned to this Jep instance.
     */
    public void reinitializeComponents() {
        // init is called in this fixed order. A component whose init relies on another component
        // having been initialized depends on that one coming earlier here.
        numFac.init(this);
        nodeFac.init(this);
        varFac.init(this);
        varTab.init(this);
        funTab.init(this);
        opTab.init(this);
        parser.init(this);
        evaluator.init(this);
        pv.init(this);
    }


    /**
     * Sets the given component into the Jep component list.
     * For example, if an <code>PrintVisitor</code> instance was provided,
     * the old <code>PrintVisitor</code> instance will be overwritten but all other
     * components will not be affected.
     *
     * @param component The component which should be assigned
     */
    public void setComponent(JepComponent component) {
        // Wrapped in an array so it takes the same path as setComponents: one field is replaced,
        // then all nine components are re-initialized.
        setComponents(new JepComponent[] {component});
    }


    /**
     * Initializes all assigned components after reading this object from a stream
     *
     * @param in The object stream
     * @throws IOException Is thrown if an I/O error occurs while reading the stream
     * @throws ClassNotFoundException Is thrown if the class of a serialized object could not be found.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Restores the fields first, then re-runs init so the components are connected to this new
        // instance. lastRootNode stays null.
        in.defaultReadObject();
        reinitializeComponents();
    }


    public NumberFactory getNumberFactory() {
        return numFac;
    }


    public NodeFactory getNodeFactory() {
        return nodeFac;
    }


    public VariableFactory getVariableFactory() {
        return varFac;
    }


    public FunctionTable getFunctionTable() {
        return funTab;
    }


    public OperatorTable getOperatorTable() {
        return opTab;
    }


    public VariableTable getVariableTable() {
        return varTab;
    }


    public Parser getParser() {
        return parser;
    }


    public Evaluator getEvaluator() {
        return evaluator;
    }


    public PrintVisitor getPrintVisitor() {
        return pv;
    }


    /**
     * Adds a new variable to this Jep instance.
     *
     * @param name The name of the variable. You can reference the variable with this name in the expressions.
     * @return The variable
     */
    public Variable addVariable(String name) {
        return varTab.addVariable(name);
    }


    /**
     * Adds a new variable with the given value to this Jep instance.
     *
     * @param name The name of the variable. You can reference the variable with this name in the expressions.
     * @return The variable
     */
    public Variable addVariable(String name, Object value) {
        return varTab.addVariable(name, value);
    }


    /**
     * Adds a new variable with the given double value to this Jep instance.
     *
     * @param name The name of the variable. You can reference the variable with this name in the expressions.
     * @return The variable
     */
    public Variable addVariable(String name, double value) {
        // Wrapped as Double directly rather than through numFac, so a custom NumberFactory is
        // bypassed here.
        return varTab.addVariable(name, new Double(value));
    }


    /**
     * Adds a new variable with a complex value to this Jep instance.
     *
     * @param name The name of the variable. You can reference the variable with this name in the expressions.
     * @return The variable
     */
    public Variable addVariable(String name, double re, double im) {
        return varTab.addVariable(name, new Complex(re, im));
    }


    /**
     * Adds a constant to this Jep instance.
     *
     * @param name The name of the constant.
     * @param value Value of the constant.
     * @return a <code>Variable</code> initialized with the constant.
     */
    public Variable addConstant(String name, Object value) {
        return varTab.addConstant(name, value);
    }


    /**
     * Adds constants <i>pi</i> and <i>e</i> to this instance of Jep.
     *
     * @return <code>true</code> if successful, <code>false</code> otherwise.
     */
    public boolean addStandardConstants() {
        try {
            // Both go through the number factory and are added as variables, not constants. If pi
            // succeeds and e fails, pi stays in the table and false is returned.
            varTab.addVariable("pi", numFac.createNumber(Math.PI));
            varTab.addVariable("e", numFac.createNumber(Math.E));
            return true;
        } catch (ParseException pe) {
            return false;
        }
    }


    /**
     * Returns the Variable with the name <code>name</code>.
     *
     * @param name The name of the variable to return
     * @return The variable
     */
    public Variable getVariable(String name) {
        return varTab.getVariable(name);
    }


    /**
     * Returns the value of the Variable with the name <code>name</code>,
     * or <code>null</code> if there is no such variable.
     *
     * @param name The name of the variable
     * @return The variable value
     * @see #getVariable(String)
     */
    public Object getVariableValue(String name) {
        Variable var = varTab.getVariable(name);

        // Returns null both for an unknown name and for a variable whose value is null. Use
        // getVariable to tell them apart.
        return (var != null ? var.getValue() : null);
    }


    /**
     * Sets the flag which controls whether to allow assignment
     * from within the expression.
     *
     * @param allowAssignment Whether to allow assignment, <code>true</code> by default.
     */
    public void setAllowAssignment(boolean allowAssignment) {
        this.allowAssignment = allowAssignment;
    }


    /**
     * Returns the allowAssignment flag, normally <code>true</code> by default.
     */
    public boolean getAllowAssignment() {
        return allowAssignment;
    }


    /**
     * Sets the value which should be used by default, when
     * an undeclared variable is in an expression.
     * @param defaultValue The default value which should be used by default
     */
    public void setDefaultValue(Object defaultValue) {
        // The default value is kept by the variable factory, so replacing the VariableFactory
        // component drops it.
        varFac.setDefaultValue(defaultValue);
    }


    /**
     * Sets the flag which controls whether to allow undeclared
     * variable within a parsed expression. The standard behaviour is this setting set to <code>true</code>.
     *
     * @param value Whether to allow undeclared variables.
     * @see #getAllowUndeclared()
     */
    public void setAllowUndeclared(boolean value) {
        this.allowUndeclared = value;
    }


    /**
     * Returns <code>true</code> if undeclared variables are allowed, <code>false</code>
     * if not. <code>True</code> is default.
     */
    public boolean getAllowUndeclared() {
        return allowUndeclared;
    }


    /**
     * If <code>true</code> then expressions like <code>2x</code> will be equivalent to <code>2*x</code>
     * That is multiplication will be inserted into the abstract syntax tree if a variable
     * name or constant value occurs directly before a term in the expression.
     *
     * @param value Whether to automatically add a multiplication symbol when missing in expressions.
     */
    public void setImplicitMul(boolean value) {
        this.implicitMul = value;
    }


    /**
     * Returns the default value which should be used for undeclared variables.
     */
    public Object getDefaultValue() {
        return varFac.getDefaultValue();
    }


    /**
     * Returns true if expressions are automatically corrected when they are missing a multiplication operator, eg. 2x = 2*x.
     * Initially true.
     */
    public boolean getImplicitMul() {
        return implicitMul;
    }


    /**
     * Adds a function to the parser.
     *
     * @param name The name of the function. This is the name that will appear in the expression to call the function.
     * @param pfmc The function to call.
     * @return The previous function definition if there was one or null.
     */
    public PostfixMathCommandI addFunction(String name, PostfixMathCommandI pfmc) {
        return funTab.addFunction(name, pfmc);
    }


    /**
     * returns the last root node of the expression
     */
    public Node getLastRootNode() {
        return lastRootNode;
    }


    /**
     * Parses an expression and created the Nodes in the expression tree.
     *
     * @param in The expression to parse
     */
    public Node parse(Reader in) throws ParseException {
        // If the parser throws, this assignment never happens and the previous tree stays as the
        // last root node.
        lastRootNode = parser.parse(in);
        return lastRootNode;
    }


    /**
     * Parses this expression and created the Nodes in the expression
     * tree.
     *
     * @param expr The expression to parse
     */
    public Node parse(String expr) throws ParseException {
        return parse(new StringReader(expr));
    }


    /**
     * Commences the multi-statement parsing mode. The following
     * calls to <code>continueParsing()</code> will return one
     * expression tree each based on the string given here.
     *
     * @param expr The string that contains all statements to be parsed.
     */
    public void initMultiParse(String expr) {
        // Multi-statement parsing never updates lastRootNode, so evaluate() with no argument still
        // uses the tree from the last parse call.
        parser.restart(new StringReader(expr));
    }


    /**
     * Commences the multi-statement parsing mode. The following
     * calls to <code>continueParsing()</code> will return one
     * expression tree each based on the reader given here.
     *
     * @param in The reader that provides all statements to be parsed.
     */
    public void initMultiParse(Reader in) {
        parser.restart(in);
    }


    /**
     * Returns the next expression tree.
     * You must call <code>initMultiParse()</code>
     * to reset the parser to the string which will be worked on.
     *
     * @return Node The parsed expression tree node
     * @see #initMultiParse(String)
     * @see #initMultiParse(Reader)
     */
    public Node continueParsing() throws ParseException {
        return parser.continueParse();
    }


    /**
     * Evaluates the expression, returning the result as a double. If an error occurs
     * during evaluation, throws an exception.
     *
     * @return The calculated value
     * @throws EvaluationException throws this exception if the value of this expression could not
     *             be converted to a double.
     */
    public double evaluateD() throws EvaluationException {
        // Before any parse, lastRootNode is null, so evaluate returns null. That is neither Number
        // nor Boolean and ends in the exception below.
        Object value = evaluate(lastRootNode);
        if (value instanceof Number)
            return ((Number) value).doubleValue();
        else if (value instanceof Boolean)
            return new Double(((Boolean) value).booleanValue() ? 1 : 0);

        throw new EvaluationException("Result could not be converted to the double type");
    }


    /**
     * Evaluates the expression.
     *
     * @return The value of the expression. Depending of the JepComponent set this might be of any type, not necessarily Double.
     */
    public Object evaluate() throws EvaluationException {
        return evaluate(lastRootNode);
    }


    /**
     * Evaluates the expression.
     *
     * @return The value of the expression, or <code>null</code> if the node is <code>null</code>.
     */
    public Object evaluate(Node node) throws EvaluationException {
        // A null node returns null without reaching the evaluator.
        if (node != null) {
            Object value = evaluator.evaluate(node);
            return value;
        }

        return null;
    }


    /**
     * Prints the expression tree represented by the passed in node onto the given stream
     *
     * @param node The root node of the tree.
     */
    public void print(Node node, PrintStream p) {
        pv.print(node, p);
    }


    /**
     * Prints the expression tree represented by the passed in node onto System.out
     *
     * @param node The root node of the tree.
     */
    public void print(Node node) {
        pv.print(node);
    }


    /**
     * Prints the expression tree represented by the latest expression tree onto System.out
     */
    public void print() {
        // Passes null to the print visitor if nothing has been parsed yet.
        pv.print(lastRootNode);
    }


    /**
     * Prints the expression tree represented by the passed in node onto the given stream
     *
     * @param node The root node of the tree.
     */
    public void println(Node node, PrintStream p) {
        pv.println(node, p);
    }


    /**
     * Prints the expression tree represented by the passed in node onto System.out
     *
     * @param node The root node of the tree.
     */
    public void println(Node node) {
        pv.println(node);
    }


    /**
     * Prints the expression tree represented by the latest expression tree onto System.out
     */
    public void println() {
        pv.println(lastRootNode);
    }


    /**
     * @param node The root node of the tree.
     */
    public String toString(Node node) {
        return pv.toString(node);
    }


    /**
     * Returns a string representation of the root node of this expression
     */
    public String rootNodeToString() {
        return pv.toString(lastRootNode);
    }
}
