/*
 * Enumerates all six orderings of D, M and Y as date format constants.
 */
package com.zoho.sheet2app.dc.smartSuggestions.constants;

public enum DateFormats {
    DMY,
    MDY,
    YDM,
    YMD,
    DYM,
    MYD
}
