/*
 * Variable table that lower-cases names before adding or looking them up, so "X" and "x" name one
 * variable.
 */
package com.zoho.sheet2app.jep.v320.misc;

import com.zoho.sheet2app.jep.v320.JepComponent;
import com.zoho.sheet2app.jep.v320.Variable;
import com.zoho.sheet2app.jep.v320.VariableTable;

public class CaseInsensitiveVariableTable extends VariableTable
{

	private static final long serialVersionUID = 300L;

	@Override
	public Variable addVariable(String name)
	{
		return super.addVariable(name.toLowerCase());
	}

	@Override
	public Variable addVariable(String name, Object value)
	{
		return super.addVariable(name.toLowerCase(), value);
	}

	@Override
	public Variable getVariable(String name)
	{
		return super.getVariable(name.toLowerCase());
	}

	/**
	 * Returns an empty table of the same case-insensitive kind, so light-weight copies keep the
	 * name folding.
	 */
	@Override
	public JepComponent getLightWeightInstance()
	{
		return new CaseInsensitiveVariableTable();
	}
}
