/*
 * Builds a dashboard script by loading a text template and filling its placeholder tokens from the
 * database's tables, columns and dashboard elements. getScript picks and reads the template file,
 * then passes over the text three times: panel blocks are sent by name to getNormalPanel,
 * getDefaultPanel, getGroupedPanel or getButtonPanelDescriptor; the first report then fills the
 * search box and report link; chart blocks go to getChart last. Each helper receives one block of
 * template text and returns it with placeholders filled by replaceFirst, so the order of
 * placeholders inside a block decides which value lands in which slot. getScript stores the mobile
 * flag on the instance, and getButtonPanelDescriptor reads it.
 */
package com.zoho.sheet2app.external.creator.schema;

import com.zoho.conf.Configuration;
import com.zoho.sheet2app.application.schema.DataType;
import com.zoho.sheet2app.application.schema.column.properties.type.StringType;
import com.zoho.sheet2app.application.schema.impl.ColumnImpl;
import com.zoho.sheet2app.dashboard.charts.descriptor.ChartDescriptor;
import com.zoho.sheet2app.dashboard.charts.types.ChartTypes;
import com.zoho.sheet2app.dashboard.designer.DashboardElements;
import com.zoho.sheet2app.dashboard.designer.TableDataModel;
import com.zoho.sheet2app.dashboard.panels.descriptors.ButtonPanelDescriptor;
import com.zoho.sheet2app.dashboard.panels.descriptors.TablePanelDescriptor;
import com.zoho.sheet2app.dashboard.panels.types.ButtonPanelTypes;
import com.zoho.sheet2app.dashboard.panels.types.PanelTypes;
import com.zoho.sheet2app.external.creator.schema.impl.ZCRColumnImpl;
import com.zoho.sheet2app.external.creator.schema.impl.ZCRDatabaseImpl;
import com.zoho.sheet2app.external.creator.schema.impl.ZCRTableImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * One instance works against a single database passed to the constructor; getScript must run
 * before getButtonPanelDescriptor because it sets the mobile flag that the button helper reads.
 */
public class DashboardConstructor {

	/**
	 * Template directory built from the app.home setting plus conf and CreatorTemplates, ending in
	 * a separator so getScript can append a file name directly.
	 */
	private static final String PANELTEMPLATEPATH = Configuration.getString("app.home") + File.separator + "conf" + File.separator + "CreatorTemplates" + File.separator;

	private ZCRDatabaseImpl zCRDatabaseImpl;

	/**
	 * Set at the start of each getScript call and kept on the instance; getButtonPanelDescriptor
	 * fills the icon placeholder only when it is true.
	 */
	private boolean isMobileDashboard;
	
	/**
	 * getScript uses the second file when there are fewer than four single panels and the first
	 * file otherwise.
	 */
	private static String[] mobileTemplates = {"mobileTemplate1.txt", "mobileTemplate2.txt"};

	public DashboardConstructor(ZCRDatabaseImpl zCRDatabaseImpl) {
		this.zCRDatabaseImpl = zCRDatabaseImpl;
	}

