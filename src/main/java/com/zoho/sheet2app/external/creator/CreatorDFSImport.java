/*
 * Streams a sheet's stored CSV file into a Creator table in batches, reporting progress and
 * honouring pause and stop requests. Four of the public entry points only build a column filter
 * and a resume row, and then call the six-argument migrateFileToCreator. That method wraps a
 * CsvFileParser in a BatchParser, which gathers filtered rows past the start row into batches of
 * 3000 and calls back once per batch. Each callback uploads its batch, updates the ErrorReport,
 * and checks the workspace and sheet status, closing the parser when the run must halt.
 */
package com.zoho.sheet2app.external.creator;

import com.zoho.sheet2app.application.source.spreadsheet.lightcells.LightCellsExcelParser;
import com.zoho.sheet2app.application.source.spreadsheet.lightcells.SheetDetails;
import com.zoho.sheet2app.bigdata.features.ErrorReport;
import com.zoho.sheet2app.largeFile.csvParser.CsvFileParser;
import com.zoho.sheet2app.largeFile.csvParser.Parser;
import com.zoho.sheet2app.bigdata.io.DFSFile;
import com.zoho.sheet2app.bigdata.io.FileReader;
import com.zoho.sheet2app.redis.RedisHelper;
import com.zoho.sheet2app.upload.MigrationStatus;
import com.zoho.sheet2app.upload.Workspace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;
import org.zoho.File.Parser.Records;

public class CreatorDFSImport {
    private static final Logger LOGGER = Logger.getLogger(CreatorDFSImport.class.getName());

    /**
     * Excel rows are cut to the sheet's min-to-max column range by getProcessedRow, which also
     * receives the sheet's ignored columns when there are any; a null start resumes from 0.
     */
    public static void migrateExcelSheetToCreator(final SheetDetails sheetInfo, Workspace ws, ZCRTableImporter importer, Long start) {
        final BatchColumnFilter filter;
        Set<Integer> columnsToIgnore = sheetInfo.getIgnoreColumns();
        if (null != columnsToIgnore && !columnsToIgnore.isEmpty()) {
            final Set<Integer> columnsToIgnore1 = columnsToIgnore;
            filter = new BatchColumnFilter() {
                public List<String> apply(List<String> row) {
                    return LightCellsExcelParser.getProcessedRow(row, sheetInfo.getMinCol(), sheetInfo.getMaxCol(), columnsToIgnore1);
                }
            };
        } else {
            filter = new BatchColumnFilter() {
                public List<String> apply(List<String> row) {
                    return LightCellsExcelParser.getProcessedRow(row, sheetInfo.getMinCol(), sheetInfo.getMaxCol());
                }
            };
        }
        migrateFileToCreator(ws, sheetInfo.getTableId(), sheetInfo.getErrorReport(), importer, start == null ? 0l : start, filter);
    }

    /**
     * Ignored columns come from the workspace for this table, and the kept cells stay in order, so
     * [a, b, c] with {1} ignored becomes [a, c]. When nothing is ignored the filter stays null and
     * BatchParser's pass-through default is used.
     */
    public static void migrateFileToCreator(final SheetDetails sheetInfo, Workspace ws, ZCRTableImporter importer, Long start) {
        final BatchColumnFilter filter;
        String tableId = sheetInfo.getTableId();
        Set<Integer> columnsToIgnore = ws.getIgnoreColumns(tableId);
        if (null != columnsToIgnore && !columnsToIgnore.isEmpty()) {
            final Set<Integer> columnsToIgnore1 = columnsToIgnore;
            filter = new BatchColumnFilter() {
                public List<String> apply(List<String> row) {
                    List<String> result = new ArrayList<String>();
                    int len = row.size();
                    for (int i = 0; i < len; i++) {
                        if (!columnsToIgnore1.contains(i)) {
                            result.add(row.get(i));
                        }
                    }
                    return result;
                }
            };
        } else {
            filter = null;
        }
        migrateFileToCreator(ws, tableId, sheetInfo.getErrorReport(), importer, start == null ? 0l : start, filter);
    }

