/*
 * Collects one parsed address as a JSONObject under fixed upper-case keys. Each setter writes one
 * key, and getAddress hands back the same object, so AddressExtractorUtil adds "id" to it
 * directly.
 */
package com.zoho.sheet2app.util.zlabs.address;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressJSON
{
    private JSONObject addressData = new JSONObject();

    public void setAddressLine1(String value)
            throws JSONException
    {
        this.addressData.put("ADDRESS_LINE1", value);
    }

    public void setAddressLine2(String value)
            throws JSONException
    {
        this.addressData.put("ADDRESS_LINE2", value);
    }

    public void setCityOrDistrict(String value)
            throws JSONException
    {
        this.addressData.put("DISTRICT_CITY", value);
    }

    public void setStateOrProvince(String value)
            throws JSONException
    {
        this.addressData.put("STATE_PROVINCE", value);
    }

    public void setPostalCode(String value)
            throws JSONException
    {
        this.addressData.put("POSTAL_CODE", value);
    }

    public void setCountry(String value)
            throws JSONException
    {
        this.addressData.put("COUNTRY", value);
    }

    /**
     * Package-private, and returns the internal object itself, so setter calls made later still
     * change what the caller holds.
     */
    JSONObject getAddress()
    {
        return this.addressData;
    }
}
