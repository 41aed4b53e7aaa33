/*
 * Jep component contract that computes a parse-tree Node's value or throws EvaluationException.
 */
package com.zoho.sheet2app.jep.v320;

import com.zoho.sheet2app.jep.v320.parser.Node;

public interface Evaluator extends JepComponent {
    public Object evaluate(Node node) throws EvaluationException;

    public Object eval(Node node) throws EvaluationException;
}