    /**
     * Each output row is built from the cells at the indexes in colIdOrder, in that order, so [2,
     * 0] turns [a, b, c] into [c, a]; the whole file is pushed from row 0.
     */
    public static void migrateFileToCreatorAddData(final SheetDetails sheetInfo, Workspace ws, ZCRTableImporter importer, final List<Integer> colIdOrder) {
        BatchColumnFilter filter = new BatchColumnFilter() {
            public List<String> apply(List<String> row) {
                List<String> result = new ArrayList<String>();
                for (Integer i : colIdOrder) {
                    result.add(row.get(i));
                }
                return result;
            }
        };
        migrateFileToCreator(ws, sheetInfo.getTableId(), sheetInfo.getErrorReport(), importer, 0l, filter);
    }

    /**
     * Reorders like migrateFileToCreatorAddData, but the indexes refer to the row after it has
     * been cut to the sheet's column range.
     */
    public static void migrateExcelSheetToCreatorAddData(final SheetDetails sheetInfo, Workspace ws, ZCRTableImporter importer, final List<Integer> colIdOrder) {
        BatchColumnFilter filter = new BatchColumnFilter() {
            public List<String> apply(List<String> row) {
                List<String> result = new ArrayList<String>();
                List<String> rowValues = LightCellsExcelParser.getProcessedRow(row, sheetInfo.getMinCol(), sheetInfo.getMaxCol());
                for (Integer i : colIdOrder) {
                    result.add(rowValues.get(i));
                }
                return result;
            }
        };
        migrateFileToCreator(ws, sheetInfo.getTableId(), sheetInfo.getErrorReport(), importer, 0l, filter);
    }

