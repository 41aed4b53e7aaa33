package com.zoho.sheet2app.external.common;

/*
Enum to hold the types of data sources used for import
*/
public enum DataSource {
  /**
   * Add new sources at the end so existing ordinal() values stay the same.
   */
  REDIS,
  AZURE,
  DFS,
  ZTABLES
}
