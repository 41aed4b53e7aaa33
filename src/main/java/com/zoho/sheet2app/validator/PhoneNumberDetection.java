/*
 * Outcome labels the phone check assigns to a set of sample values.
 */
package com.zoho.sheet2app.validator;

public enum PhoneNumberDetection {
	ALL_PHONE_WITH_FORMAT, ALL_PHONE_WITH_ALL_CODE, ALL_PHONE_WITHOUT_CODE, ALL_PHONE_WITH_SOME_CODE, NO_PHONE, SOME_PHONE
}