	/**
	 * Fills one single-value panel block for the descriptor's table and column. Count-all
	 * descriptors are handed to getDefaultPanel. Otherwise the panel type sets both the aggregate
	 * keyword for the expression and the first word of the label, and the expression, label and
	 * icon placeholders are then replaced in that order.
	 */
	private String getNormalPanel(TablePanelDescriptor tablePanelDescriptor, String panel) {
		ZCRTableImpl tableImpl = (ZCRTableImpl) this.zCRDatabaseImpl.getTable(tablePanelDescriptor.getTableName());
		ZCRColumnImpl column = (ZCRColumnImpl) tableImpl.getColumn(tablePanelDescriptor.getColId());

		String iconNameKey = "";
		String panelType = "";
		String columnDelugeName = column.getColumnDelugeName();
		StringBuilder panelBuilder = null;
		// START_CRITERIA marks the point where attributes go: SUM and AVERAGE insert text just
		// before the match, COUNT_SINGLE inserts text just after it. Each case calls find at most
		// once, so only the first match in the block is used.
		Matcher numberScaleTextMatcher = DashboardConstructorProperties.START_CRITERIA.matcher(panel);

		if (tablePanelDescriptor.isCountAllRecords()) {
			return getDefaultPanel(tableImpl, panel, tablePanelDescriptor.getPanelLabel());
		}

		StringBuilder content = new StringBuilder();

		switch (tablePanelDescriptor.getPanelTypes()) {

			// The keyword becomes the last part of the expression; for example, form Orders and
			// column Amount give thisapp.Orders.Amount.sum.
			case SUM:
				panelType = PanelTypes.SUM.toString().toLowerCase();

				content.append("Total ");

				if (numberScaleTextMatcher.find()) {
					panelBuilder = new StringBuilder(panel);
					panelBuilder.insert(numberScaleTextMatcher.start(), " decimalPlaces='2' ");
					panel = panelBuilder.toString();
				}
				break;

			case AVERAGE:
				// AVERAGE and DISTINCT use keywords that differ from their enum names: avg and
				// distinctCount.
				panelType = "avg";

				content.append("Average ");

				if (numberScaleTextMatcher.find()) {
					panelBuilder = new StringBuilder(panel);
					panelBuilder.insert(numberScaleTextMatcher.start(), " decimalPlaces='2' ");
					panel = panelBuilder.toString();
				}
				break;

			case DISTINCT:
				panelType = "distinctCount";
				content.append("Total ");
				break;

			case MINIMUM:
				panelType = PanelTypes.MINIMUM.toString().toLowerCase();
				content.append("Least ");
				break;

			case MAXIMUM:
				panelType = PanelTypes.MAXIMUM.toString().toLowerCase();
				content.append("Maximum ");
				break;

			// For a single-value count, the descriptor's criteria holds the value to count. For
			// example, column Status with criteria Open inserts criteria='Status=="Open"' and
			// starts the label as "Total Open".
			case COUNT_SINGLE:
				iconNameKey = ZCRDelugeUtils.replaceXMLSpecialChracter(tablePanelDescriptor.getCriteria());

				panelType = "count";

				// Criteria text is inserted only when the value is not blank and START_CRITERIA
				// matched. A blank value adds no criteria and the label starts with "Total ".
				if (iconNameKey.trim().length() != 0 && numberScaleTextMatcher.find()) {
					content.append("Total ");
					content.append(iconNameKey);

					StringBuilder criteria = new StringBuilder();
					criteria.append(" criteria='");
					criteria.append(columnDelugeName);
					criteria.append("==\"");
					criteria.append(iconNameKey);
					criteria.append("\"'");

					panelBuilder = new StringBuilder(panel);
					panelBuilder.insert(numberScaleTextMatcher.end(), criteria);
					panel = panelBuilder.toString();
				}

				if (iconNameKey.trim().length() == 0) {
					content.append("Total ");

					iconNameKey = "Total";
				}
				break;

			default:
				break;
		}

		// Replaces the first expression placeholder with thisapp.<form>.<column>.<keyword>. The
		// text is passed through quoteReplacement because $ and \ have special meaning in a
		// replaceFirst replacement.
		panel = panel.replaceFirst("\\$\\{thisapp.<formlinkname>.<fieldlinkname>.<sum/count/min/max>\\}", ZCRDelugeUtils.quoteReplacement(getPanelPhrase(tableImpl.getFormLinkName(), columnDelugeName, panelType)));

		// The column display name is appended only when no criteria is set, so a COUNT_SINGLE
		// label with a value names the value rather than the column.
		if (tablePanelDescriptor.getCriteria() == null || tablePanelDescriptor.getCriteria().isEmpty()) {
			content.append(ZCRDelugeUtils.replaceXMLSpecialChracter(column.getColumnDisplayName()));
		}

		if (!panelType.equals("count")) {
			iconNameKey = column.getColumnDisplayName();
		}

		// A descriptor label replaces all of the generated content, including the "Total" or
		// "Average" prefix.
		if (tablePanelDescriptor.getPanelLabel() != null) {
			panel = panel.replaceFirst("\\$\\{Panel_Content\\}", ZCRDelugeUtils.quoteReplacement(ZCRDelugeUtils.replaceXMLSpecialChracter(tablePanelDescriptor.getPanelLabel())));
		} else {
			panel = panel.replaceFirst("\\$\\{Panel_Content\\}", ZCRDelugeUtils.quoteReplacement(content.toString()));
		}

		// Icons are looked up by the panel label; a missing entry or a blank name falls back to
		// ui-2-grid-50.
		Map<String, String> iconNames = tablePanelDescriptor.getPanelIconNames();
		String iconName = null;

		if (iconNames.containsKey(tablePanelDescriptor.getPanelLabel())) {
			iconName = iconNames.get(tablePanelDescriptor.getPanelLabel());
		}

		if (iconName == null || iconName.trim().length() == 0) {
			iconName = "ui-2-grid-50";
		}

		panel = panel.replaceFirst("\\$\\{iconName\\}", iconName);

		return panel;
	}

	/**
	 * Fills a block that counts every record of the table through the ID column, for example
	 * thisapp.Orders.ID.count. The label is the given one or, when it is null, "Total " plus the
	 * form display name. The icon is the table's report icon or ui-2-grid-50. getNormalPanel calls
	 * it for count-all panels, and getScript calls it for the default panel using the first
	 * report's table.
	 */
	private String getDefaultPanel(ZCRTableImpl tableImpl, String panel, String panelLabel) {
		panel = panel.replaceFirst("\\$\\{thisapp.<formlinkname>.<fieldlinkname>.<sum/count/min/max>\\}", getPanelPhrase(tableImpl.getFormLinkName(), "ID", "count"));

		if (panelLabel != null) {
			panel = panel.replaceFirst("\\$\\{Panel_Content\\}", ZCRDelugeUtils.quoteReplacement(ZCRDelugeUtils.replaceXMLSpecialChracter(panelLabel)));
		} else {
			panel = panel.replaceFirst("\\$\\{Panel_Content\\}", ZCRDelugeUtils.quoteReplacement("Total " + ZCRDelugeUtils.replaceXMLSpecialChracter(tableImpl.getFormDispalyName())));
		}

		String iconName = tableImpl.getReportIconName();

		if (iconName == null || iconName.trim().length() == 0) {
			iconName = "ui-2-grid-50";
		}

		panel = panel.replaceFirst("\\$\\{iconName\\}", ZCRDelugeUtils.quoteReplacement(iconName));

		return panel;

	}

