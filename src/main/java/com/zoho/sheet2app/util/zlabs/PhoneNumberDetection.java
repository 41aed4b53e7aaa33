/*
 * Categories returned by phone-number detection over a column's sample values.
 */
package com.zoho.sheet2app.util.zlabs;

public enum PhoneNumberDetection {
    ALL_PHONE_WITH_FORMAT,
    ALL_PHONE_WITH_ALL_CODE,
    ALL_PHONE_WITHOUT_CODE,
    ALL_PHONE_WITH_SOME_CODE,
    NO_PHONE,
    SOME_PHONE;
}
