/*
 * Key names for the transaction id, tables JSON and callback entries in JSON.
 */
package com.zoho.sheet2app.external.tables;

public class ZTJSONConstants {

    public static final String TRANSACTION_ID = "tid";

    public static final String TABLES_JSON = "tablesJSON";

    public static final String CALLBACK = "callback";
}