    public static void migrateFileToCreator(Workspace ws, String tableId, ErrorReport er,ZCRTableImporter importer, long start, BatchColumnFilter filter) {
        DFSFile file = ws.getSheetDFSFile(tableId);
        com.zoho.sheet2app.bigdata.io.FileReader reader = new FileReader(file);
        BatchParser bparser;
        long fileSize = file.getFileSize();
        String workspacekey = ws.getWorkspacekey();
        String zuid = ws.getUserZuid();
        er.setApiTimestamp(System.currentTimeMillis());
        bparser = new BatchParser(new CsvFileParser(reader));
        // Row ids up to and including start are skipped, so start 6000 resumes at row 6001. When
        // start is zero or more, the -1 end marker is rejected too, which sends it to
        // BatchParser's flush branch.
        bparser.setPredicate(rowid -> {
                    if (rowid > start) {
                        return true;
                    }
                    return false;
                }
        );
        if(filter!=null){
            bparser.setColumnFilter(filter);
        }
        er.setApiStatus(ErrorReport.ApiStatus.INITIATED);
        er.setApiTimestamp(System.currentTimeMillis());
        LOGGER.log(Level.INFO, "LFU::Data Push Started zuid={0} workspace={1} fileid={2}", new String[]{zuid, workspacekey, tableId});
        // A one-element array lets the callback lambda record an early halt, because a local
        // boolean cannot be reassigned inside the lambda.
        final boolean[] halted = {false};
        bparser.parse((records)-> {
                            if (records.getRowSize() > 0) {
                                // The first-chunk flag is true only while the running count is
                                // below 3000. A full batch is delivered only once the count
                                // reaches 3000, so in effect the flag holds just for the
                                // end-of-file flush of a run with fewer than 3000 kept rows. The
                                // running count, not the batch size, is passed as rowcount.
                                if (!uploadToCreator(importer, records, er, (bparser.getRecordsCount() < bparser.getBatchSize()),bparser.getRecordsCount().intValue())) {
                                    /*
                                     * Upload failed, or every record of the
                                     * first chunk failed: stop parsing and
                                     * pause this sheet.
                                     */
                                    bparser.setParserStatus(false);
                                    bparser.closeParser();
                                    ws.setSheetMigrationStatus(tableId, MigrationStatus.PAUSE);
                                    halted[0] = true;
                                    LOGGER.log(Level.SEVERE, "Parsing stops due to Exception / First Chunk case in workspace ={0} zuid={1}", new String[]{workspacekey, zuid});
                                }
                            }
                            // Progress is measured in bytes read, and a zero-length file is
                            // guarded against; for example, 512 of 2048 bytes gives 25.
                            if (fileSize > 0) {
                                er.setPercentage(calculatePercentage(reader.getBytesRead(), fileSize));
                            }
                            // start is added so that a resumed run reports its count from the
                            // file's beginning; start 6000 plus 3000 pushed rows gives 9000.
                            er.setProcessedRowCount(start + bparser.getRecordsCount());
                            // An empty batch comes only from the end-of-file flush with nothing
                            // left in the cache, so it marks the push complete and closes the
                            // parser.
                            if (0 == records.getRowSize()) {
                                er.setApiStatus(ErrorReport.ApiStatus.SUCCESS);
                                bparser.setParserStatus(false);
                                bparser.closeParser();
                            } else {
                                er.setApiStatus(ErrorReport.ApiStatus.INITIATED);
                                er.setApiTimestamp(System.currentTimeMillis());
                            }
                            ws.updateUploadProgress();
                            // The workspace state is re-read from the database after every batch,
                            // so a pause or stop takes effect between batches.
                            WorkspaceStatus status = validateWorkspaceStatus(ws);
                            switch (status) {
                            case PAUSE:
                                LOGGER.log(Level.SEVERE, "Parsing stops due to pause state in workspace ={0} zuid={1}", new String[]{workspacekey, zuid});
                                halted[0] = true;
                                ws.setSheetMigrationStatus(tableId, MigrationStatus.PAUSE);
                                bparser.setParserStatus(false);
                                bparser.closeParser();
                                break;
                            case STOP:
                                LOGGER.log(Level.SEVERE, "Parsing stops due to stop state in workspace ={0} zuid={1}", new String[]{workspacekey, zuid});
                                // A workspace stop also deletes the error report, whereas a pause
                                // keeps it.
                                er.delete();
                                halted[0] = true;
                                ws.setSheetMigrationStatus(tableId, MigrationStatus.STOP);
                                bparser.setParserStatus(false);
                                bparser.closeParser();
                                break;
                            default:
                                //checking for sheet specific stop
                                MigrationStatus sheetStatus = ws.getSheetMigrationStatusFromDB(tableId);
                                if (sheetStatus == MigrationStatus.STOP) {
                                    SheetDetails sheet = ws.getSheetDetails(tableId);
                                    // A sheet-level stop replaces the sheet's error report with a
                                    // new one for the same workspace and user, and sets no
                                    // migration status here.
                                    sheet.setErrorReport(new ErrorReport(ws.getWorkspacekey(), ws.getUserZuid()));
                                    halted[0] = true;
                                    ws.updateUploadProgress();
                                    bparser.setParserStatus(false);
                                    bparser.closeParser();
                                }
                            }
                        });
        LOGGER.log(Level.INFO, "LFU::Data Push Done zuid={0} workspace={1} fileid={2}", new String[]{ws.getUserZuid(),
                ws.getWorkspacekey(), tableId});
        // The parser is closed again after parse returns; closeParser only logs an IOException, so
        // a repeated close after a halt does not abort the method.
        bparser.setParserStatus(false);
        bparser.closeParser();
        // A halted run keeps any PAUSE or STOP status set in the callback, and a sheet-level stop
        // sets none. Every other run, including one ending in an empty final flush, marks the
        // sheet SUCCESS.
        if (!halted[0]) {
            er.setApiStatus(ErrorReport.ApiStatus.SUCCESS);
            ws.setSheetMigrationStatus(tableId, MigrationStatus.SUCCESS);
        }
        ws.updateUploadProgress();
    }

    /**
     * Returns false when the push throws, or when on the first chunk the failures of this push
     * reach the number of records sent. The caller then pauses the sheet.
     */
    private static boolean uploadToCreator(ZCRTableImporter importer, Records cache, ErrorReport er, boolean isFirstChunk,int rowcount) {
        boolean state = true;
        try {
            JSONObject response = importer.pushRecordsWithoutCacheSummary(rowcount,Records.convertToCSV(cache));
            // Failures are measured as the difference around append, so earlier batches' failures
            // are not counted; 10 before and 3010 after a 3000-record push gives 3000, which
            // returns false if isFirstChunk holds.
            long failedBefore = er.getFailureCount();
            er.append(response);
            if (er.getFailureCount() - failedBefore >= cache.getRecords().size() && isFirstChunk) {
                state = false;
            }
        } catch (Exception e) {
            state = false;
            LOGGER.log(Level.SEVERE, "SHEET2APP::Data Migration Exception while data migration {0}", e);
        }
        return state;
    }

