/*
 * Applies a list of filter criteria to one table held in Redis and records the outcome as hidden
 * rows. process groups the valid criteria by column and calls execute once per column. execute
 * collects the matching row keys of each criterion into one map, keyed by filter id. process then
 * folds those sets in ascending filter-id order: an entry with conjunction 2 intersects with the
 * running set, or seeds it when it is first, and an entry with conjunction 1 is unioned into it.
 * Candidate rows that did not match are hidden, and the criteria list is stored under
 * "fltr_criteria:" plus the table id. clearFilter writes an empty list under that key and clears
 * the hidden rows.
 */
package com.zoho.sheet2app.cstore.operation.filter;

import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.RedisDataStoreTable;
import com.zoho.sheet2app.cstore.TemporaryStorageManager;
import com.zoho.sheet2app.cstore.operation.update.OperationResultTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import redis.clients.jedis.Jedis;

public class FilterProcessor {

    private static final Logger LOGGER = Logger.getLogger(FilterProcessor.class.getName());

    /**
     * Description and result are set on oprt only when both storage calls report success;
     * otherwise oprt is left as it was. Exceptions are logged and not rethrown here, unlike
     * process.
     */
    public static void clearFilter(OperationResultTable oprt,Jedis client, String storeId, String tableId){
        HashSet<Integer> totalRows=new HashSet<>();
        ArrayList<FilterCriteria> criteriaList=new ArrayList<>();
        try {
            boolean criteriaAdded = TemporaryStorageManager.addCustomObject(oprt, client, storeId, "fltr_criteria:" + tableId, criteriaList);
            boolean hiddenRowsAdded = TemporaryStorageManager.clearHiddenRows(oprt,client, storeId, tableId);
            if(criteriaAdded&&hiddenRowsAdded)
            {
                String description="filter cleared";
                oprt.setDescription(description);
                oprt.setResult(totalRows);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while clearing filter::", ex);
        }
    }

    /**
     * criteriaList must be non-null. Beans whose isvalid is false are never evaluated, so they
     * neither match nor narrow anything, but they are still saved with the rest of the list. The
     * store's date format is loaded into the parsers before any column is read, because every
     * comparison in execute uses them.
     */
    public static void process(OperationResultTable oprt,Jedis client, ArrayList<FilterCriteriaBean> criteriaList,String storeId,String tableId)throws Exception {
        FilterDataParsers dataParsers=new FilterDataParsers();
        String dateFormat= RedisDataStore.getDateTimeFormat(client,storeId);
        dataParsers.initialiseDateTimeParsers(dateFormat);
        HashMap<Integer,ArrayList<FilterCriteriaBean>> batch=new HashMap<>();
        TreeMap<Integer,Pair<Integer,HashSet<Integer>>> resultSet= new TreeMap<>();
        HashSet<Integer> totalRows=new HashSet<>();
        // Row indexes run from 0 to totalRowsLength - 1; this count bounds the candidate rows
        // built below.
        int totalRowsLength= RedisDataStoreTable.getNumberofRows(client,storeId,tableId);
        ArrayList<FilterCriteriaBean> arrayList;
        FilterCriteriaBean filtercriteriaBean;
        long time = System.currentTimeMillis();
        // Grouping by column id lets execute read each column once, however many criteria test it.
        for(int i=0,len=criteriaList.size();i<len;i++){
            filtercriteriaBean = criteriaList.get(i);
            LOGGER.log(Level.INFO, "==CRTIERIA {0}", filtercriteriaBean.toString());
            if(filtercriteriaBean.isvalid)
            {
            arrayList = batch.get(filtercriteriaBean.getColId());
            if(arrayList==null)
            {
                arrayList= new ArrayList<>();
                batch.put(filtercriteriaBean.getColId(), arrayList);
            }
            arrayList.add(filtercriteriaBean);
            }
        }
time = System.currentTimeMillis();
        // batch is a HashMap, so columns run in no fixed order; the fold below still sees the
        // results in filter-id order because resultSet is a TreeMap.
        for(Map.Entry<Integer,ArrayList<FilterCriteriaBean>> entry : batch.entrySet()){
                   int column_Id=entry.getKey();
                   ArrayList<FilterCriteriaBean> columnBatch=entry.getValue();
                   execute(client,column_Id,resultSet,columnBatch,dataParsers,storeId,tableId);
         }
        LOGGER.log(Level.INFO, "==EXECUTE TOOK :" + (System.currentTimeMillis() - time));
 time = System.currentTimeMillis();
         HashSet<Integer> filterRows= new HashSet<>();
         Pair<Integer,HashSet<Integer>> temp= null;
         boolean isFirst=true;
         // Example: filter 1 has conjunction 2 and rows {3,4,5}, filter 2 has conjunction 2 and
         // rows {4,5,6}, and filter 3 has conjunction 1 and rows {9}. After filter 1 the set is
         // {3,4,5}, after filter 2 it is {4,5}, and after filter 3 it is {4,5,9}.
         for(Map.Entry<Integer,Pair<Integer,HashSet<Integer>>> entry : resultSet.entrySet()){
                   temp=entry.getValue();
                   if(temp!=null){
               if(temp.key==2){
                   // Only the very first entry seeds the set. If that first entry is empty, a
                   // later conjunction-2 entry intersects with the empty set and the result stays
                   // empty.
                   if((filterRows.size()==0)&&isFirst){
                          filterRows.addAll(temp.value);
                   }else{
                          filterRows.retainAll(temp.value);
                   }
               }else if(temp.key==1){
                        filterRows.addAll(temp.value);
               }
                    // isFirst is cleared after any entry, whatever its conjunction, so a leading
                    // conjunction-1 union is intersected by a following conjunction-2 entry rather
                    // than replaced.
                    isFirst=false;
         }
         }
time = System.currentTimeMillis();
        try {
            HashSet<Integer> removedRows = RedisDataStoreTable.getRemovedRows(client,storeId,tableId);
            int headerIndex=RedisDataStoreTable.getTableHeaderRowPosition(client,storeId,tableId);
            // A null removed-row set is treated as no rows removed.
            removedRows=removedRows==null?new HashSet<>():removedRows;
            // Candidates are the rows that are not removed and lie strictly after the header row.
            // With 6 rows, header 0 and row 3 removed, the candidates are 1, 2, 4 and 5.
            for(int i=0;i<totalRowsLength;i++){
                  if(!removedRows.contains(i)&&(i>headerIndex)){
                                     totalRows.add(i);
                  }
            }

            LOGGER.log(Level.INFO, "=== FILTER RESULT ===" + filterRows.toString());
            // Continuing the example, removing the matches {4,5,9} leaves {1,2} to hide. Matched
            // keys that are not candidates, such as 9, have no effect.
            totalRows.removeAll(filterRows);
            // The criteria are stored before rows are hidden. The description counts every matched
            // row key, and the result is the set of rows hidden.
            boolean criteriaAdded = TemporaryStorageManager.addCustomObject(oprt, client, storeId, "fltr_criteria:" + tableId, criteriaList);
            boolean hiddenRowsAdded = TemporaryStorageManager.hideRows(client,oprt, storeId, tableId, totalRows);
            if(criteriaAdded&&hiddenRowsAdded)
            {
                String description=filterRows.size()+" rows filtered";
                oprt.setDescription(description);
                oprt.setResult(totalRows);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while processing filter", ex);
            // Only the storage steps sit in this try. A RuntimeException from execute leaves
            // process earlier, before anything is stored.
            throw ex;
        }
        }


        /**
         * Reads one column once. For each cell it adds the row key to the set of every criterion
         * whose predicate holds, keyed by filter id. The first criterion to create an entry sets
         * its conjunction. Exceptions are logged and rethrown unchecked, so a failure stops
         * process before any rows are hidden.
         */
        public static void  execute(Jedis client,int colId,TreeMap<Integer,Pair<Integer,HashSet<Integer>>> store,ArrayList<FilterCriteriaBean> columnbatch,FilterDataParsers dataParsers,String storeId,String tableId){
             try{

                    DataIterator dIterator= new DataIterator();
                    // Each element pairs a row key with that row's cell string in column colId.
                    Iterator<Pair> iterator=dIterator.getColumnIterator(storeId,tableId,colId,client);
                    Pair<Integer,String> temp=null;
                    FilterCriteria currCriteria=null;
                    while(iterator.hasNext())
                    {
                            temp=iterator.next();
                            for(int i=0,len=columnbatch.size();i<len;i++){
                            currCriteria=new FilterCriteria(columnbatch.get(i),dataParsers);
                            currCriteria.getColumnTypeId();
                            // A cell that satisfies several criteria of this column adds its row
                            // key to each of their sets.
                            if(predicate(currCriteria,temp.value))
                            {
                                   // store is shared across all execute calls of one process run,
                                   // so criteria on different columns that share a filter id add
                                   // to one set.
                                   Pair<Integer,HashSet<Integer>> filterRows = store.get(currCriteria.getFilterId());
                                   if(filterRows==null){
                                        filterRows = new Pair<>();
                                        filterRows.value = new HashSet<>();
                                        filterRows.key = currCriteria.getConjunctionId();
                                        store.put(currCriteria.getFilterId(),filterRows);
                                   }
                                    filterRows.value.add(temp.key);
                            }
                            }
                    }
                    // ensure every criterion has an entry, even when no row matched
                    for(int i=0,len=columnbatch.size();i<len;i++){
                                // Only the filter id and conjunction are read from these criteria,
                                // so they are built without the date parsers.
                                currCriteria=new FilterCriteria(columnbatch.get(i));
                                currCriteria.getColumnTypeId();
                                // A guaranteed entry matters to the fold in process: an empty
                                // conjunction-2 set intersects the result down to nothing, so
                                // every candidate row is hidden unless a later conjunction-1 entry
                                // adds rows back.
                                Pair<Integer,HashSet<Integer>> filterRows = store.get(currCriteria.getFilterId());
                                   if(filterRows==null){
                                        filterRows = new Pair<>();
                                        filterRows.value = new HashSet<>();
                                        filterRows.key = currCriteria.getConjunctionId();
                                        store.put(currCriteria.getFilterId(),filterRows);
                                   }
                    }
              }catch(Exception ex)
                    {
                            LOGGER.log(Level.SEVERE,"Exception while executing filter",ex);
                            throw new RuntimeException(ex);
                    }
        }

        /**
         * Dispatches on condition ids 1 to 14 to the matching FilterComparator method, passing the
         * column type. For example, id 11 calls inBetween. Any other id returns false, so a
         * criterion with an unknown condition matches no row.
         */
        public static boolean predicate(FilterCriteria fc,String value){
              int columntype=fc.getColumnTypeId();
              boolean result=false;
              int conditionType=fc.getConditionId();
            switch (conditionType){
                          case 1:
                              return FilterComparator.contains(columntype, fc, value);
                          case 2:
                              return FilterComparator.notContains(columntype, fc, value);
                          case 3:
                              return FilterComparator.empty(columntype, fc, value);
                          case 4:
                              return FilterComparator.notEmpty(columntype, fc, value);
                          case 5:
                              return FilterComparator.startsWith(columntype, fc, value);
                          case 6:
                              return FilterComparator.endsWith(columntype, fc, value);
                          case 7:
                              return FilterComparator.equal(columntype, fc, value);
                          case 8:
                              return FilterComparator.notEqual(columntype, fc, value);
                          case 9:
                              return FilterComparator.greaterThan(columntype, fc, value);
                          case 10:
                              return FilterComparator.lesserThan(columntype, fc, value);
                          case 11:
                              return FilterComparator.inBetween(columntype, fc, value);
                          case 12:
                              return FilterComparator.notBetween(columntype, fc, value);
                          case 13:
                              return FilterComparator.greaterThanEq(columntype, fc, value);
                          case 14:
                              return FilterComparator.lesserThanEq(columntype, fc, value);
                          default:
                              break;
                    }
              return result;
        }
        }
