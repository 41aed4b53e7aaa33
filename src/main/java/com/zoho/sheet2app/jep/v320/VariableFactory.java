package com.zoho.sheet2app.jep.v320;

/**
 * A <CODE>VariableFactory</CODE> is used by the parser to create new variable
 * instances. Users can derive their own class from this base class to create
 * custom variables, for instance variables with listeners attached.
 *
 */
public class VariableFactory implements JepComponent {

	/**
	 * This is used for serialization
	 */
	private static final long serialVersionUID = 300L;

	protected Object defaultValue;

	public VariableFactory() {
		defaultValue = null;
	}

	/**
	 * This method is called by Jep before accepting the
	 * VariableFactory. Subclasses can override this method to do any
	 * necessary initialization. Access to the Jep object is
	 * provided in case extended symbol tables or function tables need to be
	 * referenced.
	 *
	 * @param j
	 *            The Jep object which is installing this VariableFactory
	 */
	public void init(Jep j) {
	}

	/**
	 * Creates a variable.
	 *
	 * @param name
	 *            Name of the variable.
	 * @param value
	 *            The value of the variable.
	 *
	 * @return The new variable.
	 */
	public Variable createVariable(String name, Object value) {
		Variable var = new Variable(name, value);
		return var;
	}

	/**
	 * Creates a variable without an explicit value. If a default value is set,
	 * the variable is created with it.
	 *
	 * @param name
	 *            Name of the variable.
	 *
	 * @return The new variable.
	 */
	public Variable createVariable(String name) {
		// A null default means "no default", so null can't be a default value and the variable is
		// built with no value at all.
		if (this.defaultValue != null)
			return new Variable(name, this.defaultValue);
		return new Variable(name);
	}

	/**
	 * Copies a variable. This is only needed by the VariableTable for special
	 * types of table that may be cloned.
	 *
	 * @param var
	 *            The variable to copy.
	 *
	 * @return The new variable created.
	 */
	public Variable copyVariable(Variable var) {
		// Copies are always plain Variables, so a subclass that creates custom variables must
		// override this too or copies lose their type.
		return new Variable(var);
	}

	/**
	 * Get the default value assigned to new variables.
	 *
	 * @return Default value.
	 */
	public Object getDefaultValue() {
		return defaultValue;
	}

	/**
	 * Set a default value for new variables. The default is null
	 * which causes a new variable to be instantiated with no value.
	 *
	 * @param defaultValue
	 *            If set, all new variables will be created with this value.
	 */
	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * Returns an instance of this object to use as a light-weight copy when
	 * creating multiple Jep copies.
	 *
	 * @return Default implementation returns this object.
	 */
	public JepComponent getLightWeightInstance() {
		// Every light-weight Jep copy shares this factory, so a default value set through one copy
		// applies to all.
		return this;
	}
}
