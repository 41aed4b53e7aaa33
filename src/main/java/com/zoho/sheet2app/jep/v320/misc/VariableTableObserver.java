/*
 * Observer that subscribes to a variable table and to each of its variables, recording every
 * subscription in targets so it can detach from all of them. Table notifications become added,
 * removed or cleared events; a variable notification becomes a value change. Each event goes to an
 * overridable hook that by default prints to standard output.
 */
package com.zoho.sheet2app.jep.v320.misc;

import com.zoho.sheet2app.jep.v320.Jep;
import com.zoho.sheet2app.jep.v320.Variable;
import com.zoho.sheet2app.jep.v320.VariableTable;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

public class VariableTableObserver implements Observer
{
	Set<Observable> targets = new HashSet<Observable>();

	public VariableTableObserver(VariableTable vt)
	{
		addObservers(vt);
	}

	public VariableTableObserver(Jep jep)
	{
		this(jep.getVariableTable());
	}

	public void addObserver(Observable obs)
	{
		obs.addObserver(this);
		targets.add(obs);
	}

	public void addObservers(VariableTable vt)
	{
		addObserver(vt);
		for(Variable var : vt.getVariables())
			addObserver(var);
	}

	public void deleteObserver(Observable obs)
	{
		obs.deleteObserver(this);
		targets.remove(obs);
	}

	public void deleteObservers()
	{
		// Detaches directly instead of calling deleteObserver, which would remove from targets
		// while it is being iterated.
		for(Observable var : targets)
			var.deleteObserver(this);
		targets.clear();
	}

	@Override
	public void update(Observable o, Object arg)
	{
		if(o instanceof VariableTable)
		{
			VariableTable vt = (VariableTable) o;
			Variable var = (Variable) arg;
			// A null argument is treated as a clear: every subscription is dropped and rebuilt
			// against the table's current variables.
			if(var == null)
			{
				deleteObservers();
				addObservers(vt);
				tableCleared(vt);
			} else if(vt.containsVariable(var))
			{
				addObserver(var);
				variableAdded(var);
			} else if(targets.contains(var))
			{
				// A variable no longer in the table but still tracked counts as removed; untracked
				// ones are ignored.
				deleteObserver(var);
				variableRemoved(var);
			}
		} else if(o instanceof Variable)
		{
			variableChanged((Variable) o);
		}
	}

	protected void variableChanged(Variable var)
	{
		System.out.println("Variable " + var.getName() + " value changed new value; " + var.getValue());
	}

	protected void variableAdded(Variable var)
	{
		System.out.println("Variable " + var.getName() + " added, value: " + var.getValue());
	}

	protected void variableRemoved(Variable var)
	{
		System.out.println("Variable " + var.getName() + " removed");
	}

	protected void tableCleared(VariableTable table)
	{
		System.out.println("Variable table cleared");
	}

	public Iterator<Observable> iterator()
	{
		return targets.iterator();
	}

}
