package com.zoho.sheet2app.jep.v320;

import java.util.Collection;
import java.util.HashMap;
import java.util.Observable;
import java.util.Set;

/**
 * An observable symbol table, where variables are keyed by Strings and
 * variable values are Objects. Since everything is an object, you can also
 * add Vectors and Matrices.
 *
 */
public class VariableTable extends Observable implements JepComponent {

	/**
	 * This is used for serialization
	 */
	private static final long serialVersionUID = 300L;

	protected HashMap<String, Variable> table;

	/**
	 * Not set by the constructor and lost on deserialization, so init or setVariableFactory must
	 * run before addVariable or the copy methods, which dereference it.
	 */
	protected transient VariableFactory vf;

	/**
	 * Empty constructor
	 */

	public VariableTable() {
		table = new HashMap<String, Variable>();
	}

	/**
	 * This method is called by Jep before accepting the VariableTable. Sets the
	 * Variable Factory to the one set in Jep.
	 * 
	 * @param j
	 */
	public void init(Jep j) {
		setVariableFactory(j.getVariableFactory());
	}

	/**
	 * Completes initialization of the variable table. Sets the VariableFactory
	 * to be used for creating new variables.
	 * 
	 * @param vf
	 *            VariableFactory to use.
	 */
	public void setVariableFactory(VariableFactory vf) {
		this.vf = vf;
	}

	/**
	 * Adds a new variable to the set. If the variable name already exists the
	 * existing variable is returned unchanged.
	 *
	 * @param name
	 *            The name of the variable to add
	 *
	 * @return The Variable
	 */
	public Variable addVariable(String name) {
		Variable var = table.get(name);

		if (var == null) {
			var = vf.createVariable(name);
			table.put(name, var);
			// Observable sends nothing unless setChanged is called first.
			setChanged();
			notifyObservers(var);
		}

		return var;
	}

	/**
	 * Adds a new variable with a value to the set. If the variable exists its
	 * value is reset.
	 *
	 * @param name
	 *            The name of the variable to add
	 * @param value
	 *            The value of the variable
	 *
	 * @return The Variable
	 */
	public Variable addVariable(String name, Object value) {
		Variable var = table.get(name);

		if (var == null) {
			var = vf.createVariable(name, value);
			table.put(name, var);
			setChanged();
			notifyObservers(var);
		} else {
			// Updating an existing variable sends no observer notification; only newly created
			// variables are announced.
			var.setValue(value);
		}

		return var;
	}

	/**
	 * Same as addVariable but marks the variable as a constant. If it already
	 * exists its value is reset and it is marked as a constant.
	 *
	 * @param name
	 *            The name of the variable to add
	 * @param value
	 *            The value of the variable
	 *
	 * @return The Variable
	 */
	public Variable addConstant(String name, Object value) {
		Variable var = addVariable(name, value);
		if (var == null)
			return null;
		// Applies to an existing variable as well, turning it into a constant after its value is
		// replaced.
		var.setIsConstant(true);
		return var;
	}

	/**
	 * Get a variable in the set. Does not create a new variable if not found.
	 *
	 * @param name
	 *            The name of the variable to find.
	 *
	 * @return The <CODE>Variable</CODE> or null if not found.
	 */
	public Variable getVariable(String name) {
		return table.get(name);
	}

	/**
	 * Clear the contents of the symbol table.
	 */
	public void clear() {
		table.clear();

		setChanged();
		// Observers receive null here, the same argument as a remove of an absent name.
		notifyObservers();
	}

	/**
	 * Checks whether the variable set is empty
	 * 
	 * @return <code>true</code>, if no {@link Variable}s are stored in this
	 *         set.
	 */
	public boolean isEmpty() {
		return table.isEmpty();
	}

