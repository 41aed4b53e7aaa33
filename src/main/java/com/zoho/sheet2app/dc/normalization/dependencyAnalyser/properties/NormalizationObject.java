/*
 * Holds one normalization result in mutable fields: a dependency map, a formula tree that stays
 * null until set, an equivalence map and one key Attributes. Keys are kept flattened into that one
 * Attributes: setKey replaces it, while setKeyss and addKeys merge every column of each given
 * group into it.
 */
package com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties;

import com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.entities.Attributes;
import com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.entities.DependencyMap;
import com.zoho.sheet2app.dc.normalization.formulas.expressionTree.FormulaMap;

import java.util.HashSet;
import java.util.Set;

public class NormalizationObject {
  private DependencyMap m = new DependencyMap();
  private FormulaMap formulaTree = null;
  private DependencyMap equivalences = new DependencyMap();
  private Attributes key = new Attributes();

  public void setKey(Attributes key) {
    this.key = key;
  }

  public  DependencyMap getMap() {
    return m;
  }

  public  void setMap(DependencyMap m) {
    this.m = m;
  }

  public FormulaMap getFormulaTree() {
    return formulaTree;
  }

  public void setFormulaTree(FormulaMap formulaTree) {
    this.formulaTree = formulaTree;
  }

  public DependencyMap getEquivalences() {
    return equivalences;
  }

  public void setEquivalences(DependencyMap equivalences) {
    this.equivalences = equivalences;
  }

  /**
   * This merges rather than replaces: groups {A} and {B,C} leave the key holding {A,B,C}, plus any
   * columns it already had.
   */
  public void setKeyss(Set<Attributes> newkeys) {
    for(Attributes k : newkeys) {
      key.addAll(k.get());
    }
  }

  public Attributes getKeyss() {
    return key;
  }

  public void addKeys(HashSet<HashSet<String>> keys) {
    for(HashSet<String> k : keys)
      key.addAll(k);
  }
}
