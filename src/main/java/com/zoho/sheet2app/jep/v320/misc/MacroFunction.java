/*
 * Defines a function from parameter names and an expression string. init must run first: it
 * registers one variable per parameter in a Jep, parses the expression and keeps that Jep's
 * evaluator. run then pops the arguments into those variables, evaluates the parsed tree, pushes
 * the result and puts the earlier variable values back.
 */
package com.zoho.sheet2app.jep.v320.misc;

import com.zoho.sheet2app.jep.v320.EvaluationException;
import com.zoho.sheet2app.jep.v320.Evaluator;
import com.zoho.sheet2app.jep.v320.Jep;
import com.zoho.sheet2app.jep.v320.ParseException;
import com.zoho.sheet2app.jep.v320.Variable;
import com.zoho.sheet2app.jep.v320.functions.PostfixMathCommand;
import com.zoho.sheet2app.jep.v320.parser.Node;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Stack;

public class MacroFunction extends PostfixMathCommand
{
	private static final long serialVersionUID = 300L;
	private int nParam;
	private String name;
	private String[] varNames;
	private String expression;
	/**
	 * Parse tree, evaluator and variables are transient, so after deserialisation run throws until
	 * init is called again.
	 */
	protected transient Node topNode;
	private transient Evaluator ev;
	private transient Variable[] vars;

	public MacroFunction(String funName, String[] parameters, String expression)
	{
		nParam = parameters.length;
		numberOfParameters = nParam;
		this.name = funName;
		this.varNames = parameters.clone();
		this.expression = expression;

		vars = new Variable[nParam];
	}

	public MacroFunction(String funName, String parameter, String expression)
	{
		numberOfParameters = 1;
		this.name = funName;
		this.varNames = new String[] { parameter };
		this.expression = expression;
		nParam = 1;

		vars = new Variable[nParam];
	}

	/**
	 * Registers the parameter variables and parses the expression. MUST be called before
	 * evaluation.
	 */
	public void init(Jep j) throws ParseException
	{
		for(int i = 0; i < nParam; i++)
			vars[i] = j.addVariable(varNames[i]);
		topNode = j.parse(expression);
		ev = j.getEvaluator();
	}

	@Override
	public void run(Stack<Object> stack) throws EvaluationException
	{
		if(topNode == null)
			throw new EvaluationException("MacroFunction " + name + " init method must be used before evaluation");

		// save old values
		Object[] oldVals = new Object[nParam];
		// Pops in reverse because the last argument is on top: for f(x, y) called as f(2, 3), i =
		// 1 takes 3 into y, then i = 0 takes 2 into x.
		for(int i = nParam - 1; i >= 0; i--)
		{
			oldVals[i] = vars[i].getValue();
			vars[i].setValue(stack.pop());
		}

		Object res = ev.eval(topNode);
		stack.push(res);

		// restore values
		for(int i = nParam - 1; i >= 0; i--)
			vars[i].setValue(oldVals[i]);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		// Recreates the variable array, which deserialisation leaves null, sized to the restored
		// parameter count.
		vars = new Variable[nParam];
	}

	public String getName()
	{
		return name;
	}

	public Node getTopNode()
	{
		return topNode;
	}

	public String[] getParameterNames()
	{
		return varNames.clone();
	}

}