    /**
     * Turns the workspace status from the database into a decision for the batch loop, with side
     * effects. PAUSE extends the workspace key's expiry and STOP deletes the workspace. RESET is
     * treated as STOP without deleting, and any other status is NORMAL.
     */
    private static WorkspaceStatus validateWorkspaceStatus(Workspace workspace) {
        WorkspaceStatus returnstatus = WorkspaceStatus.NORMAL;
        MigrationStatus status = workspace.getWorkspaceMigrationStatusFromDB();
        switch (status) {
        case PAUSE:
            // extend workspace key life while paused
            workspace.extendLife(RedisHelper.LARGE_FILE_SHADOW_KEY_EXPIRY_TIME);
            returnstatus = WorkspaceStatus.PAUSE;
            break;
        case STOP:
            // delete workspace
            workspace.deleteWorkspace();
            returnstatus = WorkspaceStatus.STOP;
            break;
        case RESET:
            returnstatus = WorkspaceStatus.STOP;
            break;
        }
        return returnstatus;
    }

    private enum WorkspaceStatus {
        PAUSE,
        STOP,
        NORMAL;
    }

    /**
     * Adapts a row-by-row Parser into batch callbacks, applying the resume predicate and the
     * column filter to each row. Once setParserStatus(false) clears the enable flag, it ignores
     * every further row the underlying parser delivers.
     */
    private static class BatchParser {
        private Parser m_parser;
        private int m_batchSize = 3000;
        private boolean enable = true;
        private long m_recordscount = 0;
        /**
         * By default every row is accepted and passed through unchanged; under the accept-all
         * predicate, the -1 end marker is added as a row instead of triggering the flush.
         */
        private Predicate<Long> m_predicate = (rowid)->{return true;};
        private BatchColumnFilter m_filter=(row)->{return row;};

        public BatchParser(Parser parser) {
            this.m_parser = parser;
        }

        public int getBatchSize() {
            return m_batchSize;
        }

        public void setParserStatus(boolean status) {
            this.enable = status;
        }

        public boolean getStatus() {
            return this.enable;
        }

        public void setPredicate(Predicate<Long> predicate) {
            this.m_predicate = predicate;
        }

        private void incrementRowCount() {
            ++m_recordscount;
        }

        public void setColumnFilter(BatchColumnFilter filter) {
            this.m_filter = filter;
        }

        public Long getRecordsCount() {
            return m_recordscount;
        }

        /**
         * The same Records instance is passed to every callback and reset afterwards, so a
         * callback must finish with it before returning. m_recordscount counts only rows that
         * passed the predicate.
         */
        public void parse(BatchRecordsCallback callback) {
            Records cache = new Records();
            m_parser.parse((rowValues, rowNumber)->{
                    if (getStatus()) {
                        if (m_predicate.apply(rowNumber)) {
                            cache.add(m_filter.apply(rowValues));
                            incrementRowCount();
                            // A batch is flushed as soon as it holds 3000 rows, so every full
                            // batch has exactly 3000 records.
                            if (cache.getRowSize() >= m_batchSize) {
                                callback.apply(cache);
                                cache.reset();
                            }
                        } else if(-1L == rowNumber) {
                            /*
                             * A row id of -1 marks the end of parsing;
                             * upload the remaining records in cache.
                             */
                            callback.apply(cache);
                            cache.reset();
                        }
                    }
                });
        }

        public void closeParser() {
            try {
                this.m_parser.close();
            } catch (IOException e) {
                LOGGER.log(Level.INFO, "Exception while close parser ", e);
            }
        }
    }

    /**
     * The integer division runs before the float conversion, so the result is truncated; 1999 of
     * 2000 bytes gives 99.
     */
    private static int calculatePercentage(long bytesRead, long fileSize) {
        float percent = bytesRead * 100 / fileSize;
        return (int) percent;
    }

    /**
     * Maps a raw parsed row to the row that is stored in the batch.
     */
    private interface BatchColumnFilter {
        List<String> apply(List<String> row);
    }

    private interface Predicate<T> {
        public boolean apply(T value);
    }

    private interface BatchRecordsCallback {
        void apply(Records records);
    }
}
