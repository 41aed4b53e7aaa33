/*
 * Streams a Redis-backed table as CSV bytes. fillBuffer fetches rows in batches from start up to
 * an inclusive end, turns each row into one quoted, comma-separated line, and queues the lines in
 * localstore. read takes one queued line at a time as UTF-8 bytes in localstream and hands them
 * out byte by byte, refilling when a line is used up. setStartRow and setCapacity must be called
 * before the first read, because start then advances with each batch. The row count is fetched
 * once in the constructor and bounds every fetch.
 */
package com.zoho.sheet2app.cstore;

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

public class RedisInputStream extends InputStream {
  
  private static final Logger LOGGER = Logger.getLogger(RedisInputStream.class.getName());
  private String tablId = null;
  private long noOfRows = 0;
  private String storekey = null;
  private int start =0;
  private int capacity = 100;
  private List<String> localstore = null;
  private byte[] localstream = null;
  private int counter = 0;
  private boolean endReached = false;
  private Exception fetchError = null;
  private Jedis client = null;

  
  public RedisInputStream(String tableid,String key ){
   this(tableid,key,null);
  }

  public RedisInputStream(String tableid, String key, Jedis client){
    tablId = tableid;
    storekey = key;
    // getNumberOfRows throws IllegalStateException on failure, so no stream is built without a row
    // count. The count is looked up with a null client, not the one passed here.
    noOfRows = getNumberOfRows(key, tablId);
    localstore = new ArrayList<String>();
    this.client = client;
    LOGGER.log(Level.INFO, ">> REDIS Input stream {0} {1} {2}", new Object[]{key,tableid,noOfRows});
  }

  public void setCapacity(int cp){
    capacity = cp;
  }
  
  public void setStartRow(int st){
   start = st; 
  }
  
  public long getNumberOfRows(){
    return noOfRows;
  }
  
  public String getStoreKey(){
    return storekey;
  }
  
  public String getTableId(){
    return tablId;
  }
  
  public void fillBuffer(){
    // end is an inclusive last index capped at noOfRows-1. For example, start 0 and capacity 100
    // give end 100, then start 101. Fetching stops once start passes end.
    int end = (int)Math.min(start+capacity,noOfRows-1);
    // This is cleared first so that read reports only a failure from this fetch. After a failure
    // start is unchanged, so the next read retries the same range.
    fetchError = null;
    try{
      if( start <= end ){
        String records[][] = RedisDataStore.getTableRows(client, storekey, tablId, start, end, false);
        // Hidden rows and rows above the header are not visible, so the visible rows can run out
        // before start passes end; getTableRows then gives null.
        if( records == null ){
          endReached = true;
          return;
        }
        forEach ( records, (row) -> {
          localstore.add(row);
        } );
        start = end+1;
      }else{
        LOGGER.log(Level.SEVERE, "END REACHED {0} end={1}", new Object[]{start,end});
        endReached = true;
      }
    } catch ( Exception e ) {
      LOGGER.log( Level.SEVERE, "Exception while fetching records ", e );
      fetchError = e;
    } 
  }
  
  private void fillStream(){
    // Redis is asked for more rows only after every queued line has been used.
    if( localstore.size() == 0 ){
      fillBuffer();
    }
    // If the fetch ran out of rows or failed, localstream stays null, and read then chooses
    // between end of stream and an IOException.
    if( !endReached && localstore.size()!=0 ){
      String str = localstore.remove(0);
      localstream =  str.getBytes(StandardCharsets.UTF_8);
      counter = 0;
    }
  }
  
  @Override
  public int read() throws IOException {
    int chr= -1 ;
    if( localstream==null && !endReached){
      fillStream();
      if( localstream==null && fetchError!=null ){
        Exception e = fetchError;
        fetchError = null;
        throw new IOException("Exception while fetching records", e);
      }
    }
    if( localstream!=null ){
      // A used-up line is dropped, and read recurses once to load the next line or reach the end.
      if( counter >= localstream.length){
        localstream = null;
        return read();
      }
      // Masking maps the signed byte to 0..255 so that only end of stream gives -1; the byte -30
      // is returned as 226.
      chr = localstream[counter++] & 0xFF;
    }
    return chr;
  }
  
  public static long getNumberOfRows(String key,String tableid) {
    long rowcount = 0;
    try {
      rowcount = RedisDataStoreTable.getNumberofRows( null , key, tableid );
    } catch ( Exception e ) {
       LOGGER.log( Level.SEVERE, "Exception while fetching number of rows  ", e );
       // Wrapping the failure as an unchecked exception lets the constructor call this without
       // declaring a checked exception.
       throw new IllegalStateException("Exception while fetching number of rows", e);
    } 
    return rowcount;
  }
  
   private void forEach ( String[][] records, Consumer<String> t ){
    int len = records.length;
    for(int i=0;i<len;i++){
      t.accept(convertToCSVLine(records[i]));
    }
  }
   
   @Override
   public void close() throws IOException{
     // Only the current line's bytes are dropped; queued lines and the Jedis client are left as
     // they are.
     if( localstream != null ){
       localstream = null;
     }
   }
   
   public static String formatCellValue(String val){
    // The value is escaped by ZCRImportUtils and then wrapped in double quotes, so every cell is
    // quoted whatever it contains.
    val = ZCRImportUtils.escapeString(val);
    val = "\""+val+"\"";
    return val;
  }
   
   
  private static String convertToCSVLine(String row[]){
    char csvDelimiter  = ',';
    // Cells are joined by commas and the line ends with the platform line separator. If escaping
    // leaves them unchanged, the row {a, b} becomes "a","b" followed by the separator.
    String lineDelimiter = System.getProperty("line.separator");
    StringBuffer buffer = new StringBuffer();
    int len = row.length;
    for(int j=0;j<len;j++){
      buffer.append(formatCellValue(row[j]));
       if(j!=len-1){
         buffer.append(csvDelimiter);
       }
    }
    buffer.append(lineDelimiter);
    return buffer.toString();
  }
}
