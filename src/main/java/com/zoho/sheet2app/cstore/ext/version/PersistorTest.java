/*
 * Builds a pair holding two empty string persistors, one in each slot, and exits without using
 * them.
 */
package com.zoho.sheet2app.cstore.ext.version;

import com.zoho.sheet2app.cstore.operation.filter.Pair;

public class PersistorTest {

	public static void main(String[] args) throws InterruptedException {
		
		Pair<Persistor<String>,Persistor<String>> pt = new Pair<Persistor<String>,Persistor<String>>(); 
		
		pt.key = new Persistor<String>();
		pt.value = new Persistor<String>();
	}
}
