/*
 * Callback that maps one parsed row of column values to another.
 */
package com.zoho.sheet2app.external.creator.importTask;

import java.util.List;

interface BatchColumnFilter {
    List<String> apply(List<String> row);
}