	/**
	 * Fills a grouped block that the template lays out as four count slots. Each pass of the loop
	 * replaces the first remaining occurrence of each slot placeholder, so slot i receives choice
	 * i. Keys of the choices map are the stored values used in the criteria; values are the labels
	 * shown and the keys for icon lookup.
	 */
	private String getGroupedPanel(TablePanelDescriptor tablePanelDescriptor, String panel) throws Exception {
		ZCRTableImpl tableImpl = (ZCRTableImpl) this.zCRDatabaseImpl.getTable(tablePanelDescriptor.getTableName());

		ZCRColumnImpl column = (ZCRColumnImpl) tableImpl.getColumn(tablePanelDescriptor.getColId());
		String columnDelugeName = column.getColumnDelugeName();

		String value = "";
		String iconName = null;

		StringBuilder criteria = null;

		String groupedPanelTitle = column.getColumnDisplayName();

		LinkedHashMap<String, String> panelChoices = tablePanelDescriptor.getPanelChoices();
		Map<String, String> iconNames = tablePanelDescriptor.getPanelIconNames();

		// Both lists follow the insertion order of the LinkedHashMap, so the same index pairs a
		// stored value with its label.
		ArrayList<String> oldChoices = new ArrayList<>(panelChoices.keySet());
		ArrayList<String> newChoices = new ArrayList<>(panelChoices.values());

		if (tablePanelDescriptor.getPanelLabel() != null) {
			groupedPanelTitle = tablePanelDescriptor.getPanelLabel();
		}

		// The column display name is the title unless the descriptor has a label.
		panel = panel.replaceFirst("\\$\\{groupedPanelTitle\\}", ZCRDelugeUtils.quoteReplacement(ZCRDelugeUtils.replaceXMLSpecialChracter(groupedPanelTitle)));

		// Exactly four slots are filled. Choices past the fourth are ignored, and slots without a
		// choice become Total slots. For example, a single choice Open labelled Open Tickets on
		// column Status gives slot one Status=="Open" with label Open Tickets, and slots two to
		// four are labelled Total.
		for (int i = 0; i < 4; i++) {
			if (i < oldChoices.size()) {
				value = ZCRDelugeUtils.replaceXMLSpecialChracter(oldChoices.get(i));
				criteria = new StringBuilder();
				criteria.append(columnDelugeName);
				criteria.append("==\"");
				// Only the choice value goes through quoteReplacement, because the whole criteria
				// string is used as a replaceFirst replacement.
				criteria.append(ZCRDelugeUtils.quoteReplacement(value));
				criteria.append("\"");

				panel = panel.replaceFirst("\\$\\{<fieldlinkname> == &quot;<choice_value>&quot;\\}", criteria.toString());
				panel = panel.replaceFirst("\\$\\{thisapp.<formlinkname>.<fieldlinkname>.<sum/count/min/max>\\}",
						ZCRDelugeUtils.quoteReplacement(getPanelPhrase(tableImpl.getFormLinkName(), columnDelugeName, "count")));
				panel = panel.replaceFirst("\\$\\{Panel_Content\\}", ZCRDelugeUtils.quoteReplacement(ZCRDelugeUtils.replaceXMLSpecialChracter(newChoices.get(i))));

				iconName = null;
				if (iconNames.containsKey(newChoices.get(i))) {
					iconName = iconNames.get(newChoices.get(i));
				}

				if (iconName == null || iconName.trim().length() == 0) {
					iconName = "ui-2-grid-50";
				}

				panel = panel.replaceFirst("\\$\\{iconName\\}", ZCRDelugeUtils.quoteReplacement(iconName));

			} else {
				// An empty criteria leaves the slot counting every record of the form, shown with
				// the table's report icon.
				panel = panel.replaceFirst("\\$\\{<fieldlinkname> == &quot;<choice_value>&quot;\\}".toString(), "");

				panel = panel.replaceFirst("\\$\\{thisapp.<formlinkname>.<fieldlinkname>.<sum/count/min/max>\\}",
						ZCRDelugeUtils.quoteReplacement(getPanelPhrase(tableImpl.getFormLinkName(), columnDelugeName, "count")));

				panel = panel.replaceFirst("\\$\\{Panel_Content\\}", "Total");

				iconName = tableImpl.getReportIconName();

				if (iconName == null || iconName.trim().length() == 0) {
					iconName = "ui-2-grid-50";
				}

				panel = panel.replaceFirst("\\$\\{iconName\\}", ZCRDelugeUtils.quoteReplacement(iconName));
			}
		}

		return panel;
	}

