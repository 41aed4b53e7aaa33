/*
 * Collects what the dependency search learns about one relation: key column sets, left sides
 * recorded as having no right side, column sets already covered by a found dependency, the
 * dependencies themselves, and sides that determine each other. addRelation is the main entry
 * point. It fills relationships and the covered sets, and records an equivalence when the reverse
 * dependency is already stored. shouldPruneLHS reports whether keys, void left sides or covered
 * sets hold anything.
 */
package com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties;

import com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.entities.Attributes;
import com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.entities.DependencyMap;
import com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.entities.RHSAttributes;
import com.zoho.sheet2app.dc.normalization.utils.SetOperations;

import java.util.HashSet;
import java.util.Set;

public class RelationProperties {
  private HashSet<HashSet<String>> keys = new HashSet<HashSet<String>>();
  private HashSet<HashSet<String>> setsWithNullRhsCandidates = new HashSet<HashSet<String>>();
  private HashSet<Set<String>> dependenciesAlreadyFound = new HashSet<Set<String>>();
  private DependencyMap equivalences = new DependencyMap();
  private DependencyMap relationships = new DependencyMap();

  public void addKey(HashSet<String> key) {
    this.keys.add(key);
  }

  public void addVoidLHS(HashSet<String> voidLHS) {
    this.setsWithNullRhsCandidates.add(voidLHS);
  }

  public void addDiscoveredDependency(HashSet<String> discoverdDependency) {
    this.dependenciesAlreadyFound.add(discoverdDependency);
  }

  public DependencyMap getRelationships() {
    return relationships;
  }

  /**
   * This is an exact lookup: only an LHS with the same column set matches, and a missing one
   * yields a new empty set rather than null.
   */
  public Set<String> getRelations(Set<String> key) {
    Attributes lhsAttributes = new Attributes();
    lhsAttributes.addAll(key);
    RHSAttributes rhsAttributes = relationships.get(lhsAttributes);
    if(rhsAttributes != null) return rhsAttributes.getAll();
    return new HashSet<String>();
  }

  /**
   * Unions the RHS columns of every stored LHS that SetOperations.isASubSet(key, lhs) accepts, so
   * several entries can contribute; with no match the result is empty.
   */
  public Set<String> getValidRelations(Set<String> key) {
    Set<String> foundRelations = new HashSet<String>();
    for(Attributes k: relationships.getKeys()) {
      if(SetOperations.isASubSet(key, k.get())) {
        foundRelations.addAll(this.relationships.get(k).getAll());
      }
    }
    return foundRelations;
  }

  public void addRelation(Set<String> lhs, Set<String> rhs) {
    if(rhs.equals(null) || rhs.size() == 0) return;
    Attributes lhsAttributes = new Attributes();
    lhsAttributes.addAll(lhs);
    RHSAttributes rhsAttributes = new RHSAttributes();
    for(String r : rhs) {
      // Each lhs ∪ {r} set goes into dependenciesAlreadyFound, one set for each right-hand column.
      HashSet<String> set = new HashSet<String>();
      set.addAll(lhs);
      set.add(r);
      addDiscoveredDependency(set);
      Attributes rhsAttribute = new Attributes();
      rhsAttribute.add(r);
      rhsAttributes.add(rhsAttribute);
      // An equivalence needs the reverse edge to be stored already. After addRelation({A},{B}), a
      // call to addRelation({B},{A}) finds key {A} holding {B} and records the pair both ways. The
      // match compares whole column sets, so a multi-column lhs matches only an RHS element with
      // exactly those columns.
      if(relationships.getKeys().contains(rhsAttribute) && this.relationships.get(rhsAttribute).contains(lhsAttributes)) {
        addEquivalence(lhsAttributes, rhsAttribute);
      }
    }
    relationships.addDependency(lhsAttributes, rhsAttributes);
  }

  /**
   * Copies both sides into fresh Attributes, so the stored entries do not share column sets with
   * the caller's objects.
   */
  public void addEquivalence(Attributes lhsAttributes, Attributes rhsAttributes) {
    Attributes a1 = new Attributes();
    a1.add(lhsAttributes);
    Attributes a2 = new Attributes();
    a2.add(rhsAttributes);
    equivalences.addDependency(a1, a2);
    equivalences.addDependency(a2, a1);
  }

  public boolean shouldPruneLHS() {
    if(setsWithNullRhsCandidates.size() == 0 && keys.size() == 0 && dependenciesAlreadyFound.size() == 0){
      return false;
    }
    return true;
  }

  public HashSet<HashSet<String>> getKeys() {
    return keys;
  }

  public HashSet<Attributes> getAllKeys() {
    HashSet<Attributes> keys = new HashSet<Attributes>();
    for(Set<String> k : this.keys) {
      Attributes a = new Attributes();
      a.addAll(k);
      keys.add(a);
    }
    return keys;
  }

  public HashSet<HashSet<String>> getVoidLHS() {
    return setsWithNullRhsCandidates;
  }

  public HashSet<Set<String>> getFoundDependencies() {
    return dependenciesAlreadyFound;
  }

  public DependencyMap getEquivalences() {
    return equivalences;
  }

  public void addAllKeys(Set<HashSet<String>> set) {
    this.keys.addAll(set);
  }
}
