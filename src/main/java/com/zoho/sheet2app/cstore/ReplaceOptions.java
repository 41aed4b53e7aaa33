package com.zoho.sheet2app.cstore;

public class ReplaceOptions {
    private boolean matchCase;
    private boolean wholeWord;
    private boolean first;
    private boolean splitAndReplace;
    private boolean trailingOnly;
    private boolean leadingOnly;
    public static final String MULTI_VALUE_SEPARATOR = ",";
    

    /**
     * Set if the case of the search string should be tested or not.
     * @param matchCase true if the match should be case sensitive.
     */
    
    public void setMatchCase (boolean matchCase)
    {
        this.matchCase = matchCase;
    }
    
    /**
     * Set if match to be done as whole word, the match text should not part of another word.
     * @param wholeWord true if the match should be whole word.
     */
    public void setWholeWordMatch (boolean wholeWord)
    {
        this.wholeWord = wholeWord;
    }
    
    public boolean isMatchCase ()
    {
        return matchCase;
    }
    
    public boolean isMatchWholeWord ()
    {
        return wholeWord;
    }

    public void setFindFirst(boolean first)
    {
        this.first = first;
    }

    public boolean isFindFirst()
    {
        return first;
    }
    
    public boolean isSplitAndReplace()
    {
        return splitAndReplace;
    }
    
    public void setSplitAndReplace(boolean splitAndReplace)
    {
        this.splitAndReplace = splitAndReplace;
    }

    public boolean isTrailingOnly()
    {
        return trailingOnly;
    }

    //to replace the search text only if it is in trailing of cell's content
    public void setTrailingOnly(boolean trailing)
    {
        this.trailingOnly = trailing;
    }
    
    public boolean isLeadingOnly()
    {
        return leadingOnly;
    }
    
    //to replace the search text only if it is in leading of cell's content
    public void setLeadingOnly(boolean leading)
    {
        this.leadingOnly = leading;
    }
}
