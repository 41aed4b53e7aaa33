/*
 * Stand-in for the application framework's bean registry (com.adventnet.mfw.bean), which no
 * registry serves. The one bean it knows is the object storage client "StratusOpInterface", the
 * in-memory store of stub.stratus, the same for every organization key; any other name finds
 * nothing.
 */
package com.adventnet.mfw.bean;

import stub.stratus.StratusStore;

public class BeanUtil {

	/**
	 * The bean registered under beanName for key, or null when there is none.
	 */
	public static Object lookup(String beanName, String key) throws Exception {
		if ("StratusOpInterface".equals(beanName)) {
			return StratusStore.getInstance();
		}
		return null;
	}
}
