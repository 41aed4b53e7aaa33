/*
 * Removes redundant dependencies. For each dependency X -> A in sorted order, it copies
 * properties.getMap() without A under X and computes X's closure over that copy. When the closure
 * still reaches A, it drops X -> A from the properties' map.
 */
package com.zoho.sheet2app.dc.normalization.dependencyAnalyser.minimizer;

import com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.NormalizationResponseProperties;
import com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.entities.Attributes;
import com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.entities.Dependency;
import com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.entities.DependencyMap;

import java.util.List;

public class NonRedundantCoverAnalyser {
	LinClosure closure;
	private NormalizationResponseProperties properties;

	public NormalizationResponseProperties getProperties() {
		return this.properties;
	}

	public NonRedundantCoverAnalyser(NormalizationResponseProperties prop) {
		this.properties = prop;
		// This closure is built from the map at construction time and is read only by the
		// two-argument member.
		this.closure =  new LinClosure(prop.getMap());
	}
	
	public void nonRedundantCover() {
		List<Dependency> sortedDependencies = properties.getSortedDependencies();
		DependencyMap map = properties.getMap();		
		for (Dependency s : sortedDependencies) {
			Attributes lhs = s.getLhs();
			Attributes rhs = s.getRhs();
			// A dependency that still follows from the others is redundant
			if(member(getMap(lhs, rhs), lhs, rhs)) {
				map.remove(lhs,rhs);
			}
		}
	}
	
	public DependencyMap getMap(Attributes x,Attributes y) {
		DependencyMap newMap = new DependencyMap();
		newMap.add(this.properties.getMap());
		// x must already head an entry in the map, or get(x) yields no entry to remove from.
		newMap.get(x).remove(y);
		return newMap;
	}
	
	public boolean member(Attributes x, Attributes y) { 
		return closure.getLinClosure(x).contains(y);
	}
	
	public boolean member(DependencyMap m,Attributes x, Attributes y) {
		LinClosure closure =  new LinClosure(m);
		Attributes  res = closure.getLinClosure(x);
		return res.contains(y);
	}
}
