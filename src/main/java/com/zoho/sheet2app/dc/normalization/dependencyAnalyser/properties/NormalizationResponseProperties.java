/*
 * Carries the analyser's output as plain properties: dependency map, analysed header groups, keys,
 * formulas and equivalences. It can rank the map's dependencies by handing itself to
 * SortedDependencies. No field is initialised, so each getter returns null until its setter runs.
 */
package com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties;

import com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.entities.Dependency;
import com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.entities.DependencyMap;
import com.zoho.sheet2app.dc.normalization.formulas.expressionTree.FormulaMap;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NormalizationResponseProperties {
  private DependencyMap map;
  private Set<HashSet<String>> analysedHeader;
  private HashSet<HashSet<String>> keys;
  private FormulaMap formulas;
  private DependencyMap equivalences;

  public DependencyMap getMap() {
    return map;
  }

  public void setMap(DependencyMap map) {
    this.map = map;
  }

  public Set<HashSet<String>> getAnalysedHeader() {
    return analysedHeader;
  }

  public void setAnalysedHeader(Set<HashSet<String>> analysedHeader) {
    this.analysedHeader = analysedHeader;
  }

  public HashSet<HashSet<String>> getKeys() {
    return keys;
  }

  public void setKeys(HashSet<HashSet<String>> keys) {
    this.keys = keys;
  }

  public FormulaMap getFormulas() {
    return formulas;
  }

  public void setFormulas(FormulaMap formulas) {
    this.formulas = formulas;
  }

  public DependencyMap getEquivalences() {
    return equivalences;
  }

  public void setEquivalences(DependencyMap equivalences) {
    this.equivalences = equivalences;
  }

  /**
   * A new sorter is built on each call, so scores never carry over from an earlier call. map must
   * be set first, and analysedHeader too whenever map has entries, because both are used without
   * null checks.
   */
  public List<Dependency> getSortedDependencies() {
    SortedDependencies sorter = new SortedDependencies();
    return sorter.sortDependency(this);
  }
}
