/*
 * Postfix ++: evaluate reads the operand variable as a double, stores that value plus one and
 * returns the old value, so with x = 3 the expression x++ yields 3.0 and leaves x at 4.0.
 */
package com.zoho.sheet2app.jep.v320.misc.javaops;

import com.zoho.sheet2app.jep.v320.EvaluationException;
import com.zoho.sheet2app.jep.v320.Evaluator;
import com.zoho.sheet2app.jep.v320.Variable;
import com.zoho.sheet2app.jep.v320.parser.Node;

public class PostInc extends AbstractInc {

    private static final long serialVersionUID = 300L;

    public Object evaluate(Node node, Evaluator pv) throws EvaluationException {

        Variable var = getVar(node);
        double val = getVal(var);
        double valp = val + 1;
        var.setValue(valp);
        return val;
    }
}