	/**
	 * Fills one chart block: type, form, title, legend, x field path, x criteria, y title, y field
	 * list and, for stacked columns, a groupBy attribute. All columns are looked up by id in the
	 * chart's table, and only the first x field id is read.
	 */
	private String getChart(ChartDescriptor chartDescriptor, String panel) throws Exception {
		ArrayList<Integer> xFields = chartDescriptor.getXField();
		ArrayList<Integer> yFields = chartDescriptor.getYField();

		ZCRColumnImpl xField = (ZCRColumnImpl) this.zCRDatabaseImpl.getTable(chartDescriptor.getTableName()).getColumn(xFields.get(0).intValue());
		ZCRColumnImpl yField = null;

		ZCRTableImpl table = (ZCRTableImpl) xField.getTable();

		StringBuilder xFieldBuilder = new StringBuilder();

		ZCRColumnImpl xFieldLookup = (ZCRColumnImpl) xField.getLookupColumn();

		ZCRColumnImpl stackBy = (ZCRColumnImpl) this.zCRDatabaseImpl.getTable(chartDescriptor.getTableName()).getColumn(chartDescriptor.getStackByColId());
		
		String chartType = chartDescriptor.getChartTypes().getValue();

		panel = panel.replaceFirst("\\$\\{chart_type\\}", chartType);

		panel = panel.replaceFirst("\\$\\{formlinkname\\}", ZCRDelugeUtils.quoteReplacement(table.getFormLinkName()));

		// The title is "X by Y" when the chart sums and is not a pie, or when the first y field's
		// display name differs from the x field's, for example "Region by Amount". Otherwise it is
		// "Distribution by X".
		if ((chartDescriptor.getAggregationType() != null && chartDescriptor.getAggregationType() == ChartDescriptor.AggregationType.SUM && !chartType.equals(ChartTypes.PIE.getValue())) ||
			(yFields.size() > 0 && !xField.getColumnDisplayName().equals(((ZCRColumnImpl) this.zCRDatabaseImpl.getTable(chartDescriptor.getTableName()).getColumn(yFields.get(0).intValue())).getColumnDisplayName()))) {

			panel = panel.replaceFirst("\\$\\{Chart_Title\\}",
					ZCRDelugeUtils.quoteReplacement(ZCRDelugeUtils.replaceXMLSpecialChracter(xField.getColumnDisplayName()) + " by " + ZCRDelugeUtils.replaceXMLSpecialChracter(((ZCRColumnImpl) this.zCRDatabaseImpl.getTable(chartDescriptor.getTableName()).getColumn(yFields.get(0).intValue())).getColumnDisplayName())));
		} else {
			panel = panel.replaceFirst("\\$\\{Chart_Title\\}", ZCRDelugeUtils.quoteReplacement("Distribution by " + ZCRDelugeUtils.replaceXMLSpecialChracter(xField.getColumnDisplayName())));
		}
		
		// The legend sits at the top centre for pie and stacked column charts and whenever there
		// is more than one y field; otherwise it is none.
		if(chartType.equals(ChartTypes.PIE.getValue()) || chartType.equals(ChartTypes.STACKED_COLUMN.getValue()) || yFields.size() > 1) {
			panel = panel.replaceFirst("\\$\\{legendValue\\}", "center.top");
		} else {
			panel = panel.replaceFirst("\\$\\{legendValue\\}", "none");
		}

		// A lookup x field is charted through the looked-up column, adding the first sub-field for
		// name and address types. For example, Customer looking up a NAME column Contact gives
		// Customer.Contact.first_name.
		if (xFieldLookup != null) {
			xFieldBuilder.append(xField.getColumnDelugeName());
			xFieldBuilder.append(".");
			xFieldBuilder.append(xFieldLookup.getColumnDelugeName());

			String xFieldLookupType = xFieldLookup.getProperties().getTypeName();

			if (xFieldLookupType.equals(StringType.NAME.toString())) {
				xFieldBuilder.append(".");
				xFieldBuilder.append("first_name");
			} else if (xFieldLookupType.equals(StringType.ADDRESS.toString())) {
				xFieldBuilder.append(".");
				xFieldBuilder.append("address_line_1");
			}

		} else {
			xFieldBuilder.append(xField.getColumnDelugeName());
		}

		panel = panel.replaceFirst("\\$\\{xfieldlinkname\\}", ZCRDelugeUtils.quoteReplacement(xFieldBuilder.toString()));

		panel = panel.replaceFirst("\\$\\{xtitle\\}", ZCRDelugeUtils.quoteReplacement(ZCRDelugeUtils.replaceXMLSpecialChracter(xField.getColumnDisplayName())));

		// The criteria uses the same path as the axis, so records are filtered on the exact value
		// being charted.
		StringBuilder delugeCriteria = new StringBuilder();

		delugeCriteria.append(xFieldBuilder.toString());
		delugeCriteria.append(" is not null");

		// Plain text fields without a lookup also exclude empty strings. The "&&" is written as
		// entities because the template is XML, giving e.g. Region is not null &amp;&amp; Region
		// != "".
		if (xField.getProperties().getType().equals(DataType.TEXT) && xField.getLookupColumn() == null) {
			delugeCriteria.append(" &amp;&amp; ");

			delugeCriteria.append(xFieldBuilder.toString());
			delugeCriteria.append(" != \"\"");
		}

		panel = panel.replaceFirst("\\$\\{delugeCriteria\\}", ZCRDelugeUtils.quoteReplacement(delugeCriteria.toString()));

		StringBuilder yFieldValue = new StringBuilder();

		if (yFields.size() > 0) {

			// Bar and column families with COUNT aggregation prefix the y title with "Count of".
			// All other charts use the first y field's display name as it is.
			switch (chartDescriptor.getChartTypes()) {

				case BAR:
				case STACKED_BAR:
				case STACKED_PERCENTAGE_BAR:
				case COLUMN:
				case STACKED_COLUMN:
				case STACKED_PERCENTAGE_COLUMN:
					if (chartDescriptor.getAggregationType() != null && chartDescriptor.getAggregationType().toString().equals(ChartDescriptor.AggregationType.COUNT.toString())) {
						panel = panel.replaceFirst("\\$\\{ytitle\\}",
								ZCRDelugeUtils.quoteReplacement("Count of " + ZCRDelugeUtils.replaceXMLSpecialChracter(((ZCRColumnImpl) this.zCRDatabaseImpl.getTable(chartDescriptor.getTableName()).getColumn(yFields.get(0).intValue())).getColumnDisplayName())));
					} else {
						panel = panel.replaceFirst("\\$\\{ytitle\\}",
								ZCRDelugeUtils.quoteReplacement(ZCRDelugeUtils.replaceXMLSpecialChracter(((ZCRColumnImpl) this.zCRDatabaseImpl.getTable(chartDescriptor.getTableName()).getColumn(yFields.get(0).intValue())).getColumnDisplayName())));
					}
					break;

				default:
					panel = panel.replaceFirst("\\$\\{ytitle\\}", ZCRDelugeUtils.quoteReplacement(ZCRDelugeUtils.replaceXMLSpecialChracter(((ZCRColumnImpl) this.zCRDatabaseImpl.getTable(chartDescriptor.getTableName()).getColumn(yFields.get(0).intValue())).getColumnDisplayName())));
					break;
			}


			// Builds a comma-separated list of aggregation:field pairs. For example, SUM over
			// Amount and Tax gives sum:Amount,sum:Tax; with no aggregation each pair starts with
			// value.
			for (int i = 0, size = yFields.size(); i < size; i++) {
				yField = (ZCRColumnImpl) this.zCRDatabaseImpl.getTable(chartDescriptor.getTableName()).getColumn(yFields.get(i).intValue());

				if (chartDescriptor.getAggregationType() != null) {
					yFieldValue.append(chartDescriptor.getAggregationType().toString().toLowerCase());
				} else {
					yFieldValue.append("value");
				}

				yFieldValue.append(":");

				yFieldValue.append(ZCRDelugeUtils.replaceXMLSpecialChracter(yField.getColumnDelugeName()));

				if (i != size - 1) {
					yFieldValue.append(",");
				}

			}

		}

		// With no y fields, the chart counts records as count:ID.
		if (yFieldValue.toString().trim().isEmpty()) {
			yFieldValue.append("count");
			yFieldValue.append(":");
			yFieldValue.append("ID");
		}

		// The groupBy attribute is inserted right before the first occurrence of "yfields" in the
		// block, so it lands ahead of that attribute.
		if (chartType.equals(ChartTypes.STACKED_COLUMN.getValue()) && stackBy != null) {
			StringBuilder groupBy = new StringBuilder();

			groupBy.append(" groupBy='");
			groupBy.append(stackBy.getColumnDelugeName());
			groupBy.append("' ");

			StringBuilder panelBuilder = new StringBuilder(panel);

			panelBuilder.insert(panel.indexOf("yfields"), groupBy.toString());
			panel = panelBuilder.toString();
		}

		panel = panel.replaceFirst("\\$\\{yfieldlinkname\\}", ZCRDelugeUtils.quoteReplacement(yFieldValue.toString()));

		return panel;
	}

