/*
 * Untyped holder for an operation's answer; callers cast getObject to the type that operation
 * gives.
 */
package com.zoho.sheet2app.stratus.operation;

/**
 * What an operation gives back: a list, bytes, a flag or a stream, depending on the operation; null
 * when it gives nothing or failed.
 */
public class StratusOperationResult
{
    private Object object;

    public Object getObject()
    {
        return object;
    }

    public void setObject(Object object)
    {
        this.object = object;
    }
}
