/*
 * Holds the static steps DependencyMinimizer calls, several of which read and replace the map or
 * equivalences held in a NormalizationResponseProperties. Some steps wrap a single analyser class,
 * others filter or rewrite DependencyMap entries directly, and two work on key sets.
 */
package com.zoho.sheet2app.dc.normalization.dependencyAnalyser.minimizer;

import com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.NormalizationObject;
import com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.NormalizationResponseProperties;
import com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.entities.Attributes;
import com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.entities.DependencyMap;
import com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.entities.RHSAttributes;
import com.zoho.sheet2app.dc.normalization.meta.NormalizationColumnMeta;
import com.zoho.sheet2app.dc.normalization.meta.NormalizationTableMetaData;

import java.util.HashSet;
import java.util.Set;

public class DependencyMinimizerUtils {

	public static void removeExtraneousAttributes(NormalizationResponseProperties prop) {

		ExtraneousAttributeAnalyser analyser = new ExtraneousAttributeAnalyser(prop);
		analyser.reduce();
	}

	public static void getNonRedundantCover(NormalizationResponseProperties prop){
		NonRedundantCoverAnalyser analyser = new NonRedundantCoverAnalyser(prop);
		analyser.nonRedundantCover();
	}
	
	/**
	 * Drops every dependency whose LHS shares any column with the formula dependencies, on either
	 * of their sides; the kept entries go into a new map that replaces the old one.
	 */
	public static void removeFormulaAttributes(NormalizationResponseProperties prop){

		DependencyMap newMap = new DependencyMap();
		Set<String> formulaVariables = getAllVariables(prop.getFormulas().getDependency());

		DependencyMap map = prop.getMap();
		for(Attributes k: map.getKeys()){
			boolean isPartOfFormula = false;
			for(String kk: k.get()){
				if(formulaVariables.contains(kk)){
					isPartOfFormula = true;
					break;
				}
			}

			if(!isPartOfFormula){
				newMap.addDependency(k, map.get(k));
			}
		}

		prop.setMap(newMap);
	}

	public static void getEquivalencesFromDependenices(NormalizationResponseProperties prop,
			NormalizationTableMetaData table) {

		// Equivalences found in the sorted dependencies are added to those already held and
		// minimized against the table metadata, and the map is then reordered using the minimized
		// set.
		EquivalenceFinder eqFinder = new EquivalenceFinder(prop.getSortedDependencies(), prop.getMap());
		prop.getEquivalences().add(eqFinder.findEquivalences());
		
		MinimizingEquivalences eq = new MinimizingEquivalences(prop.getEquivalences(), table);
		prop.setEquivalences(eq.construct());
		prop.setMap(eq.reorder(prop.getEquivalences(), prop.getMap()));
	}

	public static void getMinimumCover(NormalizationResponseProperties prop) {
		
		MinimumCoverFinder minimumCoverFinder = new MinimumCoverFinder(prop);
		minimumCoverFinder.doSomething();
	}

	public static void removeDependenciesByPriority(NormalizationResponseProperties prop,NormalizationTableMetaData table) {

		CyclicDependencyRemover cyclicDependencyRemover = new CyclicDependencyRemover(prop, table);
		// reduce both returns the new map and fills keys, so keys is read only after that call.
		prop.setMap(cyclicDependencyRemover.reduce());
		prop.getKeys().add(cyclicDependencyRemover.keys);
	}

	private static Set<String> getAllVariables(DependencyMap map) {
		Set<String> variables = new HashSet<String>();
		for(Attributes k: map.getKeys()){
			variables.addAll(k.get());
			variables.addAll(map.get(k).getAll());
		}
		return variables;
		
	}

	/**
	 * Copies every m2 entry into m1. Then, for every m1 LHS, it sets the part-of-key flag and
	 * drops the LHS from its own RHS. m1 is changed in place.
	 */
	public static void addMaps(DependencyMap m1, DependencyMap m2) {

		for (Attributes m : m2.getKeys()) {
			m1.addDependency(m, m2.get(m));
		}
		reduce(m1);
	}

	private static void reduce(DependencyMap map) {

		for (Attributes k : map.getKeys()) {
			k.setPartOfKeyColumn(true);
			if (map.get(k).contains(k)) {
				map.get(k).remove(k);
			}
		}
	}

	/**
	 * Removes from each RHS every column named in its LHS, e.g. {A}->{A,B} becomes {A}->{B}; the
	 * same map is changed and returned.
	 */
	public static DependencyMap reduceMap(DependencyMap map){
		for(Attributes k: map.getKeys()){
			RHSAttributes rhs = map.get(k);
			for(String kk: k.get()){
				if (rhs.getAll().contains(kk)) {
					rhs.remove(kk);
				}
			}
		}
		return map;
	}
	
	public static NormalizationObject standardizeDropDown(NormalizationObject nObject, NormalizationTableMetaData meta){
		DropDownStandardizer standardizer = new DropDownStandardizer(nObject, meta);
		standardizer.standardize();
		return nObject;
	}

	/**
	 * Takes the first column of the first key set, in hash order, removes it from keyss, which is
	 * changed in place, and adds column -> remaining keyss to map. With no key sets, or an empty
	 * first set, map comes back unchanged.
	 */
	public static DependencyMap checkForNonNullKey(HashSet<HashSet<String>> keys, Attributes keyss ,DependencyMap map) {
		if (keys.iterator().hasNext()) {
			HashSet<String> keySet = keys.iterator().next();
			if(keySet.iterator().hasNext()){
				String column = keySet.iterator().next();
				keyss.remove(column);
				Attributes lhs = new Attributes();
				lhs.add(column);
				map.addDependency(lhs, keyss);
			}
		}
		return map;
	}

	/**
	 * Returns true only for exactly one key set holding exactly one column whose metadata marks it
	 * non-null and not empty; meta must have an entry for that column.
	 */
	public static boolean isNonNullSingleKey(HashSet<HashSet<String>> keys, NormalizationTableMetaData meta) {
		
		if(keys.size()==1){
			HashSet<String> innerKey = keys.iterator().next();
			if(innerKey.size()==1){
				String column = innerKey.iterator().next();
				NormalizationColumnMeta prop = meta.getColumnProperty(column);
				if(!prop.isEmptyColumn() && prop.isNonNullColumn()){
					return true;
				}
			}
		}
		return false;
	}

}
