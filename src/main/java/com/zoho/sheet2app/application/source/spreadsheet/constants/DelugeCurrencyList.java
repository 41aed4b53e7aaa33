/*
 * Supplies a fixed set of three-letter currency codes as a List.
 */
package com.zoho.sheet2app.application.source.spreadsheet.constants;

import java.util.Arrays;
import java.util.List;

public class DelugeCurrencyList 
{
	/**
	 * Some codes appear more than once, so the list's size exceeds the number of distinct codes.
	 */
	private static String[] codes = {"INR","USD","AFN","ALL","DZD","ARS","AUD","ATS","BSD","BHD","BDT","BBD","BEF","BMD","BRL","BGN","CAD","CLP","CNY","COP","CRC","HRK","CYP","CZK","DKK","DEM","DOP","NLG","XCD","EGP","EEK","EUR","FJD","FIM","FRF","DEM","GRD","NLG","HKD","HUF","ISK","IDR","IRR","IQD","IEP","ILS","ITL","JMD","JPY","JOD","KES","KRW","KWD","LBP","LUF","MYR","MTL","MUR","MXN","MAD","NLG","NZD","NOK","OMR","PKR","PEN","PHP","PLN","PTE","QAR","RON","ROL","RUB","SAR","SGD","SKK","SIT","ZAR","KRW","ESP","LKR","SDD","SEK","CHF","TWD","THB","TTD","TND","TRY","AED","GBP","VEB","VND","ZMW","GTQ","TZS","ANG" ,"GHS","HNL","MMK","PAB","XPF","UAH","VEF","LTL","LYD","PGK","UGX","KYD","NGN","XAF","XOF","AOA","BYR","BOB","NIO"};
	
	public static List<String> getList() {
		// Arrays.asList gives a fixed-size view backed by this shared array. add and remove throw
		// UnsupportedOperationException, and set changes the array for every later caller.
		return Arrays.asList(codes);
	}
}
