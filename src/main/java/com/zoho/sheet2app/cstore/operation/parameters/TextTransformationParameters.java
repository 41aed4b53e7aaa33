/*
 * Holds the inputs for a text transformation of one column, chosen by a TextCaseType. An optional
 * phone-number country code can be given as a string or as an Integer column id; both stay null
 * unless their setters are called.
 */
package com.zoho.sheet2app.cstore.operation.parameters;

import com.zoho.sheet2app.cstore.operation.TextCaseType;

public class TextTransformationParameters extends OperationParameters{

    int colId;
    TextCaseType textCaseType;
    
    String phoneNumberCountryCode;
    /**
     * The field is an Integer so that null means unset, but the setter takes an int, so once set
     * it cannot be returned to null.
     */
    Integer phoneNumberCountryCodeColumn;
    
    public TextTransformationParameters(String storeId, String tableId, int colId,TextCaseType textCaseType) {
        super(storeId, tableId);
        this.colId = colId;
        this.textCaseType=textCaseType;
    }

    public int getColId() {
        return colId;
    }

    public void setColId(int colId) {
        this.colId = colId;
    }

    public TextCaseType getTextCaseType() {
        return textCaseType;
    }

    public void setTextCaseType(TextCaseType textCaseType) {
        this.textCaseType = textCaseType;
    }

    public String getPhoneNumberCountryCode() {
        return phoneNumberCountryCode;
    }

    public void setPhoneNumberCountryCode(String phoneNumberCountryCode) {
        this.phoneNumberCountryCode = phoneNumberCountryCode;
    }

    public Integer getPhoneNumberCountryCodeColumn() {
        return phoneNumberCountryCodeColumn;
    }

    public void setPhoneNumberCountryCodeColumn(int phoneNumberCountryCodeColumn) {
        this.phoneNumberCountryCodeColumn = phoneNumberCountryCodeColumn;
    }

}
