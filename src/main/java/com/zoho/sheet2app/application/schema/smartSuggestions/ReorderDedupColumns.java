/*
 * Counts duplicate values in one column from a sample of its rows, as a Callable that can be
 * submitted to an executor. call delegates to getDuplicateCount, which builds a
 * ColumnChunkDataStore from sampled display values, runs DedupAnalyser with fingerprint clustering
 * on it and returns the count from the result.
 */
package com.zoho.sheet2app.application.schema.smartSuggestions;

import com.zoho.sheet2app.application.schema.Value;
import com.zoho.sheet2app.application.schema.smartSuggestions.analyser.DedupAnalyser;
import com.zoho.sheet2app.application.schema.smartSuggestions.dedupDataStore.ColumnChunkDataStore;
import com.zoho.sheet2app.application.schema.smartSuggestions.properties.dataObject.ZiaDeduplicateObject;
import com.zoho.sheet2app.application.schema.smartSuggestions.tableInterface.TableInterface;
import com.zoho.sheet2app.dc.ClusterType;
import com.zoho.sheet2app.dc.dedup.DataStore;
import com.zoho.sheet2app.dc.dedup.DedupParams;

import java.util.Iterator;
import java.util.concurrent.Callable;

public class ReorderDedupColumns implements Callable<Integer>{
	private int col;
	private TableInterface table;
	private String type;

	public ReorderDedupColumns(int col, TableInterface table, String type){
		this.col=col;
		this.table=table;
		this.type=type;
	}

	@Override
	public Integer call() throws Exception  {
		return getDuplicateCount();
	}
	
	public int getDuplicateCount() throws Exception{
		DataStore ds=getRowChunk();
		DedupParams params=DedupAnalyser.getDedupParams(ClusterType.FINGERPRINT, true, false, false, 0, false);
		DedupAnalyser dedupObj=new DedupAnalyser(params,ds,false,false);
		ZiaDeduplicateObject resultObj=dedupObj.getDuplicate(col, type);
		return resultObj.getCount();
	}


	/**
	 * Keeps up to three windows of 200 rows, keyed by their original row positions: the first 200,
	 * 200 starting at the middle and the last 200. For 1000 rows that is 0–199, 500–699 and
	 * 800–999. With 300 rows the middle is 150 and the end window starts at 100, so every row is
	 * kept.
	 */
	private ColumnChunkDataStore getRowChunk() throws Exception {
		ColumnChunkDataStore dedupCol=new ColumnChunkDataStore();

		int rowCount=this.table.getNumberOfRows();
		int rowLimit=200;
		int middleCount=rowCount/2;
		int endCount=rowCount-rowLimit;
		Iterator<Value> colIter=this.table.getColumnIterator(this.col);
		int count=0;
		// Walks the whole column even though only sampled rows are stored.
		while(colIter.hasNext()){
			String value=colIter.next().getDisplayValue();
			if(count<rowLimit) dedupCol.add(count, value);
			else if(count>=middleCount && count<(middleCount+rowLimit)) dedupCol.add(count, value);
			else if(count>=endCount) dedupCol.add(count, value);
			count++;
		}
		return dedupCol;
	}

}
