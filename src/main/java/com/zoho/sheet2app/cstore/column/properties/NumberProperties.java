package com.zoho.sheet2app.cstore.column.properties;

import com.zoho.sheet2app.cstore.column.validator.NumericValidator;

/**
 * This class is used to hold the number properties.
 */
public class NumberProperties implements Properties {

    @Override
    public boolean validate(String value) {
        return NumericValidator.validate(this, value);
    }

    /**
     * This is used to set maximum number of digits for total column length.
     *
     * @param maximumNoOfDigits total digits count in this column
     */
    public void setMaximumNumberOfDigits(int maximumNoOfDigits) {
        // No range check: zero and negative counts are stored as given.
        this.maximumNoOfDigits = maximumNoOfDigits;
    }

    public int getMaximumNumberOfDigits() {
        return maximumNoOfDigits;
    }

    /**
     * Stays 0 until setMaximumNumberOfDigits is called.
     */
    int maximumNoOfDigits;

}
