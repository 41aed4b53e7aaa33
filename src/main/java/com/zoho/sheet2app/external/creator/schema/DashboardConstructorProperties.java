/*
 * Holds compiled patterns and regex-escaped strings for the placeholders and tags of dashboard XML
 * templates. It also holds plain names for panel types, actions and chart options. Each
 * placeholder string escapes "$", braces and parentheses so that, used as a regular expression, it
 * matches its literal ${...} token.
 */
package com.zoho.sheet2app.external.creator.schema;

import java.util.regex.Pattern;

public class DashboardConstructorProperties {
	/**
	 * The compiled patterns match fixed tag openings and placeholders, such as a panel's opening
	 * text up to its elementName value.
	 */
	public static final Pattern REPORT_LINK_NAME_PATTERN = Pattern.compile("\\$\\{Reportlinkname\\}");
	public static final Pattern START_PANEL_PATTERN = Pattern.compile("<panel elementName=\""); 
	public static final Pattern START_CHART_PATTERN = Pattern.compile("<chart elementName=\"");
	public static final Pattern END_PANEL_PATTERN = Pattern.compile("</panel>");
	/**
	 * Matches the attribute text numberScale='none' itself.
	 */
	public static final Pattern START_CRITERIA = Pattern.compile("numberScale='none'");
	public static final Pattern LINK_NAME_PATTERN = Pattern.compile("\\$\\{linkname\\}");
	public static final Pattern END_TAG = Pattern.compile("/>");
	public static final Pattern START_ROW_PATTERN = Pattern.compile("<row>");
	/**
	 * Angle brackets are literal in a regex, but the unescaped dots each match any character.
	 */
	public static final String PANEL_VALUE = "\\$\\{thisapp.<formlinkname>.<fieldlinkname>.<sum/count/min/max>\\}";
	public static final String PANEL_NAME = "\\$\\{Panel_Content\\}";
	public static final String ICONNAME = "\\$\\{iconName\\}";
	/**
	 * A plain icon name rather than a pattern.
	 */
	public static final String DEFAULT_ICON = "ui-2-grid-50";  
	/**
	 * Matches the XML-escaped form, with &quot; around the choice value.
	 */
	public static final String CHOICE_VALUE = "\\$\\{<fieldlinkname> == &quot;<choice_value>&quot;\\}";
	/**
	 * These are plain labels for panel kinds and button actions, not patterns.
	 */
	public static final String PANEL = "Panel";
	public static final String GROUPED_PANEL = "Grouped_Panel";
	public static final String GROUPED_PANEL_TITLE = "\\$\\{groupedPanelTitle\\}";
	public static final String PANEL_BUTTON = "Panel_Button";
	public static final String BUTTON_ACTION = "\\$\\{button_action\\}";
	public static final String OPEN_FORM = "OpenForm";
	public static final String OPEN_REPORT = "OpenReport";
	public static final String DEFAULT_PANEL = "Default_Panel";
	public static final String WELCOME_PANEL = "Welcome_Panel";
	public static final String CHART_TITLE = "\\$\\{Chart_Title\\}";
	public static final String CHART_TYPE = "\\$\\{chart_type\\}";
	public static final String LEGEND_POSITION = "\\$\\{legendValue\\}";
	public static final String CENTER_TOP = "center.top";
	public static final String COUNT = "count";
	public static final String NONE = "none"; 
	public static final String SEARCH_TAG = "<search";
	/**
	 * Escaped parentheses make this match the text ${fieldlinkname}.contains(input.searchString).
	 */
	public static final String SEARCH_CRITERIA_STRING = "\\$\\{fieldlinkname\\}.contains\\(input.searchString\\)";
	public static final String SEARCH_CONTENT = "\\$\\{search_content\\}";
	public static final String FORM_LINK_NAME = "\\$\\{formlinkname\\}";
	public static final String XFIELD_LINK_NAME = "\\$\\{xfieldlinkname\\}";
	public static final String YFIELD_LINK_NAME = "\\$\\{yfieldlinkname\\}";
	public static final String XTITLE = "\\$\\{xtitle\\}";
	public static final String YTITLE = "\\$\\{ytitle\\}";
	public static final String YFIELD = "yfields";
	public static final String LINK_NAME = "\\$\\{linkname\\}";
	public static final String BUTTON_NAME = "\\$\\{button_name\\}";
	public static final String AVG = "avg";
	public static final String TOTAL = "Total";
	public static final String DISTINCTCOUNT = "distinctCount";
	public static final String DELUGECRITERIA = "\\$\\{delugeCriteria\\}";
	/**
	 * The leading and trailing spaces let this attribute fragment sit between other attributes.
	 */
	public static final String DECIMALPLACES = " decimalPlaces='2' ";
	public static final String ALL = "All";
	/**
	 * A plain-text row tag, kept alongside the compiled START_ROW_PATTERN.
	 */
	public static final String START_ROW = "<row>";
	public static final String END_ROW = "</row>";

}
