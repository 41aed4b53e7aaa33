/*
 * Stand-in for the application framework's bean registry (com.adventnet.mfw.bean), which no
 * registry serves. Nothing in this program registers a bean, so every name is unknown and a lookup
 * finds nothing.
 */
package com.adventnet.mfw.bean;

public class BeanUtil {

	/**
	 * The bean registered under beanName for key, or null when there is none.
	 */
	public static Object lookup(String beanName, String key) throws Exception {
		return null;
	}
}
