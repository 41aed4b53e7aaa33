/*
 * Runs a Normalization over a table on a single background thread and returns its JSON result. It
 * falls back to the default table when more than half the rows are duplicates, or when the run
 * takes longer than 180 seconds.
 */
package com.zoho.sheet2app.importer.util;

import com.zoho.sheet2app.action.util.RedisTableInterface;
import com.zoho.sheet2app.dc.normalization.Normalization;
import com.zoho.sheet2app.dc.normalization.NormalizationProperties;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

class NormalizationFinder {

  
    public static final Logger LOGGER = Logger.getLogger(NormalizationFinder.class.getName());

    public JSONObject normalizeTable(RedisTableInterface db, NormalizationProperties props, int duplicateRowCount) throws Exception {

        final ExecutorService executor = Executors.newSingleThreadExecutor();
        Normalization obj = new Normalization(db, props);
        // The zero-row check guards the division; for example, 6 duplicates out of 10 rows gives
        // 0.6, so normalization is skipped.
        if(db.getNumberOfRows()!=0 && ((double) duplicateRowCount/db.getNumberOfRows()) >0.5)
        {
            LOGGER.log(Level.INFO,"Normalization stopped. Duplicate rows found");
            return obj.getDefaultTable();
        }
        final Future<JSONObject> future = executor.submit(new NormalizationThread(obj));
        JSONObject result;
        try {
            // Exceptions thrown by the task itself reach the caller wrapped in an
            // ExecutionException.
            result = future.get(180, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            // Interrupts the still-running task so it stops working once the default table is
            // chosen.
            future.cancel(true);
            result = obj.getDefaultTable();
            LOGGER.log(Level.INFO,"Time out in normalization");
            return result;
        } finally {
            // Releases the executor's thread after the task finishes, fails or times out.
            executor.shutdownNow();
        }

        return result;
        
    }
}
