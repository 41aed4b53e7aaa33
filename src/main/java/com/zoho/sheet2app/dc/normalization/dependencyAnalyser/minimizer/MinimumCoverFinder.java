/*
 * Shrinks dependency left sides within the equivalence groups that EfBarFinder returns.
 * doSomething walks the sorted dependencies. For each left side X and each other group member Y
 * that still heads a dependency, it computes Y's closure with X's own dependency removed and
 * intersects that closure with the columns of X's group. It then finds a key that covers the
 * intersection and moves Y's right side under that key, removing Y. The reshaped map is written
 * back to the properties at the end.
 */
package com.zoho.sheet2app.dc.normalization.dependencyAnalyser.minimizer;

import com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.NormalizationResponseProperties;
import com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.entities.Attributes;
import com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.entities.Dependency;
import com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.entities.DependencyMap;
import com.zoho.sheet2app.dc.normalization.utils.SetOperations;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MinimumCoverFinder {
	private DependencyMap map;
	private NormalizationResponseProperties properties;

	public NormalizationResponseProperties getProperties() {
		return this.properties;
	}

	public MinimumCoverFinder(NormalizationResponseProperties prop) {
		this.properties = prop;
	}
	
	public void doSomething() {	
		map = properties.getMap();
		EfBarFinder eq = new EfBarFinder(this.map);
		List<Dependency> sortedDependencies = properties.getSortedDependencies();
		HashMap<Attributes, Set<Attributes>> efbar = eq.getEfBar();
		for(int i=0; i < sortedDependencies.size(); i++) {
			Attributes key = sortedDependencies.get(i).getLhs();
			Set<Attributes> efX = efbar.get(key);
			if(efX == null || efX.size() == 0)
				continue;
			else {
				for (Attributes Y: efX ) {
					// Y must differ from X and still head a dependency; members removed earlier in
					// the loop are skipped.
					if(Y.equals(key) || this.map.get(Y) == null) {
						continue;
					}
					else {
					    Attributes yPlus =  dderives(key,Y);
						Set<String> z = getSubset(efX, yPlus);
					    Attributes Z = getKeys(z);
						this.map.addDependency(Z,this.map.get(Y));
						this.map.remove(Y);
					}
				}
			}
			
		}
		properties.setMap(this.map);
	}

	
	public Attributes getKeys(Set<String> z) {
		// Returns the first key, in the map's iteration order, whose columns equal z or that
		// SetOperations.isASubSet matches against z; returns null when no key matches.
		for (Attributes k : this.map.getKeys()) {
			if(k.get().equals(z)) {
				return k;
			} else if(SetOperations.isASubSet(z, k.get())) {
				return k;
			}
		}
		return null;
	}
	public Attributes dderives(Attributes x,Attributes y) {		
		DependencyMap modifiedMap = getModifiedMap(x);
		return getClosure(modifiedMap, y);
	}	
	
	public Attributes getClosure(DependencyMap m,Attributes y) {
		LinClosure closure =  new LinClosure(m);
		return closure.getLinClosure(y);
	}
	
	/**
	 * Works on a copy so the closure sees every dependency except X's own, without changing
	 * this.map.
	 */
	public DependencyMap getModifiedMap(Attributes x) {
		DependencyMap newMap = new DependencyMap();
		newMap.add(this.map);
		if(newMap.get(x) != null) {
			newMap.remove(x);
		}
		return newMap;
	}
	private Set<String> getSubset(Set<Attributes> efX, Attributes yPlus) {
		// Example: a group of {A} and {B,C} with a closure of {A,B,D} gives z = {A,B}.
		Set<String> values = new HashSet<String>();
		for(Attributes x : efX) {
			values.addAll(x.get());
		}
		Set<String> z = SetOperations.setIntersection(values, yPlus.get());
		return z;
	}
}
