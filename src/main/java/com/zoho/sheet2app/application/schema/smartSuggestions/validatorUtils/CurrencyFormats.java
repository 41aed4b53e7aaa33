/*
 * Holds a fixed lookup set of three-letter uppercase currency codes. Callers test membership to
 * check whether a token names a currency. The set is filled once, when the class is initialized,
 * and cannot be modified afterwards.
 */
package com.zoho.sheet2app.application.schema.smartSuggestions.validatorUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

 public class CurrencyFormats {

	/**
	 * Starts empty and is replaced by the filled, unmodifiable set at the end of the static block.
	 * Lookups are exact and case-sensitive, so contains("USD") is true while contains("usd") is
	 * false.
	 */
	public static Set<String> currencyCodes = new HashSet<String>();

	static {
		// The codes are collected in a local set first. The public field only ever moves from the
		// empty set to the complete set, never to a partly filled one.
		Set<String> codes = new HashSet<String>();
		codes.add("AED");
		codes.add("AFN");
		codes.add("ALL");
		codes.add("AMD");
		codes.add("ANG");
		codes.add("AOA");
		codes.add("ARS");
		codes.add("ATS");
		codes.add("AUD");
		codes.add("BAM");
		codes.add("BBD");
		codes.add("BDT");
		codes.add("BEF");
		codes.add("BGN");
		codes.add("BHD");
		codes.add("BMD");
		codes.add("BOB");
		codes.add("BSD");
		codes.add("BYR");
		codes.add("BZD");
		codes.add("CAD");
		codes.add("CHF");
		codes.add("CLF");
		codes.add("CNY");
		codes.add("COP");
		codes.add("CRC");
		codes.add("CYP");
		codes.add("CZK");
		codes.add("DEM");
		codes.add("DOP");
		codes.add("DZD");
		codes.add("EEK");
		codes.add("EGP");
		codes.add("ESP");
		codes.add("EUR");
		codes.add("FIM");
		codes.add("FJD");
		codes.add("FRF");
		codes.add("GBP");
		codes.add("GHS");
		codes.add("GMD");
		codes.add("GRD");
		codes.add("GTQ");
		codes.add("GYD");
		codes.add("HKD");
		codes.add("HNL");
		codes.add("HRK");
		codes.add("HUF");
		codes.add("IDR");
		codes.add("IEP");
		codes.add("ILS");
		codes.add("IQD");
		codes.add("INR");
		codes.add("IRR");
		codes.add("ISK");
		codes.add("ITL");
		codes.add("JMD");
		codes.add("JOD");
		codes.add("JPY");
		codes.add("KRW");
		codes.add("KWD");
		codes.add("KYD");
		codes.add("LAK");
		codes.add("LBP");
		codes.add("LKR");
		codes.add("LTL");
		codes.add("LUF");
		codes.add("LYD");
		codes.add("MAD");
		codes.add("MMK");
		codes.add("MTL");
		codes.add("MUR");
		codes.add("MVR");
		codes.add("MWK");
		codes.add("MXN");
		codes.add("MYR");
		codes.add("NGN");
		codes.add("NIO");
		codes.add("NLG");
		codes.add("NOK");
		codes.add("NZD");
		codes.add("OMR");
		codes.add("PAB");
		codes.add("PEN");
		codes.add("PGK");
		codes.add("PHP");
		codes.add("PKR");
		codes.add("PLN");
		codes.add("PTE");
		codes.add("PYG");
		codes.add("QAR");
		codes.add("ROL");
		codes.add("RON");
		codes.add("RSD");
		codes.add("RUB");
		codes.add("SAR");
		codes.add("SDD");
		codes.add("SEK");
		codes.add("SGD");
		codes.add("SIT");
		codes.add("SKK");
		codes.add("SRD");
		codes.add("THB");
		codes.add("TND");
		codes.add("TRY");
		codes.add("TTD");
		codes.add("TWD");
		codes.add("TZS");
		codes.add("UAH");
		codes.add("UGX");
		codes.add("USD");
		codes.add("USN");
		codes.add("VEB");
		codes.add("VEF");
		codes.add("VND");
		codes.add("XAF");
		codes.add("XCD");
		codes.add("XOF");
		codes.add("XPF");
		codes.add("ZAR");
		codes.add("ZMW");
		// After this wrap, calling add or remove through currencyCodes throws
		// UnsupportedOperationException.
		currencyCodes = Collections.unmodifiableSet(codes);
	}

}
