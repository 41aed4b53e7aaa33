package com.zoho.sheet2app.cstore.column.properties;

import com.zoho.sheet2app.validator.ValidatorUtils;

/**
 * This class is used to hold the boolean type properties.
 */
public class BooleanProperties implements Properties {

    @Override
    public boolean validate(String value) {
        // Acceptance depends entirely on ValidatorUtils.isValidBoolean.
        return ValidatorUtils.isValidBoolean(value);
    }
}
