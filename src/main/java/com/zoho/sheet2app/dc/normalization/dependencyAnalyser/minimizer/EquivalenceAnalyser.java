/*
 * Drives equivalence handling on shared NormalizationResponseProperties. partition() finds
 * mutually implied left sides and appends them to the properties' equivalences. check() then
 * replaces those equivalences with MinimizingEquivalences' result for a table and reorders the map
 * to match. Since check reads what partition stored, partition must run first.
 */
package com.zoho.sheet2app.dc.normalization.dependencyAnalyser.minimizer;

import com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.NormalizationResponseProperties;
import com.zoho.sheet2app.dc.normalization.meta.NormalizationTableMetaData;

public class EquivalenceAnalyser {

	private NormalizationResponseProperties properties;

	public NormalizationResponseProperties getProperties() {
		return this.properties;
	}

	public EquivalenceAnalyser(final NormalizationResponseProperties prop) {
		this.properties = prop;
	}

	public void partition() {
		final EquivalenceFinder eq = new EquivalenceFinder(this.properties.getSortedDependencies(),
				this.properties.getMap());
		eq.findEquivalences();
		this.properties.getEquivalences().add(eq.equivalences);
		this.properties.setMap(eq.map);
	}

	public void check(final NormalizationTableMetaData table) {
		final MinimizingEquivalences eq = new MinimizingEquivalences(this.properties.getEquivalences(), table);
		this.properties.setEquivalences(eq.construct());
		this.properties.setMap(eq.reorder(this.properties.getEquivalences(), this.properties.getMap()));
	}
}
