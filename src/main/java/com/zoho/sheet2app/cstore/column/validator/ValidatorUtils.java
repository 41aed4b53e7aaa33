/*
 * Validates a cell value by handing it to the column's Properties object, so each properties type
 * applies its own rule.
 */
package com.zoho.sheet2app.cstore.column.validator;

import com.zoho.sheet2app.cstore.column.properties.Properties;

public class ValidatorUtils {

    public static boolean isValidCellValue(Properties properties, String cellValue) {
        return properties.validate(cellValue);
    }
}
