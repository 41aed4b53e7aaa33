/*
 * Locales passed to the error message lookup and stored with each import.
 */
package com.zoho.sheet2app.importer;

public enum LocaleConstants {
    EN,CN;
}