	/**
	 * Returns the full dashboard script for the database's dashboard elements. Failures reading
	 * the template file or filling a block are thrown to the caller. Panel and chart numbers in
	 * the template index the descriptor lists, so the template must not reference more items than
	 * those lists hold.
	 */
	public String getScript(boolean isMobileDashboard) throws Exception {
		this.isMobileDashboard = isMobileDashboard;
		
		String path = PANELTEMPLATEPATH;
		
		int templateNo = this.zCRDatabaseImpl.getTemplate();

		StringBuilder templatePath = new StringBuilder();

		DashboardElements dashBoardElement = null;

		if (zCRDatabaseImpl != null) {
			dashBoardElement = zCRDatabaseImpl.getDashBoardElements();
		}

		List<TablePanelDescriptor> singlePanels = dashBoardElement.getSingleTablePanelDescriptorList();
		List<TablePanelDescriptor> groupedPanels = dashBoardElement.getGroupTablePanelDescriptorList();

		List<ButtonPanelDescriptor> buttonPanels = dashBoardElement.getButtonPanelDescriptorList();

		List<TableDataModel> reports = dashBoardElement.getReportDescriptorList();
		List<ChartDescriptor> charts = dashBoardElement.getChartDescriptorList();

		StringBuilder template = new StringBuilder();
		StringBuilder finalScript = new StringBuilder();

		int lastIndex = 0;
		int chartsSize = charts.size();
		
		ChartDescriptor chart = null;


		// Mobile dashboards choose by single-panel count; other dashboards use the database's
		// template number, for example 3 gives Template3.txt.
		if(isMobileDashboard) {	
			path = path + (singlePanels.size() < 4 ? mobileTemplates[1] : mobileTemplates[0]);

		} else {
			templatePath.append("Template");
			templatePath.append(templateNo);
			templatePath.append(".txt");
			path = path + templatePath.toString();

		}


		List<Object> temp = new ArrayList<>();
		temp.addAll(singlePanels);
		temp.addAll(groupedPanels);

		// Template 5 should not start with a pie or donut chart; move the first other chart to the front
		if (templateNo == 5 && charts != null && chartsSize > 1) {
			ChartDescriptor chartDescriptor = charts.get(0);
			String chartType = chartDescriptor.getChartTypes().getValue();
			
			if (chartType.equals(ChartTypes.PIE.getValue()) || chartType.equals(ChartTypes.DONUT.getValue())) {
				
				ChartDescriptor tempChart = null;
				
				for (int i = 1; i < chartsSize; i++) {
					chart = charts.get(i);
					chartType = chart.getChartTypes().getValue();
					
					if (!chartType.equals(ChartTypes.PIE.getValue()) && !chartType.equals(ChartTypes.DONUT.getValue())) {
						tempChart = chart;
						break;
					} 
				}
				
				// For example, [pie, donut, bar, column] becomes [bar, pie, donut, column]. If
				// every chart is a pie or donut, the order is unchanged.
				if(tempChart != null) {
					charts.remove(tempChart);
					charts.add(0, tempChart);
				}
			}
		}

		// readLine drops line endings, so the template becomes one string with its lines joined
		// directly; every later index refers to this joined text.
		try (BufferedReader bufferReader = new BufferedReader(new FileReader(path))) {
			String line;
			while ((line = bufferReader.readLine()) != null) {
				template.append(line);
			}
		}

		String script = template.toString();
		String panelName = "";
		String modifiedPart = null;

		String[] panelNameArray = null;

		int buttonPanelIndex = 0;

		Matcher startPanelMatcher = DashboardConstructorProperties.START_PANEL_PATTERN.matcher(script);
		Matcher endPanelMatcher = DashboardConstructorProperties.END_PANEL_PATTERN.matcher(script);

		TablePanelDescriptor tablePanelDescriptor = null;
		ButtonPanelDescriptor buttonPanelDescriptor = null;

		// Mobile dashboards without charts drop the fifth row of the template
		if(isMobileDashboard && charts.isEmpty()) {
			finalScript.append(script);
			
			Matcher rowMatcher = DashboardConstructorProperties.START_ROW_PATTERN.matcher(script);
			
			int start = 0;
			int end = 0;
			int count = 0;
			
			// Counts START_ROW_PATTERN matches and stops at the fifth, whose start marks the row
			// to remove.
			while (rowMatcher.find()) {	
				if (++count == 5) {
					start = rowMatcher.start();
					break;
				}
			}
			
			// start moves back one character so the character just before the row's opening match
			// is deleted too. end lands just past the following </row>, which is 6 characters
			// long.
			start--;
			
			end = script.indexOf("</row>", start) + 6;
			
			finalScript.delete(start, end);
			
			script = finalScript.toString();
			
			finalScript.setLength(0);
		}

		// The matchers are pointed at the current text, because the row removal above may have
		// shortened the string they were created on.
		startPanelMatcher.reset(script);
		endPanelMatcher.reset(script);

		// Each pass copies the text between blocks unchanged, then reads the block's name and
		// one-based number from the text after the start match up to the next quote. For example,
		// "Panel 2" selects singlePanels index 1.
		while (startPanelMatcher.find(lastIndex)) {
			finalScript.append(script, lastIndex, startPanelMatcher.start());

			int endIndex = startPanelMatcher.end();

			panelName = script.substring(endIndex, script.indexOf("\"", endIndex));

			panelNameArray = panelName.split(" ");

			panelName = panelNameArray[0];
			int panelIndex = Integer.parseInt(panelNameArray[1]);

			panelIndex--;

			// The block ends at the first end marker after the start match, and lastIndex moves
			// past it in each handled case, so the block is either rewritten or left out of the
			// output.
			endPanelMatcher.find(endIndex);

			switch (panelName) {

				case "Default_Panel":
					lastIndex = endPanelMatcher.end();

					// With no reports, the default panel block is dropped from the output.
					if (reports != null && reports.size() > 0) {
						modifiedPart = getDefaultPanel((ZCRTableImpl) this.zCRDatabaseImpl.getTable(reports.get(0).getName()), script.substring(startPanelMatcher.start(), lastIndex), null);

						finalScript.append(modifiedPart);
					}
					break;

				case "Panel":
					tablePanelDescriptor = singlePanels.get(panelIndex);

					lastIndex = endPanelMatcher.end();

					modifiedPart = getNormalPanel(tablePanelDescriptor, script.substring(startPanelMatcher.start(), lastIndex));

					finalScript.append(modifiedPart);
					break;

				case "Grouped_Panel":
					tablePanelDescriptor = groupedPanels.get(panelIndex);

					lastIndex = endPanelMatcher.end();

					String panel = script.substring(startPanelMatcher.start(), lastIndex);

					// Grouped panels of any type other than COUNT_GROUP are dropped.
					if (tablePanelDescriptor.getPanelTypes() == PanelTypes.COUNT_GROUP) {
						modifiedPart = getGroupedPanel(tablePanelDescriptor, panel);

						finalScript.append(modifiedPart);
					}

					break;

				case "Panel_Button":
					lastIndex = endPanelMatcher.end();

					modifiedPart = script.substring(startPanelMatcher.start(), lastIndex);

					// Each link-name match in the block uses up the next button descriptor.
					// buttonPanelIndex runs across all button blocks, so descriptors are used in
					// template order. The matcher scans the block as it was read, while
					// modifiedPart is rewritten.
					Matcher linkNameMatcher = DashboardConstructorProperties.LINK_NAME_PATTERN.matcher(modifiedPart);

					while (linkNameMatcher.find()) {
						buttonPanelDescriptor = buttonPanels.get(buttonPanelIndex);

						ZCRTableImpl table = (ZCRTableImpl) this.zCRDatabaseImpl.getTable(buttonPanelDescriptor.getTableName());

						modifiedPart = getButtonPanelDescriptor(buttonPanelDescriptor, table, modifiedPart);

						buttonPanelIndex++;
					}

					finalScript.append(modifiedPart);
					break;

				// Welcome panels are copied unchanged.
				case "Welcome_Panel":
					lastIndex = endPanelMatcher.end();

					modifiedPart = script.substring(startPanelMatcher.start(), lastIndex);

					finalScript.append(modifiedPart);
					break;

				default:
					break;
			}

		}

		finalScript.append(script, lastIndex, script.length());

		script = finalScript.toString();

		// At this point finalScript holds exactly the same text as script, so indices found in
		// script are valid for the replace and delete calls on finalScript.
		if (reports != null && reports.size() > 0) {
			ZCRTableImpl reportTable = (ZCRTableImpl) this.zCRDatabaseImpl.getTable(reports.get(0).getName());

			// The search box is filled only for mobile dashboards and templates 4, 7, 8, 9 and 10.
			// When getSearchDescriptor returns null, the first row of the script is deleted
			// instead.
			if (isMobileDashboard || templateNo == 4 || templateNo == 7 || templateNo == 8 || templateNo == 9 || templateNo == 10) {
				int searchIndex = script.indexOf("<search");

				if (searchIndex > 0) {
					int endIndex = script.indexOf('>', searchIndex);

					modifiedPart = getSearchDescriptor(reportTable, script.substring(searchIndex, endIndex + 1));

					if(modifiedPart != null) {
						finalScript.replace(searchIndex, endIndex + 1, modifiedPart);
					} else {
						finalScript.delete(finalScript.indexOf("<row>"), finalScript.indexOf("</row>") + 6);
					}
				}

				script = finalScript.toString();
			}

			// finalScript is rebuilt as the text before the first report link match, followed by
			// the rest of the text with that match replaced by the report link name.
			lastIndex = 0;

			finalScript.setLength(0);

			Matcher reportmatcher = DashboardConstructorProperties.REPORT_LINK_NAME_PATTERN.matcher(script);

			if (reportmatcher.find()) {
				finalScript.append(script, lastIndex, reportmatcher.start());
				modifiedPart = script.substring(reportmatcher.start());
				modifiedPart = modifiedPart.replaceFirst(DashboardConstructorProperties.REPORT_LINK_NAME_PATTERN.toString(),
						ZCRDelugeUtils.quoteReplacement(reportTable.getReportLinkName()));
				finalScript.append(modifiedPart);
			}
		}

		// With no reports, finalScript still holds the full script from the panel pass, so nothing
		// is lost here.
		script = finalScript.toString();
		lastIndex = 0;

		finalScript.setLength(0);

		ChartDescriptor chartDescriptor = null;

		Matcher chartStartMatcher = DashboardConstructorProperties.START_CHART_PATTERN.matcher(script);
		Matcher endTagMatcher = DashboardConstructorProperties.END_TAG.matcher(script);

		// Chart blocks are named like panels: the number after the name, counted from one, selects
		// the chart, and the block runs to the first END_TAG after its start.
		while (chartStartMatcher.find()) {
			finalScript.append(script, lastIndex, chartStartMatcher.start());

			int endIndex = chartStartMatcher.end();

			String chartName = script.substring(endIndex, script.indexOf("\"", endIndex));

			String[] chartNameArray = chartName.split(" ");

			chartName = chartNameArray[0];

			int chartIndex = Integer.parseInt(chartNameArray[1]);

			chartIndex--;

			if (endTagMatcher.find(endIndex)) {
				chartDescriptor = charts.get(chartIndex);

				finalScript.append(getChart(chartDescriptor, script.substring(chartStartMatcher.start(), endTagMatcher.end())));

				lastIndex = endTagMatcher.end();
			}

		}

		finalScript.append(script, lastIndex, script.length());

		return ZCRDelugeUtils.escapeBackslashAndQuote(finalScript.toString());
	}

