package com.zoho.sheet2app.external.tables;

import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.RedisDataStoreTable;
import com.zoho.sheet2app.external.creator.ZCRImportUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import redis.clients.jedis.Jedis;

/**
 * Streams a redis table as CSV bytes, one line per row, fetching rows in blocks and encoding one
 * line at a time.
 */
public class RedisInputStream extends InputStream {

    private static final Logger LOGGER = Logger.getLogger(RedisInputStream.class.getName());
    private String tablId = null;
    private long noOfRows = 0;
    private String storekey = null;
    private int start = 0;
    private int capacity = 100;
    private List<String> localstore = null;
    private byte[] localstream = null;
    private int counter = 0;
    private boolean endReached = false;
    private Jedis client = null;

    /**
     * Instantiates a new redis input stream with the redis store key and table id as parameters
     *
     * @param tableid the table id of the redis table
     * @param key     the redis store key
     */
    public RedisInputStream(String tableid, String key) {
        this(tableid, key, null);
    }

    /**
     * Instantiates a new redis input stream.
     *
     * @param tableid the tableid
     * @param key     the key
     * @param client  the client
     */
    public RedisInputStream(String tableid, String key, Jedis client) {
        tablId = tableid;
        storekey = key;
        // The row count is read once, here, so rows added to the table later are never streamed.
        // It uses a null client, not the one passed in.
        noOfRows = getNumberOfRows(key, tablId);
        localstore = new ArrayList<>();
        this.client = client;
        LOGGER.log(Level.INFO, ">> REDIS Input stream {0} {1} {2}", new Object[]{key, tableid, noOfRows});
    }

    /**
     * Sets the capacity of the local memory used to store redis records before reading the stream
     *
     * @param cp the number of records
     */
    public void setCapacity(int cp) {
        // Takes effect on the next fillBuffer call, so it can be changed between blocks.
        this.capacity = cp;
    }

    /**
     * Sets the start row.
     *
     * @param st the new start row
     */
    public void setStartRow(int st) {
        // Row indexes are zero based. The value only counts if set before the first read, because
        // fillBuffer advances start itself.
        this.start = st;
    }

    /**
     * Get number of rows of the redis table
     *
     * @return the number of rows
     */
    public long getNumberOfRows() {
        return noOfRows;
    }

    /**
     * Gets the store key.
     *
     * @return the store key
     */
    public String getStoreKey() {
        return storekey;
    }

    /**
     * Gets the table id.
     *
     * @return the table id
     */
    public String getTableId() {
        return tablId;
    }

    /**
     * Fetches the next block of records from redis, up to the set capacity, into the local store
     */
    public void fillBuffer() throws IOException {

        // Row bounds are inclusive and capped at the last row index. With start 0, capacity 100
        // and 50 rows, end is 49. The next call then has start 50 and end 49, which marks the end.
        // With 0 rows, end is -1, so the stream ends on the first call.
        int end = (int) Math.min(start + capacity, noOfRows - 1);
        try {
            if (start <= end) {
                String records[][] = RedisDataStore.getTableRows(client, storekey, tablId, start, end, false);
                forEach(records, row -> localstore.add(row));
                // The next block resumes right after the last row fetched.
                start = end + 1;
            } else {
                LOGGER.log(Level.SEVERE, "END REACHED {0} end={1}", new Object[]{start, end});
                endReached = true;
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while fetching records ", e);
            throw new IOException("Exception while fetching records", e);
        }
    }

    /**
     * Takes the next CSV line from the local store and converts it into a byte array to be read
     */
    private void fillStream() throws IOException {

        if (localstore.size() == 0) {
            fillBuffer();
        }
        // If nothing was fetched, localstream stays null and read returns -1.
        if (endReached || localstore.size() == 0) {
        } else {
            String record = localstore.remove(0);
            localstream = record.getBytes(StandardCharsets.UTF_8);
            counter = 0;
        }
    }

    /**
     * Reads the stream byte by byte
     */
    @Override
    public int read() throws IOException {

        int chr = -1;
        if (localstream == null && !endReached) {
            fillStream();
        }
        if (localstream != null) {

            if (counter < localstream.length) {
                // Masking maps the signed byte to 0..255, which keeps -1 free to mean end of
                // stream.
                chr = localstream[counter++] & 0xFF;
            } else {
                localstream = null;
                // Every line has at least the line separator, so the recursive call stops after at
                // most one new line.
                return read();
            }
        }
        return chr;
    }

    /**
     * Gets the number of rows.
     *
     * @param key     the redis store key
     * @param tableid the table id of the redis table
     * @return the number of rows
     */
    public static long getNumberOfRows(String key, String tableid) {
        long rowcount = 0;
        try {
            rowcount = RedisDataStoreTable.getNumberofRows(null, key, tableid);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while fetching number of rows  ", e);
            throw new IllegalStateException("Exception while fetching number of rows", e);
        }
        return rowcount;
    }

    private void forEach(String[][] records, Consumer<String> action) {

        int len = records.length;
        for (int i = 0; i < len; i++) {
            action.accept(convertToCSVLine(records[i]));
        }
    }

    /**
     * Closes the stream
     *
     * @throws IOException Signals that an I/O exception has occurred.
     */
    @Override
    public void close() throws IOException {

        // Only the current line is dropped. Buffered rows and the client are left as they are.
        if (localstream != null) {
            localstream = null;
        }
    }

    /**
     * Formats the cell value
     *
     * @param value the value of the cell
     * @return the processed cell value
     */
    public static String formatCellValue(String value) {

        value = ZCRImportUtils.escapeString(value);
        // Every value is wrapped in double quotes after escaping, whatever its type.
        value = "\"" + value + "\"";
        return value;
    }

    /**
     * Convert to CSV line.
     *
     * @param row the cell values of the record row
     * @return a line of CSV record
     */
    private static String convertToCSVLine(String row[]) {

        char csvDelimiter = ',';
        // This is platform dependent: "\n" on Unix and "\r\n" on Windows.
        String lineDelimiter = System.getProperty("line.separator");
        StringBuffer buffer = new StringBuffer();
        String value;

        int len = row.length;
        // Cells are joined with commas and have no trailing comma. The row {a, b} becomes "a","b"
        // plus the separator, and an empty row gives only the separator.
        for (int j = 0; j < len; j++) {
            value = row[j];
            buffer.append(formatCellValue(value));
            if (j != len - 1) {
                buffer.append(csvDelimiter);
            }
        }

        buffer.append(lineDelimiter);
        return buffer.toString();
    }
}
