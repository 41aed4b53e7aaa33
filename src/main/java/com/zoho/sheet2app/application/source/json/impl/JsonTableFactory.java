/*
 * Hands out the tables of one store, numbering them with a counter this instance owns.
 */
package com.zoho.sheet2app.application.source.json.impl;

import com.zoho.sheet2app.application.source.json.parser.JsonTable;

/**
 * Makes the tables of one JSON import, all in the same store. Each new table takes the next group
 * index, with table index 0.
 */
public class JsonTableFactory
{
  private String storeId;
  private int groupIndex = 0;

  public JsonTableFactory(String storeId)
  {
    this.storeId = storeId;
  }

  public JsonTable getNewTableInstance() throws Exception
  {
    // Post-increment: the first call gets group 0, the next group 1, and so on. A new factory
    // starts again at 0.
    return new JsonTableImpl(storeId, groupIndex++, 0);
  }
}
