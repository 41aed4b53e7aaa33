/*
 * Declares a public class in this package with no fields, constructors or methods.
 */
package com.zoho.sheet2app.cstore;

public class RedisColumnUtils {
}
