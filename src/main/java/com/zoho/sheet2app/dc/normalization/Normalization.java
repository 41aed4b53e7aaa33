/*
 * Finds column dependencies in a table and returns a proposed split into smaller tables as JSON.
 * The constructor prepares table metadata and a DependencyFinder over its cached stripped
 * partitions. normalizeTable screens the table with shouldCheckNormalization, analyses headers and
 * formulas, and grows left-hand column combinations one level at a time through the finder. It
 * then passes dependencies, keys and equivalences to DependencyMinimizer and
 * NormalizationSplitInterface, falling back to the empty default JSON on any failure. The static
 * methods rebuild split tables from a JSON response or screen a table by exact duplicate counts.
 */
package com.zoho.sheet2app.dc.normalization;

import com.zoho.sheet2app.dc.dedup.DedupParams;
import com.zoho.sheet2app.dc.normalization.combinationGenerator.Combinations;
import com.zoho.sheet2app.dc.normalization.dependencyAnalyser.DependencyFinder;
import com.zoho.sheet2app.dc.normalization.dependencyAnalyser.minimizer.DependencyMinimizer;
import com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.NormalizationObject;
import com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.NormalizationResponseProperties;
import com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.RelationProperties;
import com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.entities.DependencyMap;
import com.zoho.sheet2app.dc.normalization.formulas.FormulaFinder;
import com.zoho.sheet2app.dc.normalization.formulas.expressionTree.FormulaMap;
import com.zoho.sheet2app.dc.normalization.meta.NormalizationColumnMeta;
import com.zoho.sheet2app.dc.normalization.meta.NormalizationTableMetaData;
import com.zoho.sheet2app.dc.normalization.meta.headers.HeaderAnalyser;
import com.zoho.sheet2app.dc.normalization.meta.partitions.CachedPartitions;
import com.zoho.sheet2app.dc.normalization.meta.partitions.StrippedPartition;
import com.zoho.sheet2app.dc.normalization.response.NormalizationJSON;
import com.zoho.sheet2app.dc.normalization.response.NormalizedApplicationJSON;
import com.zoho.sheet2app.dc.normalization.schemaConstructor.NormalizationSplitInterface;
import com.zoho.sheet2app.dc.normalization.schemaConstructor.NormalizedTable;
import com.zoho.sheet2app.dc.normalization.schemaConstructor.NormalizedTableParser;
import com.zoho.sheet2app.dc.smartSuggestions.analyser.DedupAnalyser;
import com.zoho.sheet2app.dc.smartSuggestions.properties.dataObject.ZiaDeduplicateObject;
import com.zoho.sheet2app.dc.tableInterface.TableInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class Normalization
{
	/**
	 * Holds the state of one run: shouldCheckNormalization reads its partition cache, and
	 * normalizeTable feeds it level by level before reading getProperties().
	 */
	private DependencyFinder detector;
	private NormalizationTableMetaData tableMeta;
	
	public static final Logger LOGGER = Logger.getLogger(Normalization.class.getName());
	
	public Normalization(TableInterface table,NormalizationProperties props) throws Exception
	{
		// tableMeta must exist first because the finder is built from its stripped partitions and
		// processing columns.
		tableMeta = new NormalizationTableMetaData(table,props);
		detector = new DependencyFinder(new CachedPartitions(tableMeta.getStrippedPartitionsOfTable()), tableMeta.getColumnsForProcessing());
	}
	
	/**
	 * Gives false when every column is fully duplicate, or when more than half the columns have a
	 * single partition covering over 75% of rows. With no columns the first test already returns
	 * false, so the division by properties.size() never sees zero.
	 */
	private boolean shouldCheckNormalization()
	{													
		HashMap<String,NormalizationColumnMeta> properties = tableMeta.getProperties();
		
		int count = 0;
		
		int dupCount = 0;
		
		int dupCellCount = 0;
		
		int rowCount = tableMeta.getTable().getNumberOfRows();
		
		for(Map.Entry<String, NormalizationColumnMeta> entry : properties.entrySet())
		{	
			if(entry.getValue().isFullyDuplicate())
			{
				count++;
			}
			StrippedPartition p = detector.getCache().getPartition(entry.getValue().getColumnId());
			// With 100 rows, a single partition of 80 row ids gives 0.8 and counts; the rowCount
			// test keeps an empty table from dividing by zero.
			if(rowCount != 0 && p.getSize() == 1 && ((double) p.getPartitonRowIdSize()/rowCount) > 0.75)
			{
				dupCount++;
			}
			dupCellCount += p.getPartitonRowIdSize();
		}
		
		if(count == properties.size())
		{
			return false;
		}
		
		else if((double) dupCount/properties.size() > 0.50)
		{
			return false;
		}
		return true;
	}
	
	public Set<HashSet<String>> ananlyseHeaders() throws Exception
	{
		HeaderAnalyser heaaders = new HeaderAnalyser(tableMeta.getTable(),tableMeta);
		return heaaders.analysis();
	}
	
	public FormulaMap analyzeFormulas() throws Exception
	{
		FormulaFinder formulaFinder = new FormulaFinder(tableMeta.getTable(),tableMeta);
		formulaFinder.findFormulas();
		// Stores the formula metadata in tableMeta, so it is there when tableMeta is later handed
		// to DependencyMinimizer and NormalizationSplitInterface.
		tableMeta.addFormulaMeta(formulaFinder);
		return formulaFinder.getFormulas();
	}
	
	public JSONObject normalizeTable() throws Exception
	{
		// Any Exception from the body, including the interruption below, is logged and turned into
		// getDefaultTable(), so callers get JSON rather than an exception.
		try
		{
			if(shouldCheckNormalization())
			{
				Set<HashSet<String>> heaaders = ananlyseHeaders();
				
				FormulaMap formulas = analyzeFormulas();
				
				ArrayList<String> values = tableMeta.getLhsColumnsForProcessing();
				
				Combinations combinationGenerator = new Combinations(values);
				
				HashSet<HashSet<String>> lhs;
				
				boolean isProceed = true;
				
				int level = 0;
				
				// Each pass grows combination size by one through levelUp and hands the new sets
				// to the finder with the 1-based level. The loop stops after values.size() levels
				// or once computeDependencies returns false. The log prints the 0-based i, one
				// less than level.
				for (int i=0;i<values.size() && isProceed;i++) 
				{
					long t;
					t = System.currentTimeMillis();
					level++;
					
					combinationGenerator.levelUp();			
					
					lhs = combinationGenerator.getCombinations();
					LOGGER.log(Level.INFO, "Level:{0} :: Combination generation time : {1} :: {2}", new Object[]{i,System.currentTimeMillis() - t,lhs.size()});
					t = System.currentTimeMillis();	
					
					isProceed = detector.computeDependencies(lhs,level);
				}
				
				LOGGER.log(Level.INFO, "Normalization stopped at level : {0}", level);
				
				RelationProperties props = detector.getProperties();
				
				DependencyMap dependecies = props.getRelationships();
				
				LOGGER.log(Level.INFO, "No of dependencies  found: {0}", dependecies.length());
				
				props.addAllKeys(tableMeta.getKeys());
				
				NormalizationResponseProperties normalizedResults = new NormalizationResponseProperties();
				
				normalizedResults.setMap(dependecies);
				
				normalizedResults.setFormulas(formulas);
				
				normalizedResults.setAnalysedHeader(heaaders);
				
				normalizedResults.setKeys(props.getKeys());
				
				normalizedResults.setEquivalences(props.getEquivalences());
				 
				DependencyMinimizer s = new DependencyMinimizer(tableMeta,normalizedResults);
				
				// Checked just before standardize; isInterrupted leaves the thread's flag set, and
				// the thrown exception is caught below.
				if (Thread.currentThread().isInterrupted())
				{
					throw new InterruptedException();
				}
				
				NormalizationObject normalizedObject = s.standardize();
				
				LOGGER.log(Level.INFO, "No of dependencies after standardizing: {0}", normalizedObject.getMap().length());
				
				NormalizationSplitInterface splitTablesObject = new NormalizationSplitInterface(tableMeta,normalizedObject);  
				
				NormalizationJSON jsonObject = new NormalizationJSON(tableMeta.getTable());
				
				return jsonObject.constructJSONObject(splitTablesObject.getTablesList());
			}
			else
			{
				return getDefaultTable();
			}
		}
		catch (InterruptedException e) 
		{
			LOGGER.log(Level.INFO,"Normalization interrupted" , e);
			return getDefaultTable();
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE,"Exception while normalizing" , e);
			return getDefaultTable();
		}
	}
	
	/**
	 * Uses the same constructJSONObject call as a successful run, but with an empty list of split
	 * tables.
	 */
	public JSONObject getDefaultTable()
	{
		NormalizationJSON jsonObject = new NormalizationJSON(tableMeta.getTable());
		List<NormalizedTable> tablesList = new ArrayList<NormalizedTable>();
		return jsonObject.constructJSONObject(tablesList);
	}
	
	/**
	 * Needs no instance: both static methods rebuild split tables from the response array against
	 * the given table and parse them. getSplitTablesAsJSON also wraps the parsed list in
	 * NormalizedApplicationJSON.
	 */
	public static List<NormalizedTable> getSplitTableData(TableInterface table , JSONArray response) throws Exception
	{
		NormalizationSplitInterface splitTables = new NormalizationSplitInterface();
		splitTables.construct(response,table);
		
		NormalizedTableParser splitTableParser = new NormalizedTableParser(table,splitTables.getTablesList());
		
		return splitTableParser.parseAllTables();
	}
	
	public static JSONObject getSplitTablesAsJSON(TableInterface table , JSONArray response) throws Exception
	{
		NormalizationSplitInterface splitTables = new NormalizationSplitInterface();
		splitTables.construct(response,table);
		
		NormalizedTableParser splitTableParser = new NormalizedTableParser(table,splitTables.getTablesList());
		
		NormalizedApplicationJSON applicationJSON = new NormalizedApplicationJSON(splitTableParser.parseAllTables());
		
		return applicationJSON.getJSON();
	}
	
	/**
	 * Uses exact, non-fuzzy duplicate detection per column; tables with no rows or over 40 columns
	 * are rejected up front.
	 */
	public static boolean validateNormalization(TableInterface table) throws Exception
	{
		DedupParams dedupParams = new DedupParams();
		dedupParams.setFuzzy(false);
		int normalizeColumnCount = 0;
		int sameClusterCount = 0;
		Set<Integer> clusterMap = new HashSet<Integer>();
		int rowCount = table.getNumberOfRows();
		if(rowCount == 0)
		{
			return false;
		}
		else if(table.getNumberOfColumns() > 40)
		{
			return false;
		}
		for(int i=0;i<table.getNumberOfColumns();i++)
		{
			DedupAnalyser obj = new DedupAnalyser(dedupParams,table,false,false);
			ZiaDeduplicateObject dedupObj = obj.getDuplicate(i,table.getDataTypeNames(i).toString());
			int clusterCount = dedupObj.getCount();
			int duplicateCount = dedupObj.getDedupRowCount();
			// Integer division: 51 duplicate rows of 100 gives 51 and counts, while 101 of 200
			// gives 50 and does not.
			if(((duplicateCount*100)/rowCount) > 50)
			{
				normalizeColumnCount++;
			}
			// Counts columns whose cluster count, above 1, repeats an earlier column's count;
			// cluster counts 3,3,3,3 give sameClusterCount 3, enough for the check after the loop.
			if(clusterCount > 1)
			{
				if(clusterMap.contains(clusterCount))
				{
					sameClusterCount++;
				}
				else
				{
					clusterMap.add(clusterCount);
				}
			}
			// A sixth passing column returns true at once, so the all-columns test after the loop
			// only decides tables of at most five columns.
			if(normalizeColumnCount > 5)
			{
				return true;
			}
		}
		if(normalizeColumnCount == table.getNumberOfColumns())
		{
			return true;
		}
		if(sameClusterCount > 2)
		{
			return true;
		}
		return false;
	}
}
