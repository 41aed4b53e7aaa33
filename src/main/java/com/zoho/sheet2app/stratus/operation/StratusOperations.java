/*
 * Operation kinds passed to executeLocalOperation. The switch there picks the backend call, and
 * membership in its tracked set decides whether the last-access timestamp is refreshed first.
 */
package com.zoho.sheet2app.stratus.operation;

/**
 * Various operation performed with the object storage
 */
public enum StratusOperations
{
    
    CREATE_BUCKET, CREATE_OBJECT , READ_OBJECT_CONTENT, CREATE_CONTAINER,CREATE_ELEMENT,
    GET_ELEMENT ,UPDATE_ELEMENT,

    DELETE_BUCKET, DELETE_OBJECT, 
    DELETE_CONTAINER,  LIST_BUCKETS,LIST_BUCKET_NAMES, LIST_OBJECT_KEYS, IS_BUCKET_EXISTS, DELETE_OBJECT_BY_PREFIX, UPDATE_TTL,
     GET_CONTAINER ,IS_OBJECT_EXISTS,GET_OBJECT,LIST_CONTAINER,LIST_OBJECTS, BUCKET_STATS, GET_LAST_ACCESSED_TIME, GET_CONTAINER_STREAM;
}
