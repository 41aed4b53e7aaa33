/*
 * Finds groups of properties whose header texts look alike by copying one header per property into
 * a one-column HeaderDataStore and running DedupConstructor over it with fuzzy phonetic matching.
 * The constructor fills the store, so analysis can run right after construction, and it turns the
 * returned id groups into sets of property-id strings.
 */
package com.zoho.sheet2app.dc.normalization.meta.headers;

import com.zoho.sheet2app.dc.dedup.DedupConstructor;
import com.zoho.sheet2app.dc.dedup.DedupParams;
import com.zoho.sheet2app.dc.ClusterType;
import com.zoho.sheet2app.dc.normalization.meta.NormalizationColumnMeta;
import com.zoho.sheet2app.dc.normalization.meta.NormalizationTableMetaData;
import com.zoho.sheet2app.dc.tableInterface.TableInterface;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

/**
 * Analyses the given attributes or header to find misspelling or missterms
 *
 */
public class HeaderAnalyser {

	HeaderDataStore store = new HeaderDataStore();

	public HeaderAnalyser(TableInterface table, NormalizationTableMetaData normalizationTable) {
		getDataStore(table, normalizationTable);
	}

	public Set<HashSet<String>> analysis() throws Exception {
		DedupConstructor obj = new DedupConstructor(store, getParams());
		Set<TreeSet<TreeSet<Integer>>> result = obj.fixMisspelling(0);
		return createAttributes(result);
	}

	/**
	 * Each property key must parse as an integer, since it becomes the id stored with the header;
	 * only the first column of the property's column set gives the header, and an empty column set
	 * fails at next().
	 */
	private HeaderDataStore getDataStore(TableInterface table, NormalizationTableMetaData normalizationTable) {
		HashMap<String, NormalizationColumnMeta> tableProp = normalizationTable.getProperties();
		for (String p : tableProp.keySet()) {

			Set<Integer> col = tableProp.get(p).getColumn();
			int c = col.iterator().next();
			store.add(Integer.valueOf(p), table.getHeaderName(c));
		}

		return store;
	}

	private DedupParams getParams() {
		DedupParams obj = new DedupParams();
		obj.setFuzzy(true);
		obj.setMethod(ClusterType.PHONETIC);
		return obj;
	}

	@SuppressWarnings("boxing")
	private Set<HashSet<String>> createAttributes(Set<TreeSet<TreeSet<Integer>>> headerGroups) {
		Set<HashSet<String>> result = new HashSet<HashSet<String>>();
		for (TreeSet<TreeSet<Integer>> h : headerGroups) {
			HashSet<String> r = new HashSet<String>();
			for (TreeSet<Integer> hh : h) {
				for (Integer hhh : hh) {

					r.add(String.valueOf(hhh));
				}
			}
			if (r.size() > 1) {
				result.add(r);
			}
		}
		return result;
	}

}
