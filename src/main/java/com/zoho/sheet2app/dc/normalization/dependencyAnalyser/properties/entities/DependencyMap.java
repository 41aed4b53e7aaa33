/*
 * Maps an LHS Attributes to the RHSAttributes it determines, merging right sides when the same LHS
 * is added again. addDependency with an Attributes skips empty right sides and checks for the
 * reverse edge. addDependency with an RHSAttributes merges without any checks, and add uses it to
 * copy another map in. The removal methods shrink right sides: some drop an LHS once its right
 * side is empty, others leave it for get() to prune.
 */
package com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.entities;

import com.zoho.sheet2app.dc.normalization.utils.SetOperations;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class DependencyMap {
  HashMap<Attributes, RHSAttributes> map = new HashMap<>();
  HashMap<Attributes, RHSAttributes> equivalences = new HashMap<>();

  /**
   * For example, with {A}→{B} stored, addDependency({B},{A}) stores the edge and then finds {A}
   * holding {B}, so isEquivalent returns true.
   */
  public void addDependency(Attributes lhs, Attributes rhs) {
    if(rhs.size() > 0) {
      try {
        RHSAttributes rhs_attributess = new RHSAttributes();

        if(this.map.containsKey(lhs)) {
          rhs_attributess = this.map.get(lhs);
        }
        rhs_attributess.add(rhs);
        this.map.put(lhs, rhs_attributess);
        if(this.isEquivalent(lhs, rhs)) {
          addEquivalences(lhs,rhs);
        }
      } catch(Exception e) {
      }
    }
  }

  public void setDependency(Attributes lhs, RHSAttributes rhs) {
    if(rhs.size() > 0 && lhs.size() > 0) {
      this.map.put(lhs, rhs);
    }
  }

  public void add(DependencyMap m) {
    for(Attributes k : m.map.keySet()) {
      this.addDependency(k, m.get(k));
    }
  }

  public void remove(Attributes lhs) {
    if(this.map.containsKey(lhs)) {
      this.map.remove(lhs);
    }
  }

  public void remove(Attributes lhs, Attributes rhs) {
    if(this.map.containsKey(lhs)) {
      RHSAttributes rhsAttributes = this.map.get(lhs);
      rhsAttributes.remove(rhs);
      if(rhsAttributes.size() > 0) {
        // An entry that still has right sides is put back; an emptied one is removed, so no LHS is
        // left mapping to nothing.
        this.setDependency(lhs, rhsAttributes);
      } else {
        this.map.remove(lhs);
      }
    }
  }

  public int length() {
    return this.map.size();
  }

  /**
   * From each entry, removes the single-column right sides named by any formula set f that
   * SetOperations.isASubSet(allColumns, f) accepts. allColumns is the LHS plus every RHS column.
   * Multi-column RHS elements are never removed here.
   */
  public void removeDependencies(HashSet<Set<String>> formulas) {
    for(Attributes k : this.map.keySet()) {
      Set<String> allColumns = new HashSet<String>();
      allColumns.addAll(k.get());
      allColumns.addAll(this.map.get(k).getAll());
      for(Set<String> f : formulas) {
        if(SetOperations.isASubSet(allColumns, f)) {
          this.map.get(k).remove(f);
        }
      }
    }
    // drop entries left without any right-hand side
    Iterator<Attributes> keyIter = this.map.keySet().iterator();
    // An explicit iterator lets entries be removed during the walk without a
    // ConcurrentModificationException.
    while (keyIter.hasNext()) {
      if(this.map.get(keyIter.next()).size() == 0) {
        keyIter.remove();
      }
    }
  }

  /**
   * Unlike remove(lhs, rhs), this leaves emptied entries in the map until get() prunes them.
   */
  public void remove(DependencyMap m) {
    for(Attributes k : m.getKeys()) {
      if(this.map.containsKey(k)) {
        this.map.get(k).remove(m.get(k));
      }
    }
  }

  public void addEquivalences(Attributes lhs, Attributes rhs) {
    RHSAttributes equivalent = new RHSAttributes();
    if(this.equivalences.containsKey(lhs)) {
      equivalent = this.equivalences.get(lhs);
    }
    this.equivalences.put(lhs, equivalent);
    equivalent = new RHSAttributes();
    if(this.equivalences.containsKey(rhs)) {
      equivalent = this.equivalences.get(rhs);
    }
    this.equivalences.put(rhs, equivalent);
  }

  public RHSAttributes getEquivalences(Attributes lhs) {
    RHSAttributes equivalent = new RHSAttributes();
    if(this.equivalences.containsKey(lhs)) {
      equivalent = this.equivalences.get(lhs);
    }
    return equivalent;
  }

  /**
   * Returns true only when rhs is stored as an LHS whose right side holds lhs as a whole element;
   * identical sides never count.
   */
  public boolean isEquivalent(Attributes lhs, Attributes rhs) {
    if(lhs.equals(rhs)) return false;
    if(this.map.containsKey(rhs) && this.map.get(rhs).contains(lhs)) {
      return true;
    }
    return false;
  }

  public RHSAttributes get(Attributes lhs_attributes) {
    if (this.map.containsKey(lhs_attributes))
      return this.map.get(lhs_attributes);
    return null;
  }

  public void addDependency(Attributes lhs_attributes, RHSAttributes rhs_attributes) {
    RHSAttributes rhs_attributess = new RHSAttributes();
    if(this.map.containsKey(lhs_attributes)) {
      rhs_attributess = this.map.get(lhs_attributes);
    }
    rhs_attributess.add(rhs_attributes);
    this.map.put(lhs_attributes, rhs_attributess);
  }

  /**
   * Returns the stored key instance rather than a, which matters because its flags and
   * equivalences are not part of equality. With no match it returns a new empty Attributes, not
   * null.
   */
  public Attributes getLHS(Attributes a) {
    Iterator<Attributes> keySetIter = this.map.keySet().iterator();
    while (keySetIter.hasNext()) {
      Attributes next = keySetIter.next();
      if(next.equals(a)) {
        return next;
      }
    }
    return new Attributes();
  }

  public HashMap<Attributes, RHSAttributes> getMap(Attributes a) {
    HashMap<Attributes,RHSAttributes> map = new HashMap<Attributes,RHSAttributes>();
    RHSAttributes rhs = this.get(a);
    if(rhs != null) {
      map.put(a, rhs);
    }
    return map;
  }

  public void put(HashMap<Attributes,RHSAttributes> map) {
    this.map.putAll(map);
  }

  /**
   * This has a side effect: the internal map is replaced by a copy without empty entries, and that
   * live map is returned, so edits to the result change this object.
   */
  public HashMap<Attributes, RHSAttributes> get() {
    HashMap<Attributes,RHSAttributes> m = new HashMap<Attributes,RHSAttributes>();
    for(Attributes k: this.map.keySet()) {
      if(this.map.get(k).size() > 0) {
        m.put(k,this.map.get(k));
      }
    }
    this.map = m;
    return this.map;
  }

  /**
   * Returns a copy of the keys, so callers may remove entries while iterating over it.
   */
  public Set<Attributes> getKeys() {
    HashSet<Attributes> keySet = new HashSet<Attributes>();
    for(Attributes k : this.map.keySet()) {
      keySet.add(k);
    }
    return keySet;
  }

  @Override
  public String toString() {
    return this.map.toString();
  }
}
