/*
 * Runs the dependency minimization pipeline over one table's analysis results, changing the shared
 * NormalizationResponseProperties step by step. The steps run in a fixed order. Formula-based
 * dependencies are dropped before extraneous attributes and redundancy are removed. Equivalences
 * are found before the minimum cover and the priority-based cycle removal, and they are merged
 * back into the map only after both. KeyRemover then refines keys and dependencies, and the result
 * is packed into a NormalizationObject whose drop-down columns are standardized.
 */
package com.zoho.sheet2app.dc.normalization.dependencyAnalyser.minimizer;

import com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.NormalizationObject;
import com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.NormalizationResponseProperties;
import com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.entities.Attributes;
import com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.entities.DependencyMap;
import com.zoho.sheet2app.dc.normalization.meta.NormalizationTableMetaData;

import java.util.logging.Logger;

public class DependencyMinimizer {

	private NormalizationTableMetaData table;
	private NormalizationResponseProperties properties;
	public static final Logger LOGGER = Logger.getLogger(DependencyMinimizer.class.getName());

	public DependencyMinimizer(NormalizationTableMetaData tableMeta,
			NormalizationResponseProperties normalizedResults) {
		table = tableMeta;
		properties = normalizedResults;
	}

	public NormalizationObject standardize() {

		DependencyMinimizerUtils.isNonNullSingleKey(properties.getKeys(), table);
		DependencyMinimizerUtils.removeFormulaAttributes(properties);
		DependencyMinimizerUtils.removeExtraneousAttributes(properties);
		DependencyMinimizerUtils.getNonRedundantCover(properties);
		DependencyMinimizerUtils.getEquivalencesFromDependenices(properties, table);
		DependencyMinimizerUtils.getMinimumCover(properties);
		DependencyMinimizerUtils.removeDependenciesByPriority(properties, table);
		// equivalence dependencies added
		DependencyMinimizerUtils.addMaps(properties.getMap(), properties.getEquivalences());
		// KeyRemover is built after addMaps so it sees the merged map; its dependencies and key
		// are read only after its three refining calls.
		KeyRemover keyRefiner = new KeyRemover(properties, table.getColumns());
		keyRefiner.removeMultiKeyDependencies(table);
		keyRefiner.replaceEquivalences();
		keyRefiner.refiningFromFormulas();
		DependencyMap map = keyRefiner.getDependencies();
		Attributes keyss = keyRefiner.refiningMap();
		NormalizationObject nObject = new NormalizationObject();
		nObject.setEquivalences(properties.getEquivalences());
		nObject.setMap(map);
		nObject.setKey(keyss);
		return DependencyMinimizerUtils.standardizeDropDown(nObject, table);
	}

}