	/**
	 * For ADD, sets OpenForm with the form link name and the label "Add New <form>". For SHOW,
	 * sets OpenReport with the report link name. Other button types leave those placeholders
	 * untouched.
	 */
	private String getButtonPanelDescriptor(ButtonPanelDescriptor buttonPanelDescriptor, ZCRTableImpl table, String panel) {

		if (buttonPanelDescriptor.getPanelButtonTypes() == ButtonPanelTypes.ADD) {
			panel = panel.replaceFirst("\\$\\{button_action\\}", "OpenForm");

			panel = panel.replaceFirst("\\$\\{linkname\\}", ZCRDelugeUtils.quoteReplacement(table.getFormLinkName()));

			panel = panel.replaceFirst("\\$\\{button_name\\}", ZCRDelugeUtils.quoteReplacement("Add New " + ZCRDelugeUtils.replaceXMLSpecialChracter(table.getFormDispalyName())));
		} else if (buttonPanelDescriptor.getPanelButtonTypes() == ButtonPanelTypes.SHOW) {
			panel = panel.replaceFirst("\\$\\{button_action\\}", "OpenReport");

			panel = panel.replaceFirst("\\$\\{linkname\\}", ZCRDelugeUtils.quoteReplacement(table.getReportLinkName()));

			// Avoids a doubled prefix: Orders gives "Show All Orders", and All Orders gives "Show
			// All Orders" as well.
			if (!table.getReportDisplayName().startsWith("All")) {
				panel = panel.replaceFirst("\\$\\{button_name\\}", ZCRDelugeUtils.quoteReplacement("Show All " + ZCRDelugeUtils.replaceXMLSpecialChracter(table.getReportDisplayName())));
			} else {
				panel = panel.replaceFirst("\\$\\{button_name\\}", ZCRDelugeUtils.quoteReplacement("Show " + ZCRDelugeUtils.replaceXMLSpecialChracter(table.getReportDisplayName())));
			}
		}
		
		if(isMobileDashboard) {
			// The fallback icon applies only when the report icon is null.
			panel = panel.replaceFirst("\\$\\{iconName\\}", table.getReportIconName() != null ? ZCRDelugeUtils.quoteReplacement(table.getReportIconName()) : "ui-2-grid-50");
		}

		return panel;
	}