	/**
	 * Returns a set of all the variables names for this variable set, same as
	 * {@link HashMap#keySet()}.
	 * 
	 * The order of the returned elements is unspecified.
	 * 
	 * @return a set of all the {@link Variable#getName() }s for this variable
	 *         set
	 */
	public Set<String> keySet() {
		// This view is backed by the map, so removing through it bypasses observer notification.
		return table.keySet();
	}
	
	/**
	 * Returns a collection of all the variables for this variable set.
	 * 
	 * The order of the returned elements is unspecified.
	 * 
	 * @return a collection of all the {@link Variable}s for this variable
	 *         set
	 */
	public Collection<Variable> getVariables() {
		// This view is backed by the map, so removing through it bypasses observer notification.
		return table.values();
	}

	/**
	 * Removes a variable as specified by the name parameter, if it exists in
	 * this variable set.
	 * 
	 * @param varname
	 *            Name of the variable to be removed.
	 * @return The removed variable or <code>null</code> if this set did not
	 *         contain this variable
	 */
	public Variable remove(String varname) {
		Variable var = table.remove(varname);
		// Notifies even when nothing was removed, passing null.
		setChanged();
		notifyObservers(var);
		return var;
	}

	/**
	 * Removes this variable from the variable set table.
	 * 
	 * @param var
	 *            The variable to be removed
	 * @return The removed variable or <code>null</code> if this set did not
	 *         contain the variable
	 */
	public Variable remove(Variable var) {
		return remove(var.getName());
	}
	
	/**
	 * Fetches the current list of <CODE>Variables</CODE> as a collection.
	 * 
	 * @deprecated Use {@link VariableTable#getVariables()} instead.
	 * 
	 * @return The variable collection.
	 */
	@Deprecated
	public Collection<Variable> values() {
		return table.values();
	}

	/**
	 * Returns the number of variables added into the variable set.
	 * 
	 * @return the number of variables added into this set.
	 */
	public int size() {
		return table.size();
	}

	/**
	 * Checks if the key exists in the set of variables of this variable set.
	 * 
	 * @param key
	 *            the key ({@link Variable#getName()}) to check for containment
	 * @return <code>true</code> if the given variable is a variable of this
	 *         set; <code>false</code> otherwise
	 */
	public boolean containsKey(String key) {
		return table.containsKey(key);
	}

	/**
	 * Checks if the variable exists as a variable of this variable set
	 * 
	 * @param value
	 *            The variable whose presence in this variable table is to be
	 *            tested
	 * @return <tt>true</tt> if this map maps one or more keys to the specified
	 *         value
	 */
	public boolean containsVariable(Variable value) {
		return table.containsValue(value);
	}

	/** Fetches string representation of the symbol table */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append('[');

		int i = 0;
		for (Variable var : getVariables()) {
			// Commas go only between entries, so two variables give "[x,y]" and an empty table
			// gives "[]".
			if (i++ > 0) {
				sb.append(',');
			}

			sb.append(var);
		}
		sb.append(']');
		return sb.toString();
	}

	/**
	 * Returns a new instance of this object to use as a light-weight copy when
	 * creating multiple Jep copies.
	 */
	public JepComponent getLightWeightInstance() {
		// The new table is empty and has no factory until init runs on it.
		return new VariableTable();
	}

	/**
	 * Copies the constants from another symbol table into this one. Variables
	 * are copied using the VariableFactory set for this table.
	 */
	public void copyConstantsFrom(VariableTable vt) {
		for (Variable var : vt.getVariables()) {
			if (var.isConstant()) {
				Variable copy = vf.copyVariable(var);
				// Replaces any same-named entry already in this table; observers receive the
				// source variable, not the copy.
				table.put(var.getName(), copy);
				setChanged();
				notifyObservers(var);
			}
		}
	}

	public void copyVariablesFrom(final VariableTable vt) {
		for (Variable var : vt.getVariables()) {
			final Variable copy = vf.copyVariable(var);
			// Copies every variable, constants included, and replaces same-named entries.
			table.put(var.getName(), copy);
			setChanged();
			notifyObservers(var);
		}
	}
}
