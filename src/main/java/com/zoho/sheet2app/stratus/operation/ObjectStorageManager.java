/*
 * Holds one process-wide storage backend in a static field, which every StratusOperationManager
 * call uses, so it must be set first.
 */
package com.zoho.sheet2app.stratus.operation;

import com.zoho.sheet2app.stratus.storage.ObjectStorageSystemInterface;

public class ObjectStorageManager
{
    public static ObjectStorageSystemInterface api = null;
    
    public static void setAPIInterface( ObjectStorageSystemInterface api){
        ObjectStorageManager.api = api;
    }

}
