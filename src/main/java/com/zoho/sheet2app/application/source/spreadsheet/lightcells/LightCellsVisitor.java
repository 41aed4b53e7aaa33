/*
 * Receives the workbook loader's light-cells callbacks and turns each sheet into queued text rows.
 * A row's cells are appended to a buffer as pairs of column index and quoted, escaped value. The
 * buffer is queued as a RowValue, tagged with sheet name and table id, when the next row or sheet
 * starts, and once more after the load in parse. Each sheet becomes one table with a row count and
 * the set of column indexes seen, from which getSheetsDetails derives a min and max column.
 * Setting abortProcess makes the callbacks return false to stop the load.
 */
package com.zoho.sheet2app.application.source.spreadsheet.lightcells;

import com.aspose.cells.Cell;
import com.aspose.cells.DateTime;
import com.aspose.cells.LightCellsDataHandler;
import com.aspose.cells.LoadOptions;
import com.aspose.cells.Row;
import com.aspose.cells.Workbook;
import com.aspose.cells.Worksheet;
import com.zoho.sheet2app.application.schema.column.analyser.DataTypeAnalyserUtils;
import com.zoho.sheet2app.application.source.spreadsheet.SpreadsheetToAppConverter;
import com.zoho.sheet2app.external.creator.ZCRImportUtils;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LightCellsVisitor implements LightCellsDataHandler {
	private static final Logger LOGGER = Logger.getLogger(LightCellsVisitor.class.getName());

	private static final String DELIMITER = ",";
	private static final String DATE_TIME_FORMAT = SpreadsheetToAppConverter.getDefaultDateTimeFormat();
	private static final String DATE_FORMAT = SpreadsheetToAppConverter.getDefaultDateFormat();

	ArrayBlockingQueue<RowValue> rowsQueue;
	/**
	 * Volatile so that a value set from another thread is seen by the loading thread.
	 */
	private volatile boolean abortProcess = false;
	private String currentSheet;
	/**
	 * Null until the first sheet starts, so the first addSheet records nothing.
	 */
	private String currentTableId = null;
	/**
	 * Counts sheets, giving the table ids tb_0_0, tb_1_0 and so on.
	 */
	private int groupIndex = 0;
	private int rowCount = 0;
	Map<String, SheetDetails> sheetList = new LinkedHashMap<>();
	/**
	 * Holds the column indexes reported by startCell, per table id, while columnSet collects the
	 * current sheet's indexes.
	 */
	Map<String, Set<Integer>> columnsMapList = new HashMap<>();
	Set<Integer> columnSet = new HashSet<>();
	StringBuilder row = new StringBuilder();

	LightCellsVisitor(ArrayBlockingQueue<RowValue> rowsQueue) {
		this.rowsQueue = rowsQueue;
	}

	public void abortProcess() {
		abortProcess = true;
	}

	/**
	 * Type 2 values are read unformatted and replaced by a normalized decimal string when one is
	 * returned. Type 4 values use the date-time or date format depending on the displayed string,
	 * and fall back to the raw value on failure. Returning false after an abort ends the load.
	 */
	@Override
	public boolean processCell(Cell cell) {
		Object value;
		switch (cell.getType()) {
			case 2:
				String stringVal = cell.getStringValueWithoutFormat();
				String formattedValue = DataTypeAnalyserUtils.getValidDecimalString(stringVal, true);
				if (formattedValue != null) {
					stringVal = formattedValue;
				}
				value = stringVal;
				break;
			case 4:
				try {
					DateTime dateVal = cell.getDateTimeValue();
					Date date = dateVal.toDate();
					SimpleDateFormat toFormat = new SimpleDateFormat(
							(DataTypeAnalyserUtils.isValidDateTime(cell.getStringValue())) ? DATE_TIME_FORMAT : DATE_FORMAT);
					value = toFormat.format(date);
				} catch (Exception e) {
					value = cell.getValue();
				}
				break;
			default:
				value = cell.getValue();
				break;
		}
		// A null value adds nothing, leaving a gap that getProcessedRow fills. Column 3 holding
		// abc followed by column 5 holding x builds 3,"abc",5,"x".
		if (value != null) {
			String stringValue = new StringBuilder().append(cell.getColumn()).append(DELIMITER).append("\"")
					.append(ZCRImportUtils.escapeString(value.toString())).append("\"").toString();
			row.append((row.length() == 0) ? stringValue : DELIMITER + stringValue);
		}
		return !abortProcess;
	}

	@Override
	public boolean processRow(Row row) {
		return true;
	}

	@Override
	public boolean startCell(int start) {
		// Every started column counts toward min and max, even if its value turns out null.
		columnSet.add(start);
		return true;
	}

	@Override
	public boolean startRow(int start) {
		// Queues the previous row before this row's cells arrive.
		addRow();
		return !abortProcess;
	}

	@Override
	public boolean startSheet(Worksheet sheet) {
		// addSheet must run before the name and table id change, so the pending row and counts go
		// to the sheet they belong to.
		addSheet();
		currentSheet = sheet.getName();
		currentTableId = LightCellsExcelParser.getTableIdString(groupIndex++, 0);
		return !abortProcess;
	}

	/**
	 * Closes the current sheet: it queues the last row, stores SheetDetails with the row count,
	 * hands over the column set and starts fresh ones.
	 */
	public void addSheet() {
		if (currentTableId != null) {
			addRow();
			sheetList.put(currentTableId, new SheetDetails(currentSheet, currentTableId, rowCount));
			columnsMapList.put(currentTableId, columnSet);
			columnSet = new HashSet<>();
			rowCount = 0;
		}
	}

	public void parse(InputStream stream, LoadOptions options) throws Exception {
		// loading the workbook drives the light cells callbacks above
		new Workbook(stream, options);
		// No startSheet follows the last sheet, so that sheet is closed here.
		addSheet();
	}

	/**
	 * Min and max are computed only once; later calls return the same map.
	 */
	private boolean maxCalculated = false;
	public Map<String, SheetDetails> getSheetsDetails() {
		if(!maxCalculated) {
			calculateMaxMin();
			maxCalculated = true;
		}
		return sheetList;
	}

	/**
	 * For each table, finds the first pair of adjacent column indexes, then extends max while the
	 * indexes stay contiguous. {0,2,3,4,7} gives min 2 and max 4. A single index 5 gives 5 for
	 * both, and an empty set gives -2 for both.
	 */
	private void calculateMaxMin() {
		for (Map.Entry<String, Set<Integer>> entry : columnsMapList.entrySet()) {
			String tableId = entry.getKey();
			int min,max,prev = -2, current;
			ArrayList<Integer> columnsIndexList = new ArrayList<>(entry.getValue());
			Collections.sort(columnsIndexList);
			Iterator<Integer> columnNumberItr = columnsIndexList.iterator();
			if(columnNumberItr.hasNext()) {
				prev = columnNumberItr.next();
			}
			current = prev;
			// skip ahead to the first pair of adjacent column indexes
			while(columnNumberItr.hasNext() && (current = columnNumberItr.next()) != prev + 1) {
				prev = current;
			}
			min = prev;
			max = current;
			// extend while the column indexes stay contiguous
			while(columnNumberItr.hasNext() && (current = columnNumberItr.next()) == max + 1) {
				max = current;
			}
			// Each table id here came from addSheet, which also put it into sheetList.
			SheetDetails details = sheetList.get(tableId);
			details.setMinCol(min);
			details.setMaxCol(max);
			String msg = "tableId: " + tableId + " min: " + min + " max: " + max;
			LOGGER.log(Level.INFO, msg);
		}
	}
	
	private void addRow() {
		if (row.length() != 0) {
			boolean proceed = false;
			// add throws while the queue is full, so this loops until the consumer frees a slot
			// or the process is aborted.
			while(!proceed && !abortProcess) {
				try {
					rowsQueue.add(new RowValue(currentSheet, currentTableId, row.toString()));
					proceed = true;
				} catch(Exception e) {
					// queue full, retry until the consumer drains it
				}
			}
			
			row = new StringBuilder();
			// Counts each non-empty row; an empty buffer is neither queued nor counted.
			rowCount++;
		}
	}
}
