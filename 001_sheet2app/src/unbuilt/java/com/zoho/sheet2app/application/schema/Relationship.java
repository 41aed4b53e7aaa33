/*
 * Links a child column to the parent column it refers to, and holds further relationships that
 * depend on this one plus a list of display column indexes. It is a plain holder: getters and
 * setters expose the stored objects directly, with no checks.
 */
package com.zoho.sheet2app.application.schema;

import com.zoho.sheet2app.application.schema.intrface.Column;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class Relationship {

	private Column child;
	private Column parent;
	/**
	 * Starts empty, but the three-argument constructor replaces it with the caller's set, which
	 * addDependants then changes in place. Relationship does not override equals or hashCode, so
	 * this set detects duplicates only by identity.
	 */
	private Set<Relationship> dependants = new HashSet<Relationship>();
	/**
	 * Stays null until setDisplayColumns is called.
	 */
	private ArrayList<Integer> displayColumns;

	public Relationship(Column child, Column parent) {
		this.child = child;
		this.parent = parent;
	}

	public Relationship(Column child, Column parent, 
			Set<Relationship> dependants) {
		this.child = child;
		this.parent = parent;
		this.dependants = dependants;
	}

	/**
	 * @return the child
	 */
	public Column getChild() {
		return this.child;
	}

	/**
	 * @return the parent
	 */
	public Column getParent() {
		return this.parent;
	}

	public void addDependants(Relationship dependant){
		this.dependants.add(dependant);
	}
	/**
	 * @return the dependants
	 */
	public Set<Relationship> getDependants() {
		return dependants;
	}
	
	/**
	 * @return the displayColumns
	 */
	public ArrayList<Integer> getDisplayColumns() {
		return displayColumns;
	}
	
	/**
	 * @param displayColumns the displayColumns to set
	 */
	public void setDisplayColumns(ArrayList<Integer> displayColumns) {
		this.displayColumns = displayColumns;
	}
}
