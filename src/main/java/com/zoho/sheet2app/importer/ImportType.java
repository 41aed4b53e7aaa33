/*
 * Import formats that ImportRouter dispatches on; when none is given, one is chosen from the file
 * extension.
 */
package com.zoho.sheet2app.importer;

public enum ImportType {
    SPREADSHEET, ACCESS_DATABASE, JSON, VCARD, ICALENDAR
}
