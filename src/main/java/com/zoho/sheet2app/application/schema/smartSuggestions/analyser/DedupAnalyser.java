/*
 * Finds duplicate and misspelled values in a DataStore by delegating to DedupConstructor, and
 * gathers the results into one ZiaDeduplicateObject. Each public query builds a fresh
 * DedupConstructor over the same datastore and params, then adds its clusters to the shared result
 * object, which getResponse returns. Results are sets of clusters, each cluster a sorted set of
 * sorted integer groups. getDedupParams is a static helper that builds the DedupParams passed to
 * the constructor.
 */
package com.zoho.sheet2app.application.schema.smartSuggestions.analyser;

import com.zoho.sheet2app.application.schema.smartSuggestions.DedupColumnSort;
import com.zoho.sheet2app.application.schema.smartSuggestions.properties.dataObject.ZiaDeduplicateObject;
import com.zoho.sheet2app.dc.ClusterType;
import com.zoho.sheet2app.dc.dedup.DataStore;
import com.zoho.sheet2app.dc.dedup.DataStoreTable;
import com.zoho.sheet2app.dc.dedup.DedupConstructor;
import com.zoho.sheet2app.dc.dedup.DedupParams;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class DedupAnalyser
{

  private DedupParams params;
  private DataStore datastore;
  /**
   * Shared result object; every query adds to it, and it is what each public method returns.
   */
  private ZiaDeduplicateObject dedupObject;
  
  public DedupAnalyser( DedupParams params, DataStore ds, boolean fetchRows, boolean fetchValues )
  {
    this.params = params;
    datastore = ds;
    dedupObject = new ZiaDeduplicateObject(fetchRows, fetchValues);
  }

  private Set<TreeSet<TreeSet<Integer>>> getDuplicates( JSONArray columns ) throws Exception
  {
    // Column specs have their type names replaced before the dedup run.
    columns = DedupColumnSort.replaceDataTypes(columns);
    DedupConstructor dedupObj = new DedupConstructor( new DataStoreTable( datastore ), params );
    Set<TreeSet<TreeSet<Integer>>> obj = dedupObj.dedup( columns ).getResponseArray();
    return obj;
  }

  private Set<TreeSet<TreeSet<Integer>>> findMisspelling( int col ) throws Exception
  {
    DedupConstructor dedupObj = new DedupConstructor( new DataStoreTable( datastore ), params );
    Set<TreeSet<TreeSet<Integer>>> obj = dedupObj.fixMisspelling( col );
    // Clusters with zero or one group are dropped, since a single group offers no alternative
    // spelling.
    obj = removeExactClusters( obj );
    return obj;
  }
  
  public ZiaDeduplicateObject getMisspelling( int col ) throws Exception
  {
    Set<TreeSet<TreeSet<Integer>>> result = findMisspelling( col );
    // Read after the search so the flag reflects this run.
    dedupObject.setDistTimeOutFlag( params.isDistanceInterrupted() );
    dedupObject.add( result, datastore.getColumnIterator( col ) );
    // The count is the number of clusters left after filtering.
    dedupObject.standardizeCount(result.size());
    return dedupObject;
  }

  public ZiaDeduplicateObject getDuplicatesMultipleColumns( JSONArray columns ) throws Exception
  {
    Set<TreeSet<TreeSet<Integer>>> result = getDuplicates( columns );
    // No column iterator is passed because the result spans several columns.
    dedupObject.add(result, null);
    return dedupObject;
  }

  public ZiaDeduplicateObject getDuplicate( int col, String datatype ) throws Exception
  {
    // Wraps the single column into a one-element spec array of the form
    // [{"col":3,"type":datatype}] and reuses the multi-column path.
    JSONObject obj = new JSONObject();
    obj.put( "col", col );
    obj.put( "type", datatype );
    JSONArray array = new JSONArray();
    array.put( obj );
    Set<TreeSet<TreeSet<Integer>>> result = getDuplicates( array );
    dedupObject.add( result, datastore.getColumnIterator( col ) );
    return dedupObject;
  }

  public ZiaDeduplicateObject getResponse( )
  {
    return dedupObject;
  }

  public static DedupParams getDedupParams( ClusterType method, boolean fuzzy, boolean includeEmpty,boolean interuptDist, int distTimeout, boolean ignoreNumeric)
  {
    DedupParams dedupParams = new DedupParams();
    dedupParams.setFuzzy( fuzzy );
    dedupParams.setMethod( method );
    dedupParams.setIncludeEmpty( includeEmpty );
    dedupParams.setdistanceTimeoutFlag(interuptDist);
    // The timeout is only set when interruption is enabled; otherwise DedupParams keeps its own
    // default.
    if(interuptDist)
    {
      dedupParams.setDistanceTimeout(distTimeout);
    }
    dedupParams.setIgnoreNumericCharacters(ignoreNumeric);
    return dedupParams;
  }
  
  /**
   * Removes in place through the iterator, so the argument set itself is changed and returned.
   */
  private static Set<TreeSet<TreeSet<Integer>>> removeExactClusters( Set<TreeSet<TreeSet<Integer>>> misspelling )
  {
    Iterator<TreeSet<TreeSet<Integer>>> iter = misspelling.iterator();
    while(iter.hasNext())
    {
      TreeSet<TreeSet<Integer>> next = iter.next();
      if(next.size()<=1)
      {
        iter.remove();
      }
    }
    return misspelling;
  }
  
}
