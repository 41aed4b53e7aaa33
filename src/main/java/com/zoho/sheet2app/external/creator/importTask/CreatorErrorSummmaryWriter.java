/*
 * Turns one import API response into two in-memory CSV outputs, an error summary with one row per
 * error and a copy of the failed input rows, then hands them on through a RecordUpdater.
 * parseResponse is the entry point: it opens both CSV printers, derives the status and then runs
 * parseSuccessResponse, parseFailureResponse and completeParsing in that order. Subclasses supply
 * the header, the failed row contents, the error splitting and where updates are sent. The
 * counters are shared across these steps, and once a response has produced 3000 summary rows the
 * buffered output is pushed out early and the counters are reset.
 */
package com.zoho.sheet2app.external.creator.importTask;

import com.zoho.sheet2app.external.creator.ZCRImportUtils;
import com.zoho.sheet2app.importStatus.RecordUpdater;
import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.csv.QuoteMode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CreatorErrorSummmaryWriter {

    protected int totalRecordCount;
    protected int totalFailedRecordCount;
    /**
     * Offset added to the 1-based row numbers in the response to give sheet-wide rows, as row +
     * startIndex - 1.
     */
    protected int startIndex;
    /**
     * Summary rows already recorded before this response, added to errorSummaryCount to check the
     * 3000-row flush limit.
     */
    protected int existingSummaryCount;
    private ByteArrayOutputStream errorSummaryStream = new ByteArrayOutputStream();
    /**
     * Failed records since the last reInit; it becomes the updater's failed count and is added to
     * totalFailedRecordCount.
     */
    protected int count = 0;
    protected ByteArrayOutputStream failedRecordsStream = new ByteArrayOutputStream();
    protected CSVPrinter printWriter;
    protected CSVPrinter summaryWriter;
    protected int failedRecordsWrittenCount = 0;
    protected String status;
    protected StringBuffer failedRecordsBuffer = new StringBuffer();
    protected int errorSummaryCount = 0;
    /**
     * Taken from the response "code", or forced to 2930 when parsing fails; getUpdater turns 2930
     * and 9180 into error keys.
     */
    private int statusCode;

    public CreatorErrorSummmaryWriter() {

    }

    /**
     * The argument is ignored and the status set by parseResponse is returned, which is null
     * before parseResponse runs.
     */
    public String getStatus(JSONObject recordPushResponse) {
        return status;
    }

    /**
     * Flushes both printers so the byte streams hold every printed row before they are attached,
     * so it needs the printers that parseResponse creates.
     */
    public RecordUpdater getUpdater() throws IOException  {
        RecordUpdater updater = new RecordUpdater();

        if (statusCode == 2930) {
            updater.setErrorKey("OOPS_SOME_ERR_REPORT");
        }
        if (statusCode == 9180) {
            updater.setErrorKey("FIELDS_MISMATCH");
        }
        this.printWriter.flush();
        this.summaryWriter.flush();
        updater.setErrorSummary(this.errorSummaryStream);
        updater.setNoOfFailedRecords(count);
        updater.setErrorSummaryCount(this.errorSummaryCount);
        updater.setNoOfRecordsToBeWritten(this.failedRecordsWrittenCount);
        updater.setErrorRecords(this.failedRecordsStream);
        return updater;
    }

    /**
     * Writes the header once if error records are enabled and getHeader does not return null, then
     * adds one failed row and one or more summary rows for each failure_data entry.
     */
    public void parseFailureResponse(JSONObject recordPushResponse, Object data) throws IOException {
        totalRecordCount = recordPushResponse.getInt("recordcount");
        boolean shouldWriteErrorRecords = shouldWriteErrorRecords();
        ArrayList<String[]> errorListRes;
        try {
            if (recordPushResponse.has("failure_data")) {
                JSONArray error = recordPushResponse.getJSONArray("failure_data");
                if (shouldWriteErrorRecords) {
                    List<String> header = getHeader();
                    if (header != null) {
                        writeToErrorRecordBuffer(header);
                    }
                }
                for (int i = 0; i < error.length(); i++) {
                    JSONObject obj = error.getJSONObject(i);
                    errorListRes = getErrorRecord(obj);
                    int row = obj.getInt("row_number");
                    if (shouldWriteErrorRecords) {
                        // The original 1-based row_number minus one indexes into this batch, so
                        // this must run before row_number is rewritten below.
                        List<String> errorRecord = writeErrorRecords(row - 1);
                        writeToErrorRecordBuffer(errorRecord);
                    }
                    // Rewrites row_number in place to the sheet-wide row, for example row 3 with
                    // startIndex 101 becomes 103.
                    obj.put("row_number", (row + startIndex) - 1);
                    count++;

                    for (int j = 0; j < errorListRes.size(); j++) {
                        String[] split = errorListRes.get(j);
                        List<String> record = new ArrayList();
                        // Two-part entries give field, message and the submitted value for that
                        // field from "values", or "-" if absent; one-part entries write only the
                        // message, with dashes elsewhere.
                        if (split.length == 2) {
                            record.add(String.valueOf(obj.getInt("row_number")));
                            record.add(ZCRImportUtils.escapeString(split[0]));
                            record.add(ZCRImportUtils.escapeString(split[1]));
                            JSONObject values = obj.getJSONObject("values");
                            if (values.has(split[0])) {
                                record.add(values.getString(split[0]));
                            } else {
                                record.add("-");
                            }
                        } else {
                            record.add(String.valueOf(obj.getInt("row_number")));
                            record.add("-");
                            record.add(split[0]);
                            record.add("-");
                        }
                        summaryWriter.printRecord(record);
                        errorSummaryCount++;
                        // When existing plus new summary rows reach 3000, the buffers are sent
                        // through update, count is added to the total, and reInit clears the
                        // buffers so later rows start a new batch.
                        if ((existingSummaryCount + errorSummaryCount) == 3000) {
                            update(getUpdater());
                            totalFailedRecordCount += count;
                            reInit();
                        }
                    }
                }
                totalFailedRecordCount += count;
            }
        } catch (JSONException e) {
            statusCode = 2930;
        }

        // failure_details marks the whole response as failed, so every one of the recordcount
        // records is counted as failed.
        if (recordPushResponse.has("failure_details")) {
            statusCode = 2930;
            count += totalRecordCount;
            totalFailedRecordCount += count;
        }
    }

    public JSONObject parseResponse(JSONObject recordPushResponse, Object data) throws IOException {
        try {
            // Summary rows use default quoting, while failed records quote every field with
            // QuoteMode.ALL.
            this.summaryWriter = new CSVPrinter(new OutputStreamWriter(this.errorSummaryStream), CSVFormat.DEFAULT);
            this.printWriter = new CSVPrinter(new OutputStreamWriter(this.failedRecordsStream), CSVFormat.DEFAULT.withQuoteMode(QuoteMode.ALL));

            if (recordPushResponse.has("code")) {
                statusCode = recordPushResponse.getInt("code");
                // When "code" is present only 3000 gives "success"; otherwise the status comes
                // from "status", or from "result" if "status" is missing.
                this.status = statusCode == 3000 ? "success" : "failure";
            } else {
                this.status = recordPushResponse.has("status") ? recordPushResponse.getString("status") : recordPushResponse.getString("result");
            }
            
            parseSuccessResponse(recordPushResponse, data);
            parseFailureResponse(recordPushResponse, data);
           return completeParsing();
        } catch (IOException e) {
            throw e;
        } finally {
            // Runs even when parsing throws; ByteArrayOutputStream.close has no effect, and
            // closing the printers flushes them.
            this.errorSummaryStream.close();
            this.failedRecordsStream.close();
            printWriter.close();
            summaryWriter.close();
        }
    }
    public abstract JSONObject completeParsing() throws IOException;

    public abstract void update(RecordUpdater updater) throws IOException;

    public abstract List<String> writeErrorRecords(int row) throws IOException;

    public abstract ArrayList<String[]> getErrorRecord(JSONObject object);

    public void writeToErrorRecordBuffer(List<String> value) throws IOException {
        this.printWriter.printRecord(value);
    }

    public abstract List<String> getHeader() throws IOException;

    public void parseSuccessResponse(JSONObject recordPushResponse, Object data) {
        this.totalRecordCount = recordPushResponse.getInt("recordcount");
    }
    
    /**
     * Clears the per-batch buffers and counters but keeps the totals, statusCode and
     * existingSummaryCount.
     */
    public void reInit() {
        this.count = 0;
        this.failedRecordsBuffer.setLength(0);
        this.failedRecordsStream.reset();
        this.errorSummaryStream.reset();
        this.failedRecordsWrittenCount = 0;
        this.errorSummaryCount = 0;
    }
    public abstract boolean shouldWriteErrorRecords();
}
