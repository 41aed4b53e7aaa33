/*
 * Holds what the child-to-parent linking methods report: the child column id, the inserted linked
 * column id (-1 when the insert gave none), the unresolved value count as each method defines it,
 * and the count of child rows left without a link.
 */
package com.zoho.sheet2app.cstore.operation;

public class LinkTableRecordsResult {

    private int childColumn;
    private int insertedColumnId;
    private int unresolvedValuesCount;
    private int unresolvedRowsCount;
    public LinkTableRecordsResult(int childColumn, int insertedColumnId, int unresolvedValuesCount, int unresolvedRowsCount) {
        this.insertedColumnId = insertedColumnId;
        this.unresolvedValuesCount = unresolvedValuesCount;
        this.unresolvedRowsCount = unresolvedRowsCount;
        this.childColumn = childColumn;
    }

    public int getInsertedColumnId() {
        return insertedColumnId;
    }

    public int getUnresolvedCount() {
        return unresolvedValuesCount;
    }

    public int getUnresolvedRowsCount() {
        return unresolvedRowsCount;
    }

    public int getColumn() {
        return childColumn;
    }
}
