/*
 * Value holder pairing a table name with a ButtonPanelTypes value; the constructor fixes both and
 * getters expose them.
 */
package com.zoho.sheet2app.dashboard.panels.descriptors;

import com.zoho.sheet2app.dashboard.panels.types.ButtonPanelTypes;

/**
 * Holds the information corresponding to the structure of button panel
 */
public class ButtonPanelDescriptor
{
    private int sid;
    private int tid;
    private String tableName;
    private ButtonPanelTypes panelButtonTypes;

    public ButtonPanelDescriptor(String tableName, ButtonPanelTypes panelButtonTypes)
    {
        this.tableName = tableName;
        this.panelButtonTypes = panelButtonTypes;
    }

    public String getTableName()
    {
        return tableName;
    }

    public ButtonPanelTypes getPanelButtonTypes()
    {
        return panelButtonTypes;
    }
}
