/*
 * Rebuilds a dependency map so each determined attribute group keeps one determinant, picked by a
 * column-based priority score where the lower score wins. reduce first indexes the input three
 * ways: by determined group, by the union of both sides, and by LHS score. Pairs with the same
 * union, such as mutual dependencies, keep only their lowest-scoring direction. Other groups then
 * keep their lowest-scoring determinant, and ties or chained winners are settled in a last pass.
 * Columns that vanish from the result go into keys, and the map then goes through reduceKeys,
 * which joins LHSs that share a column, and mergeLHS, which swaps multi-column parts of a key for
 * their determinant.
 */
package com.zoho.sheet2app.dc.normalization.dependencyAnalyser.minimizer;

import com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.NormalizationResponseProperties;
import com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.entities.Attributes;
import com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.entities.DependencyMap;
import com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.entities.RHSAttributes;
import com.zoho.sheet2app.dc.normalization.meta.NormalizationTableMetaData;
import com.zoho.sheet2app.dc.normalization.utils.SetOperations;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class CyclicDependencyRemover {

	/**
	 * Input dependencies; reduce only reads this map and builds its result in new maps.
	 */
	public DependencyMap map;
	/**
	 * Column metadata that getPriorityScore looks up by column name; each lookup is dereferenced,
	 * so every column in the map needs an entry.
	 */
	private NormalizationTableMetaData table;
	/**
	 * Column names found in the input map but absent from the map reduce builds; filled by reduce
	 * and read by removeDependenciesByPriority as an extra key set.
	 */
	HashSet<String> keys = new HashSet<String>();

	public CyclicDependencyRemover(DependencyMap map,NormalizationTableMetaData table) {
		this.map = map;
		this.table = table;
	}

	public CyclicDependencyRemover(NormalizationResponseProperties prop,NormalizationTableMetaData table) {
		this.map = prop.getMap();
		this.table = table;
	}
	
	public DependencyMap reduce(){
		
		// Every column seen in the input, compared at the end with partOfNewMapValues.
		HashSet<String> partOfMapValues = new HashSet<String>();
		DependencyMap newMap = new DependencyMap();
		// reverseMap: determined group -> its determinants; priorityMap: LHS -> score;
		// equalDependencies: union of both sides -> LHSs that produce it.
		HashMap<Attributes, Set<Attributes>> reverseMap = new HashMap<Attributes, Set<Attributes>>();
		HashMap<Attributes, Integer> priorityMap = new HashMap<Attributes, Integer>();
		HashMap<Set<String>, Set<Attributes>> equalDependencies = new HashMap<Set<String>, Set<Attributes>>();
		
		for(Attributes k: this.map.getKeys()){
			RHSAttributes rhs = this.map.get(k);
			for(Attributes r: rhs.get()){
				Set<String> test = new HashSet<String>();
				test.addAll(k.get());
				test.addAll(r.get());
				Set<Attributes> testSet = new HashSet<Attributes>();
				// A->B and B->A give the same union {A,B}, so both LHSs land under one key; this
				// is how mutual dependencies are detected.
				if(equalDependencies.containsKey(test))
					testSet = equalDependencies.get(test);
				testSet.add(k);
				equalDependencies.put(test, testSet);
				
				// A self dependency only feeds equalDependencies and gets no reverse entry.
				if(!r.equals(k)){
				
					Set<Attributes> set = new HashSet<Attributes>();
					if(reverseMap.containsKey(r))
						set = reverseMap.get(r);
					set.add(k);
					reverseMap.put(r, set);
					
					int priortityScore = getPriorityScore(k);
					priorityMap.put(k, priortityScore);
				}
				partOfMapValues.addAll(rhs.getAll());
				partOfMapValues.addAll(k.get());
			}
		}
		
		HashSet<String> partOfNewMapValues = new HashSet<String>();
		HashMap<Attributes, Set<Attributes>> unaddedDependencies = new HashMap<Attributes, Set<Attributes>>();
		
		// For each mutual group, keep only the direction whose LHS scores lowest, with ties kept
		// by the first one iterated. Every complement is removed from reverseMap so the next pass
		// cannot add it again. E.g. A->B and B->A with A scoring 4 and B scoring 2 keep only B->A.
		for(Set<String> k: equalDependencies.keySet()){
			if(equalDependencies.get(k).size()>1){
				Set<Attributes> set = equalDependencies.get(k);
				Iterator<Attributes> iter = set.iterator();
				Attributes lowestAttribute = iter.next();
				Attributes rhs = new Attributes(SetOperations.setDifference(k, lowestAttribute.get()));
				reverseMap.remove(rhs);
				int lowestScore = priorityMap.get(lowestAttribute);
				while(iter.hasNext()){
					Attributes next = iter.next();
					rhs = new Attributes(SetOperations.setDifference(k, next.get()));
					reverseMap.remove(rhs);
					int score = priorityMap.get(next);
					if(score<lowestScore){
						lowestScore = score;
						lowestAttribute = next;
					}
				}
				rhs = new Attributes(SetOperations.setDifference(k, lowestAttribute.get()));
				newMap.addDependency(lowestAttribute, rhs);
				partOfNewMapValues.addAll(lowestAttribute.get());
				partOfNewMapValues.addAll(rhs.get());
				reverseMap.remove(rhs);
			}
		}
		
		
		// Each remaining group keeps its lowest-scoring determinant. The group is deferred when a
		// tie with the running lowest is not displaced by a later, strictly lower score, or when
		// the winner is itself determined by something. E.g. {C} determined by {A} (5) and {B}
		// (3), with nothing determining {B}, gives B->C.
		for(Attributes k: reverseMap.keySet()){
			Set<Attributes> set = reverseMap.get(k);
			Iterator<Attributes> iter = set.iterator();
			Attributes lowestAttribute = iter.next();
			int lowestScore = priorityMap.get(lowestAttribute);
			Attributes equalAttirbute = new Attributes();
			while(iter.hasNext()){
				Attributes next = iter.next();
				int score = priorityMap.get(next);
				if(score<lowestScore){
					lowestScore = score;
					lowestAttribute = next;
				}
				else if(score==lowestScore)
				{
					equalAttirbute = lowestAttribute;
				}
			}
			if(equalAttirbute.equals(lowestAttribute) || reverseMap.containsKey(lowestAttribute)){
				unaddedDependencies.put(k, set);
			}
			else{
				newMap.addDependency(lowestAttribute, k);
				// Shrinks the group's determinants to the winner in place, so the deferred pass
				// reading reverseMap sees only that one.
				set.removeAll(set);
				set.add(lowestAttribute);
				partOfNewMapValues.addAll(lowestAttribute.get());
				partOfNewMapValues.addAll(k.get());
			}
			
		}
		
		// For each deferred group, first look for a determinant that is not deferred but is itself
		// determined. If one is found, its first determinant is reused as a transitive shortcut
		// unless it contains the group. Once such a candidate is met the fallback does not run,
		// even if nothing was added. With no candidate, the first determinant iterated is used.
		for(Attributes k: unaddedDependencies.keySet()){
			Set<Attributes> set = unaddedDependencies.get(k);
			Iterator<Attributes> iter = set.iterator();
			boolean added = false;
			while(iter.hasNext()){
				Attributes next = iter.next();
				if(!unaddedDependencies.containsKey(next) && reverseMap.containsKey(next)){
					Attributes key = reverseMap.get(next).iterator().next();
					added = true;
					if(!key.contains(k)){
						newMap.addDependency(key, k);
						partOfNewMapValues.addAll(key.get());
						partOfNewMapValues.addAll(k.get());
						break;
					}
				}
			}
			if(!added){
				iter = set.iterator();
				Attributes next = iter.next();
				newMap.addDependency(next, k);
				partOfNewMapValues.addAll(next.get());
				partOfNewMapValues.addAll(k.get());
				added = true;
			}
		}
		
		// Columns dropped by every pass become the key columns exposed through keys.
		keys.addAll(SetOperations.setDifference(partOfMapValues, partOfNewMapValues));
		return reduceKeys(newMap);
		
	}
	
	/**
	 * Groups LHSs that share a column, directly or through a chain, into one LHS with the union of
	 * their RHSs; an LHS that shares nothing is copied as it is. E.g. {A,B}->{C} and {B,D}->{E}
	 * share B and become one dependency holding both LHS groups and both RHSs.
	 */
	public DependencyMap reduceKeys(DependencyMap map){
		
		DependencyMap newMap = new DependencyMap();
		// Column name -> every LHS containing it.
		HashMap<String, Set<Attributes>> reverseKeyMap = new HashMap<String, Set<Attributes>>();
		
		for(Attributes k: map.getKeys()){
			for(String kk: k.get()){
				Set<Attributes> set = new HashSet<Attributes>();
				if(reverseKeyMap.containsKey(kk))
					set = reverseKeyMap.get(kk);
				set.add(k);
				reverseKeyMap.put(kk, set);
			}
		}
		
		// LHSs already placed, so each one appears in at most one output dependency.
		Set<Attributes> added = new HashSet<Attributes>();
		
		for(String k: reverseKeyMap.keySet()){
			Set<Attributes> set = reverseKeyMap.get(k);
			if(set.size()>1){
				RHSAttributes rhs = new RHSAttributes();
				Attributes lhs = new Attributes();
				for(Attributes s: set){
					if(!added.contains(s)){
						lhs.add(s);
						rhs.add(map.get(s));
						added.add(s);
					}
				}
				boolean isAdded = true;
				// Grows lhs until a pass adds nothing, pulling in every unplaced LHS that shares a
				// column with it.
				while(isAdded){
					isAdded = false;
					Attributes newLhs = new Attributes(lhs.get());
					for(String l: lhs.get()){
						Set<Attributes> newset = reverseKeyMap.get(l);
						for(Attributes s: newset){
							if(!added.contains(s)){
								newLhs.add(s);
								rhs.add(map.get(s));
								added.add(s);
							}
						}
					}
					if(!newLhs.equals(lhs)){
						lhs.add(newLhs);
						isAdded = true;
					}
				}
				if(lhs.size()>0 && rhs.size()>0){
					newMap.addDependency(lhs, rhs);
				}
			}
		}
		
		// Columns found in a single LHS; that LHS is copied unchanged unless a merge already took
		// it.
		for(String k: reverseKeyMap.keySet()){
			Set<Attributes> set = reverseKeyMap.get(k);
			if(set.size()<=1){
				Attributes key = set.iterator().next();
				if(!added.contains(key)){
					newMap.addDependency(key, map.get(key));
					added.add(key);
				}
			}
		}
		
		return mergeLHS(newMap);
	}
	
	/**
	 * For each multi-column LHS, finds the first RHS, in hash order, that shares at least two
	 * columns with it, and puts that RHS's determinant in place of those columns. E.g. {X}->{A,B}
	 * and {A,B,C}->{D} give {C,X}->{D}. A single-column LHS is copied as it is.
	 */
	public DependencyMap mergeLHS(DependencyMap map){
		
		DependencyMap newMap = new DependencyMap();

		// Flattened RHS -> its LHS; when two LHSs have equal RHSs only the last one put is kept.
		HashMap<Attributes, Attributes> reverseMap = new HashMap<Attributes, Attributes>();
		for(Attributes k: map.getKeys()){
			Attributes a = new Attributes();
			a.addAll(map.get(k).getAll());
			reverseMap.put(a, k);
		}
		
		for(Attributes k: map.getKeys()){
			if(k.size()>1){
				Attributes newKey = new Attributes();
				for(Attributes rhsAttributes: reverseMap.keySet()){
					Set<String> intersection = SetOperations.setIntersection(rhsAttributes.get(), k.get());
					// Added on every iteration, so newKey holds all of k's columns even when no
					// RHS matches.
					newKey.addAll(k.get());
					if(intersection.size()>1){
						Attributes intersectedAttributes = new Attributes();
						intersectedAttributes.addAll(intersection);
						newKey.remove(intersectedAttributes);
						newKey.add(reverseMap.get(rhsAttributes));
						break;
					}
				}
				newMap.addDependency(newKey, map.get(k));
			}
			else{
				newMap.addDependency(k, map.get(k));
			}
		}
		
		return newMap;
	}

	/**
	 * Lower scores win in reduce. The score is the LHS size plus, for each column, twice its
	 * getColumn() size; header name id, can be part of a key and NUMBER datatype each subtract
	 * one, and Date type, part of a formula and entity each add one. E.g. one column with
	 * getColumn() size 3, key-capable and NUMBER: 1 + 6 - 1 - 1 = 5.
	 */
	private int getPriorityScore(Attributes a){
		int priority = 0;
		priority+=a.size();
		for(String aa: a.get()){
			table.getColumnProperty(aa);
			priority+=2*table.getColumnProperty(aa).getColumn().size();
			if(table.getColumnProperty(aa).isHeaderNameId())
				priority--;
			if(table.getColumnProperty(aa).isCanBePartOfAKey())
				priority--;
			if("NUMBER".equals(table.getColumnProperty(aa).getDatatype()))
				priority--;
			if(table.getColumnProperty(aa).getType().equals("Date"))
				priority++;
			if(table.getColumnProperty(aa).isPartOfAFormula())
				priority++;
			if(table.getColumnProperty(aa).isEntity())
				priority++;

		}
		return priority;
	}
}
