/*
 * Holds a fixed, read-only set of three-letter upper-case currency codes, built once when the
 * class loads and exposed through a public static field for membership lookups.
 */
package com.zoho.sheet2app.validator;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class CurrencyFormats {
	
	/**
	 * Filled during class initialisation by the builder below, so the set is complete before any
	 * code can read it; being final, the reference can't be replaced, and the wrapped set throws
	 * UnsupportedOperationException on add or remove.
	 */
	public final static Set<String> currencyCodes = getCurrencyCodes();
	
	/**
	 * Builds the set in a local HashSet and returns only an unmodifiable view, so no caller holds
	 * the mutable original.
	 */
	private static Set<String> getCurrencyCodes(){
		// A HashSet gives constant-time contains checks but keeps no order; lookups are
		// case-sensitive, so "usd" is not found while "USD" is.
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
		
		// New codes must be added above this return, since the set cannot change once it is
		// wrapped.
		return Collections.unmodifiableSet(codes);
	}

}
