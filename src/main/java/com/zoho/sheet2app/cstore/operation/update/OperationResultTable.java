/*
 * Mutable record of one operation's outcome on a store and table: the touched keys as raw bytes, a
 * result object, a column id, merged action-record and data-change maps, and a changes-only flag.
 * Store and table ids are fixed at construction, and everything else is filled in through setters.
 * The key list starts empty, but both maps stay null until their first merge. Getters hand out the
 * internal collections themselves, so callers share that state.
 */
package com.zoho.sheet2app.cstore.operation.update;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OperationResultTable {
    String description;
    List<byte[]> modifiedKeysList;
    Object result;
    int columnId;
    Map<Object, Object> actionRecord;
    OperationConstants operation;
    boolean changesOnly;
    HashMap<String, Set<Integer>> dataChangesMap;

    public OperationConstants getOperation() {
        return operation;
    }

    public void setOperation(OperationConstants operation) {
        this.operation = operation;
    }

    String storeId;
    String tableId;

    public OperationResultTable(String storeId, String tableId){
        this.storeId = storeId;
        this.tableId = tableId;
        modifiedKeysList = new ArrayList<>();
    }

    public String getStoreId() {
        return storeId;
    }

    public String getTableId() {
        return tableId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<byte[]> getModifiedKeysList() {
        return modifiedKeysList;
    }

    /**
     * Replaces the list outright, so passing null makes a later addModifiedKey throw.
     */
    public void setModifiedKeysList(List<byte[]> modifiedKeysList) {
        this.modifiedKeysList = modifiedKeysList;
    }

    public void addModifiedKey(byte[] key){
        this.modifiedKeysList.add(key);
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public int getColumnId(){
        return this.columnId;
    }

    public void setColId(int colId){
        this.columnId = colId;
    }

    /**
     * Later calls overwrite earlier values for the same key: merging {a=1} and then {a=2, b=3}
     * leaves {a=2, b=3}.
     */
    public void saveActionRecord(Map<Object, Object> actionRecord){
        if (this.actionRecord == null)
            this.actionRecord = new HashMap<>();
        this.actionRecord.putAll(actionRecord);
    }

    public Map<Object, Object> getSavedActionRecord(){
        return actionRecord;
    }

    /**
     * A key already present has its whole set replaced, not unioned with the new one.
     */
    public void setDataChanges(HashMap<String, Set<Integer>> dataChangesMap) {
        if (this.dataChangesMap == null)
            this.dataChangesMap = new HashMap<>();
        this.dataChangesMap.putAll(dataChangesMap);
    }

    public HashMap<String, Set<Integer>> getDataChangesMap() {
        return dataChangesMap;
    }

    public boolean isChangesOnly() {
        return changesOnly;
    }

    public void setChangesOnly(boolean changesOnly) {
        this.changesOnly = changesOnly;
    }
}
