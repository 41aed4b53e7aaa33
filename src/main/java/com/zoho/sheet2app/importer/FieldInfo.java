/*
 * Describes one field of a target schema: its names, type, required, unique and lookup flags,
 * allowed choices, and any nested subfields, each of which is itself a FieldInfo.
 */
package com.zoho.sheet2app.importer;

import java.util.ArrayList;

public interface FieldInfo {      
    public boolean isIdLookup();
    public String getFieldName();
    public String getDisplayName();
    public boolean isRequired();
    public String getTypeName();
    public String getSubfieldTypeName();
    public boolean hasSubfields();
    public ArrayList<FieldInfo> getSubfields();
    
    public int getPrimaryFieldIndex();
    
    public boolean isLookupField();
    public boolean isUniqueField();
    public String getSubFieldLabelDisplayName();
    public ArrayList<String> getChoices();
    
}
