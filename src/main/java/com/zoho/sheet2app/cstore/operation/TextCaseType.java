/*
 * Names the four case conversions that TextTransformation.changeCase applies to cell text.
 */
package com.zoho.sheet2app.cstore.operation;

public enum TextCaseType {

    LOWER, UPPER, SENTENCE, TITLE;

}
