/*
 * Computes one column's suggestion properties. The column's type distribution comes from
 * DataTypeAnalyser, and its entity type and counts then decide whether an inconsistency search and
 * a duplicate search run through DedupAnalyser. Both results go into one
 * SuggestionsDedupProperties. call lets an executor run the analysis for the column given to the
 * constructor. Each search builds its own TableDedupDataStore over the table and shares nothing
 * with the other search.
 */
package com.zoho.sheet2app.application.schema.smartSuggestions.analyser;

import com.zoho.sheet2app.application.schema.smartSuggestions.SuggestionsParams;
import com.zoho.sheet2app.application.schema.smartSuggestions.dedupDataStore.TableDedupDataStore;
import com.zoho.sheet2app.application.schema.smartSuggestions.properties.SuggestionsColumnProperties;
import com.zoho.sheet2app.application.schema.smartSuggestions.properties.SuggestionsDataTypeProperties;
import com.zoho.sheet2app.application.schema.smartSuggestions.properties.SuggestionsDedupProperties;
import com.zoho.sheet2app.application.schema.smartSuggestions.properties.dataObject.ZiaDeduplicateObject;
import com.zoho.sheet2app.application.schema.smartSuggestions.tableInterface.TableInterface;
import com.zoho.sheet2app.application.schema.smartSuggestions.validatorUtils.HeaderNameAnalyserUtils;
import com.zoho.sheet2app.dc.ClusterType;
import com.zoho.sheet2app.dc.dedup.DedupParams;

import java.util.concurrent.Callable;
import java.util.logging.Logger;

/**
 * One task per column, suited to an executor. The result object is an instance field, so each
 * instance should be called once.
 */
public class SuggestionsColumnAnalyser implements Callable<SuggestionsColumnProperties>
{
  /**
   * Every getColumnProperties call fills and returns this same object, so a second call overwrites
   * the first call's data and dedup properties.
   */
  private SuggestionsColumnProperties columnProperties = new SuggestionsColumnProperties();
  private TableInterface table;
  private SuggestionsParams params;
  private int col;
  public static final Logger LOGGER = Logger.getLogger( SuggestionsColumnAnalyser.class.getName() );
  
  public SuggestionsColumnAnalyser( TableInterface table,SuggestionsParams params,int col )
  {
    this.table = table;
    this.params = params;
    this.col = col;
  }
  
  /**
   * The entity type and the counts returned here drive both dedup decisions in
   * getColumnProperties.
   */
  private SuggestionsDataTypeProperties getTypeDistribution(int col) throws Exception
  {
    DataTypeAnalyser analyser = new DataTypeAnalyser( params );
    SuggestionsDataTypeProperties colProps = analyser.getColumnProperties( table.getColumnIterator( col ), params.getcheckHTMLEntities(), table.getHeaderName( col ), params.isCheckQuotes() );
    return colProps;
  }

  /**
   * Takes the column as an argument apart from the field; call passes the field, and the
   * sequential path in SmartSuggestions passes the same index.
   */
  public SuggestionsColumnProperties getColumnProperties( int col ) throws Exception
  {
    long t = System.currentTimeMillis();
    boolean checkInconsistencies;
    checkInconsistencies = false;
    boolean checkDuplicates = false;
    SuggestionsDataTypeProperties dataProperties = getTypeDistribution( col );
    System.currentTimeMillis();
    columnProperties.setDataProperties( dataProperties );
    columnProperties.setColumn( col );
    // The most frequent entity type, or "" when no entity matched; "" is not NUMBER, so the
    // duplicate search can still run with an empty type.
    String dt = dataProperties.getEntityType();
    // Counts the values added with the alphanumeric flag set, and is 0 when the flag was never
    // set.
    int alphaNumericCount = dataProperties.getAddedProperty( "alphanumeric" );
    
    // Inconsistency checks apply only to SINGLE_LINE columns with no MULTI_LINE rows, when
    // requested. Alphanumeric rows must number under a quarter of single-line rows in integer
    // division: 10 rows gives a threshold of 2.
    if( !dataProperties.containsProperty( "MULTI_LINE" ) && dt.equals( "SINGLE_LINE" ) && params.getInconsistencies() )
    {
      // Since dt is SINGLE_LINE, this count is at least 1; with 1 to 3 rows the threshold is 0, so
      // no column that small qualifies.
      int stringCount = dataProperties.getCount( "SINGLE_LINE" );
      if( alphaNumericCount < stringCount / 4 )
      {
        checkInconsistencies = true;
      }
      // ID-like headers and columns with any non-English row are excluded.
      if( checkInconsistencies && HeaderNameAnalyserUtils.doesHeaderMatchDataType( table.getHeaderName( col ), "ID" ) )
      {
        checkInconsistencies = false;
      }
      
      if(checkInconsistencies && dataProperties.getAddedProperty( "notEnglish" )>0)
      {
        checkInconsistencies = false;
      }
    }
    

    // Duplicate search runs for every entity type except NUMBER.
    if( params.getDedupColumn() && !dt.equals("NUMBER") )
    {
      checkDuplicates = true;
    }

    // A key is added only for a search that ran, so a skipped check leaves its key out of the
    // dedup properties.
    SuggestionsDedupProperties dedupProperties = getDedupProperties( col,dt,checkInconsistencies,checkDuplicates );
    columnProperties.setDedupProperties( dedupProperties );
    t = System.currentTimeMillis();

    return columnProperties;
  }
  

  @Override
  public SuggestionsColumnProperties call() throws Exception
  {
    // Uses the column index fixed at construction.
    return getColumnProperties( col );
  }

  private SuggestionsDedupProperties getDedupProperties( int col,String type,boolean checkInconsistencies,boolean checkDuplicates ) throws Exception
  {
    SuggestionsDedupProperties dedupProperties = new SuggestionsDedupProperties();
    if( checkInconsistencies )
    {
      dedupProperties.addDedupObj( "inconsistencies", getInconsistecies( col ) );
    }
    
    if( checkDuplicates )
    {
      dedupProperties.addDedupObj( "duplicates", getDuplicates( col,type ) );
    }
    return dedupProperties;
  }
  
  private ZiaDeduplicateObject getInconsistecies( int col ) throws Exception
  {
    // Uses all cluster types, fuzzy, empty cells excluded, distance interruption with timeout 3,
    // and numeric values ignored.
    DedupParams paramsObj = DedupAnalyser.getDedupParams( ClusterType.ALL, true, false, true, 3, true );
    // A new data store over the same table for each search.
    TableDedupDataStore datastore = new TableDedupDataStore( table );
    DedupAnalyser obj = new DedupAnalyser( paramsObj, datastore, params.getFetchRowIds(), params.getFetchValues() );
    // getMisspelling drops clusters with at most one group and sets the count to the clusters that
    // remain.
    return obj.getMisspelling( col );
  }

  private ZiaDeduplicateObject getDuplicates( int col,String type ) throws Exception
  {
    // Uses fingerprint clustering, fuzzy, empty cells excluded, no distance interruption, and
    // numeric values ignored.
    DedupParams paramsObj = DedupAnalyser.getDedupParams( ClusterType.FINGERPRINT, true, false ,false,0,true);
    TableDedupDataStore datastore = new TableDedupDataStore( table );
    DedupAnalyser obj = new DedupAnalyser( paramsObj, datastore, params.getFetchRowIds(), params.getFetchValues() );
    // The entity type is passed along with the column, and getDuplicate wraps both as a
    // single-column dedup spec.
    return obj.getDuplicate( col,type );
  }
}
