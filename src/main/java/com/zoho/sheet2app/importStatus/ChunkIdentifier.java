package com.zoho.sheet2app.importStatus;

/**
 * <p>
 * Holds the error summary parts and error records part details to identify the current chunk
 * </p>
 * 
 *
 */
public class ChunkIdentifier {
    private int    partNumber              = 0;
    /**
     * Starts at -1 so that the first initialize() yields chunk 0.
     */
    private int    chunkNumber             = -1;
    private int    noOfRecordsInCurrentChunk ;
    
    /**
     * Resets chunk number,noOfRecordsInCurrentChunk and part number Part number is same for each import 
     * chunkNumber increases on receiving 3k records for error summary part
     */
    public void initialize(){
        // Each call moves to the next chunk, restarts part numbering at 1 and empties the record
        // count. From a new object, the first call gives chunk 0, part 1, 0 records.
        setChunkNumber(getChunkNumber() + 1);
        setPartNumber(1);
        setNoOfRecordsInCurrentChunk(0);
    }

    public int getPartNumber() {
        return partNumber;
    }
    public void setPartNumber(int partNumber) {
        this.partNumber = partNumber;
    }
    public int getNoOfRecordsInCurrentChunk() {
        return noOfRecordsInCurrentChunk;
    }
    public void setNoOfRecordsInCurrentChunk(int noOfRecordsInCurrentChunk) {
        this.noOfRecordsInCurrentChunk = noOfRecordsInCurrentChunk;
    }

    public int getChunkNumber() {
        return chunkNumber;
    }

    public void setChunkNumber(int chunkNumber) {
        this.chunkNumber = chunkNumber;
    }
    
}
