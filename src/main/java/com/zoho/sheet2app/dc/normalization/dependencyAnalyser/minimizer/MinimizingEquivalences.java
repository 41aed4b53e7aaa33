/*
 * Picks one representative column set for each group of equivalent column sets and rewrites
 * dependencies around it. construct scores every set in the equivalence map with getPriorityScore
 * and keeps the lowest-scoring member of each group as its left side. It queues multi-column
 * members whose single columns head their own groups and resolves them against the new
 * representatives. Finally it folds groups whose members are themselves group heads, marking each
 * set it emits as part of an equivalence. reorder takes such a map and puts representatives into
 * both sides of an ordinary dependency map.
 */
package com.zoho.sheet2app.dc.normalization.dependencyAnalyser.minimizer;

import com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.entities.Attributes;
import com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.entities.Dependency;
import com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.entities.DependencyMap;
import com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.entities.RHSAttributes;
import com.zoho.sheet2app.dc.normalization.meta.NormalizationTableMetaData;
import com.zoho.sheet2app.dc.normalization.utils.SetOperations;
import com.zoho.sheet2app.dc.smartSuggestions.constants.DataTypeNames;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class MinimizingEquivalences {

	private DependencyMap equivalenceMap;

	private NormalizationTableMetaData table;

	public MinimizingEquivalences(DependencyMap equivalenceMap, NormalizationTableMetaData table) {
		this.equivalenceMap = equivalenceMap;
		this.table = table;
	}

	public DependencyMap construct() {
		
		DependencyMap newMap = new DependencyMap();
		// Scores are cached so each key and member is scored once; the second loop reads scores
		// only from this cache, so every set it meets must have been scored here.
		HashMap<Attributes, Integer> priorityMap = new HashMap<Attributes, Integer>();
		
		for(Attributes k : equivalenceMap.getKeys()) {
			if(!priorityMap.containsKey(k)) {
				priorityMap.put(k, getPriorityScore(k));
			}
			RHSAttributes rhs = equivalenceMap.get(k);
			for(Attributes r : rhs.get()) {
				if(priorityMap.get(r) == null) {
					priorityMap.put(r, getPriorityScore(r));
				}
			}
		}
		Set<Dependency> toBeAdded = new HashSet<>();
		Set<Attributes> added = new HashSet<>();
		// A set already placed, as a key or as a member of an earlier group, is skipped, so each
		// group yields one entry.
		for(Attributes k : equivalenceMap.getKeys()) {
			RHSAttributes rhs = equivalenceMap.get(k);
			Set<Attributes> toBeAddedAttributes = new HashSet<>();
			if(!added.contains(k)) {
				added.add(k);
				// The comparison below is strict, so ties keep the earlier set and the key beats
				// an equal-scoring member. Example: a key scored 1 with members scored 0 and then
				// -1 ends with the -1 set as representative, and both the key and the 0 set go
				// into its right side.
				Attributes lowestAttribute = k;
				int lowestScore = priorityMap.get(k);
				RHSAttributes newRhs = new RHSAttributes();
				for(Attributes r : rhs.get()) {
					// A multi-column member is queued when any of its single columns is itself a
					// key of the equivalence map, so it can later be re-expressed through
					// representatives.
					if(r.size() > 1) {
						for(String rr : r.get()) {
							Attributes rrAttr = new Attributes();
							rrAttr.add(rr);
							if(equivalenceMap.get(rrAttr) != null) {
								toBeAddedAttributes.add(r);
								added.add(r);
							}
						}	
					}
					if(priorityMap.get(r) < lowestScore) {
						lowestScore = priorityMap.get(r);
						newRhs.add(lowestAttribute);
						lowestAttribute = r;
					} else {
						// Members claimed by an earlier group are left out, but a displaced
						// representative is added above without this check.
						if(!added.contains(r)) {
							newRhs.add(r);
						}
					}
				}
				if(toBeAddedAttributes.size() > 0) { 
					for(Attributes toAdd: toBeAddedAttributes){
						Dependency d = new Dependency();
						d.setLhs(lowestAttribute);
						d.setRhs(toAdd);
						toBeAdded.add(d);
					}
				}
				added.addAll(rhs.get());
				newMap.addDependency(lowestAttribute, newRhs);
			}
		}
		
		// Each queued set is rebuilt column by column. A column that heads a new group stays. A
		// column with its own equivalence group becomes the first of its equivalents that heads a
		// new group, and is dropped if none does. Any other column stays as it is.
		for(Dependency d : toBeAdded) {
			Attributes rhs = d.getRhs();
			Attributes newRHS = new Attributes();
			for(String r : rhs.get()) {
				Attributes rrAttr = new Attributes();
				rrAttr.add(r);
				if(newMap.get(rrAttr) != null) {
					newRHS.add(rrAttr);
				} else {
					if(equivalenceMap.get(rrAttr) != null) {
						RHSAttributes equivalentRHS = equivalenceMap.get(rrAttr);
						for(Attributes equivalentrhs : equivalentRHS.get()) {
							if(newMap.get(equivalentrhs) != null) {
								newRHS.add(equivalentrhs);
								break;
							}
						}
					} else {
						newRHS.add(rrAttr);
					}
				}
			}
			if(newRHS.size() > 0) {
				newMap.addDependency(d.getLhs(), newRHS);
			}
		}
		
		// When a member of a group also heads a group, that head's right side is merged into this
		// group and the head is recorded in doNoAdd, so it is skipped when its own turn comes.
		DependencyMap secondNewMap = new DependencyMap();
		Set<Attributes> doNoAdd = new HashSet<>();
		for(Attributes key : newMap.getKeys()) {
			if(!doNoAdd.contains(key)) {
				key.setPartOfEquivalence(true);
				for(Attributes r : newMap.get(key).get()) {
					if(newMap.get(r) != null) {
						secondNewMap.addDependency(key, newMap.get(r));
						doNoAdd.add(r);
					}
					r.setPartOfEquivalence(true);
					secondNewMap.addDependency(key, r);
				}
			}
		}
		return secondNewMap;
		
	}

	// A lower score makes the attributes a better representative of their equivalence class
	private int getPriorityScore(Attributes a) {
		// Starts at the column count, so smaller sets score lower. Each column then shifts the
		// score by one per trait: header-name ids, number columns and key candidates lower it,
		// while Entity or Date types, formula columns and entity columns raise it. Example: one
		// column that can be part of a key and feeds a formula scores 1 - 1 + 1 = 1. Every column
		// must have a property in table.
		int priority = 0;
		priority += a.size(); 
		for(String aa : a.get()) {
			if(table.getColumnProperty(aa).isHeaderNameId()) {
				priority--;
			} 
			if(table.getColumnProperty(aa).getDatatype() == DataTypeNames.NUMBER.getValue()) {
				priority--;
			}
			if (table.getColumnProperty(aa).getType().equals("Entity") || table.getColumnProperty(aa).getType().equals("Date")) {
				priority++;
			}
			if(table.getColumnProperty(aa).isCanBePartOfAKey()) {
				priority--;
			} 
			if(table.getColumnProperty(aa).isPartOfAFormula()) {
				priority++;
			}
			if(table.getColumnProperty(aa).isEntity()) {
				priority++;
			}
		}
		return priority;
	}
	

	public DependencyMap reorder(DependencyMap equivalences, DependencyMap map) {
		
		DependencyMap newMap = new DependencyMap();
		HashMap<Attributes, Attributes> reverseEqMap = new HashMap<>();
		// reverseEqMap sends each member to its group head. If the head was already recorded as a
		// member of another group, the member goes straight to that outer head, so chains resolve
		// only in iteration order.
		for(Attributes k : equivalences.getKeys()) {
			
			RHSAttributes rhs = equivalences.get(k);
			for(Attributes r : rhs.get()) {
				if(reverseEqMap.containsKey(k)) {
					reverseEqMap.put(r, reverseEqMap.get(k));
				} else {
					reverseEqMap.put(r, k);
				}
			}
		}
		
		for(Attributes k : map.getKeys()) {
			Attributes newLHS = new Attributes();
			// A left side that is itself a member is replaced whole. Otherwise a multi-column left
			// side is rebuilt column by column, with each single-column member swapped for its
			// head.
			if(reverseEqMap.containsKey(k)) {
				newLHS = reverseEqMap.get(k);
			} else {
				if(k.size() > 1) {
					if(reverseEqMap.containsKey(k)) {
						newLHS.add(reverseEqMap.get(k));
					} else {
						for(String kk : k.get()) {
							Attributes a = new Attributes();
							a.add(kk);
							if(reverseEqMap.containsKey(a)) {
								newLHS.add(reverseEqMap.get(a));
							} else {
								newLHS.add(a);
							}
						}
					}
				} else {
					newLHS = k;
				}
			}
			RHSAttributes newRhs = new RHSAttributes();
			RHSAttributes rhs = map.get(k);
			for( Attributes r : rhs.get()) {
				// Entries equal to the old or new left side are dropped so no dependency points
				// back at its own left side.
				if(!r.equals(k) && !r.equals(newLHS)) {
					if(reverseEqMap.containsKey(r)) {
						newRhs.add(reverseEqMap.get(r));
					} else {
						newRhs.add(r);
					}
				}
			}
			// When either side has several entries, multi-column members that
			// SetOperations.isASubSet matches against that side are replaced by their head, and a
			// head equal to the left side is not added to the right side.
			if(newRhs.size() > 1 || newLHS.size() > 1) {
				for(Attributes reverseEqRhs : reverseEqMap.keySet()) {
					if(reverseEqRhs.size() > 1) {
						if(SetOperations.isASubSet(newLHS.get(), reverseEqRhs.get())) {
							newLHS.remove(reverseEqRhs);
							Attributes r = reverseEqMap.get(reverseEqRhs);
							newLHS.add(r);
						}
						if(SetOperations.isASubSet(newRhs.getAll(), reverseEqRhs.get())) {
							newRhs.remove(reverseEqRhs.get());
							Attributes r = reverseEqMap.get(reverseEqRhs);
							if(!r.equals(newLHS) && !r.equals(k)) {
								newRhs.add(r);
							}
						}
					}
				}
			}
			newRhs.remove(newLHS);
			newMap.addDependency(newLHS, newRhs);
		}		
		return newMap;
	}

}
