/*
 * Groups the rows a Parser streams out into batches and hands each batch to a
 * BatchRecordsCallback. parse registers a per-row handler with the parser. Rows that pass the
 * predicate go through the column filter, are added to a single Records cache and are counted. The
 * cache goes to the callback and is reset each time it reaches the batch size, and again at the
 * end marker -1. The enable flag is checked on every row, so turning it off stops both caching and
 * flushing.
 */
package com.zoho.sheet2app.external.creator.importTask;

import com.zoho.sheet2app.largeFile.csvParser.Parser;
import com.zoho.sheet2app.largeFile.csvParser.Records;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BatchParser {
  private static final Logger LOGGER = Logger.getLogger(BatchParser.class.getName());
  private Parser m_parser;
  /**
   * Fixed at 3000, since no setter exists.
   */
  private int m_batchSize = 3000;
  /**
   * When false, every row is dropped, the end marker included, so a partial batch is never
   * flushed.
   */
  private boolean enable = true;
  /**
   * Counts accepted rows only, and accumulates across parse calls without a reset.
   */
  private long m_recordscount = 0;
  /**
   * Rows whose rowid makes this return false are not cached or counted. The default accepts every
   * rowid; the end marker -1 is never cached.
   */
  public Predicate<Long> m_predicate = rowid -> true;
  /**
   * The default returns each row unchanged.
   */
  private BatchColumnFilter m_filter = row -> row;

  public BatchParser(Parser parser) {
    m_parser = parser;
  }

  public int getBatchSize() {
    return m_batchSize;
  }

  public void setParserStatus(boolean status) {
    this.enable = status;
  }

  public boolean getStatus() {
    return enable;
  }

  public void setPredicate(Predicate<Long> predicate) {
    m_predicate = predicate;
  }

  private void incrementRowCount() {
    m_recordscount++;
  }

  public void setColumnFilter(BatchColumnFilter filter) {
    m_filter = filter;
  }

  public Long getRecordsCount() {
    return m_recordscount;
  }

  public void parse(BatchRecordsCallback callback) {
    Records cache = new Records();
    m_parser.parse(
        (records, rowid) -> {
          if (getStatus()) {
            if (-1 != rowid && m_predicate.apply(rowid)) {
              cache.add(m_filter.apply(records));
              incrementRowCount();
              // With 7000 accepted rows this yields batches of 3000 and 3000, and the end marker
              // delivers the last 1000.
              if (cache.getRowSize() >= m_batchSize) {
                callback.apply(cache);
                cache.reset();
              }
            }  else if(-1 == rowid) {
              // The end marker flushes whatever remains, even when the cache is empty, so the
              // callback must handle an empty Records.
              callback.apply(cache);
              cache.reset();
            }
          }
        });
  }

  public void closeParser() {
    try {
      m_parser.close();
    } catch (IOException e) {
       // The failure is only logged, so the caller is not told that closing failed.
       LOGGER.log(Level.INFO, "Exception while close parser ", e);
    }
  }
}
