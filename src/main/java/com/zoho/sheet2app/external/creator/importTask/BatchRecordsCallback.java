/*
 * Receives each batch of rows that BatchParser has gathered.
 */
package com.zoho.sheet2app.external.creator.importTask;

import com.zoho.sheet2app.largeFile.csvParser.Records;

interface BatchRecordsCallback {
    void apply(Records values);
}
