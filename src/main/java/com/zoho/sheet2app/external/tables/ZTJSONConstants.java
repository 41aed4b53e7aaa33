/*
 * Key names shared by ZTImport, which reads them as request parameter names and writes them as
 * keys of its JSON reply.
 */
package com.zoho.sheet2app.external.tables;

public class ZTJSONConstants
{
   /**
    * The transaction id travels under the short key tid.
    */
   public static final String TRANSACTION_ID     = "tid";
   public static final String TABLES_JSON        = "tablesJSON";
   public static final String CALLBACK           = "callback";
   public static final String CLOUD              = "cloud";
   public static final String FRAME_ORIGIN       = "frameorigin";
   public static final String ROW_LIMIT          = "rowlimit";
   public static final String BASE_ID            = "base_id";
   public static final String TABLE_IDS            = "table_ids";
   public static final String STATUS         = "status";
   public static final String SUCCESS         = "SUCCESS";

}
