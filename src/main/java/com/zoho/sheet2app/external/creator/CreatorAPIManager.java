/*
 * Holds the single CreatorAPIInterface implementation, installed by setAPIInterface and shared
 * through the static api field.
 */
package com.zoho.sheet2app.external.creator;

public class CreatorAPIManager {

    public static CreatorAPIInterface api;

    public static void setAPIInterface(CreatorAPIInterface apiInterface) {
        api = apiInterface;
    }
}
