/*
 * Holds a left and a right attribute set together with a counter.
 */
package com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.entities;

import java.util.Objects;

/**
 * Functional dependency lhs -> rhs with a priority used for sorting. Equality and hash use only
 * lhs and rhs, so the priority may change while the object is a key in a HashMap or HashSet.
 */
public class Dependency {

  private Attributes lhs;
  private Attributes rhs;
  /**
   * The priority starts at 0 and is raised by one on each addPriority call. It takes no part in
   * equals or hashCode.
   */
  private int priority = 0;

  public Attributes getLhs() {
    return this.lhs;
  }

  /**
   * setLhs and setRhs change the hash code. Call them before the object goes into a HashMap or
   * HashSet, or it can no longer be found there.
   */
  public void setLhs(Attributes lhs) {
    this.lhs = lhs;
  }

  public Attributes getRhs() {
    return this.rhs;
  }

  public void setRhs(Attributes rhs) {
    this.rhs = rhs;
  }

  public int getPriority() {
    return this.priority;
  }

  public void setPriority(int priority) {
    this.priority = priority;
  }

  public void addPriority() {
    this.priority++;
  }

  @Override
  public boolean equals(Object o) {
    // The exact class is compared rather than using instanceof, so a subclass instance never
    // equals a plain Dependency.
    if (o == null)
      return false;
    if (this.getClass() != o.getClass())
      return false;
    Dependency other = (Dependency) o;
    return Objects.equals(this.lhs, other.lhs) && Objects.equals(this.rhs, other.rhs);
  }

  @Override
  public int hashCode() {
    return Objects.hash(this.lhs, this.rhs);
  }
}