	/**
	 * Fills the search element with the report link, a contains filter on one text column, and a
	 * hint. Returns null when the chosen column is encrypted.
	 */
	private String getSearchDescriptor(ZCRTableImpl table, String template) {
		// Sorting a new list keeps the table's own column order untouched.
		List<ColumnImpl> columns = new ArrayList<>(table.getColumns());
		ZCRDelugeUtils.sortColumnsByTypes(columns);

		ZCRColumnImpl searchColumn = null;

		if (columns.size() > 0) {
			searchColumn =(ZCRColumnImpl) columns.get(0);

			// The first sorted column is kept if its type name is NAME or SINGLE_LINE. Otherwise
			// the first column of DataType TEXT is used, and if there is none the first column
			// stays.
			if(!searchColumn.getProperties().getTypeName().equals("NAME") && !searchColumn.getProperties().getTypeName().equals("SINGLE_LINE")) {
				for (ColumnImpl column : columns) {
					if (column.getProperties().getType() == DataType.TEXT) {
						searchColumn = (ZCRColumnImpl) column;
						break;
					}
				}
			}
		}

		if (searchColumn.isEncrypted()) {
			return null;
		}

		template = template.replaceFirst(DashboardConstructorProperties.REPORT_LINK_NAME_PATTERN.toString(), ZCRDelugeUtils.quoteReplacement(table.getReportLinkName()));

		// For example, column Title gives Title.contains(input.searchString) and the hint "Enter
		// Title".
		template = template.replaceFirst("\\$\\{fieldlinkname\\}.contains\\(input.searchString\\)",
				ZCRDelugeUtils.quoteReplacement(searchColumn.getColumnDelugeName() + ".contains(input.searchString)"));

		template = template.replaceFirst("\\$\\{search_content\\}",
				ZCRDelugeUtils.quoteReplacement("Enter " + ZCRDelugeUtils.replaceXMLSpecialChracter(searchColumn.getColumnDisplayName())));

		return template;
	}

	/**
	 * Joins the parts with dots, for example Orders, Amount and sum give
	 * thisapp.Orders.Amount.sum.
	 */
	private static String getPanelPhrase(String formLinkName, String columnDelugeName, String panelType) {
		StringBuilder panelPhrase = new StringBuilder();

		panelPhrase.append("thisapp.");
		panelPhrase.append(formLinkName);
		panelPhrase.append(".");
		panelPhrase.append(columnDelugeName);
		panelPhrase.append(".");
		panelPhrase.append(panelType);

		return panelPhrase.toString();
	}
}
