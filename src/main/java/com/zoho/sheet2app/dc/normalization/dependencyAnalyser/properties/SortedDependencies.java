/*
 * Ranks dependencies by whether each one matches a header group. getSortedDependencies scores
 * every pair of an LHS and one RHS element into the score map, and sort() buckets the pairs by
 * score. sortDependency then concatenates the buckets from high to low and finishes with a sort by
 * priority and LHS size. The score map lives as long as the instance, so scoring twice on one
 * sorter adds to earlier scores for pairs that compare equal.
 */
package com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties;

import com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.entities.Attributes;
import com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.entities.Dependency;
import com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.entities.DependencyMap;
import com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.entities.RHSAttributes;
import com.zoho.sheet2app.dc.normalization.formulas.expressionTree.FormulaMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SortedDependencies {
  HashSet<Dependency> a = new HashSet<Dependency>();
  HashMap<Dependency,Integer> map = new HashMap<Dependency,Integer>();
  Set<Dependency> transitive = new HashSet<Dependency>();

  public List<Dependency> sortDependency(FormulaMap f,DependencyMap d,Set<HashSet<String>> headerGroups)
  {
    List<Dependency> a = new ArrayList<Dependency>();
    // Scores must be filled before sort() runs, because sort() reads only the score map.
    getSortedDependencies(headerGroups,d);
    HashMap<Integer,Set<Dependency>> sortedMap = sort();
    int totalValues = sortedMap.size();
    // Walks scores from sortedMap.size() down to 0. With buckets 0 and 1 the size is 2, so i takes
    // the values 2, 1 and 0, and score-1 pairs come before score-0 pairs.
    for(int i=totalValues; i>=0; i--) {
      if(sortedMap.containsKey(i))
        a.addAll(sortedMap.get(i));
    }
    // Higher priority comes first, then the smaller LHS. Collections.sort is stable, so pairs
    // equal on both keep their bucket order. For example, priority 1 with {A,B}, priority 1 with
    // {A} and priority 0 with {C} come out as {A}, {A,B}, {C}.
    Collections.sort(a, new Comparator<Dependency>()
    {
      @Override
      public int compare(Dependency a, Dependency b)
      {
        if(a.getPriority() == b.getPriority()) {
          return a.getLhs().size() - b.getLhs().size();
        }
        return b.getPriority() - a.getPriority();
      }
    });
    return a;
  }

  /**
   * Takes the same steps as the other overload, reading the header groups and the map from props.
   */
  public List<Dependency> sortDependency(NormalizationResponseProperties props)
  {
    List<Dependency> a = new ArrayList<Dependency>();
    getSortedDependencies(props.getAnalysedHeader(),props.getMap());
    HashMap<Integer,Set<Dependency>> sortedMap = sort();
    int totalValues = sortedMap.size();
    for(int i=totalValues; i>=0; i--) {
      if(sortedMap.containsKey(i))
        a.addAll(sortedMap.get(i));
    }
    Collections.sort(a, new Comparator<Dependency>()
    {
      @Override
      public int compare(Dependency a, Dependency b)
      {
        if(a.getPriority() == b.getPriority()) {
          return a.getLhs().size() - b.getLhs().size();
        }
        return b.getPriority() - a.getPriority();
      }
    });
    return a;
  }

  /**
   * Inverts the score map into score → set of pairs, so each pair lands in exactly one bucket.
   */
  public HashMap<Integer,Set<Dependency>> sort() {
    HashMap<Integer,Set<Dependency>> sortedMap = new HashMap<Integer,Set<Dependency>>();
    for(Dependency k : this.map.keySet()) {
      int val = this.map.get(k);
      Set<Dependency> sort = new HashSet<Dependency>();
      if(sortedMap.containsKey(val))
        sort = sortedMap.get(val);
      sort.add(k);
      sortedMap.put(val, sort);
    }
    return sortedMap;
  }

  /**
   * Starts each pair from addPriority() and adds any score already stored. It also gathers the
   * pairs into the instance set it returns, and that set grows across calls.
   */
  public HashSet<Dependency> getDependencies(DependencyMap d) {
    for(Attributes k: d.getKeys()) {
      RHSAttributes rhs = d.get(k);
      for(Attributes r : rhs.get()) {
        Dependency t = new Dependency();
        t.setLhs(k);
        t.setRhs(r);
        t.addPriority();
        int val = t.getPriority();
        if(this.map.containsKey(t)) {
          val += this.map.get(t);
        }
        t.setPriority(val);
        map.put(t, val);
        a.add(t);
      }
    }
    return a;
  }

  public void getSortedDependencies(Set<HashSet<String>> headerGroups, DependencyMap d) {
    for(Attributes k: d.getKeys()) {
      RHSAttributes rhs = d.get(k);
      for(Attributes r : rhs.get()) {
        HashSet<String> columns = new HashSet<String>();
        Dependency t = new Dependency();
        columns.addAll(k.get());
        columns.addAll(r.get());
        int val = 0;
        t.setLhs(k);
        t.setRhs(r);
        if(this.map.containsKey(t)){
          val = this.map.get(t);
        }
        // A pair gains a point only when its LHS and RHS columns together equal one header group
        // exactly. For example, {A}→{B} with the group {A,B} scores 1, while the group {A,B,C}
        // adds nothing.
        if(headerGroups.contains(columns)) val++;
        t.setPriority(val);
        map.put(t, val);
      }
    }
  }
}
