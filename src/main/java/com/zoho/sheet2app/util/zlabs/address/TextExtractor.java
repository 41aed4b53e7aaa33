/*
 * Holds a text and a set of TextRange values ordered by TextRangeComparator. Ranges the comparator
 * treats as equal are kept only once, and getRanges returns the live set.
 */
package com.zoho.sheet2app.util.zlabs.address;

import java.util.TreeSet;

public class TextExtractor
{
    String text;
    TreeSet<TextRange> ranges = new TreeSet<>(new TextRangeComparator());

    public void setText(String text)
    {
        this.text = text;
    }

    public void addRange(TextRange range)
    {
        this.ranges.add(range);
    }

    public String getText()
    {
        return this.text;
    }

    public TreeSet<TextRange> getRanges()
    {
        return this.ranges;
    }
}
