/*
 * Counts, for one column, how many duplicates a fingerprint-cluster dedup finds in a sample of its
 * rows. It is a Callable so DedupColumnSort can run many columns in parallel and order them by
 * this count. call delegates to getDuplicateCount, which builds the sample with getRowChunk and
 * hands it to DedupAnalyser.
 */
package com.zoho.sheet2app.dc.dedup.columnOrder;

import com.zoho.sheet2app.dc.dedup.DedupParams;
import com.zoho.sheet2app.dc.ClusterType;
import com.zoho.sheet2app.dc.smartSuggestions.analyser.DedupAnalyser;
import com.zoho.sheet2app.dc.smartSuggestions.dedupInterface.ColumnChunkInterface;
import com.zoho.sheet2app.dc.smartSuggestions.properties.dataObject.ZiaDeduplicateObject;
import com.zoho.sheet2app.dc.tableInterface.TableInterface;
import com.zoho.sheet2app.dc.tableInterface.Value;

import java.util.Iterator;
import java.util.concurrent.Callable;

public class ReorderDedupColumns implements Callable<Integer> {
	private int col;
	private TableInterface table;
	private String type;
	public ReorderDedupColumns(int col, TableInterface table,String type) {
		this.col = col;
		this.table = table;
		this.type = type;
	}

	@Override
	public Integer call() throws Exception {
		return getDuplicateCount();
	}
	
	public int getDuplicateCount() throws Exception {
		ColumnChunkInterface ds = getRowChunk();
		DedupParams params = DedupAnalyser.getDedupParams(ClusterType.FINGERPRINT, true, false, false, 0, false);
		DedupAnalyser dedupObj = new DedupAnalyser(params, ds, false, false);
		ZiaDeduplicateObject resultObj = dedupObj.getDuplicate(col, type);
		return resultObj.getCount();
	}

	// Samples the first, middle and last rowLimit rows of the column
	private ColumnChunkInterface getRowChunk() throws Exception{
		ColumnChunkInterface dedupCol = new ColumnChunkInterface();
		int rowCount = table.getNumberOfRows();
		int rowLimit = 200;
		// Example with 1000 rows: rows 0–199, 500–699 and 800–999 are kept. With 400 rows or fewer
		// the windows overlap and every row is kept; below 200 rows endCount is negative and the
		// first window alone covers everything.
		int endCount = rowCount - rowLimit;
		
		dedupCol.set(type);
		int count = 0;
		Iterator<Value> colIter = table.getColumnIterator(col);
		while (colIter.hasNext()) {
			Value v = colIter.next();
			if(count<rowLimit) {
				// Each value is stored under its original row index, not its position in the
				// sample.
				dedupCol.add(count,v);
			}else if(count>= rowCount/2 && count < (rowCount/2 + rowLimit)) {
				dedupCol.add(count,v);
			} else if(count>=endCount) {
				dedupCol.add(count,v);
			}
			count++;
		}

		return dedupCol;
	}
}
