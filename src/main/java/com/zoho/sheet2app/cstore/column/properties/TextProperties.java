/*
 * Holds the settings for a text column: a length limit, the email, URL and phone-number flags, and
 * the multiselect, multiline and multiple-value flags. Callers change them through setters, and
 * validate passes this object to TextValidator so each check can read them.
 */
package com.zoho.sheet2app.cstore.column.properties;

import com.zoho.sheet2app.cstore.column.validator.TextValidator;

/**
 * This class is used to hold the text type properties.
 */
public class TextProperties implements Properties {
    /**
     * The limit that getMaxLength returns; it starts at 255 and setMaxLength can lower it.
     */
    private int length=255;
    private final int maxLength=255;
    /**
     * A separate fixed limit that has no setter; it is read only through getMaxMultilineLength.
     */
    private final int maxMultilineLength=65535;
    private boolean isEmail, isURL,isPhoneNumber;
    private boolean multiselect;
    private boolean multiline;
    private boolean multipleValue;

    /**
     * Returns the adjustable length, not the final maxLength field.
     */
    public int getMaxLength() {
        return length;
    }

    /**
     * Accepts any value up to and including 255, so 255 is stored and 256 throws. Zero and
     * negative values are not rejected.
     */
    public void setMaxLength(int length) throws Exception {
        if (length <= 255) {
            this.length = length;
        } else {
            throw new Exception("Length should be lesser than 255");
        }
    }
    public boolean isEmail() {
        return isEmail;
    }

    public void setEmail(boolean isEmail) {
        this.isEmail = isEmail;
    }

    public boolean isPhoneNumber() {
        return isPhoneNumber;
    }

    public void setPhoneNumber(boolean isPhoneNumber) {
        this.isPhoneNumber = isPhoneNumber;
    }

    /**
     * Hands over this whole object so the validator can apply the length limit and the type flags
     * together.
     */
    @Override
    public boolean validate(String value) {
        return TextValidator.validate(this,value);
    }

    public boolean isMultiselect() {
        return multiselect;
    }

    public void setMultiselect(boolean multiselect) {
        this.multiselect = multiselect;
    }

    public boolean isMultiline() {
        return multiline;
    }

    public void setMultiline(boolean multiline) {
        this.multiline = multiline;
    }

    public int getMaxMultilineLength(){return maxMultilineLength;}

    public boolean isMultipleValue() {
        return multipleValue;
    }

    public void setMultipleValue(boolean multipleValue) {
        this.multipleValue = multipleValue;
    }

    public boolean isURL() {
        return isURL;
    }

    public void setURL(boolean URL) {
        isURL = URL;
    }
}
