package com.zoho.sheet2app.external.common;

/**
 * Names two services, matched by toString() against a request's from parameter.
 */
public enum Service
{
    creator,
    tables
}
