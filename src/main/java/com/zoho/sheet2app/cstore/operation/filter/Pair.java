/*
 * Mutable holder with public key and value fields; toString prints the pair as {key value}.
 */
package com.zoho.sheet2app.cstore.operation.filter;

public class Pair<T,S> {
    public T key;
    public S value;
    public void set(T key,S value)
    {
        this.key=key;
        this.value=value;
    }
    @Override public String toString(){
                return "{"+key+" "+value+"}";
    }
}
