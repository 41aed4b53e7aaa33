/*
 * Reads an Excel workbook from a DFS file and splits it into per-table stored files.
 * LightCellsVisitor is the producer: the workbook load calls it for each cell, and it queues rows
 * into a bounded queue that a started RecordStorageManager drains. parse then waits on this
 * object's monitor until a completion or chunk-failure callback signals. It then attaches each
 * table's file, carrying the source file's size, to that table's SheetDetails. The static helpers
 * read CSV rows within a row-id range and widen their sparse column-and-value pairs into dense
 * rows.
 */
package com.zoho.sheet2app.application.source.spreadsheet.lightcells;

import com.aspose.cells.LoadFilter;
import com.aspose.cells.LoadOptions;
import com.zoho.sheet2app.bigdata.features.ActionExecutor;
import com.zoho.sheet2app.largeFile.csvParser.CsvFileParser;
import com.zoho.sheet2app.bigdata.io.DFSFile;
import com.zoho.sheet2app.bigdata.io.FileReader;
import com.zoho.sheet2app.upload.Workspace;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LightCellsExcelParser {

	private static final Logger LOGGER = Logger.getLogger(LightCellsExcelParser.class.getName());
	public static final String EXCEL_KEY_IDEN = "_xlprops";
	private String userid;
	private String fileId;
	private DFSFile file;
	private String fileName;
	private String datastorekey;
	/**
	 * Set by parse; getDFSFileMap needs a parse to have run first.
	 */
	RecordStorageManager consumer; 
	private Map<String, SheetDetails> sheetsInfo = new HashMap<>();
	/**
	 * Both flags are read and written only under this object's lock, which the callbacks share.
	 */
	private boolean consumerFinished;
	private boolean chunkFailed;

	public LightCellsExcelParser(String fileId,Workspace workspace) {
		this.userid = workspace.getUserZuid();
		this.fileId = fileId;
		this.file = workspace.getSheetDFSFile(fileId);
		this.fileName = file.getFileName();
		this.datastorekey = Workspace.getRedisStoreKey(workspace.getWorkspacekey(),this.userid);
	}
	
	public Map<String, SheetDetails> parse() throws Exception {
		LOGGER.log(Level.INFO,"Starting to parse excel file using light cells...");
		consumer = null;
		// Resetting the flags under the lock keeps a reused parser from seeing a previous run's
		// signal.
		synchronized (this) {
			consumerFinished = false;
			chunkFailed = false;
		}
		InputStream stream = null;
		try {
			stream = new FileReader(file);
			// A capacity of 3000 bounds memory; when the queue is full, the visitor retries until
			// the consumer frees a slot.
			ArrayBlockingQueue<RowValue> rowsQueue = new ArrayBlockingQueue<RowValue>(3000);
			LightCellsVisitor visitor = new LightCellsVisitor(rowsQueue);

			consumer = new RecordStorageManager(rowsQueue, fileName, userid);
			// A chunk failure aborts the visitor, so its callbacks return false and the load
			// stops. It also sets both flags, so the wait ends and an IOException follows.
			consumer.setChunkFailCallback(() -> {
				visitor.abortProcess();
				synchronized (this) {
					chunkFailed = true;
					consumerFinished = true;
					this.notify();
				}
			});
			consumer.setCompletedCallback(() -> {
				synchronized (this) {
					consumerFinished = true;
					this.notify();
				}
			});
			// Registering the visitor as the light-cells handler passes cells to it as the
			// workbook loads.
			LoadOptions options = new LoadOptions();
			options.setLoadFilter(new LoadFilter(31));
			options.setMemorySetting(1);
			options.setCheckExcelRestriction(false);
			options.setLightCellsDataHandler(visitor);

			// The consumer is started before loading, so the queue drains while the load fills it.
			consumer.start();
			visitor.parse(stream, options);
			sheetsInfo = visitor.getSheetsDetails();
			// This is called only after the load returns and the last sheet's rows are queued.
			consumer.setAsCompleted();
			synchronized (this) {
				// Looping on the flag under the lock means a signal sent before wait is not lost,
				// and a spurious wakeup simply waits again.
				while (!consumerFinished) {
					this.wait();
				}
				if (chunkFailed) {
					throw new IOException("DFS chunk write failed while parsing excel file");
				}
			}
			LOGGER.log(Level.INFO, "LightCells::Parsing successfull...");
			// Every table's file gets the whole source file's size. Each key of the consumer's map
			// must be a table id present in sheetsInfo.
			long fileSize = file.getFileSize();
			for (Map.Entry<String, DFSFile> entry : consumer.getDFSFileMap().entrySet()) {
				DFSFile dfsFile = entry.getValue();
				dfsFile.setFileSize(fileSize);
				this.sheetsInfo.get(entry.getKey()).setDFSFile(dfsFile);
			}
			return this.sheetsInfo;
		} catch (Exception e) {
			// Failures are logged and yield null; this block also wakes any thread waiting on this
			// object and aborts the consumer.
			synchronized (this) {
				this.notify();
			}
			if (consumer != null) {
				consumer.abortProcess();
			}
			if (stream != null) {
				stream.close();
			}
			LOGGER.log(Level.SEVERE,"Exception occured when writing to DFS ...",e);
			return null;
		}
	}

	public Map<String, DFSFile> getDFSFileMap() {
		return consumer.getDFSFileMap();
	}

	public Map<String, SheetDetails> getSheetsDetails() {
		return sheetsInfo;
	}

	/**
	 * Keeps rows whose row id ActionExecutor.isInRange accepts and widens them using the sheet's
	 * min and max columns. Once a row id passes end, the parser is closed to stop reading. An
	 * IOException is logged, and the rows gathered so far are returned.
	 */
	public static List<List<String>> parseCsvInRange(InputStream stream, long start, long end, SheetDetails sheetInfo) {
		List<List<String>> records = new ArrayList<List<String>>();
		try(CsvFileParser csvreader = new CsvFileParser(stream)) {
			csvreader.parse((rowData, rowIdData) -> {
				List<String> row = rowData;
				long rowId = rowIdData;
				if(row != null && ActionExecutor.isInRange(start, end, rowId)) {
					records.add(getProcessedRow(row, sheetInfo.getMinCol(), sheetInfo.getMaxCol()));
				}
				if(rowId > end) {
					ActionExecutor.closeParser(csvreader);
				}
			});
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE,"SHEET2APP::LFU::ActionExecutor Exception while parsing records in range start={0} "
					+ "end={1}", new Object[]{start, end});
		}
		return records;
	}
	
	/**
	 * row holds alternating column index and value, in ascending column order, and gaps from
	 * minCol through maxCol are filled with "". For example, minCol 0, maxCol 3 and
	 * ["1","a","3","b"] give ["","a","","b"].
	 */
	public static List<String> getProcessedRow(List<String> row, int minCol, int maxCol) {
		int currentCol = minCol;
		int len = row.size();
		List<String> rowValues = new ArrayList<String>();
		
		for(int i = 0; i < len; i += 2) {
			int col = Integer.parseInt(row.get(i));
			for(; currentCol < col; currentCol++) {
				rowValues.add("");
			}
			rowValues.add(row.get(i + 1));
			currentCol++;
		}
		// The post-increment adds one "" for each column from currentCol through maxCol.
		while(currentCol++ <= maxCol) {
			rowValues.add("");
		}
		
		return rowValues;
	}
	
	/**
	 * Widens the same way but leaves out columns in columnsToIgnore: the example above with {2}
	 * ignored gives ["","a","b"].
	 */
	public static List<String> getProcessedRow(List<String> row, int minCol, int maxCol, Set<Integer> columnsToIgnore) {
		int currentCol = minCol;
		int len = row.size();
		List<String> rowValues = new ArrayList<String>();
		
		for(int i = 0; i < len; i += 2) {
			int col = Integer.parseInt(row.get(i));
			for(; currentCol < col; currentCol++) {
				if(!columnsToIgnore.contains(currentCol)) {
					rowValues.add("");
				}
			}
			if(!columnsToIgnore.contains(currentCol)) {
				rowValues.add(row.get(i + 1));
			}
			currentCol++;
		}
		
		while(currentCol <= maxCol) {
			if(!columnsToIgnore.contains(currentCol)) {
				rowValues.add("");
			}
			currentCol++;
		}
		
		return rowValues;
	}
	
	/**
	 * Builds table ids such as tb_0_0 for sheet 0, table 0, which LightCellsVisitor uses as map
	 * keys.
	 */
	public static String getTableIdString(int sid, int tid) {
		return "tb_" + sid + "_" + tid;
	}

	public static String getTableIdString(String sid, String tid) {
		return "tb_" + sid + "_" + tid;
	}
}
