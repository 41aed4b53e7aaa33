/*
 * Holds the right side of a dependency as a set of Attributes, usually with one column each.
 * Attributes equality ignores flags, so adding a column that is already present keeps the existing
 * element and its flags. getAll flattens all elements into one column set.
 */
package com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.entities;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class RHSAttributes {

  private Set<Attributes> rhs = new HashSet<Attributes>();

  public void add(Attributes a) {
    this.get().add(a);
  }

  public void add(String a) {
    Attributes attribute = new Attributes();
    attribute.add(a);
    this.rhs.add(attribute);
  }
  
  public void add(String a, boolean isPartOfKeyColumn, boolean isPartOfEquivalence) {
    Attributes attribute = new Attributes();
    attribute.add(a);
    attribute.setPartOfKeyColumn(isPartOfKeyColumn);
    attribute.setPartOfEquivalence(isPartOfEquivalence);
    this.rhs.add(attribute);
  }

  public void add(Set<String> a) {
    Attributes attribute = new Attributes();
    attribute.addAll(a);
    this.rhs.add(attribute);
  }

  public Set<Attributes> get() {
    return this.rhs;
  }

  /**
   * Replaces the set with the caller's own instance rather than a copy.
   */
  public void set(Set<Attributes> rhs) {
    this.rhs = rhs;
  }
  
  public boolean contains(Attributes a) {
    return this.rhs.contains(a);
  }

  public void add(RHSAttributes a) {
    this.rhs.addAll(a.get());
  }

  @Override
  public String toString() {
    return this.rhs.toString();
  }

  public Iterator<Attributes> iterator() {
    return this.rhs.iterator();
  }

  public int size() {
    return this.rhs.size();
  }

  public Set<String> getAll() {
    HashSet<String> result = new HashSet<String>();
    for(Attributes k : this.rhs) {
      result.addAll(k.get());
    }
    return result;
  }

  /**
   * Removes only single-column elements: from {{A},{B,C}}, removing {A,B} leaves {{B,C}}.
   */
  public void remove(Set<String> attributes) {
    for(String k : attributes) {
      Attributes a = new Attributes();
      a.add(k);
      this.rhs.remove(a);
    }
  }

  public void remove(String k) {
    Attributes a = new Attributes();
    a.add(k);
    this.rhs.remove(a);
  }

  public void remove(Attributes attributes) {
    if(this.rhs.contains(attributes)) {
      this.rhs.remove(attributes);
    }
  }

  public void remove(RHSAttributes attributes) {
    if(attributes == null || attributes.size() == 0) {
      return;
    }
    for(Attributes r: attributes.get()) {
      if(this.rhs.contains(r)) {
        this.rhs.remove(r);
      }
    }
  }

  /**
   * Flags are not part of the hash, so the elements can be updated in place inside the HashSet.
   */
  public void setPartOfEquivalence(boolean isPartOfEquivalence) {
    for(Attributes r: this.rhs) {
      r.setPartOfEquivalence(isPartOfEquivalence);
    }
  }
}
