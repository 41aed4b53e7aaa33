/*
 * Records a lookup link from a child column to the parent column it takes values from, with the
 * relationships that depend on it, the parent column indexes to display, and whether several
 * parent values may be selected.
 */
package com.zoho.sheet2app.application.schema;

import com.zoho.sheet2app.application.schema.intrface.Column;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class Relationship {
	private Column child;
	private Column parent;
	private Set<Relationship> dependants = new HashSet<>();
	/**
	 * Stays null until setDisplayColumns is called.
	 */
	private ArrayList<Integer> displayColumns;
	private boolean isMultiSelectLookup = false;
	
	public Relationship(Column child, Column parent) {
		this.child = child;
		this.parent = parent;
	}
	
	/**
	 * Keeps the given set itself, so later addDependants calls add to the caller's set.
	 */
	public Relationship(Column child, Column parent, Set<Relationship> dependants) {
		this.child = child;
		this.parent = parent;
		this.dependants = dependants;
	}

	public Column getChild() {
		return child;
	}

	public Column getParent() {
		return parent;
	}
	
	public void addDependants(Relationship dependant) {
		this.dependants.add(dependant);
	}

	public Set<Relationship> getDependants() {
		return dependants;
	}
	
	public ArrayList<Integer> getDisplayColumns() {
		return displayColumns;
	}

	public void setDisplayColumns(ArrayList<Integer> displayColumns) {
		this.displayColumns = displayColumns;
	}

	public boolean isMultiSelectLookup() {
		return isMultiSelectLookup;
	}

	public void setMultiSelectLookup(boolean isMultiSelectLookup) {
		this.isMultiSelectLookup = isMultiSelectLookup;
	}
	
}
