/*
 * Bundles one instance of each of nine Jep component kinds so they can be passed around together.
 * The Jep-taking constructor copies the nine references from an existing Jep, while the
 * no-argument constructor leaves every field null until the setters fill them. getComponents
 * returns them as one array, which the Jep constructor taking a ComponentSet hands to
 * setComponents. That method sorts entries by type, so array order does not matter, and a null
 * entry matches no type and leaves that Jep slot unchanged.
 */
package com.zoho.sheet2app.jep.v320;

public class ComponentSet {
    protected NumberFactory numFac;
    protected VariableFactory varFac;
    protected NodeFactory nodeFac;
    protected VariableTable varTab;
    protected FunctionTable funTab;
    protected OperatorTable opTab;
    protected Parser parser;
    protected Evaluator evaluator;
    protected PrintVisitor pv;


    public ComponentSet() {
    }


    /**
     * Copies references only, so this set and the source Jep share the same component objects.
     */
    public ComponentSet(Jep jep) {
        this.numFac = jep.getNumberFactory();
        this.varFac = jep.getVariableFactory();
        this.nodeFac = jep.getNodeFactory();
        this.varTab = jep.getVariableTable();
        this.funTab = jep.getFunctionTable();
        this.opTab = jep.getOperatorTable();
        this.parser = jep.getParser();
        this.evaluator = jep.getEvaluator();
        this.pv = jep.getPrintVisitor();
    }


    /**
     * A field that was never set appears as null in the returned array.
     */
    public JepComponent[] getComponents() {

        return new JepComponent[] {numFac, varFac, nodeFac, varTab, funTab, opTab, parser, evaluator, pv};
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


    public VariableTable getVariableTable() {
        return varTab;
    }


    public FunctionTable getFunctionTable() {
        return funTab;
    }


    public OperatorTable getOperatorTable() {
        return opTab;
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
     * Each setter replaces a single slot and calls no init; components are initialized only when a
     * Jep receives them through setComponents.
     */
    public void setNodeFactory(NodeFactory nodeFac) {
        this.nodeFac = nodeFac;
    }


    public void setNumberFactory(NumberFactory numFac) {
        this.numFac = numFac;
    }


    public void setVariableFactory(VariableFactory varFac) {
        this.varFac = varFac;
    }


    public void setFunctionTable(FunctionTable funTab) {
        this.funTab = funTab;
    }


    public void setVariableTable(VariableTable varTab) {
        this.varTab = varTab;
    }


    public void setOperatorTable(OperatorTable opTab) {
        this.opTab = opTab;
    }


    public void setEvaluator(Evaluator evaluator) {
        this.evaluator = evaluator;
    }


    public void setParser(Parser parser) {
        this.parser = parser;
    }


    public void setPrintVisitor(PrintVisitor pv) {
        this.pv = pv;
    }
}
