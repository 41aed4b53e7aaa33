/*
 * Package-private generic test that accepts or rejects a single value.
 */
package com.zoho.sheet2app.external.creator.importTask;

interface Predicate<T> {

    /**
     * Returns true when the given value passes the test.
     */
    boolean apply (T type); }
