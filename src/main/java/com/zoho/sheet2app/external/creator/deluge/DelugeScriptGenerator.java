/*
 * Builds Deluge application script from a ZCRDatabaseImpl by appending text to one shared
 * StringBuilder, which getDelugeScriptReport returns. getApplicationNode writes a whole
 * application: a dashboard section, one or more sections per table holding form and report nodes,
 * an optional integration data source, theme customisation and, for mobile apps, phone and tablet
 * layouts. constructFormAndViewScript instead writes each table's form and list separately,
 * capturing and clearing the buffer after each one. While forms are written, getFormNode and its
 * helpers also fill formsMetaMap with per-form JSON metadata (field types, validations, subfields,
 * parent and subform flags) and childParents with each form's subform and lookup-parent ids;
 * callers read both through getters afterward. Field output dispatches on the mapped Deluge type
 * to small node writers, so the order of calls fixes the order of text in the script.
 */
package com.zoho.sheet2app.external.creator.deluge;

import com.zoho.sheet2app.application.schema.DataType;
import com.zoho.sheet2app.application.schema.Relationship;
import com.zoho.sheet2app.application.schema.column.properties.ColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.IntegrationFieldProperties;
import com.zoho.sheet2app.application.schema.column.properties.entities.ValidationRule;
import com.zoho.sheet2app.application.schema.column.properties.type.NumericType;
import com.zoho.sheet2app.application.schema.impl.ColumnImpl;
import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.dashboard.reports.descriptors.CalendarReportDescriptor;
import com.zoho.sheet2app.dashboard.reports.descriptors.TableReportDescriptor;
import com.zoho.sheet2app.dashboard.reports.types.ReportTypes;
import com.zoho.sheet2app.external.creator.CreatorAPIManager;
import com.zoho.sheet2app.external.creator.importTask.DataConnector;
import com.zoho.sheet2app.external.creator.schema.DashboardConstructor;
import com.zoho.sheet2app.external.creator.schema.Subform;
import com.zoho.sheet2app.external.creator.schema.ZCRDBImplConverterProperties;
import com.zoho.sheet2app.external.creator.schema.ZCRDelugeUtils;
import com.zoho.sheet2app.external.creator.schema.impl.ZCRColumnImpl;
import com.zoho.sheet2app.external.creator.schema.impl.ZCRDatabaseImpl;
import com.zoho.sheet2app.external.creator.schema.impl.ZCRTableImpl;
import com.zoho.sheet2app.external.creator.schema.properties.ZCRBooleanColumnProperties;
import com.zoho.sheet2app.external.creator.schema.properties.ZCRDateColumnProperties;
import com.zoho.sheet2app.external.creator.schema.properties.ZCRDecimalColumnProperties;
import com.zoho.sheet2app.external.creator.schema.properties.ZCRNumberColumnProperties;
import com.zoho.sheet2app.external.creator.schema.properties.ZCRStringColumnProperties;
import com.zoho.sheet2app.jep.parser.FormulaToken;
import com.zoho.sheet2app.validator.ValidatorUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DelugeScriptGenerator {

    private static final Logger LOGGER = Logger.getLogger(DelugeScriptGenerator.class.getName());
    /**
     * The one output buffer that every node writer appends to. getDelugeScriptReport returns it,
     * and constructFormAndViewScript captures and clears it per table, so any text already in it
     * is carried into the next capture.
     */
    private StringBuilder delugeScript = new StringBuilder();
    /**
     * Name of the first table reached by constructFormAndViewScript or getSectionNode. Both set it
     * only while it is still null, so the first caller wins unless setFirstTableId overrides it
     * later.
     */
    private String firstTableId;
    /**
     * Per-form JSON metadata keyed by form id. An entry can be created early holding only a
     * "subform" or "parent" flag, when another table refers to the form first. getFormNode later
     * replaces it with the full form JSON and copies those two flags across, so the flags survive
     * in either order.
     */
    private HashMap<String,JSONObject> formsMetaMap = null;
    /**
     * Maps a form id to a JSON array of related form ids: its subform tables and the parent tables
     * of its lookup fields. It is created lazily on the first relation, so it stays null for an
     * app without any. A parent is appended once per lookup column, so one parent can appear more
     * than once.
     */
    private HashMap<String,JSONArray> childParents = null;
    /**
     * Becomes true once any formula column has been rewritten into a Deluge formula field; read
     * through isAppContainsFormula.
     */
    private boolean hasFormula =  false;
    ZCRDatabaseImpl zcrDatabaseImpl;
    
    /**
     * Only formsMetaMap is created here. childParents stays null until a subform or lookup field
     * is written.
     */
    public DelugeScriptGenerator(ZCRDatabaseImpl zcrDatabaseImpl) {
    	this.formsMetaMap = new HashMap<>();
    	this.zcrDatabaseImpl = zcrDatabaseImpl;
    }
    
    /**
     * Writes the full application script in a fixed order: header, dashboard section, table
     * sections, optional integration data source, customize block, then phone and tablet blocks
     * for mobile apps. A missing date format or time zone is filled in on the database object
     * itself, so later readers of that object see the defaults too.
     */
    public void getApplicationNode(DataConnector dataConnector) throws Exception {
    	if(zcrDatabaseImpl.getParseDateFormat() == null) {
    		zcrDatabaseImpl.setParseDateFormat("dd-MMM-yyyy");
    	}
    	if(zcrDatabaseImpl.getTimeZone() == null) {
    		zcrDatabaseImpl.setTimeZone("America/Los_Angeles");
    	}
        delugeScript.append("application \"" + ZCRDelugeUtils.escapeQuote(zcrDatabaseImpl.getName()) + "\"\n");
        delugeScript.append('{');
        delugeScript.append("date format = \"" + zcrDatabaseImpl.getParseDateFormat() + "\"\n");
        delugeScript.append("time  zone = \"" + zcrDatabaseImpl.getTimeZone() + "\"\n");
        // Section_1 is reserved for the dashboard. The index advances past it even when dashBoard
        // returns without writing anything, so table sections always start at Section_2.
        int sectionIndex = 1; // Get Section No
        // With several tables, each table gets one section that holds all its report types. A
        // single table is instead split into separate sections, one per report type, each named
        // and iconed from that report's first descriptor.
        boolean haveOneTable = zcrDatabaseImpl.getTableNames().size() == 1;
        List<ZCRTableImpl> tables = zcrDatabaseImpl.getTableOrderForCreation();
        ArrayList<ReportTypes> availableReports = null;
        dashBoard("Section_" + sectionIndex);
        sectionIndex ++;
        for(ZCRTableImpl zcrTableImpl:tables) {
        	// The column listing is built once per table and reused by every report node written
        	// for that table.
        	String allColumnsReports = showAllColumns(zcrTableImpl);
        	availableReports = new ArrayList<ReportTypes>();
			availableReports.addAll(zcrTableImpl.getReports().keySet());
            // Computed for every table, but used only by the list report. Extra single-table
            // sections pass null instead.
            String conditionalFormat = constructConditionalFormat(zcrTableImpl,dataConnector);
			if(!haveOneTable) {
				getSectionNode("Section_" + sectionIndex,conditionalFormat,zcrTableImpl,availableReports,allColumnsReports,dataConnector);
			}else {
				// The list section goes first. The report icon becomes the section icon, and
				// getSectionNode falls back to the form display name while no section name has
				// been set.
				if(availableReports.contains(ReportTypes.LIST)) {
					if(zcrTableImpl.getReportIconName() != null) {
						zcrTableImpl.setSectionIconName(zcrTableImpl.getReportIconName());
					}
					ArrayList<ReportTypes> ReportType = new ArrayList<>(Arrays.asList(ReportTypes.LIST));
					getSectionNode("Section_" + sectionIndex,conditionalFormat,zcrTableImpl,ReportType,allColumnsReports,dataConnector);
				}
				// The extra sections set the table's section name and icon from their first
				// descriptor and bump the index before writing. These setters change the table
				// object, so the values remain after this method. For one table with LIST and
				// KANBAN: list in Section_2, index bumped to 3 for kanban, then 4 after the loop.
				if(availableReports.contains(ReportTypes.KANBAN)) {
				    TableReportDescriptor kanbanReportDescriptor = zcrTableImpl.getReports().get(ReportTypes.KANBAN).get(0);
					if(kanbanReportDescriptor.getReportIconName() != null) {
						zcrTableImpl.setSectionIconName(kanbanReportDescriptor.getReportIconName());
					}
					zcrTableImpl.setSectionName(kanbanReportDescriptor.getReportDisplayName());
					ArrayList<ReportTypes> ReportType = new ArrayList<>(Arrays.asList(ReportTypes.KANBAN));
					sectionIndex++;
					getSectionNode("Section_" + sectionIndex,null,zcrTableImpl,ReportType,allColumnsReports,dataConnector);
				}
				if(availableReports.contains(ReportTypes.CALENDAR)) {
					TableReportDescriptor calendarReportDescriptor = zcrTableImpl.getReports().get(ReportTypes.CALENDAR).get(0);
					if(calendarReportDescriptor.getReportIconName() != null) {
						zcrTableImpl.setSectionIconName(calendarReportDescriptor.getReportIconName());
					}
					zcrTableImpl.setSectionName(calendarReportDescriptor.getReportDisplayName());
					ArrayList<ReportTypes> ReportType = new ArrayList<>(Arrays.asList(ReportTypes.CALENDAR));
					sectionIndex++;
					getSectionNode("Section_" + sectionIndex,null,zcrTableImpl,ReportType,allColumnsReports,dataConnector);
				}
				if(availableReports.contains(ReportTypes.MAP)) {
				    TableReportDescriptor mapReportDescriptor = zcrTableImpl.getReports().get(ReportTypes.MAP).get(0);
					if(mapReportDescriptor.getReportIconName() != null) {
						zcrTableImpl.setSectionIconName(mapReportDescriptor.getReportIconName());
					}
					zcrTableImpl.setSectionName(mapReportDescriptor.getReportDisplayName());
					ArrayList<ReportTypes> ReportType = new ArrayList<>(Arrays.asList(ReportTypes.MAP));
					sectionIndex++;
					getSectionNode("Section_" + sectionIndex,null,zcrTableImpl,ReportType,allColumnsReports,dataConnector);
				}				
				if(availableReports.contains(ReportTypes.TIMELINE)) {
				    TableReportDescriptor timelineReportDescriptor = zcrTableImpl.getReports().get(ReportTypes.TIMELINE).get(0);
					if(timelineReportDescriptor.getReportIconName() != null) {
						zcrTableImpl.setSectionIconName(timelineReportDescriptor.getReportIconName());
					}
					zcrTableImpl.setSectionName(timelineReportDescriptor.getReportDisplayName());					
					ArrayList<ReportTypes> ReportType = new ArrayList<>(Arrays.asList(ReportTypes.TIMELINE));
					sectionIndex++;
					getSectionNode("Section_" + sectionIndex,null,zcrTableImpl,ReportType,allColumnsReports,dataConnector);
				}
			}			
			// After the loop, sectionIndex is one past the last section used. For two tables,
			// Section_2 and Section_3 are written and the index ends at 4, so the theme lookup
			// below receives 3.
			sectionIndex ++;
        }
        // Integration apps get their sample data source appended after all sections, inside the
        // application braces.
        if(zcrDatabaseImpl.hasIntegration())
        	delugeScript.append(CreatorAPIManager.api.getSampleDataSource(zcrDatabaseImpl.getCreatorAPIParameter()));
        // The theme number depends on how many sections were written and on the database template.
        // getCustomNode also uses it to pick the font.
        getCustomNode(ZCRDelugeUtils.getThemeNumber(sectionIndex - 1,zcrDatabaseImpl.getTemplate()));
        // Mobile apps with a valid mobile dashboard get identical phone and tablet blocks. Each
        // block holds the same section list from getMobileDS and a tab-bar customize node in one
        // shared color, fetched once so both blocks match.
        if(zcrDatabaseImpl.getCreatorAPIParameter().isMobile() && ZCRDelugeUtils.isValidMobileDashboard(zcrDatabaseImpl)){
            String mobileDashboradColor = ZCRDelugeUtils.getMobileDashboardColor(); 
            String mobileDS = getMobileDS();
            delugeScript.append("phone\n");
            delugeScript.append("{\n");
            delugeScript.append(mobileDS);
            getMobileCustomNode(mobileDashboradColor);
            delugeScript.append("}\n");
            delugeScript.append("tablet\n");
            delugeScript.append("{\n");
            delugeScript.append(mobileDS);
            getMobileCustomNode(mobileDashboradColor);
            delugeScript.append("}\n");
        }
        delugeScript.append("}\n");
    }

    /**
     * Writes the fixed mobile customize block: tab bar layout, outline icons, default font, no
     * logo, and the given color written unquoted.
     */
    void getMobileCustomNode(String mobileDashboradColor){
        
        delugeScript.append("customize\n");
        delugeScript.append("{\n");
        delugeScript.append("layout = tabbar\n");
        delugeScript.append("icons style = outline\n");       
        delugeScript.append("font = \"default\"\n");
        delugeScript.append("style = \"1\"\n");
        delugeScript.append("color options\n");
        delugeScript.append("{\n");
        delugeScript.append("color = " + mobileDashboradColor + "\n");
        delugeScript.append("}\n");
        delugeScript.append("logo\n");
        delugeScript.append("{\n");
        delugeScript.append("preference = \"none\"\n");
        delugeScript.append("}\n");
        delugeScript.append("}\n");
    }
    /**
	 * Construct form and view deluge script individually for each table in the
	 * database
	 * 
	 * @param formScripts
	 * @param viewScripts
	 * @throws Exception
	 */
	public void constructFormAndViewScript(HashMap<String, JSONObject> formScripts, HashMap<String, JSONObject> viewScripts, DataConnector dataConnector) throws Exception {

		// Uses the shared buffer as scratch space. Each table's form, then its list, is written,
		// captured as JSON holding "script" and "dlgName", and cleared. The buffer should be empty
		// on entry, otherwise its contents lead the first form's script, and it is empty on
		// return. Tables sharing a name overwrite each other's entries.
		List<ZCRTableImpl> tables = zcrDatabaseImpl.getTableOrderForCreation();
		for (ZCRTableImpl zcrTableImpl : tables) {
			String formId = zcrTableImpl.getName();
			if (firstTableId == null)
				firstTableId = formId;
			getFormNode(zcrTableImpl, dataConnector);
			formScripts.put(formId, new JSONObject().put("script", delugeScript.toString())
					.put("dlgName", zcrTableImpl.getFormLinkName()));
			delugeScript.setLength(0);
			// A null conditional format and isAddFormFlow true give a bare list, without the
			// quickview and detail view blocks.
			getListReport(zcrTableImpl, showAllColumns(zcrTableImpl), null, true);
			viewScripts.put(formId,new JSONObject().put("script", delugeScript.toString())
					.put("dlgName", zcrTableImpl.getReportLinkName()));
			delugeScript.setLength(0);
		}
	}

    /***
     * Appends the section node
     * @param sectionId
     * @param condtionalFormat
     * @param zcrTableImpl
     * @param allColumnsReports
     * @throws Exception
     */
    
    private void getSectionNode(String sectionId, String condtionalFormat, ZCRTableImpl zcrTableImpl, ArrayList<ReportTypes> availableReports, String allColumnsReports, DataConnector dataConnector) throws Exception {
    	
    	// Writes one section block. Its display name prefers the table's section name, which
    	// getApplicationNode may have set from a report descriptor, over the form display name.
    	delugeScript.append("section " + sectionId + "\n");
    	delugeScript.append("{\n");
    	
    	String formId = zcrTableImpl.getName();

    	// The same first-table rule as constructFormAndViewScript, so whichever runs first fixes
    	// firstTableId.
    	if (firstTableId == null)
			firstTableId = formId;
    	
    	if(zcrTableImpl.getSectionName() != null) {
    		delugeScript.append("displayname = \"" + ZCRDelugeUtils.escapeQuote(zcrTableImpl.getSectionName()) + "\"\n");
    	}
    	else {
    		delugeScript.append("displayname = \"" + ZCRDelugeUtils.escapeQuote(zcrTableImpl.getFormDispalyName()) + "\"\n");
    	}
    	
    	String iconName = zcrTableImpl.getSectionIconName();
    	if(iconName != null) {
			delugeScript.append("icon = \"" + iconName +"\"\n");
		}
		// Only a section containing LIST writes the form node, placed before its list. Form
		// metadata and childParents are therefore filled only from list sections, not from kanban,
		// calendar, map or timeline sections.
		if (availableReports.contains(ReportTypes.LIST)) {
			getFormNode(zcrTableImpl, dataConnector);
			getListReport(zcrTableImpl, allColumnsReports, condtionalFormat, false);
		}
		// Integration tables get only the form and list. The other report types are skipped for
		// them even when descriptors exist.
		if (!zcrTableImpl.isIntegrationTable()) { // For kanban, calendar, timeline & map
			if (availableReports.contains(ReportTypes.KANBAN)) {
				// A fresh properties object per call, so whether more than the first kanban is
				// written depends on that object's isShowAllKanban value.
				ZCRDBImplConverterProperties zCRDBImplConverterProperties = new ZCRDBImplConverterProperties();
				getKanbanReport(zcrTableImpl, allColumnsReports, zCRDBImplConverterProperties);
			}
			if (availableReports.contains(ReportTypes.MAP))
				getMapReportDescriptor(zcrTableImpl, allColumnsReports);
			if (availableReports.contains(ReportTypes.CALENDAR))
				getCalendarReportDescriptor(zcrTableImpl, allColumnsReports, false);
			if (availableReports.contains(ReportTypes.TIMELINE))
				getCalendarReportDescriptor(zcrTableImpl, allColumnsReports, true);
		}
    	delugeScript.append("}\n");
    	
    }
    
    /**
     * Mobile apps without a valid mobile dashboard get no dashboard section at all. Otherwise one
     * section holds a desktop page, and for mobile apps a second page. DashboardConstructor
     * generates each page's content, which is placed between quotes as returned.
     */
    private void dashBoard(String sectionId) throws Exception {
		if(zcrDatabaseImpl.getCreatorAPIParameter().isMobile() && ! ZCRDelugeUtils.isValidMobileDashboard(zcrDatabaseImpl))	{
			return;
		}
		DashboardConstructor dashboardConstructor = new DashboardConstructor(zcrDatabaseImpl);
        boolean isMobileDashBoard = false;
		delugeScript.append("section " + sectionId + "\n");
    	delugeScript.append("{\n");
		delugeScript.append("displayname = \"Dashboard\"\n");
		delugeScript.append("icon = \"ui-1-dashboard-half\"\n");
		delugeScript.append("page DashBoard\n");
		delugeScript.append("{\n");
		delugeScript.append("displayname = \"Dashboard\"\n");
		delugeScript.append("icon = \"ui-1-dashboard-half\"\n");
		// Start time for the log line that reports how long dashboard generation took.
		long t1 = System.currentTimeMillis();		
		delugeScript.append("Content = \"" + dashboardConstructor.getScript(isMobileDashBoard) + "\"\n");
		delugeScript.append("}\n");
		// The flag switches getScript to the mobile variant for the second page only; the desktop
		// page was already rendered with false.
		if(zcrDatabaseImpl.getCreatorAPIParameter().isMobile()){		    
                isMobileDashBoard = true;           
		    delugeScript.append("page Mobile_Dashboard\n");
		    delugeScript.append("{\n");
		    delugeScript.append("displayname = \"Dashboard\"\n");
		    delugeScript.append("icon = \"users-mobile-contact\"\n");
		    delugeScript.append("Content = \"" + dashboardConstructor.getScript(isMobileDashBoard) + "\"\n");
		    delugeScript.append("}\n");
        }
		delugeScript.append("}\n");
		LOGGER.log(Level.INFO, "Time Taken for DashBoard Script(zml) generation : {0}", System.currentTimeMillis() - t1);	
	}
    
    /**
     * Builds the field listing used by report and datablock nodes. The table, its database and its
     * subforms are read from the first column, so an empty list returns "" with no subform links.
     * Each subform is listed first as its form link name dot its primary column, aliased to the
     * subform's display name, with a view naming the subform's report.
     */
    private String getColumnString(List<ColumnImpl> columns, boolean hasLimit) {
    	StringBuilder builder = new StringBuilder();
    	int count = 1;
    	if(columns.size() > 0) {
    	    ZCRTableImpl table = (ZCRTableImpl)columns.get(0).getTable();
    	    ZCRDatabaseImpl databaseImpl = (ZCRDatabaseImpl)table.getDatabase();
    	    List<Subform> subformList = table.getSubformList();
            if(subformList != null) {
                for(Subform subform : subformList) {
                    ZCRTableImpl subTable = (ZCRTableImpl)databaseImpl.getTable(ZCRDelugeUtils.constructFormId(subform.getGroupIndex(),subform.getTableIndex()));
                    String subformReportName = subTable.getReportLinkName();
                    ZCRColumnImpl subformColumn = (ZCRColumnImpl)subTable.getColumn(subform.getSubformPrimaryCol());
                    String primaryColDelugeName = subformColumn.getColumnDelugeName();
                    builder.append(subTable.getFormLinkName() + "." + primaryColDelugeName);
                    builder.append(" as " + "\"" + ZCRDelugeUtils.escapeQuote(subTable.getFormDispalyName()) + "\"");
                    builder.append("(\nview = " + subformReportName);
                    builder.append("\n)\n");
                }
            }
	    	// Each column is listed by its Deluge name, with an "as" alias only when the display
	    	// name differs.
	    	for(ColumnImpl columnImpl : columns) {
	    		
	    		ZCRColumnImpl zcrColumnImpl = (ZCRColumnImpl)columnImpl;
	    		
	    		builder.append(zcrColumnImpl.getColumnDelugeName());
	    		
	    		if(!zcrColumnImpl.getColumnDelugeName().equals(zcrColumnImpl.getColumnDisplayName())) {
	    			builder.append(" as " + "\"" + ZCRDelugeUtils.escapeQuote(zcrColumnImpl.getColumnDisplayName()) + "\"");
	    		}
	    		builder.append("\n");
	    		// Currency and percent columns get total, average, min and max aggregates. Name
	    		// and address columns get a composite display format built from their subfield
	    		// names.
	    		if(zcrColumnImpl.getProperties().getTypeName().equals("CURRENCY") || zcrColumnImpl.getProperties().getTypeName().equals("PERCENT")) {
	    			builder.append("(\n");
	    			builder.append("display = total,average,min,max");
	    			builder.append(")\n");
	    		}
	    		else if(zcrColumnImpl.getProperties().getTypeName().equals("NAME")) {
	    			builder.append("(\n");
	    			builder.append("displayformat = [prefix+\"\"+last_name+\"\"+suffix+\"\"+first_name]\n");
	    			builder.append(")\n");
	    		}
	    		else if(zcrColumnImpl.getProperties().getTypeName().equals("ADDRESS")) {
	    			builder.append("(\n");
	    			builder.append("displayformat = [country+\"\"+district_city+\"\"+latitude+\"\"+address_line_1+\"\"+state_province+\"\"+address_line_2+\"\"+postal_Code+\"\"+longitude]\n");
	    			builder.append("enable = Link_to_Map,Show_As_Text");
	    			builder.append(")\n");
	    		}
	    		// count starts at 1 and is pre-incremented after each column, reaching 150 after
	    		// the 149th, so a limited listing holds at most 149 columns. Callers set hasLimit
	    		// only for lists longer than 150 columns. Subform links are not counted.
	    		if(hasLimit && ++count == 150)  {
					break;
				}
	    	}
    	}
		return builder.toString();
	}
    

	/**
	 * Writes a list report: display name and column listing, then options with icon and menu
	 * alignment (skipped for integration tables), then any conditional formatting.
	 */
	private void getListReport(ZCRTableImpl zcrTableImpl, String allColumnsReports, String conditionalFormat, boolean isAddFormFlow) {
		
		boolean isIntegrationForm = zcrTableImpl.isIntegrationTable();
		
		delugeScript.append("list " + zcrTableImpl.getReportLinkName() + "\n");
		delugeScript.append("{\n");
		
		getColumnListReport(zcrTableImpl.getReportDisplayName(), allColumnsReports);

		if (!isIntegrationForm) {
			delugeScript.append("options\n");
			delugeScript.append("(\n");
			String iconName = zcrTableImpl.getReportIconName();
			if(iconName != null) {
				delugeScript.append("icon = \"" + iconName +"\"\n");
			}
			delugeScript.append("menu alignment = left and right\n");
			delugeScript.append(")\n");
		}

		if (conditionalFormat != null)
			delugeScript.append(conditionalFormat);

		// Only the full application flow adds the quickview (layout type -1) and a detail view
		// that includes blocks for looked-up parent tables.
		if (!isAddFormFlow) {
			getQuickViewReport(zcrTableImpl.getColumns(), -1, zcrTableImpl.isIntegrationTable());
			getDetailViewReport(getLookupdetailView(zcrTableImpl), zcrTableImpl.isIntegrationTable());
		}
		delugeScript.append("}\n");

	}
	
	/**
	 * Block 1 holds the table's own fields under the title "Overview". Each column that looks up a
	 * non-integration table adds one more block, titled with that column's display name and tied
	 * to it by a related field. Blocks are numbered in HashMap iteration order, not column order.
	 */
	private String getLookupdetailView(ZCRTableImpl zcrTableImpl) {
		
		StringBuilder detailView = new StringBuilder();
		int dataBlockNo = 1;
		detailView.append(getDataBlock(zcrTableImpl, dataBlockNo, null, "Overview")); // Base Detail View Data Block
		dataBlockNo++;
		
		// Adding a Data Block for each looked-up parent table (integration tables are skipped)
		List<ColumnImpl> columns = zcrTableImpl.getColumns();
		Map<ColumnImpl, ZCRTableImpl> lookupTables = new HashMap<ColumnImpl, ZCRTableImpl>();
		for(ColumnImpl col : columns) {
			ZCRColumnImpl column = (ZCRColumnImpl) col;
			if(column.getLookupColumn() != null && !lookupTables.containsKey(column)) {
				ZCRTableImpl parentTable = (ZCRTableImpl) column.getLookupColumn().getTable();
				if(!parentTable.isIntegrationTable()) {
					lookupTables.put(column, (ZCRTableImpl)column.getLookupColumn().getTable());
				}
			}
		}
		for(Map.Entry<ColumnImpl, ZCRTableImpl> entry : lookupTables.entrySet()) {
			ZCRColumnImpl column = (ZCRColumnImpl) entry.getKey();
			detailView.append(getDataBlock(entry.getValue(), dataBlockNo, column.getColumnDelugeName(), column.getColumnDisplayName()));
			dataBlockNo++;
		}
		return detailView.toString();
	}
	
	/***
	 * Returns a string with a condition to apply for a column with choices count 3 to 5
	 * @param zcrTableImpl
	 * @param dataConnector
	 * @return
	 * @throws Exception
	 */
	private String constructConditionalFormat(ZCRTableImpl zcrTableImpl, DataConnector dataConnector) throws Exception {
		// Each map in the queue holds one entry, a column index to its count of distinct choices.
		// The first column met with 3 to 5 choices gets conditional formatting. null is returned
		// when none qualifies or when that column has no stored values.
		PriorityQueue<Map<Integer, Integer>> choicesColumnList = zcrTableImpl.getChoicesColumnList();
		for(Map<Integer, Integer> choicesColumn : choicesColumnList) {
			int	uniqueChoiceCount = choicesColumn.get(choicesColumn.keySet().iterator().next());
			if(uniqueChoiceCount >= 3 && uniqueChoiceCount <= 5) {
				return getConditionalFormat((ZCRColumnImpl)zcrTableImpl.getColumn(choicesColumn.keySet().iterator().next()), dataConnector);
			}
		}
		return null;
	}
	
	/**
	 * Reads the column's distinct values from the data connector and writes one rule per value.
	 * Each rule matches the value exactly and applies the style at the same position. Values are
	 * sorted case-insensitively so that rules and colors line up the same way on every run. For
	 * values "b", "A", "c", the order is A, b, c, and A gets the first style as "New Formatting1".
	 */
	private String getConditionalFormat(ZCRColumnImpl column, DataConnector dataConnector) throws Exception {

		StringBuilder conditionalFormat = new StringBuilder();
		ZCRTableImpl zcrTableImpl = (ZCRTableImpl)column.getTable();
		String columnDelugeName = column.getColumnDelugeName();
		List<String> uniqueFieldValues = new ArrayList<>(dataConnector.getUniqueFieldValues(RedisDataStore.getRedisTableId(zcrTableImpl.getGroupIndex(), zcrTableImpl.getTableIndex()), column.getColumnIndex(), false).keySet());
		if(uniqueFieldValues.isEmpty()) {
			return null;
		}
		Collections.sort(uniqueFieldValues,String.CASE_INSENSITIVE_ORDER); // Sorting column values to prevent conditional formats shuffling
		int size = uniqueFieldValues.size();
		String[] format = {"color:#ffffff;background-color:#765f89;", 
				"color:#000000;background-color:#1bbc9b;",
				"color:#ffffff;background-color:#e84c3d;",
				"color:#ffffff;background-color:#3598db;",
				"color:#ffffff;background-color:#bd588b;"};
		conditionalFormat.append("conditional formatting\n");
		conditionalFormat.append("(\n");
		for(int i=0; i<size; i++) {
			conditionalFormat.append("\"New Formatting" + (i + 1) + "\"\n");
			conditionalFormat.append("{\n");
			conditionalFormat.append("condition = (");
			conditionalFormat.append(columnDelugeName);
			conditionalFormat.append(" == ");
			// Values are passed through quoteReplacement and escapeQuote before being wrapped in
			// quotes, as for choice lists in getFormNode.
			conditionalFormat.append("\"" + ZCRDelugeUtils.escapeQuote(ZCRDelugeUtils.quoteReplacement(uniqueFieldValues.get(i))) + "\"");
			conditionalFormat.append(")\n");
			conditionalFormat.append("fields = [");
			conditionalFormat.append(columnDelugeName);
			conditionalFormat.append("]");
			conditionalFormat.append("format = ");
			conditionalFormat.append("\"" + format[i] + "\"");
			conditionalFormat.append("}\n");
		}
		conditionalFormat.append(")\n");
		return conditionalFormat.toString();
	}

	/**
	 * Shared opening of list, kanban, calendar and map bodies: the escaped display name followed
	 * by the prebuilt column listing.
	 */
	private void getColumnListReport(String displayName, String allColumnsReport) {
		delugeScript.append("displayname = \"" + ZCRDelugeUtils.escapeQuote(displayName) + "\"\n");
		delugeScript.append(allColumnsReport);
	}
	
	/**
	 * Return the deluge script for show all columns
	 * @param zcrTableImpl
	 * @return
	 */
	private String showAllColumns(ZCRTableImpl zcrTableImpl) {
		StringBuilder DelugeScript = new StringBuilder();
		List<ColumnImpl> columns = zcrTableImpl.getColumns();
	    DelugeScript.append("show  all  rows  from "+zcrTableImpl.getFormLinkName()+" (\n");
	    DelugeScript.append(getColumnString(columns,(columns.size()>150)));
	    DelugeScript.append(")\n");
	    return DelugeScript.toString();
	}

	
	/**
	 * Writes one form node and records its metadata in formsMetaMap. Subform nodes come first,
	 * then one field per eligible column, then the actions block. The form JSON's "type" array
	 * receives an entry per subform and column in the same order. The local zcrDatabaseImpl is the
	 * table's own database, which shadows the field.
	 */
	private void getFormNode(ZCRTableImpl zcrTableImpl, DataConnector dataConnector) throws Exception {
		ZCRDatabaseImpl zcrDatabaseImpl = (ZCRDatabaseImpl) zcrTableImpl.getDatabase();
		
		String formLinkName = zcrTableImpl.getFormLinkName();
		int sectionNo = 1;
		List<Subform> subformList = zcrTableImpl.getSubformList();
		/****Add Form properties to Map****/
		JSONObject form = new JSONObject();
	    form.put("reportName",zcrTableImpl.getReportDisplayName());
	    form.put("formName",zcrTableImpl.getFormDispalyName());
	    form.put("sid",zcrTableImpl.getGroupIndex());
	    form.put("tid",zcrTableImpl.getTableIndex());
	    // headerIndex is always 1 here; sectionNo is never changed in this method.
	    form.put("headerIndex",sectionNo);
	    String formId = zcrTableImpl.getName();
	    // The form JSON is rebuilt on every call, so parent and subform flags stored earlier by
	    // other tables' lookups or subform lists are copied across before the entry is replaced.
	    if(formsMetaMap.containsKey(formId)) {
	    	JSONObject formJSON = formsMetaMap.get(formId);
	    	if(formJSON.has("parent") && formJSON.getBoolean("parent")) {
	    		form.put("parent", true);
	    	}
	    	if(formJSON.has("subform") && formJSON.getBoolean("subform")) {
	    		form.put("subform", true);
	    	}
	    }
	    formsMetaMap.put(formId,form);
		
		delugeScript.append("form " + formLinkName + "\n");
		delugeScript.append("{\n");
		
		delugeScript.append("displayname = \"" + ZCRDelugeUtils.escapeQuote(zcrTableImpl.getFormDispalyName()) +"\"\n");

		// Integration forms name their data source. Other forms get left field alignment instead,
		// so exactly one of these two lines is written.
		if (zcrTableImpl.isIntegrationTable()) {
			delugeScript.append("datasource = " + zcrTableImpl.getDataSource() + "\n");
		}

		if (!zcrTableImpl.isIntegrationTable()) {
			delugeScript.append("field alignment = left\n");
		}
		
		delugeScript.append("success message  =  \"" + zcrTableImpl.getSuccessMessage() + "\"\n");

		// The array is attached now and filled later. JSONObject keeps the reference, so entries
		// added afterward appear in the stored form JSON.
		JSONArray types = new JSONArray();
		form.put("type",types);
		
	

		// Each subform becomes a SUBFORM entry holding its table and group indices and both
		// primary columns, plus a subform node in the script. The subform's table name is added to
		// this form's childParents entry, and the subform's metadata is flagged as a subform.
		if(subformList != null) {
			for(Subform subform : subformList) {

				int tid = subform.getTableIndex();
				int sid = subform.getGroupIndex();

				String subformId = ZCRDelugeUtils.constructFormId(subform.getGroupIndex(),subform.getTableIndex());

				JSONObject subformJSON = new JSONObject();

				ZCRTableImpl subformTable = (ZCRTableImpl) zcrDatabaseImpl.getTable(subformId);

				subformJSON.put("displayName",subformTable.getFormDispalyName());
				subformJSON.put("typeName","SUBFORM");
				JSONObject subformObj = new JSONObject();
				subformObj.put("tid",tid);
				subformObj.put("sid",sid);
				subformObj.put("primary_col",subform.getPrimaryCol());
				subformObj.put("subform_primary_col",subform.getSubformPrimaryCol());
				subformJSON.put("subform",subformObj);
				subformJSON.put("delugeName",subformTable.getFormLinkName());
				types.put(subformJSON);

				delugeScript.append(ZCRDelugeUtils.getSubformNode(subformTable.getFormLinkName(), subformTable.getFormDispalyName(), subformTable.getFormLinkName()));
				String subform_FormId = subformTable.getName();
				if(childParents == null)  childParents = new HashMap<String,JSONArray>();
				if(childParents.containsKey(formId)) {
					JSONArray temp = childParents.get(formId);
					temp.put(subform_FormId);
				}
				else {
					childParents.put(formId,(new JSONArray()).put(subform_FormId));
				}
				// If the subform table has no metadata yet, a placeholder holding only the flag is
				// stored; getFormNode copies the flag when that table's form is written. If it
				// already has metadata, the flag is added in place.
				JSONObject subformJSONMeta = formsMetaMap.get(subformId);
				if(subformJSONMeta == null) {
					subformJSONMeta = new JSONObject().put("subform",true);
					formsMetaMap.put(subformId,subformJSONMeta);
				}
				else {
					if(!subformJSONMeta.has("subform")) {
						subformJSONMeta.put("subform",true);
					}
				}
			}
		}

		for (ColumnImpl columnImpl : zcrTableImpl.getColumns()) {
			// Non-integration tables write every non-null column. Integration tables write only
			// required columns.
			if(columnImpl != null && ( ! zcrTableImpl.isIntegrationTable() || (zcrTableImpl.isIntegrationTable()) && columnImpl.getProperties().isRequired() ) ) {

				JSONObject columnJSON = new JSONObject();
				
				// The column JSON joins the types array before it is filled; the later puts still
				// show because the array holds the same object.
				types.put(columnJSON);
				
                ZCRColumnImpl zcrColumnImpl = (ZCRColumnImpl) columnImpl;

                ColumnProperties properties = zcrColumnImpl.getProperties();
				
        		String typeName = properties.getTypeName();
				
				String typeDelugeName = ZCRDelugeUtils.getDelugeTypeName(typeName);

				String fieldDelugeName = zcrColumnImpl.getColumnDelugeName();
				
				String fieldDisplayName = zcrColumnImpl.getColumnDisplayName();
				
				String listSrc = null;
				
				int colIndex = zcrColumnImpl.getColumnIndex();

				JSONObject formulaKeys = null;

				String formulaObject = properties.getFormula();

				String newformula = null;
				
				ValidationRule validationRule = properties.getValidationRule();

				columnJSON.put("typeName",typeName);

				columnJSON.put("col",colIndex);

				columnJSON.put("displayName",fieldDisplayName);

				columnJSON.put("delugeName",fieldDelugeName);

                // A validation rule is copied into the form's "validations" array, which is
                // created on the first rule. The same rule is also turned into script by
                // getFieldActionNode when the actions block is written.
                if(validationRule != null){
                    JSONObject validation = new JSONObject();
                    validation.put("opr",validationRule.getOperator());
                    validation.put("msg",validationRule.getErrMsg());
                    validation.put("col",colIndex);
                    validation.put("stop",validationRule.isStop());
                    validation.put("val1",validationRule.getVal1());
                    String val2 = validationRule.getVal2();
                    if(val2 != null){
                        validation.put("val2",val2);
                    }
                    validation.put("hmsg",validationRule.getHintMsg());
                    validation.put("type",validationRule.getType());
                    if(form.has("validations")){
                        JSONArray validations = form.getJSONArray("validations");
                        validations.put(validation);
                    }
                    else{
                        JSONArray validations = new JSONArray();
                        validations.put(validation);
                        form.put("validations",validations);
                    }
                }


				// The formula property is a JSON string holding "formula" and "tokens". Both are
				// copied into the column JSON before the tokens are rewritten into Deluge names.
				if(formulaObject != null) {
					JSONObject formulaJSON = new JSONObject(formulaObject);
					columnJSON.put("formula",formulaJSON.getString("formula"));
					Object tokensValue = formulaJSON.get("tokens");
                    // Tokens may be stored either as a JSON array or as its string form. Both are
                    // turned into a JSONArray.
                    JSONArray tokens = (tokensValue instanceof String) ? new JSONArray(tokensValue.toString()):(JSONArray)tokensValue;
					columnJSON.put("tokens",tokens);
					// formulaKeys is declared inside the column loop, so it is null here and the
					// map is rebuilt for every formula column. Keys are "Col" plus the one-based
					// column index, so index 0 maps to "Col1", with the column's Deluge name and a
					// numeric flag on numeric columns.
					if(formulaKeys == null){
						formulaKeys = new JSONObject();
						List<ColumnImpl> columns = zcrTableImpl.getColumns();
						for(ColumnImpl tempColumnImpl : columns) {

                            ZCRColumnImpl tempZCRColumnImpl = (ZCRColumnImpl) tempColumnImpl;

                            JSONObject colInfo = new JSONObject();
                            
                            boolean isNumeric = ZCRDelugeUtils.isFieldTypeNumeric(tempZCRColumnImpl);

                            if(isNumeric) {
                                colInfo.put("numeric",isNumeric);
                            }
							colInfo.put("name",tempZCRColumnImpl.getColumnDelugeName());
                            formulaKeys.put("Col"+(tempZCRColumnImpl.getColumnIndex()+1),colInfo);

						}
					}
					// A null result means a variable token referred to a column missing from the
					// map. In that case no formula field is written, and the column falls through
					// to the normal field path below.
					newformula = replaceFormulaTokens(tokens,formulaKeys);
					if(newformula != null) {
						hasFormula = true;
						// Formula fields are always visible. A SINGLE_LINE source type adds plain
						// text display lines in the formula field node.
						getFieldNode(fieldDelugeName, "formula", fieldDisplayName, newformula, true, typeName.equals("SINGLE_LINE"));
					}

				}
				if(newformula == null){

					boolean isLookupField = false;

					ZCRColumnImpl lookup = (ZCRColumnImpl) zcrColumnImpl.getLookupColumn();

					// Lookup types write a lookup field only when a lookup column exists.
					// Otherwise they fall through to the ordinary field path.
					if((typeName.equals("SINGLE_SELECT_LOOKUP") || typeName.equals("MULTI_SELECT_LOOKUP")) && lookup != null){

						isLookupField = true;

						JSONObject lookupJSON = new JSONObject();
						ZCRTableImpl parentTable = (ZCRTableImpl) lookup.getTable();
						// A parent with no table name and column index -1 is referred to only by
						// its form link name and field name. No sid, tid, colNo or childParents
						// entry is recorded for it.
						if(parentTable.getName() == null && lookup.getColumnIndex() == -1 && parentTable.getFormLinkName() != null && lookup.getColumnDelugeName() != null){
							lookupJSON.put("fieldDelugeName",lookup.getColumnDelugeName());
							lookupJSON.put("formLinkName",parentTable.getFormLinkName());
						}
						else{
							String parentFormId = ZCRDelugeUtils.constructFormId(parentTable.getGroupIndex(),parentTable.getTableIndex());

							// The parent's form id is appended to this form's relations, once per
							// lookup column, so two lookups to one table add it twice.
							if(childParents == null)  childParents = new HashMap<String,JSONArray>();

							if(childParents.containsKey(formId)) {
								JSONArray temp = childParents.get(formId);
								temp.put(parentFormId);
							}
							else{
								childParents.put(formId,(new JSONArray()).put(parentFormId));
							}


                            lookupJSON.put("sid",parentTable.getGroupIndex());
                            lookupJSON.put("tid",parentTable.getTableIndex());
                            lookupJSON.put("colNo",lookup.getColumnIndex());

							// Dependants and show columns are recorded only when the column has a
							// relationship. Each dependant is stored as child and parent column
							// indices, and an empty list is left out.
							Relationship relationship = zcrColumnImpl.getRelationship();
							if(relationship != null){
								Set<Relationship> dependants = relationship.getDependants();
								if(dependants != null) {
								    JSONArray dependantsArray = new JSONArray();
									for(Relationship dependant : dependants) {
									    JSONObject dependantJSON = new JSONObject();
									    dependantJSON.put("c",dependant.getChild().getColumnIndex());
									    dependantJSON.put("p",dependant.getParent().getColumnIndex());
									    dependantsArray.put(dependantJSON);
									}
									if(dependantsArray.length() > 0) {
										lookupJSON.put("dependants",dependantsArray);
									}
								}
								List<Integer> displayColumnsList = lookup.getShowCol();
                                if(displayColumnsList != null) {
                                    JSONArray showCols = new JSONArray();
                                    for(Integer index : displayColumnsList){
                                        showCols.put(index);
                                    }
                                    if(showCols.length() > 0) {
										lookupJSON.put("showCols",showCols);
                                    }
                                }
							}
							// A NAME or ADDRESS parent field marks the parent table's metadata
							// with "parent": true under the key groupIndex_tableIndex. A
							// placeholder is created if that table's form has not been written
							// yet.
							String typeOfParentField = lookup.getProperties().getTypeName();
							if("NAME".equals(typeOfParentField) || "ADDRESS".equals(typeOfParentField)) {
								JSONObject parentForm = formsMetaMap.get(lookup.getTable().getGroupIndex()+"_"+lookup.getTable().getTableIndex());
								if(parentForm == null) {
									parentForm = new JSONObject();
									parentForm.put("parent",true);
									formsMetaMap.put(lookup.getTable().getGroupIndex()+"_"+lookup.getTable().getTableIndex(),parentForm);
								}
								else if(!parentForm.has("parent")) {
									parentForm.put("parent",true);
								}
							}
						}
						columnJSON.put("lookUp",lookupJSON);

						// The lookup JSON is already attached, so getLookupfieldNode can read and
						// extend it through columnJSON.
						getLookupfieldNode(lookup, zcrColumnImpl, columnJSON);
					}
					if(!isLookupField){

						int MAX_CHOICE_COUNT = 10000;

						boolean multiSelect = false;

						// Choice lists apply only to non-integration properties whose Deluge type
						// is radio buttons, picklist, list or checkboxes.
						if(!(properties instanceof IntegrationFieldProperties)) {
							// Short-circuit evaluation leaves multiSelect false for radio buttons
							// and picklist. It becomes true only when the list or checkboxes test
							// is reached and matches, and it then asks the data connector to treat
							// values as multi-select.
							if(typeDelugeName.equals("radiobuttons") || typeDelugeName.equals("picklist") || (multiSelect = typeDelugeName.equals("list")) || (multiSelect = typeDelugeName.equals("checkboxes"))) {
                                Set<String> valuesArray = ((ZCRStringColumnProperties)properties).getSource();
                                // With no declared source, distinct values are read from the
                                // stored table data. A failure is logged and leaves the list
                                // empty, which produces an empty choice below rather than an
                                // exception.
                                if(valuesArray == null || valuesArray.isEmpty()){
                                    try {
                                        Map<String, Integer> uniqueValues = dataConnector.getUniqueFieldValues(RedisDataStore.getRedisTableId(zcrTableImpl.getGroupIndex(), zcrTableImpl.getTableIndex()), colIndex, multiSelect);
                                        if(uniqueValues != null) {
                                            valuesArray = uniqueValues.keySet();
                                        }
                                    } catch (Exception e) {
                                        LOGGER.log(Level.SEVERE, " Exception while getting values ", e);
                                    }
                                }

								StringBuilder vals = new StringBuilder();

								vals.append('{');

								// Values are escaped, stripped of line breaks, trimmed, quoted and
								// comma-joined. Output stops at the last value or the 10000th,
								// whichever comes first. Two values Red and Blue give
								// {"Red","Blue"}. No values give {""}.
								if(valuesArray != null && !valuesArray.isEmpty()) {
									int size = valuesArray.size();
									int index = 1;
									for(String value : valuesArray) {
										value = ZCRDelugeUtils.escapeQuote(ZCRDelugeUtils.quoteReplacement(value));
										value = value.replaceAll("(\r\n|\r|\n)","");
										value = value.trim();
										if(index == size || index == 10000) {
											vals.append("\"" + value + "\"");
											break;
										}
										else{
											vals.append("\"" + value + "\"" + ",");
										}
										index++;
		                            }
								}
								else {
		                            vals.append("\"" + "\"");
								}

								vals.append('}');
								listSrc = vals.toString();
							}
						}
						// Every non-lookup column that was not written as a formula gets a regular
						// field node. listSrc is null except for the choice types above.
						getFieldNode(zcrColumnImpl, listSrc, null, columnJSON, dataConnector);

					}
				}
			}
		}
		// The link names are stored after the fields, then the actions block closes the form body.
		form.put("formDelugeName",zcrTableImpl.getFormLinkName());
		form.put("reportDelugeName",zcrTableImpl.getReportLinkName());	
		getActionsNode(zcrTableImpl.getColumns());
		delugeScript.append("}\n");
			
	}

/**
 * Writes a regular field node. The header carries "must have" and "unique" prefixes, then come the
 * type, integration data source, display name, visibility and tooltip. A type-specific block
 * follows, and last the sensitive-data flags matching the property's data type. The node is
 * skipped entirely for a null column.
 */
private void getFieldNode(ZCRColumnImpl zcrColumnImpl, String values, Boolean visibility, JSONObject columnJSON, DataConnector dataConnector) throws Exception {
	if(zcrColumnImpl != null) {

		ZCRTableImpl tableImpl = (ZCRTableImpl) zcrColumnImpl.getTable();

        ColumnProperties properties = zcrColumnImpl.getProperties();
    	
		// Integration field properties are always written as a picklist, whatever their type name
		// maps to.
		String typeDelugeName = properties instanceof IntegrationFieldProperties?"picklist":ZCRDelugeUtils.getDelugeTypeName(properties.getTypeName());
    	
        boolean allowOtherChoice = true;
		
		boolean isAutoNumber = false;
        
        boolean isIntegrationField = properties.getTypeName().equals("INTEGRATION") || properties instanceof IntegrationFieldProperties;

		// Unique is not written for choice types, and choice types get their values from the list
		// source built in getFormNode.
		boolean isList = (typeDelugeName.equals("picklist")) || (typeDelugeName.equals("radiobuttons")) || (typeDelugeName.equals("checkboxes")) || (typeDelugeName.equals("list"));
		
		String tooltip = null;

		boolean isCurrency = false;
		
		ValidationRule validationRule = zcrColumnImpl.getProperties().getValidationRule();
		
		if(validationRule != null) {
			// The tooltip comes from the validation hint, passed through validateTooltip.
			tooltip = ZCRDelugeUtils.validateTooltip(validationRule.getHintMsg());
		}

		/************************************Auto Number*****************************************/
		
		if(properties.getType() == DataType.NUMBER) {
			// Auto-number columns skip the "must have" and "unique" prefixes, since their values
			// are generated.
			ZCRNumberColumnProperties zcrNumberColumnProperties = (ZCRNumberColumnProperties) properties;
			if(zcrNumberColumnProperties.getTypeName().equals(NumericType.AUTO_NUMBER.toString())){
				isAutoNumber = true;
			}
		}
		
		/*********************Currency**********************************************************/
		if(typeDelugeName.equals("USD")) {
			// When the type maps to USD and a currency code is set, the code becomes the Deluge
			// type, and isCurrency routes the field to the decimal block.
			ZCRDecimalColumnProperties zcrDecimalColumnProperties = (ZCRDecimalColumnProperties) properties;
			String currencyCode = zcrDecimalColumnProperties.getCurrencyCode();
			if(currencyCode != null) {
				isCurrency = true;
				typeDelugeName = currencyCode;
			}
		}

		// Required and unique are written as prefixes before the field name, in that order, for
		// example "must have unique Email".
		if (properties.isRequired() && !isAutoNumber) {
			delugeScript.append("must have ");
		}
		if (properties.isUnique() && !isList && !isAutoNumber) {
			delugeScript.append("unique ");
		}
        delugeScript.append(zcrColumnImpl.getColumnDelugeName() + "\n");
        delugeScript.append('(');
        
        // Integration tables write no type line, since their fields come from the data source.
        if(!tableImpl.isIntegrationTable()){
        	delugeScript.append("type = " + typeDelugeName + "\n");
        }
        
		// An integration field in an integration table names only its data source field. Elsewhere
		// it names the data source and uses that field as its display format, and both cases get
		// fixed row, column and width lines below.
		if(isIntegrationField) {
			if(tableImpl.isIntegrationTable()) {
				delugeScript.append("datasource field = " + ((IntegrationFieldProperties)properties).getDatasourceField() + "\n");
			}
            else {
				delugeScript.append("datasource = " + ((IntegrationFieldProperties)properties).getDatasouce() + "\n");
                delugeScript.append("displayformat = [" + ((IntegrationFieldProperties)properties).getDatasourceField() + "]\n");
            }
		}
		
		if("address".equals(typeDelugeName)) {
			delugeScript.append("usemap = true\n");
			delugeScript.append("inlinesearch = false\n");
		}

        if(zcrColumnImpl.getColumnDisplayName() != null) {
            delugeScript.append("displayname = \"" + ZCRDelugeUtils.escapeQuote(zcrColumnImpl.getColumnDisplayName()) + "\"\n");
        }
        
        if(isIntegrationField) {
        	delugeScript.append("row = 1\n");
        	delugeScript.append("column = 1\n");
        	delugeScript.append("width = medium\n");
        }
		
        if(visibility != null) {
        	delugeScript.append("visibility = " + visibility + "\n");
        }
        
        if(tooltip != null) {
        	delugeScript.append("tooltip = \"" + tooltip + "\"\n");
        }

        // Type dispatch. Only the first matching branch runs, and a type with no branch gets no
        // extra lines.
        if (typeDelugeName.equals("text") || typeDelugeName.equals("email")) {

            ZCRStringColumnProperties zcrStringColumnProperties = (ZCRStringColumnProperties) properties;

			if(zcrStringColumnProperties.getMaxLength() != -1) {
				columnJSON.put("maxLength",zcrStringColumnProperties.getMaxLength());
			}
			getTextFieldNode(zcrStringColumnProperties);

        } else if (typeDelugeName.equals("richtext")) {

			getRichTextFieldNode();

        } else if(typeDelugeName.equals("textarea")) {

        	delugeScript.append("height = 100px\n");

        } else if (isList){

			// Choice values and the "others" option are written only for non-integration fields.
			// The others option applies to picklist and radio buttons only.
			if(values != null && !isIntegrationField) {
				delugeScript.append("values = " + values);
			}

			if((typeDelugeName.equals("picklist") || typeDelugeName.equals("radiobuttons")) && allowOtherChoice && !isIntegrationField) {
                delugeScript.append("\nothers option = true\n");
            }

        } else if (typeDelugeName.equals("name")) {
        	
        	getNameFieldNode(zcrColumnImpl, columnJSON, dataConnector);
        	
		} else if(typeDelugeName.equals("address")) {

			getAddressFieldNode(zcrColumnImpl, columnJSON);

        } else if (typeDelugeName.equals("decimal") || isCurrency || typeDelugeName.equals("percentage")) {

        	getDecimalFieldNode(properties, columnJSON);

        } else if (typeDelugeName.equals("number")) {

        	getNumberFieldNode(properties);

        } else if (typeDelugeName.equals("autonumber")) {

        	getAutoNumberNode(properties);
            
		} else if ("date".equals(typeDelugeName) || "datetime".equals(typeDelugeName) || "time".equals(typeDelugeName)) {
        	
        	getDateFieldNode(properties, typeDelugeName);
        	
		} else if ("checkbox".equals(typeDelugeName)) {
        	
        	getCheckBoxFieldNode(properties);
        	
		}

		// Sensitive flags are recorded for text, number, decimal, date and boolean properties,
		// except integration text fields. Boolean columns may also carry a replacement JSON, and
		// their ephi and encrypted flags are always written as false.
		if(properties.getType() == DataType.TEXT && !isIntegrationField) {
			ZCRStringColumnProperties stringProperties = (ZCRStringColumnProperties) properties;
			getSensitiveDataReport(stringProperties.isPii(), stringProperties.isEphi(), stringProperties.isEncrypted(), columnJSON);
		}
		else if(properties.getType() == DataType.NUMBER) {
			ZCRNumberColumnProperties numberProperties = (ZCRNumberColumnProperties) properties;
			getSensitiveDataReport(numberProperties.isPii(), numberProperties.isEphi(), numberProperties.isEncrypted(), columnJSON);
		}
		else if(properties.getType() == DataType.DECIMAL) {
			ZCRDecimalColumnProperties decimalProperties = (ZCRDecimalColumnProperties) properties;
			getSensitiveDataReport(decimalProperties.isPii(), decimalProperties.isEphi(), decimalProperties.isEncrypted(), columnJSON);
		}
		else if(properties.getType() == DataType.DATE) {
			ZCRDateColumnProperties dateProperties = (ZCRDateColumnProperties) properties;
			getSensitiveDataReport(dateProperties.isPii(), dateProperties.isEphi(), dateProperties.isEncrypted(), columnJSON);
		}
        else if(properties.getType() == DataType.BOOLEAN) {
            ZCRBooleanColumnProperties booleanProperties = (ZCRBooleanColumnProperties) properties;
            String repalceValue = booleanProperties.getReplace();
            if(repalceValue != null) {
				columnJSON.put("replace",new JSONObject(repalceValue));
            }
            getSensitiveDataReport(booleanProperties.isPii(), false, false, columnJSON);
        }

		delugeScript.append(")\n");
	}
}

/**
 * Stores all three flags in the column JSON, whether true or false, but writes a script line only
 * for each flag that is true.
 */
public void getSensitiveDataReport(boolean isPii, boolean isEphi, boolean isEncrypted, JSONObject columnJSON) {
	columnJSON.put("pii",isPii);
	columnJSON.put("ephi",isEphi);
	columnJSON.put("encrypted",isEncrypted);
	if(isPii) {
		delugeScript.append("personal data = true\n");
	}
	if(isEphi) {
		delugeScript.append("isephi = true\n");
	}
	if(isEncrypted) {
		delugeScript.append("isencrypted = true\n");
	}
	return;
}

/**
 * Rebuilds a formula by appending every token's value. Variable tokens are swapped for the "name"
 * of their entry in the map, and other tokens are copied as they are. With Col1 mapped to Price
 * and Col2 to Qty, the tokens Col1, *, Col2 become "Price*Qty". Any variable missing from the map
 * makes the whole result null.
 */
public String replaceFormulaTokens(JSONArray tokens, JSONObject map) {
    StringBuilder formula = new StringBuilder();
    for(int index = 0; index< tokens.length(); index++){
        JSONObject token = tokens.getJSONObject(index);
        String type = token.getString("type");
        String value = token.getString("value");
        if(FormulaToken.VARIABLE.toString().equals(type)){
            if (!map.has(value)) {
                return null;
            }
            String replaceValue = map.getJSONObject(value).getString("name");
            formula.append(replaceValue);
        }
        else{
            formula.append(value);
        }
    }
    return formula.toString();
}

private void getOnLoadNode(List<ColumnImpl> columns) throws JSONException {
}

/**
 * Writes the actions block: an add section and then an edit section.
 */
private void getActionsNode(List<ColumnImpl> columns) throws JSONException {
	delugeScript.append("actions{ \n");
	addAction("ADD",columns);
	addAction("EDIT",columns);
	delugeScript.append("}\n");
}

/**
 * Add gets a validating submit button and a reset button. Edit gets a validating update button and
 * a cancel button. Only the first button of each pair receives the columns, so validation script
 * is written once per section.
 */
private void addAction(String action, List<ColumnImpl> columns) throws JSONException {
	if(action.equals("ADD")) {
		delugeScript.append("on add \n {");
		getFieldActionNode("submit", "Submit", "submit", true, columns);
		getFieldActionNode("reset", "Reset", "reset", false, null);
		getOnLoadNode(columns);
		delugeScript.append("}\n");
	}
	if(action.equals("EDIT")) {
		delugeScript.append("on edit \n {");
		getFieldActionNode("update", "Update", "submit", true, columns);
		getFieldActionNode("cancel", "Cancel", "cancel", false, null);
		getOnLoadNode(columns);
		delugeScript.append("}\n");
	}
}

/**
 * Writes one action button. When columns are given, every column with a validation rule adds its
 * generated script inside one shared "on validate" block. The block is opened at the first rule
 * and closed only if it was opened, so a form without rules gets no empty block.
 */
private void getFieldActionNode(String actionDelugeName, String displayName, String type, boolean validate, List<ColumnImpl> columns) throws JSONException {

    boolean haveValidation = false;

    delugeScript.append(actionDelugeName + "\n");
    delugeScript.append('(');
    delugeScript.append("type = " + type + "\n");
	
    if(displayName != null) {
    	delugeScript.append("displayname = \"" + ZCRDelugeUtils.escapeQuote(displayName) + "\"\n");
	}
    
    if(columns != null) {

        // Validations
        for (ColumnImpl columnImpl : columns) {

            ZCRColumnImpl zcrColumnImpl = (ZCRColumnImpl) columnImpl;

            ValidationRule validationRule = columnImpl.getProperties().getValidationRule();

            if (validationRule != null) {

                if (!haveValidation) {
                    delugeScript.append("on validate \n { \n");
                    haveValidation = true;
                }

                // The script is built from the rule's type, operator, bounds, stop flag and
                // message, plus the column's escaped display name, Deluge name and Deluge type. A
                // null result is written as an empty line.
                String script = ValidationScriptUtils.getValidateScript(validationRule.getType(), validationRule.getOperator(), validationRule.getVal1(), validationRule.getVal2(), validationRule.isStop(), validationRule.getErrMsg(), ZCRDelugeUtils.escapeQuote(zcrColumnImpl.getColumnDisplayName()), zcrColumnImpl.getColumnDelugeName(), ZCRDelugeUtils.getDelugeTypeName(zcrColumnImpl.getProperties().getTypeName()));

				if(script == null) script  = "";

				delugeScript.append("\n" + script + "\n");

            }

        }

        if (haveValidation) {
            delugeScript.append("}\n");
        }

    }

	delugeScript.append(")\n");

}

/**
 * Writes a lookup field whose values are the parent form's record IDs. The display format is
 * chosen in this order: ordered NAME or ADDRESS subfield tokens, then listed show columns, then
 * first_name or address_line_1 of a NAME or ADDRESS parent, else the parent field itself.
 * Dependant columns are filled from the chosen record on user input.
 */
private void getLookupfieldNode(ZCRColumnImpl parentColumn, ZCRColumnImpl childColumn, JSONObject childColumnJson) throws JSONException {

	ZCRTableImpl parentTable = (ZCRTableImpl) parentColumn.getTable();

	Map<Integer, String> showCols = null;

	String referDelugeFieldName = parentColumn.getColumnDelugeName();

	// Subfield-based display formats apply only when the parent is a real column of a named table.
	// External lookups from getFormNode keep the plain parent field name.
	if(parentTable.getName() != null && parentColumn.getColumnIndex() > -1) {

	    String typeOfParent = parentColumn.getProperties().getTypeName(); 

        List<String> tokenOrder = parentColumn.getTokenOrder();

        List<Integer> subfieldsColIndexs = parentColumn.getShowCol();

        Map<String,ZCRColumnImpl> subFields = parentColumn.getSubFields();
		
		// The token order lists subfield type names. Each is mapped through subFields to
		// parentField.subfield in that order, and the order is also stored as "tokensOrder" in the
		// child JSON.
		if(tokenOrder != null && tokenOrder.size() > 0 && ("NAME".equals(typeOfParent) || "ADDRESS".equals(typeOfParent))) {   // Tokens for address and name
			if(tokenOrder != null && tokenOrder.size() > 0 ) {
				if(subFields.size() > 0) {	
					showCols = new HashMap<Integer, String>();
					JSONArray tokenOrderJSON = new JSONArray(tokenOrder);
	                childColumnJson.put("tokensOrder",tokenOrderJSON);
					for(int i=0; i<tokenOrder.size(); i++) {
						showCols.put(i, parentColumn.getColumnDelugeName() + "." + subFields.get(tokenOrder.get(i)).getColumnDelugeName());
					}
				}
			}
		}
		else if(subfieldsColIndexs != null && subfieldsColIndexs.size() > 0) {
		    // Show columns are given by column index. Each index is matched against the subfield
		    // columns and stored at its position in the list. The same indices are written into
		    // the existing "lookUp" JSON as showCols.
		    showCols = new HashMap<Integer, String>();
		    JSONObject lookupJSON = childColumnJson.getJSONObject("lookUp");
			JSONArray showColJSON = new JSONArray(subfieldsColIndexs);
			lookupJSON.put("showCols",showColJSON);
			if(subFields.size() > 0) {
				for(int i=0; i<subfieldsColIndexs.size(); i++) {
					int colIndex = subfieldsColIndexs.get(i);
					for(ZCRColumnImpl zcrColumnImpl : subFields.values()) {
						if(zcrColumnImpl.getColumnIndex() == colIndex) {
							showCols.put(i, zcrColumnImpl.getColumnDelugeName());
							break;
						}
					}
				}
			}
		}
		else if("NAME".equals(typeOfParent)) {
			// A NAME or ADDRESS parent without tokens or show columns is displayed through one
			// fixed subfield.
			referDelugeFieldName = referDelugeFieldName + ".first_name";
		}
		else if("ADDRESS".equals(typeOfParent)) {
			referDelugeFieldName = referDelugeFieldName + ".address_line_1";
		}
	}

	if (childColumn.getProperties().isRequired()) {
    	delugeScript.append("must have ");
    }

	delugeScript.append(childColumn.getColumnDelugeName());
	delugeScript.append('(');

	delugeScript.append("displayname = \"" + ZCRDelugeUtils.escapeQuote(childColumn.getColumnDisplayName()) + "\"\n");
	delugeScript.append("type = " + ZCRDelugeUtils.getDelugeTypeName(childColumn.getProperties().getTypeName()) + "\n");
	// The values line is always the parent form's ID field.
	delugeScript.append("values = " + parentTable.getFormLinkName() + ".ID\n");
	if(showCols == null) {
		delugeScript.append("displayformat = [ " + referDelugeFieldName + " ]\n");
	}
	else {
		// showCols is read by position 0 up to size - 1 and joined with a quoted space. {0:
		// "Name.first_name", 1: "Name.last_name"} gives [Name.first_name + " " + Name.last_name].
		StringBuilder displayFormat = new StringBuilder();
		for(int i=0; i<showCols.size(); i++) {
			if(displayFormat.length() > 0)
				displayFormat.append(" + " + "\" \"" + " + ");
			displayFormat.append(showCols.get(i));
		}
		delugeScript.append("displayformat = [" + displayFormat + "]\n");
	}
	// Every lookup allows adding new parent entries through an "Add New" link, sorts ascending and
	// is searchable.
	delugeScript.append("allow new entries = true\n");
	delugeScript.append("[\ndisplayname = \"Add New\"\n]\n");
	delugeScript.append("sortorder = ascending\n");
	delugeScript.append("searchable = true\n");

	Relationship lookupRelationship = childColumn.getRelationship();

	// A child column without a relationship has no dependants.
	Set<Relationship> dependants = lookupRelationship != null ? lookupRelationship.getDependants() : null;

	// With dependants, an input handler fetches the chosen parent row by ID and copies each parent
	// field into its child field. A pair is skipped when either Deluge name is null or empty.
	if(dependants != null && dependants.size() > 0) {

	    delugeScript.append("on user input{\n");

	    delugeScript.append("rows = " + parentTable.getFormLinkName() + " [ID  == input." + childColumn.getColumnDelugeName() + "];\n");

	    for (Relationship dependant : dependants) {

	        ZCRColumnImpl childDependant = (ZCRColumnImpl) dependant.getChild();
	        ZCRColumnImpl parentDependant = (ZCRColumnImpl) dependant.getParent();

	        String childDelugeName = childDependant.getColumnDelugeName();
	        String parentDelugeName = parentDependant.getColumnDelugeName();

	        if(childDelugeName != null && parentDelugeName != null && childDelugeName.length() > 0 && parentDelugeName.length() > 0) {
				delugeScript.append("input." + childDelugeName + " =  rows." + parentDelugeName + ";\n");
			}

        }

		delugeScript.append("}\n");

	}

	delugeScript.append(")\n");

}

/**
 * Writes the four name subfields in the fixed order prefix, first name, last name, suffix, and
 * adds matching entries to the column's "subFields" JSON. Subfields mapped to real columns use
 * their names and are visible. Missing ones get default names. Missing first name stays visible
 * and borrows the name column's index, while missing last name and suffix are hidden.
 */
private void getNameFieldNode(ZCRColumnImpl zcrColumnImpl, JSONObject columnJSON, DataConnector dataConnector) throws Exception {

	Map<String,ZCRColumnImpl> subFields = zcrColumnImpl.getSubFields();

	// The default prefix choices, used when there is no prefix column or the prefix column has no
	// stored values.
	String PREFIX_CHOICES_LIST = "{\"Mr.\",\"Mrs.\",\"Ms.\"}";

	JSONArray subfieldJSON = new JSONArray();

	JSONObject prefix = new JSONObject();

	prefix.put("typeName","PREFIX");
	prefix.put("delugeName", ZCRDelugeUtils.getDelugeTypeName("PREFIX"));

	JSONObject firstName = new JSONObject();

	firstName.put("typeName","FIRST_NAME");
	firstName.put("delugeName",ZCRDelugeUtils.getDelugeTypeName("FIRST_NAME"));


	JSONObject lastName = new JSONObject();

	lastName.put("typeName","LAST_NAME");
	lastName.put("delugeName",ZCRDelugeUtils.getDelugeTypeName("LAST_NAME"));

	JSONObject suffix = new JSONObject();

	suffix.put("typeName","SUFFIX");
	suffix.put("delugeName",ZCRDelugeUtils.getDelugeTypeName("SUFFIX"));

	// Prefix
	if(subFields.containsKey("PREFIX")) {

		ZCRColumnImpl prefixColumnImpl = subFields.get("PREFIX");

		prefix.put("col",prefixColumnImpl.getColumnIndex());
		prefix.put("displayName",prefixColumnImpl.getColumnDisplayName());
		prefix.put("visibility",true);

		Map<String, Integer> choicesCount = dataConnector.getUniqueFieldValues(RedisDataStore.getRedisTableId(prefixColumnImpl.getTable().getGroupIndex(), prefixColumnImpl.getTable().getTableIndex()), prefixColumnImpl.getColumnIndex(), false);

		StringBuilder choices = new StringBuilder();

		boolean first = true;

		// Stored distinct prefix values are escaped, stripped of line breaks, quoted and
		// comma-joined. Two values Dr. and Mr. give {"Dr.","Mr."}, which replaces the default
		// list.
		for(String choice : choicesCount.keySet()) {

			if (!first) {
				choices.append(",");
			}

			choices.append("\"");
			choices.append(ZCRDelugeUtils.escapeQuote(ZCRDelugeUtils.quoteReplacement(choice)).replaceAll("(\r\n|\r|\n)",""));
			choices.append("\"");

			first = false;

		}

		if(choices.length() != 0) {
			PREFIX_CHOICES_LIST = "{" + choices.toString() + "}";
		}
		
		prefix.put("values",PREFIX_CHOICES_LIST);

		getNamePrefixSubFieldNode(prefixColumnImpl.getColumnDelugeName(), prefixColumnImpl.getColumnDisplayName(), PREFIX_CHOICES_LIST, true);

	}
	else {

		String fieldDisplayName = ZCRDelugeUtils.constructColumnDisplayName("Prefix");
		prefix.put("displayName",fieldDisplayName);
		prefix.put("values",PREFIX_CHOICES_LIST);

		// A missing prefix column still gets a prefix node with the default choices, but hidden.
		getNamePrefixSubFieldNode("prefix", fieldDisplayName, PREFIX_CHOICES_LIST, false);

	}

	// First Name
	if(subFields.containsKey("FIRST_NAME")) {

		ZCRColumnImpl firstNameColumnImpl = subFields.get("FIRST_NAME");

		firstName.put("col",firstNameColumnImpl.getColumnIndex());
		firstName.put("displayName",firstNameColumnImpl.getColumnDisplayName());
		firstName.put("visibility",true);

		getFieldNode(firstNameColumnImpl.getColumnDelugeName(), firstNameColumnImpl.getColumnDisplayName(), "first_name", true);

	}
	else {

		String fieldDisplayName = "First Name";
		firstName.put("col",zcrColumnImpl.getColumnIndex());
		firstName.put("displayName",fieldDisplayName);
		firstName.put("visibility",true);

		getFieldNode("first_name", fieldDisplayName, "first_name", true);

	}

	// Last Name
	if(subFields.containsKey("LAST_NAME")) {

		ZCRColumnImpl lastNameColumnImpl = subFields.get("LAST_NAME");

		lastName.put("col",lastNameColumnImpl.getColumnIndex());
		lastName.put("displayName",lastNameColumnImpl.getColumnDisplayName());
		lastName.put("visibility",true);

		getFieldNode(lastNameColumnImpl.getColumnDelugeName(), lastNameColumnImpl.getColumnDisplayName(), "last_name", true);

	}
	else {

		String fieldDisplayName = "Last Name";
		lastName.put("displayName",fieldDisplayName);

		getFieldNode("last_name", fieldDisplayName, "last_name", false);

	}

	// Suffix
	if(subFields.containsKey("SUFFIX")) {

		ZCRColumnImpl suffixColumnImpl = subFields.get("SUFFIX");

		suffix.put("col",suffixColumnImpl.getColumnIndex());
		suffix.put("displayName",suffixColumnImpl.getColumnDisplayName());
		suffix.put("visibility",true);

		getFieldNode(suffixColumnImpl.getColumnDelugeName(), suffixColumnImpl.getColumnDisplayName(), "suffix", true);

	}
	else {

		String fieldDisplayName = "Suffix";
		suffix.put("displayName",fieldDisplayName);

		getFieldNode("suffix", fieldDisplayName, "suffix", false);

	}

	// The JSON subfield order matches the script order above.
	subfieldJSON.put(prefix);
	subfieldJSON.put(firstName);
	subfieldJSON.put(lastName);
	subfieldJSON.put(suffix);

	columnJSON.put("subFields",subfieldJSON);

}

/**
 * Writes a prefix subfield with its choice list as the value line. A null display name falls back
 * to the Deluge name, so a display name line is always written.
 */
private void getNamePrefixSubFieldNode(String delugeName, String displayName, String choices,  Boolean visibility) throws JSONException {

	delugeScript.append(delugeName + "\n");
	delugeScript.append('(');
	delugeScript.append("type = prefix\n");

	if(displayName == null) {
		displayName = delugeName;
	}

	if(displayName != null) {
		delugeScript.append("displayname = \"" + ZCRDelugeUtils.escapeQuote(displayName) + "\"\n");
	}

	if(visibility != null) {
		delugeScript.append("visibility = " + visibility + "\n");
	}

	if(choices != null) {
		delugeScript.append("value = " + choices + "\n");
	}

	delugeScript.append(")\n");

}

private void getAddressFieldNode(ZCRColumnImpl zcrColumnImpl, JSONObject columnJSON) throws JSONException {

	Map<String,ZCRColumnImpl> subFields = zcrColumnImpl.getSubFields();

    JSONArray subfieldJSON = new JSONArray();

    JSONObject addressLine1 = new JSONObject();

	addressLine1.put("typeName","ADDRESS_LINE1");
	addressLine1.put("delugeName",ZCRDelugeUtils.getDelugeTypeName("ADDRESS_LINE1"));

    JSONObject addressLine2 = new JSONObject();

	addressLine2.put("typeName","ADDRESS_LINE2");
	addressLine2.put("delugeName",ZCRDelugeUtils.getDelugeTypeName("ADDRESS_LINE2"));

    JSONObject city = new JSONObject();

	city.put("typeName","DISTRICT_CITY");
	city.put("delugeName",ZCRDelugeUtils.getDelugeTypeName("DISTRICT_CITY"));

    JSONObject state = new JSONObject();

	state.put("typeName","STATE_PROVINCE");
	state.put("delugeName",ZCRDelugeUtils.getDelugeTypeName("STATE_PROVINCE"));

    JSONObject postalCode = new JSONObject();

	postalCode.put("typeName","POSTAL_CODE");
	postalCode.put("delugeName",ZCRDelugeUtils.getDelugeTypeName("POSTAL_CODE"));

    JSONObject country = new JSONObject();

	country.put("typeName","COUNTRY");
	country.put("delugeName",ZCRDelugeUtils.getDelugeTypeName("COUNTRY"));

    JSONObject latitude = new JSONObject();

	latitude.put("typeName","LATITUDE");
	latitude.put("delugeName",ZCRDelugeUtils.getDelugeTypeName("LATITUDE"));

    JSONObject longitude = new JSONObject();

	longitude.put("typeName","LONGITUDE");
	longitude.put("delugeName",ZCRDelugeUtils.getDelugeTypeName("LONGITUDE"));

	// Address Line 1
	if(subFields.containsKey("ADDRESS_LINE1")) {

		ZCRColumnImpl addressLine1ColumnImpl = subFields.get("ADDRESS_LINE1");

		addressLine1.put("col",addressLine1ColumnImpl.getColumnIndex());
		addressLine1.put("displayName",addressLine1ColumnImpl.getColumnDisplayName());
		addressLine1.put("visibility",true);

		getFieldNode(addressLine1ColumnImpl.getColumnDelugeName(), addressLine1ColumnImpl.getColumnDisplayName(), "address_line_1", true);

	}
	else {
		
		String fieldDisplayName = "Address Line 1";
		addressLine1.put("displayName",fieldDisplayName);
		addressLine1.put("col",zcrColumnImpl.getColumnIndex());
		addressLine1.put("visibility",true);

		getFieldNode("address_line_1", fieldDisplayName, "address_line_1", true);

	}

	// Address Line 2
	if(subFields.containsKey("ADDRESS_LINE2")) {

		ZCRColumnImpl addressLine2ColumnImpl = subFields.get("ADDRESS_LINE2");

		addressLine2.put("col",addressLine2ColumnImpl.getColumnIndex());
		addressLine2.put("displayName",addressLine2ColumnImpl.getColumnDisplayName());
		addressLine2.put("visibility",true);

		getFieldNode(addressLine2ColumnImpl.getColumnDelugeName(), addressLine2ColumnImpl.getColumnDisplayName(), "address_line_2", true);

	}
	else {

		String fieldDisplayName = "Address Line 2";
		addressLine2.put("displayName",fieldDisplayName);

		getFieldNode("address_line_2", fieldDisplayName, "address_line_2", false);

	}

	// City / District
	if(subFields.containsKey("DISTRICT_CITY")) {

		ZCRColumnImpl districtColumnImpl = subFields.get("DISTRICT_CITY");

		city.put("col",districtColumnImpl.getColumnIndex());
		city.put("displayName",districtColumnImpl.getColumnDisplayName());
		city.put("visibility",true);

		getFieldNode(districtColumnImpl.getColumnDelugeName(), districtColumnImpl.getColumnDisplayName(), "district_city", true);

	}
	else {

		String fieldDisplayName = "City / District";
		city.put("displayName",fieldDisplayName);

		getFieldNode("district_city", fieldDisplayName, "district_city", false);

	}

	// State / Province
	if(subFields.containsKey("STATE_PROVINCE")) {

		ZCRColumnImpl stateColumnImpl = subFields.get("STATE_PROVINCE");

		state.put("col",stateColumnImpl.getColumnIndex());
		state.put("displayName",stateColumnImpl.getColumnDisplayName());
		state.put("visibility",true);

		getFieldNode(stateColumnImpl.getColumnDelugeName(), stateColumnImpl.getColumnDisplayName(), "state_province", true);

	}
	else {

		String fieldDisplayName = "State / Province";
		state.put("displayName",fieldDisplayName);

		getFieldNode("state_province", fieldDisplayName, "state_province", false);

	}

	// Postal Code
	if(subFields.containsKey("POSTAL_CODE")) {

		ZCRColumnImpl postalCodeColumnImpl = subFields.get("POSTAL_CODE");

		postalCode.put("col",postalCodeColumnImpl.getColumnIndex());
		postalCode.put("displayName",postalCodeColumnImpl.getColumnDisplayName());
		postalCode.put("visibility",true);

		getFieldNode(postalCodeColumnImpl.getColumnDelugeName(), postalCodeColumnImpl.getColumnDisplayName(), "postal_Code", true);

	}
	else {

		String fieldDisplayName = "Postal Code";
		postalCode.put("displayName",fieldDisplayName);

		getFieldNode("postal_Code", fieldDisplayName, "postal_Code", false);

	}

	// Country
	if(subFields.containsKey("COUNTRY")) {

		ZCRColumnImpl countryColumnImpl = subFields.get("COUNTRY");

		country.put("col",countryColumnImpl.getColumnIndex());
		country.put("displayName",countryColumnImpl.getColumnDisplayName());
		country.put("visibility",true);

		getFieldNode(countryColumnImpl.getColumnDelugeName(), countryColumnImpl.getColumnDisplayName(), "country", true);

	}
	else {

		String fieldDisplayName = "Country";
		country.put("displayName",fieldDisplayName);

		getFieldNode("country", fieldDisplayName, "country", false);

	}

	// Latitude
	if(subFields.containsKey("LATITUDE")) {

		ZCRColumnImpl latitudeColumnImpl = subFields.get("LATITUDE");

		latitude.put("col",latitudeColumnImpl.getColumnIndex());
		latitude.put("displayName",latitudeColumnImpl.getColumnDisplayName());
		latitude.put("visibility",true);

		getFieldNode(latitudeColumnImpl.getColumnDelugeName(), latitudeColumnImpl.getColumnDisplayName(), "latitude", true);

	}
	else {

		String fieldDisplayName = "Latitude";
		latitude.put("displayName",fieldDisplayName);

		getFieldNode("latitude", fieldDisplayName, "latitude", false);

	}

	// Longitude
	if(subFields.containsKey("LONGITUDE")) {

		ZCRColumnImpl longitudeColumnImpl = subFields.get("LONGITUDE");

		longitude.put("col",longitudeColumnImpl.getColumnIndex());
		longitude.put("displayName",longitudeColumnImpl.getColumnDisplayName());
		longitude.put("visibility",true);

		getFieldNode(longitudeColumnImpl.getColumnDelugeName(), longitudeColumnImpl.getColumnDisplayName(), "longitude", true);

	}
	else {

		String fieldDisplayName = "Longitude";
		longitude.put("displayName",fieldDisplayName);

		getFieldNode("longitude", fieldDisplayName, "longitude", false);

	}

	// The JSON order matches the script order above.
	subfieldJSON.put(addressLine1);
	subfieldJSON.put(addressLine2);
	subfieldJSON.put(city);
	subfieldJSON.put(state);
	subfieldJSON.put(postalCode);
	subfieldJSON.put(country);
	subfieldJSON.put(latitude);
	subfieldJSON.put(longitude);

    columnJSON.put("subFields",subfieldJSON);

}

/**
 * Writes a plain subfield node with its type, an optional escaped display name and optional
 * visibility. Name and address subfields use it for both real and default subfields.
 */
private void getFieldNode(String delugeName, String displayName, String typeDelugeName, Boolean visibility) throws JSONException {

	delugeScript.append(delugeName + "\n");
	delugeScript.append('(');
	delugeScript.append("type = " + typeDelugeName + "\n");

	if(displayName != null) {
		delugeScript.append("displayname = \"" + ZCRDelugeUtils.escapeQuote(displayName) + "\"\n");
	}

	if(visibility != null) {
		delugeScript.append("visibility = " + visibility + "\n");
	}

	delugeScript.append(")\n");

}

/**
 * Writes a formula field: fixed visibility, the rewritten expression in parentheses and, for
 * string results, plain text display lines.
 */
private void getFieldNode(String fieldDelugeName, String type, String displayName, String value, boolean visibility, boolean isString) {

	delugeScript.append(fieldDelugeName + "\n");
	delugeScript.append('(');

	delugeScript.append("type = " + type + "\n");
	delugeScript.append("displayname = \"" + ZCRDelugeUtils.escapeQuote(displayName) + "\"\n");
	delugeScript.append("value = (" + value + ")\n");

	delugeScript.append("visibility = " + visibility + "\n");
	if(isString) {
		delugeScript.append("display type = text \n");
		delugeScript.append("format = plaintext \n");
	}

	delugeScript.append(")\n");

}

/**
 * Text and email fields: maxchar is written unless the length is -1. The initial value is cut to
 * its first 100 characters, then escaped and stripped of line breaks, so the written text can run
 * longer after escaping. Email fields write it only if the result passes the email check.
 */
private void getTextFieldNode(ZCRStringColumnProperties zcrStringColumnProperties) {
	String initialValue = zcrStringColumnProperties.getInitialValue();
	
	if(zcrStringColumnProperties.getMaxLength() != -1) {
		delugeScript.append("maxchar = " + zcrStringColumnProperties.getMaxLength() + "\n");
	}
	
	if(initialValue != null) {
		initialValue = initialValue.substring(0, Math.min(initialValue.length(), 100));
		initialValue = ZCRDelugeUtils.escapeQuote(initialValue);
		initialValue = initialValue.replaceAll("(\r\n|\r|\n)", "");
		boolean isValid = true;
		if(ZCRDelugeUtils.getDelugeTypeName(zcrStringColumnProperties.getTypeName()).equals("email")) {
			isValid = ValidatorUtils.isValidEmail(initialValue);
		}
		if(isValid) {
			delugeScript.append("initial value = \"" + initialValue + "\"\n");
		}
	}
}

/**
 * Only the literal strings "true" and "false" are accepted as a checkbox initial value, and they
 * are written unquoted.
 */
private void getCheckBoxFieldNode(ColumnProperties properties) {
	String initialValue = properties.getInitialValue();
	if(initialValue != null && ("true".equals(initialValue) || "false".equals(initialValue))) {
		delugeScript.append("initial value = " + initialValue + "\n");
	}
}

/**
 * Rich text fields always get the same fixed height, width and enabled toolbar.
 */
private void getRichTextFieldNode() {
	delugeScript.append("height = 200px\n");
	delugeScript.append("width = 382px\n");
	delugeScript.append("toolbar = enable\n");
}

/**
 * Decimal, currency and percent fields: zero decimals become 2 and an unset length becomes 10.
 * When the decimals reach the length, the length is raised to 19 if both are below 19, otherwise
 * the decimals drop to length - 1. With 12 decimals and length 10 the length becomes 19. With 20
 * decimals and length 19 the decimals become 18.
 */
private void getDecimalFieldNode(ColumnProperties properties, JSONObject columnJSON) {
    ZCRDecimalColumnProperties zcrDecimalColumnProperties = (ZCRDecimalColumnProperties) properties;
    int maxLength = zcrDecimalColumnProperties.getMaxLength();
    int noOfDecimals = zcrDecimalColumnProperties.getNoOfDecimals();
    if(noOfDecimals == 0) {
    	noOfDecimals = 2;
    }
    String initialValue = properties.getInitialValue();
    if (maxLength == -1) {
        maxLength = 10;
        if(maxLength > 19) {
        	maxLength = 19;
        }
        columnJSON.put("maxLength",maxLength);
    }

    if (noOfDecimals >= maxLength) {
        if (noOfDecimals < 19 && maxLength < 19) {
        	maxLength = 19;
        }
        else {
        	noOfDecimals = maxLength - 1;
        }
    }
    
    String currencyCode = zcrDecimalColumnProperties.getCurrencyCode();
    if(currencyCode != null) {
    	// The currency code is stored as the JSON "symbol", and the final decimals and length are
    	// stored too.
    	columnJSON.put("symbol",currencyCode);
    }

    if (noOfDecimals > 0) {
		columnJSON.put("noOfDecimals",noOfDecimals);
    }

    if(maxLength > -1) {
		columnJSON.put("maxLength",maxLength);
    }

    delugeScript.append("decimalplace = " + noOfDecimals + "\n");
    delugeScript.append("maxchar = " + maxLength + "\n");
    // An initial value is written only if Double.parseDouble accepts it; otherwise it is silently
    // dropped.
    if(initialValue != null) {
		try {
	        Double.parseDouble(initialValue);
			delugeScript.append("initial value = " + initialValue + " \n");
		}
		catch (Exception ignored) {}
    }
}

/**
 * Number fields: maxchar is written unless the digit limit is -1, and an initial value only if
 * Long.parseLong accepts it.
 */
private void getNumberFieldNode(ColumnProperties properties) {
    ZCRNumberColumnProperties zcrNumberColumnProperties = (ZCRNumberColumnProperties) properties;
    int maxLength = zcrNumberColumnProperties.getMaxDigits();
    String initialValue = zcrNumberColumnProperties.getInitialValue();
    if(maxLength != -1) {
    	delugeScript.append("maxchar = " + maxLength + "\n");
	}
    if(initialValue != null) {
		try {
			Long.parseLong(initialValue);
			delugeScript.append("initial value = " + initialValue + " \n");
		}
		catch (Exception ignored) {}
	}
}

/**
 * An auto-number field starts at its configured number when a default start is set, otherwise at
 * 1.
 */
private void getAutoNumberNode(ColumnProperties properties) {
	ZCRNumberColumnProperties zcrNumberColumnProperties = (ZCRNumberColumnProperties) properties;
    if(zcrNumberColumnProperties.isHasDefaultStart()) {
    	delugeScript.append("start index = " + zcrNumberColumnProperties.getStartNumber() + "\n");
    }
    else {
    	delugeScript.append("start index = " + 1 + "\n");
    }
}

/**
 * The initial value is checked against three patterns. Date fields need a date match, time fields
 * a time match, and datetime fields accept either a datetime or a date match.
 * DateFormat.parse(String) reads from the start of the text and ignores what follows, so text that
 * begins with a date also counts as a date.
 */
private void getDateFieldNode(ColumnProperties properties, String typeDelugeName) {
	ZCRDateColumnProperties zcrDateColumnProperties = (ZCRDateColumnProperties) properties;
	String initialValue = zcrDateColumnProperties.getInitialValue();
	if(initialValue != null) {
		boolean isValidDate = false, isValidDateTime = false, isValidTime = false;
		DateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
		try {
			df.parse(initialValue);
			isValidDate = true;
		}
		catch (Exception ignored) {}
		DateFormat dtf= new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
		try {
			dtf.parse(initialValue);
			isValidDateTime  = true;
		}
		catch (Exception ignored) {}
		DateFormat tf = new SimpleDateFormat("HH:mm:ss");
		try {
			tf.parse(initialValue);
			isValidTime  = true;
		}
		catch (Exception ignored) {}
		// && binds tighter than ||, so each type is paired only with its own validity flags.
		if("date".equals(typeDelugeName) && isValidDate || "datetime".equals(typeDelugeName) && (isValidDateTime || isValidDate) || "time".equals(typeDelugeName) && isValidTime) {
			delugeScript.append("initial value = \"" + initialValue + "\"\n");
		}
	}
}

/**
 * Writes the desktop customize block. The theme number picks the font, and together with the
 * database template it picks the color.
 */
private void getCustomNode(int themeNo) {
    	delugeScript.append("customize");
    	delugeScript.append('{');
    	delugeScript.append("layout = \"tab\"\n");
    	delugeScript.append("color = \"black\"\n");
    	delugeScript.append("base theme = \"professional\"\n");
    	delugeScript.append("new theme = " + themeNo + "\n");
    	delugeScript.append("font = \"" + ZCRDelugeUtils.getFontName(themeNo) + "\"\n");
    	delugeScript.append("icons = true\n");
    	delugeScript.append("icons style = solid\n");
    	delugeScript.append("color options\n");
    	delugeScript.append("{\n");
    	delugeScript.append("color = \"" + ZCRDelugeUtils.getThemeColor(themeNo, zcrDatabaseImpl.getTemplate()) + "\"\n");
    	delugeScript.append("}\n");
    	delugeScript.append("}\n");
}

/**
 * Writes a kanban report per descriptor with its display field, icon, a quickview of the
 * descriptor's quick display fields and a one-block detail view. The loop stops after the first
 * descriptor unless isShowAllKanban returns true.
 */
private void getKanbanReport(ZCRTableImpl zcrTableImpl, String allColumnsReports, ZCRDBImplConverterProperties zCRDBImplConverterProperties) {
	List<TableReportDescriptor> kanbanReports = zcrTableImpl.getReports().get(ReportTypes.KANBAN);
	if(kanbanReports != null && !kanbanReports.isEmpty()) {
		for(TableReportDescriptor tableReportDescriptor : kanbanReports) {
			ZCRColumnImpl column = (ZCRColumnImpl)tableReportDescriptor.getDisplayFieldColumn();
			delugeScript.append("kanban " + tableReportDescriptor.getReportDelugeName() + "\n");
			delugeScript.append("{\n");
			getColumnListReport(tableReportDescriptor.getReportDisplayName(), allColumnsReports);
			delugeScript.append("options\n(\n");
			delugeScript.append("display field = " + column.getColumnDelugeName() + "\n");
			String iconName = tableReportDescriptor.getReportIconName();
			if(iconName != null) {
				delugeScript.append("icon = \"" + iconName +"\"\n");
			}
			delugeScript.append(")\n");
			getQuickViewReport(tableReportDescriptor.getQuickDisplayFields(), 1, zcrTableImpl.isIntegrationTable());
			StringBuilder dataBlock = new StringBuilder();
			dataBlock.append(getDataBlock(zcrTableImpl,1,null,null));
			getDetailViewReport(dataBlock.toString(), zcrTableImpl.isIntegrationTable());
			delugeScript.append("}\n");
			if(zCRDBImplConverterProperties.isShowAllKanban()) continue;
			break;
		}
	}
}

/**
 * Calendar and timeline share this writer. Timeline opens in week view, calendar in month view,
 * and both start weeks on Sunday and default to today's date. Only the first descriptor is
 * written.
 */
private void getCalendarReportDescriptor(ZCRTableImpl zcrTableImpl, String allColumnsReports, boolean isTimeLine) {
	List<TableReportDescriptor> calendarReports = null;
	if(isTimeLine) {
		calendarReports = zcrTableImpl.getReports().get(ReportTypes.TIMELINE);
	}
	else {
		calendarReports = zcrTableImpl.getReports().get(ReportTypes.CALENDAR);
	}
	if(calendarReports != null && !calendarReports.isEmpty()) {
		for(TableReportDescriptor tableReportDescriptor : calendarReports) {
			CalendarReportDescriptor calendarReportDescriptor = (CalendarReportDescriptor)tableReportDescriptor;
			ZCRColumnImpl startDateCol = (ZCRColumnImpl)zcrTableImpl.getColumn(calendarReportDescriptor.getStartDateColIndex());
			ZCRColumnImpl endDateCol = (ZCRColumnImpl)zcrTableImpl.getColumn(calendarReportDescriptor.getEndDateColIndex());
			ZCRColumnImpl column = (ZCRColumnImpl)tableReportDescriptor.getDisplayFieldColumn();
			if(isTimeLine) {
				delugeScript.append("timeline " + calendarReportDescriptor.getReportDelugeName() + "\n");
			}
			else {
				delugeScript.append("calendar " + calendarReportDescriptor.getReportDelugeName() + "\n");
			}			
			delugeScript.append("{\n");
			getColumnListReport(calendarReportDescriptor.getReportDisplayName(), allColumnsReports);
			delugeScript.append("options\n(\n");
			if(isTimeLine) {
				delugeScript.append("display type = week\n");
			}
			else {
				delugeScript.append("display type = month\n");
			}			
			delugeScript.append("week start day = sunday\n");
			delugeScript.append("display field = " + column.getColumnDelugeName() + "\n");
			delugeScript.append("start date = " + startDateCol.getColumnDelugeName() + "\n");
			// The end date is optional; a calendar descriptor without an end date column writes
			// only the start date.
			if (endDateCol != null) {
				delugeScript.append("end date = " + endDateCol.getColumnDelugeName() + "\n");
			}
			delugeScript.append("default date\n(");
			delugeScript.append("day = Today\n");
			delugeScript.append("month = Currentmonth\n");
			delugeScript.append("year  = Currentyear\n");
			delugeScript.append(")\n");
			String iconName = tableReportDescriptor.getReportIconName();
			if(iconName != null) {
				delugeScript.append("icon = \"" + iconName +"\"\n");
			}
			delugeScript.append(")\n");
			getQuickViewReport(tableReportDescriptor.getQuickDisplayFields(), 1, zcrTableImpl.isIntegrationTable());
			getDetailViewReport(getDataBlock(zcrTableImpl,1,null, null), zcrTableImpl.isIntegrationTable());
			delugeScript.append("}\n");
			break;
		}
	}
}

/**
 * Unlike kanban and calendar, every map descriptor is written, each with its display field, a
 * fixed radius and a one-block detail view.
 */
private void getMapReportDescriptor(ZCRTableImpl zcrTableImpl, String allColumnsReports) {
	List<TableReportDescriptor> mapReports = zcrTableImpl.getReports().get(ReportTypes.MAP);
	if(mapReports != null && !mapReports.isEmpty()) {
		for(TableReportDescriptor tableReportDescriptor : mapReports) {
			ZCRColumnImpl column = (ZCRColumnImpl)tableReportDescriptor.getDisplayFieldColumn();
			delugeScript.append("map " + tableReportDescriptor.getReportDelugeName() + "\n");
			delugeScript.append("{\n");
			getColumnListReport(tableReportDescriptor.getReportDisplayName(), allColumnsReports);
			delugeScript.append("options\n(\n");
			delugeScript.append("display field = " + column.getColumnDelugeName() + "\n");
			delugeScript.append("radius = 10000 Miles\n");
			String iconName = tableReportDescriptor.getReportIconName();
			if(iconName != null) {
				delugeScript.append("icon = \"" + iconName +"\"\n");
			}
			delugeScript.append(")\n");
			getQuickViewReport(tableReportDescriptor.getQuickDisplayFields(), 1, zcrTableImpl.isIntegrationTable());
			getDetailViewReport(getDataBlock(zcrTableImpl,1,null, null), zcrTableImpl.isIntegrationTable());
			delugeScript.append("}\n");
		}
	}
}

/**
 * Writes the quickview: one datablock listing the given columns with the given layout type, then
 * header, record and right-click menus. Integration reports leave out Duplicate, Delete and Print.
 * Clicking a record opens it.
 */
private void getQuickViewReport(List<ColumnImpl> quickViewColumns, int layoutNo, boolean isIntegration) {
	delugeScript.append("quickview\n");
	delugeScript.append("(\n");
	delugeScript.append("layout\n");
	delugeScript.append("(\n");
	delugeScript.append("type = " + layoutNo + "\n");
	
	delugeScript.append("datablock1\n");
	delugeScript.append("(\n");
	delugeScript.append("layout type = " + layoutNo + "\n");
	delugeScript.append("fields\n");
	delugeScript.append("(\n");
	delugeScript.append(getColumnString(quickViewColumns, quickViewColumns.size()>150));
	delugeScript.append(")\n)\n)\n");
	
	delugeScript.append("menu\n");
	delugeScript.append("(\n");
	delugeScript.append("header\n");
	delugeScript.append("(\n");
	
	delugeScript.append("Edit\n");

	if (!isIntegration) {
		delugeScript.append("Duplicate\n");
		delugeScript.append("Delete\n");
		delugeScript.append("Print\n");
	}
	
	delugeScript.append("Add\n");
	delugeScript.append("Import\n");
	delugeScript.append("Export\n");

	delugeScript.append(")\n");

	delugeScript.append("record\n");
	delugeScript.append("(\n");
	delugeScript.append("Edit\n");
	
	if (!isIntegration) {
		delugeScript.append("Duplicate\n");
		delugeScript.append("Delete\n");
		delugeScript.append("Print\n");
	}

	delugeScript.append(")\n)\n");
	
	delugeScript.append("action\n(\n");
	delugeScript.append("on click\n(\n");
	delugeScript.append("View Record\n)\n");
	delugeScript.append("on right click\n(\n");
	delugeScript.append("Edit\n");
	if (!isIntegration) {
		delugeScript.append("Duplicate\n");
		delugeScript.append("Delete\n");
		delugeScript.append("Print\n");
	}
	delugeScript.append("View Record\n");
	delugeScript.append(")\n)\n)\n");
}

/**
 * An empty data block writes nothing. Otherwise the detail view wraps the blocks in a type 1
 * layout with an Edit header menu, and non-integration reports also get Duplicate, Delete and
 * Print.
 */
private void getDetailViewReport(String dataBlock, boolean isIntegration) {
	if(dataBlock.isEmpty()) {
		return;
	}
	delugeScript.append("detailview\n(\n");
	delugeScript.append("layout\n(\n");
	delugeScript.append("type = 1\n");
	delugeScript.append(dataBlock);
	delugeScript.append(")\n");
	
	delugeScript.append("menu\n(\n");
	delugeScript.append("header\n(\n");

	delugeScript.append("Edit\n");

	if (!isIntegration) {
		delugeScript.append("Duplicate\n");
		delugeScript.append("Delete\n");
		delugeScript.append("Print\n");
	}

	delugeScript.append(")\n)\n)\n");
}

/**
 * Builds one numbered datablock holding all of the table's columns. A title and a related field
 * are added only when given, and the related field links the block to a lookup column.
 */
private String getDataBlock(ZCRTableImpl zcrTableImpl, int dataBlockNo, String relatedField, String title) {
	StringBuilder dataBlock = new StringBuilder();
	List<ColumnImpl> columns = zcrTableImpl.getColumns();
	dataBlock.append("datablock" + dataBlockNo + "\n");
	dataBlock.append("(\n");
	dataBlock.append("layout type = -2\n");
	if(title != null) {
		dataBlock.append("title = \"" + ZCRDelugeUtils.escapeQuote(title) + "\"\n");
	}
	if(relatedField != null) {
		dataBlock.append("related field = " + ZCRDelugeUtils.escapeQuote(relatedField) + "\n");
	}
	dataBlock.append("fields\n(\n");
	dataBlock.append(getColumnString(columns, columns.size()>150));
	dataBlock.append(")\n)\n");
	return dataBlock.toString();
}

public String getDelugeScriptReport() {
	return delugeScript.toString();
}

public HashMap<String,JSONObject> getFormsMetaMap() {
	return formsMetaMap;
}

/**
 * Null when no form with a subform or lookup has been written, or after resetAll.
 */
public HashMap<String,JSONArray> getChildParentsMap() {
    return childParents;
}

/**
 * Read after generation so the caller knows which table was written first.
 */
public String getFirstTableId() {
	return firstTableId;
}

public boolean isAppContainsFormula() {
	return hasFormula;
}

public void setFirstTableId(String firstTableId) {
	this.firstTableId = firstTableId;
}

/**
 * Clears and drops both metadata maps, after which their getters return null. Form generation
 * should not run again on this instance afterward, since getFormNode reads formsMetaMap directly.
 */
public void resetAll() {
    if(childParents != null) {
        childParents.clear();
        childParents = null;
    }
    if(formsMetaMap != null) {
        formsMetaMap.clear();
        formsMetaMap = null;
    }
}


/**
 * Builds the section list shared by the phone and tablet blocks: a dashboard section holding both
 * dashboard pages, then one section per table in creation order. Each table section holds an
 * auto-layout form, its list and one node per other report type, named by the lower-cased report
 * type.
 */
public String getMobileDS(){

	StringBuilder mobileDS = new StringBuilder();
	
	List<ZCRTableImpl> tables = zcrDatabaseImpl.getTableOrderForCreation();

	int sectionIndex = 1;	
	mobileDS.append("section  Section_"+sectionIndex+"\n"); 
    mobileDS.append("{\n");
    mobileDS.append("displayname= \""+"Dashboard"+"\"\n");
    mobileDS.append("page Mobile_Dashboard\n");
    mobileDS.append("{\n");
    mobileDS.append("icon = \"users-mobile-contact\"\n");
    mobileDS.append("}\n");
	mobileDS.append("page DashBoard\n");
	mobileDS.append("{\n");
	mobileDS.append("}\n");
	mobileDS.append("}\n");
	
	sectionIndex++;
	for(ZCRTableImpl table : tables ){
		mobileDS.append("section  Section_"+sectionIndex+"\n"); 
		mobileDS.append("{\n");
		mobileDS.append("displayname= \""+ZCRDelugeUtils.escapeQuote(table.getFormDispalyName())+"\"\n");
		mobileDS.append("form " + table.getFormLinkName() + "\n");
		mobileDS.append("{\n");
		mobileDS.append("layout = auto\n");
		mobileDS.append("}\n");
		mobileDS.append("list " + table.getReportLinkName());
		mobileDS.append("{\n");
		mobileDS.append("}\n");
		HashMap<ReportTypes,List<TableReportDescriptor>> reports = table.getReports();			
		// Report types are visited in HashMap order. For each type only the first descriptor is
		// used, and a list descriptor is skipped because the list node is already written above.
		for(List<TableReportDescriptor> descriptors : reports.values()) {
			// Only the first descriptor of each non-list report type is added
			for(TableReportDescriptor descriptor : descriptors) {
				if(descriptor.getReportTypes() == ReportTypes.LIST) {
					break;
				}
				mobileDS.append(descriptor.getReportTypes().name().toLowerCase() +" "+descriptor.getReportDelugeName()+"\n");
				mobileDS.append("{\n");
				mobileDS.append("}\n");
				break;
			}
		}
		mobileDS.append("}\n");
		sectionIndex++;
	}
	return mobileDS.toString();
 }
}
