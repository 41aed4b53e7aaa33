package com.zoho.sheet2app.cstore.column.properties;

import com.zoho.sheet2app.cstore.column.validator.NumericValidator;

/**
 * This class is used to hold the rating type properties.
 */
public class RatingProperties extends NumberProperties {
    @Override
    public boolean validate(String value) {
        // Uses the same NumericValidator as NumberProperties, passing this instance.
        return NumericValidator.validate(this,value);
    }
}
