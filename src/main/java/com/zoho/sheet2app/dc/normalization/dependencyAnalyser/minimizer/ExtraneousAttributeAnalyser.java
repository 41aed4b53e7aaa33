/*
 * Removes redundant columns from the dependencies in the properties' sorted list. reduce() first
 * drops left-side columns that are not needed to reach the right side, then drops right-side
 * columns implied through other dependencies. After each pass the properties' map is rebuilt from
 * the list. Left-side tests use the LinClosure built at construction, while right-side tests build
 * a fresh closure over a modified copy of the current map.
 */
package com.zoho.sheet2app.dc.normalization.dependencyAnalyser.minimizer;

import com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.NormalizationResponseProperties;
import com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.entities.Attributes;
import com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.entities.Dependency;
import com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.entities.DependencyMap;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ExtraneousAttributeAnalyser {

	/**
	 * Bound to the map the properties held at construction; later setMap calls do not change which
	 * map it reads.
	 */
	LinClosure closure;

	private NormalizationResponseProperties properties;

	public NormalizationResponseProperties getProperties() {
		return this.properties;
	}

	public ExtraneousAttributeAnalyser(final NormalizationResponseProperties prop) {
		this.properties = prop;
		this.closure = new LinClosure(prop.getMap());
	}

	public Set<String> computeClosure(final Attributes x) {
		return this.closure.getLinClosure(x).get();
	}

	public void leftReducedMap() {
		final List<Dependency> sortedDependencies = this.properties.getSortedDependencies();
		final Iterator<Dependency> sortIter = sortedDependencies.iterator();
		while (sortIter.hasNext()) {
			final Dependency s = sortIter.next();
			final Attributes lhs = s.getLhs();
			// Removals are collected first and applied after the loop, so the iteration over the
			// left side's columns is not disturbed. Each test uses the left side without the columns
			// already chosen for removal.
			final Set<String> toRemove = new HashSet<String>();
			final Iterator<String> liter = lhs.get().iterator();
			while (liter.hasNext()) {
				final String l = liter.next();
				final Attributes a = new Attributes();
				a.add(lhs);
				a.remove(l);
				for (final String t : toRemove) {
					a.remove(t);
				}
				// Example: with {A}->{C} in the map and dependency {A,B}->{C}, dropping B leaves
				// {A}, whose closure {A,C} contains {C}, so B is removed.
				if (this.member(a, s.getRhs())) {
					toRemove.add(l);
				}
			}
			final Iterator<String> toremoveIter = toRemove.iterator();
			while (toremoveIter.hasNext()) {
				final String l2 = toremoveIter.next();
				lhs.remove(l2);
			}
		}
		this.map(sortedDependencies);
	}

	public boolean member(final Attributes x, final Attributes y) {
		return this.closure.getLinClosure(x).contains(y);
	}

	/**
	 * Same test as member(x, y), but over the given map, with a new LinClosure built on every
	 * call.
	 */
	public boolean member(final DependencyMap m, final Attributes x, final Attributes y) {
		final LinClosure closure = new LinClosure(m);
		return closure.getLinClosure(x).contains(y);
	}

	public void rightReducedMap() {
		final List<Dependency> sortedDependencies = this.properties.getSortedDependencies();
		final Iterator<Dependency> sortIter = sortedDependencies.iterator();
		while (sortIter.hasNext()) {
			final Dependency s = sortIter.next();
			final Attributes rhs = s.getRhs();
			final Iterator<String> riter = rhs.get().iterator();
			while (riter.hasNext()) {
				final String r = riter.next();
				final Attributes removed = new Attributes();
				removed.add(r);
				// Tests whether the left side still reaches r once r is taken out of its own right
				// side. Example: with {A}->{B,C} and {B}->{C}, {A} still reaches C through B, so C
				// goes. The copy is built from the properties' map as rebuilt before this pass, so
				// removals made earlier in this loop only take effect once map() runs.
				if (this.member(this.getModifiedMap(s.getLhs(), removed), s.getLhs(), removed)) {
					riter.remove();
				}
			}
		}
		this.map(sortedDependencies);
	}

	/**
	 * Dependencies whose right side became empty are left out of the rebuilt map.
	 */
	private void map(final List<Dependency> sortedDependencies) {
		final DependencyMap newMap = new DependencyMap();
		final Iterator<Dependency> sortIter = sortedDependencies.iterator();
		while (sortIter.hasNext()) {
			final Dependency s = sortIter.next();
			if (s.getRhs().size() > 0) {
				newMap.addDependency(s.getLhs(), s.getRhs());
			}
		}
		this.properties.setMap(newMap);
	}

	/**
	 * Left reduction runs first, so right reduction works on the map rebuilt from the shortened
	 * left sides.
	 */
	public void reduce() {
		this.leftReducedMap();
		this.rightReducedMap();
	}

	/**
	 * Fills a new DependencyMap from the properties' map with DependencyMap.add, then removes a
	 * from x's right side there when x is a key.
	 */
	public DependencyMap getModifiedMap(final Attributes x, final Attributes a) {
		final DependencyMap newMap = new DependencyMap();
		newMap.add(this.properties.getMap());
		if (newMap.get(x) != null) {
			newMap.get(x).remove(a);
		}
		return newMap;
	}

}
