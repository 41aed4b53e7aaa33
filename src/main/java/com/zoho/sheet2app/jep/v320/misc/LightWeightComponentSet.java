/*
 * Builds a component set from an existing Jep in which each component is that component's
 * light-weight instance and the parser is a NullParser, so this set cannot parse text. The new
 * variable table is then filled with either all of the source's variables or, when asked, only its
 * constants.
 */
package com.zoho.sheet2app.jep.v320.misc;

import com.zoho.sheet2app.jep.v320.ComponentSet;
import com.zoho.sheet2app.jep.v320.Evaluator;
import com.zoho.sheet2app.jep.v320.FunctionTable;
import com.zoho.sheet2app.jep.v320.Jep;
import com.zoho.sheet2app.jep.v320.NodeFactory;
import com.zoho.sheet2app.jep.v320.NumberFactory;
import com.zoho.sheet2app.jep.v320.OperatorTable;
import com.zoho.sheet2app.jep.v320.PrintVisitor;
import com.zoho.sheet2app.jep.v320.VariableFactory;
import com.zoho.sheet2app.jep.v320.VariableTable;

public class LightWeightComponentSet extends ComponentSet
{

	public LightWeightComponentSet(Jep jep)
	{
		build(jep);
		// Must follow build, which installs the new table and factory; this links the new table to
		// this set's own variable factory.
		varTab.setVariableFactory(varFac);
		varTab.copyVariablesFrom(jep.getVariableTable());
	}

	/**
	 * 
	 * @param jep
	 * @param copyConstants
	 *            whether to copy constants from the passed jep instance
	 */
	public LightWeightComponentSet(Jep jep, boolean copyConstants)
	{
		build(jep);
		varTab.setVariableFactory(varFac);
		if(copyConstants)
			varTab.copyConstantsFrom(jep.getVariableTable());
	}

	private void build(Jep jep)
	{
		setNumberFactory((NumberFactory) jep.getNumberFactory().getLightWeightInstance());
		setVariableFactory((VariableFactory) jep.getVariableFactory().getLightWeightInstance());
		setNodeFactory((NodeFactory) jep.getNodeFactory().getLightWeightInstance());

		setVariableTable((VariableTable) jep.getVariableTable().getLightWeightInstance());
		setFunctionTable((FunctionTable) jep.getFunctionTable().getLightWeightInstance());
		setOperatorTable((OperatorTable) jep.getOperatorTable().getLightWeightInstance());

		setEvaluator((Evaluator) jep.getEvaluator().getLightWeightInstance());
		setParser(new NullParser());
		setPrintVisitor((PrintVisitor) jep.getPrintVisitor().getLightWeightInstance());
	}
}
