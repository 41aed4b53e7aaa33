/*
 * Represents a set of column names that forms one side of a dependency, along with two flags and a
 * set of equivalent Attributes. Equality and hash depend only on the column set, so the flags and
 * equivalences never affect map or set lookups. Changing the columns of an instance already stored
 * as a key leaves it in a hash bucket that no longer matches its contents.
 */
package com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.entities;

import com.zoho.sheet2app.dc.normalization.utils.SetOperations;

import java.util.HashSet;
import java.util.Set;

public class Attributes {
  public Attributes() {
  }

  public Attributes(Set<String> column) {
    this.column.addAll(column);
  }

  Set<String> column = new HashSet<>();
  private boolean isPartOfKeyColumn = false;
  private boolean isPartOfEquivalence = false;

  private HashSet<Attributes> equivalences =  new HashSet<Attributes>();
  public Set<String> get() {
    return this.column;
  }

  public void add(String value) {
    this.column.add(value);
  }

  public void addAll(Set<String> values) {
    this.column.addAll(values);
  }

  public void add(Attributes a) {
    this.column.addAll(a.get());
  }

  /**
   * This shares rather than copies: afterwards both objects hold the same column set, so a change
   * made through either is seen by both.
   */
  public void set(Attributes a) {
    this.column = a.column;
  }

  public void remove(String t) {
    this.column.remove(t);
  }

  public void remove(Attributes t) {
    this.column.removeAll(t.get());
  }

  @Override
  public boolean equals(Object a) {
    if (a == null)
      return false;
    if (this.getClass() != a.getClass())
      return false;
    Attributes temp = (Attributes) a;
    return this.column.equals(temp.get());
  }

  @Override
  public int hashCode() {
    return column.hashCode();
  }

  /**
   * True when the column sets are equal or when SetOperations.isASubSet(this columns, a columns)
   * accepts them.
   */
  public boolean contains(Attributes a) {
    if(this.equals(a)) return true;
    return SetOperations.isASubSet(this.column, a.get());
  }

  @Override
  public String toString() {
    return this.column.toString();
  }

  public HashSet<Attributes> getEquivalences() {
    return equivalences;
  }

  public void setEquivalences(HashSet<Attributes> equivalences) {
    this.equivalences = equivalences;
  }

  public void addEquivalence(Attributes a) {
    this.equivalences.add(a);
  }

  public int size() {
    return this.column.size();
  }

  public boolean isPartOfKeyColumn() {
    return isPartOfKeyColumn;
  }

  public void setPartOfKeyColumn(boolean isPartOfKeyColumn) {
    this.isPartOfKeyColumn = isPartOfKeyColumn;
  }

  public boolean isPartOfEquivalence() {
    return isPartOfEquivalence;
  }

  public void setPartOfEquivalence(boolean isPartOfEquivalence) {
    this.isPartOfEquivalence = isPartOfEquivalence;
  }

}
