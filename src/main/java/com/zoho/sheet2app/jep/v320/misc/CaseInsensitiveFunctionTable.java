/*
 * Function table that lower-cases every name on add, lookup and containment checks, so "SIN" and
 * "sin" resolve to the same command; its copy keeps this case-insensitive kind.
 */
package com.zoho.sheet2app.jep.v320.misc;

import com.zoho.sheet2app.jep.v320.FunctionTable;
import com.zoho.sheet2app.jep.v320.PostfixMathCommandI;

import java.util.Map;

public class CaseInsensitiveFunctionTable extends FunctionTable
{

	private static final long serialVersionUID = 300L;

	@Override
	public PostfixMathCommandI getFunction(String name)
	{
		return table.get(name.toLowerCase());
	}

	@Override
	public PostfixMathCommandI addFunction(String name, PostfixMathCommandI pfmc)
	{
		return table.put(name.toLowerCase(), pfmc);
	}

	@Override
	public boolean containsKey(String key)
	{
		return super.containsKey(key.toLowerCase());
	}

	@Override
	public FunctionTable shallowCopy()
	{
		FunctionTable ft = new CaseInsensitiveFunctionTable();
		for(Map.Entry<String, PostfixMathCommandI> ent : entrySet())
		{
			// addFunction lower-cases again, which changes nothing because the stored keys are
			// already lower case.
			ft.addFunction(ent.getKey(), ent.getValue());
		}

		return ft;
	}
}
