/*
 * Limits and flags for parsing AI app metadata, read by OpenAIDatabaseImpl. numberOfTables and
 * numberOfColumns bound build's form and column loops, and parseData supplies the sample-data flag
 * when the metadata has no has_sample_data entry. Defaults are 1000 tables, 400 columns and no
 * data.
 */
package com.zoho.sheet2app.application.source.openAI;

public class OpenAIParserSettings
{
    private int numberOfTables = 1000;
    private int numberOfColumns = 400;
    private boolean parseData = false;
    private int maxNumberOfData = 10;

    public int getNumberOfColumns()
    {
        return numberOfColumns;
    }

    public void setNumberOfColumns(int numberOfColumns)
    {
        this.numberOfColumns = numberOfColumns;
    }

    public int getNumberOfTables()
    {
        return numberOfTables;
    }

    public void setNumberOfTables(int numberOfTables)
    {
        this.numberOfTables = numberOfTables;
    }

    public boolean isParseData()
    {
        return parseData;
    }

    public void setParseData(boolean parseData)
    {
        this.parseData = parseData;
    }

    public int getMaxNumberOfData()
    {
        return maxNumberOfData;
    }

    public void setMaxNumberOfData(int maxNumberOfData)
    {
        this.maxNumberOfData = maxNumberOfData;
    }
}
