/*
 * Mutable holder of a column's schema. The data type is fixed by the constructor; everything else
 * is set afterwards through setters and starts as false or null. Subclasses pin the data type and
 * write typeName in their own constructors. validate is the hook each subclass overrides to check
 * a cell value.
 */
package com.zoho.sheet2app.application.schema.column.properties;

import com.zoho.sheet2app.application.schema.DataType;
import com.zoho.sheet2app.application.schema.column.properties.entities.ColumnFormat;
import com.zoho.sheet2app.application.schema.column.properties.entities.ConditionalFormatRule;
import com.zoho.sheet2app.application.schema.column.properties.entities.ValidationRule;

import java.util.ArrayList;

/**
 * What is known about a column: its data type, the type name (set by each subclass from its type
 * enum; null for a bare ColumnProperties), required and unique flags, initial value, formula, and
 * the formats and validation taken from the source.
 */
public class ColumnProperties {

	/**
	 * There is no setter, so the data type can only be chosen by constructing a new
	 * ColumnProperties or subclass.
	 */
	private DataType type;
	/**
	 * Protected so that subclass constructors can assign it directly. setTypeName can still
	 * overwrite it later, and nothing checks that the new name still fits type.
	 */
	protected String typeName;
	/**
	 * required and unique start false until their setters run; initialValue, formula, columnFormat
	 * and validationRule start null.
	 */
	private boolean required;
	private boolean unique;
	private String initialValue;
	private String formula;
	private ColumnFormat columnFormat;
	private ValidationRule validationRule;
	/**
	 * Null until setFormatRules is called. The setter keeps the caller's list and the getter hands
	 * back that same list, so later changes to it show through here.
	 */
	private ArrayList<ConditionalFormatRule> formatRules;

	public ColumnProperties(DataType type) {
		this.type = type;
	}

	public DataType getType() {
		return type;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public boolean isUnique() {
		return unique;
	}

	public void setUnique(boolean unique) {
		this.unique = unique;
	}

	public String getInitialValue() {
		return initialValue;
	}

	public void setInitialValue(String initialValue) {
		this.initialValue = initialValue;
	}

	public String getFormula() {
		return formula;
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}

	public ColumnFormat getColumnFormat() {
		return columnFormat;
	}

	public void setColumnFormat(ColumnFormat columnFormat) {
		this.columnFormat = columnFormat;
	}

	public ValidationRule getValidationRule() {
		return validationRule;
	}

	public void setValidationRule(ValidationRule validationRule) {
		this.validationRule = validationRule;
	}

	public ArrayList<ConditionalFormatRule> getFormatRules() {
		return formatRules;
	}

	public void setFormatRules(ArrayList<ConditionalFormatRule> formatRules) {
		this.formatRules = formatRules;
	}

	/**
	 * A column without a specific type accepts any value; the subclasses check theirs.
	 */
	public boolean validate(String value) {
		// Every value passes here, null included.
		return true;
	}
}
