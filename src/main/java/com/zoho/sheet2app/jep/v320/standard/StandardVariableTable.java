/*
 * Seeds the variable table with pi, e, the imaginary unit, true and false as constants, using the
 * variable factory passed in.
 */
package com.zoho.sheet2app.jep.v320.standard;

import com.zoho.sheet2app.jep.v320.VariableFactory;
import com.zoho.sheet2app.jep.v320.VariableTable;

/**
 * A default variable table providing the standard mathematical constants.
 * 
 */
public class StandardVariableTable extends VariableTable {

    private static final long serialVersionUID = 300L;

    public StandardVariableTable(VariableFactory varFac) {

        // The factory is set first, before any constant is added.
        setVariableFactory(varFac);
        addConstant("pi", Math.PI);
        addConstant("e", Math.E);
        // i holds the complex value 0 + 1i.
        addConstant("i", new Complex(0.0, 1.0));
        addConstant("true", Boolean.TRUE);
        addConstant("false", Boolean.FALSE);
    }

}
