/*
 * Builds the default set of parser components by filling the inherited ComponentSet fields with
 * standard implementations. The variable table receives the variable factory created just before
 * it.
 */
package com.zoho.sheet2app.jep.v320.standard;

import com.zoho.sheet2app.jep.v320.ComponentSet;
import com.zoho.sheet2app.jep.v320.NodeFactory;
import com.zoho.sheet2app.jep.v320.PrintVisitor;
import com.zoho.sheet2app.jep.v320.VariableFactory;
import com.zoho.sheet2app.jep.v320.parser.StandardParser;

/**
 * A collection of sub component reflecting a default 'out of the box' setup for
 * Jep.
 * 
 * 
 */
public class StandardComponents extends ComponentSet {

    public StandardComponents() {
        numFac = new DoubleNumberFactory();
        varFac = new VariableFactory();
        nodeFac = new NodeFactory();
        funTab = new StandardFunctionTable();
        // The variable factory must already be assigned here, because the table's constructor
        // receives it and uses it before adding constants.
        varTab = new StandardVariableTable(varFac);
        opTab = new StandardOperatorTable();
        parser = new StandardParser();
        evaluator = new StandardEvaluator();
        pv = new PrintVisitor();
    }

}
