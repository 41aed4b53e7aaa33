/*
 * Consumer thread that drains RowValue entries from a shared queue and stores them in DFS. Rows of
 * one table are joined with newlines, and every 12000 rows are written as a single chunk and
 * registered on that table's DFSFile. When the table id changes, leftover rows are flushed and the
 * previous DFSFile is saved in dfsFileMap under its table id. The loop ends after setAsCompleted
 * once the queue is empty, or after abortProcess. Remaining rows are then flushed and
 * completedCallback is invoked, so that callback must be set before the run ends. A failed write
 * calls abortProcess, which fires chunkFailCallback.
 */
package com.zoho.sheet2app.application.source.spreadsheet.lightcells;

import com.zoho.sheet2app.bigdata.io.DFSChunk;
import com.zoho.sheet2app.bigdata.io.DFSFile;
import com.zoho.sheet2app.files.storage.DFSStorage;
import com.zoho.sheet2app.service.constants.SheetAppConstants;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RecordStorageManager extends Thread {
	private static final Logger LOGGER = Logger.getLogger(RecordStorageManager.class.getName());
	private static final int CHUNK_SIZE = 12000; // rows per DFS chunk
	private static final String RECORD_SEPERATOR = "\n";
	private static DFSStorage storage = new DFSStorage();

	private DFSFile dfsFile = null;

	private Map<String, DFSFile> dfsFileMap = new LinkedHashMap<String, DFSFile>();
	
	ArrayBlockingQueue<RowValue> rowsQueue;
	
	CallbackFunction chunkFailCallback;
	CallbackFunction completedCallback;
	private boolean completed = false;
	private boolean abortProcess = false;
	private boolean newSheet = true;
	
	private int rowCount = 0;
	private int currentTableChunk = 0;
	String currentTableId = null;
	String fileName;
	String userId;

	StringBuilder records = new StringBuilder();

	RecordStorageManager(ArrayBlockingQueue<RowValue> cellsQueue, String fileName, String userId) {
		this.rowsQueue = cellsQueue;
		// A null file name becomes "File_" followed by the user id.
		this.fileName = fileName == null ? "File_" + userId : fileName;
		this.userId = userId;
	}

	public void setChunkFailCallback(CallbackFunction callback) {
		this.chunkFailCallback = callback;
	}

	public void setCompletedCallback(CallbackFunction callback) {
		this.completedCallback = callback;
	}
	
	public void abortProcess() {  // Aborts the process when storing a chunk fails, since the metadata won't be pushed
		abortProcess = true;
		if(chunkFailCallback != null) {
			chunkFailCallback.apply();
		}
	}
	
	public void setAsCompleted() {
		completed = true;
	}
	
	private String getFileName() {
		// File name "data", table "t_1" and chunk 2 give "data_t_12".
		return fileName + "_" + currentTableId + currentTableChunk;
	}

	@Override
	public void run() {
				
		LOGGER.log(Level.INFO, "LightCells::Record consumer thread started..");

		// Polls the queue without blocking and keeps looping until one of the exit conditions
		// holds.
		while ( !abortProcess &&  ( !completed || !rowsQueue.isEmpty() ))  {
			
			if ( !rowsQueue.isEmpty() ) {	
				RowValue rowVal = rowsQueue.poll();
				
				// Objects.equals lets the first row, seen while currentTableId is still null, open
				// a new table.
				if (!Objects.equals(rowVal.tableId, currentTableId)) {   // A new table starts
					
					if (rowCount != 0) {                  // Flush the rows left over from the previous table
						pushRecords();
					}

					rowCount = 0;
					records = new StringBuilder();

					// dfsFile is null only before the first table, so nothing is saved for it.
					if(dfsFile != null) {
						dfsFileMap.put(currentTableId, dfsFile);
					}
					
					dfsFile = new DFSFile(null, rowVal.sheetName, SheetAppConstants.DFS_SERVICE_NAME);
					// Long.valueOf throws NumberFormatException if userId is not numeric.
					dfsFile.setUserZUID(Long.valueOf(userId));
					dfsFile.setDFSStoreID(userId);
					
					currentTableId = rowVal.tableId;
					currentTableChunk = 0;
					newSheet = true;
				}
				// The first row of a table has no leading separator, so rows a and b are stored as
				// "a\nb".
				records.append(newSheet ? rowVal.row : RECORD_SEPERATOR + rowVal.row);  // Row data buffered in the StringBuilder to write to DFS
				rowCount++;
				newSheet = false;
				
				if (rowCount == CHUNK_SIZE) {  // When a full chunk of rows is buffered, upload to DFS and clear the buffer
					pushRecords();

					rowCount = 0;
					records = new StringBuilder();
				}
			}
		}

		// This also runs after an abort, flushing whatever the buffer still holds.
		if (records.length() > 0) // Push the remaining rows that didn't fill a whole chunk
			pushRecords();

		if (dfsFile != null)
			dfsFileMap.put(currentTableId, dfsFile);

		completedCallback.apply();
		LOGGER.log(Level.INFO, "Record push complete..");
	}

	public void pushRecords() {
		try {

			if (records.length() > 0) {
				InputStream ins = new ByteArrayInputStream(records.toString().getBytes());
				String filepath = getFileName();
				String blockId = storage.write(userId, SheetAppConstants.DFS_SERVICE_NAME, null, filepath, ins);
				// Chunks are keyed by their number, which is then incremented, so the next
				// getFileName call yields a new path.
				dfsFile.addChunk(String.valueOf(currentTableChunk++), new DFSChunk(blockId, filepath));
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured when writing to DFS ...", e);
			abortProcess();
		}
	}

	void printFromDFS(String blockid, String filepath) {
		try {
			InputStream ins = storage.read(userId, SheetAppConstants.DFS_SERVICE_NAME, blockid, filepath);
			BufferedReader reader = new BufferedReader(new InputStreamReader(ins));
			String line = "";
			String data = "";
			// Lines are concatenated without separators before logging.
			while ((line = reader.readLine()) != null) {
				data += line;
			}
			String msg = "Read from dfs:" + data;
			LOGGER.log(Level.INFO, msg);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured when reading to DFS ...", e);
		}
	}

	public Map<String, DFSFile> getDFSFileMap() {
		return dfsFileMap;
	}

	public static void deleteUser(String userId) {
		String msg = "Deleting user... userID:" + userId + " Deletion status:"
				+ storage.deleteUser(userId, SheetAppConstants.DFS_SERVICE_NAME);
		LOGGER.log(Level.INFO, msg);
	}
}
