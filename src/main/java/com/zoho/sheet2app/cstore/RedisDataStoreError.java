/*
 * Kinds of limit failure carried by RedisDataStoreException, so callers can tell which limit was
 * hit.
 */
package com.zoho.sheet2app.cstore;

public enum RedisDataStoreError {
    MAXIMUM_COLUMNS_EXCEEDED,
    MAXIMUM_CHARACTERS_EXCEEDED,
    MAXIMUM_VALUE_LENGTH_EXCEEDED;
}
