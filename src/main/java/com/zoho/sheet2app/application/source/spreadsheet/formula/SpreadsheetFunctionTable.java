/*
 * Builds the function table that the formula parser installs on its Jep instance, mapping each
 * spreadsheet function name to the command object Jep uses for it. The base table is
 * case-insensitive, so a name such as isBlank also matches ISBLANK or isblank. Standard Jep math
 * commands sit beside the spreadsheet date, text and aggregate commands from the functions
 * package. Each command's declared argument count decides how many arguments a call to that name
 * must supply.
 */
package com.zoho.sheet2app.application.source.spreadsheet.formula;

import com.zoho.sheet2app.application.source.spreadsheet.formula.functions.Average2;
import com.zoho.sheet2app.application.source.spreadsheet.formula.functions.Concatenate;
import com.zoho.sheet2app.application.source.spreadsheet.formula.functions.Day;
import com.zoho.sheet2app.application.source.spreadsheet.formula.functions.Days360;
import com.zoho.sheet2app.application.source.spreadsheet.formula.functions.Hour;
import com.zoho.sheet2app.application.source.spreadsheet.formula.functions.If2;
import com.zoho.sheet2app.application.source.spreadsheet.formula.functions.IsBlank;
import com.zoho.sheet2app.application.source.spreadsheet.formula.functions.Left;
import com.zoho.sheet2app.application.source.spreadsheet.formula.functions.Len;
import com.zoho.sheet2app.application.source.spreadsheet.formula.functions.Lower;
import com.zoho.sheet2app.application.source.spreadsheet.formula.functions.Mid;
import com.zoho.sheet2app.application.source.spreadsheet.formula.functions.MinMax2;
import com.zoho.sheet2app.application.source.spreadsheet.formula.functions.Minute;
import com.zoho.sheet2app.application.source.spreadsheet.formula.functions.Month;
import com.zoho.sheet2app.application.source.spreadsheet.formula.functions.ReplaceAll;
import com.zoho.sheet2app.application.source.spreadsheet.formula.functions.Right;
import com.zoho.sheet2app.application.source.spreadsheet.formula.functions.Second;
import com.zoho.sheet2app.application.source.spreadsheet.formula.functions.Substitute;
import com.zoho.sheet2app.application.source.spreadsheet.formula.functions.Sum2;
import com.zoho.sheet2app.application.source.spreadsheet.formula.functions.Trim;
import com.zoho.sheet2app.application.source.spreadsheet.formula.functions.Upper;
import com.zoho.sheet2app.application.source.spreadsheet.formula.functions.Weekday;
import com.zoho.sheet2app.application.source.spreadsheet.formula.functions.Workday;
import com.zoho.sheet2app.application.source.spreadsheet.formula.functions.Year;
import com.zoho.sheet2app.jep.v320.functions.Abs;
import com.zoho.sheet2app.jep.v320.functions.Cosine;
import com.zoho.sheet2app.jep.v320.functions.Exp;
import com.zoho.sheet2app.jep.v320.functions.Floor;
import com.zoho.sheet2app.jep.v320.functions.Logarithm;
import com.zoho.sheet2app.jep.v320.functions.Power;
import com.zoho.sheet2app.jep.v320.functions.Round;
import com.zoho.sheet2app.jep.v320.functions.Sine;
import com.zoho.sheet2app.jep.v320.functions.SquareRoot;
import com.zoho.sheet2app.jep.v320.functions.Tangent;
import com.zoho.sheet2app.jep.v320.misc.CaseInsensitiveFunctionTable;

public class SpreadsheetFunctionTable extends CaseInsensitiveFunctionTable {
    /**
     * Every registration happens in this constructor, and SpreadsheetFormulaParser creates one
     * table per parser instance.
     */
    public SpreadsheetFunctionTable() {
	// Trigonometric, root, absolute, logarithm and exponential functions reuse the Jep library's
	// own commands.
	addFunction("sin", new Sine());
	addFunction("cos", new Cosine());
	addFunction("tan", new Tangent());
	addFunction("sqrt", new SquareRoot());
	addFunction("abs", new Abs());
	addFunction("log", new Logarithm());
	addFunction("exp", new Exp());
	// power is still available as a function call even though the parser removes the '^' operator.
	addFunction("power", new Power());
	// One MinMax2 instance with a limit of two serves both min and max, so the limit is shared:
	// changing it through either name changes it for both.
	MinMax2 minmax = new MinMax2();
	minmax.setMaximumNumberAllowed(2);
	addFunction("min", minmax);
	addFunction("max", minmax);
	addFunction("floor", new Floor());
	addFunction("round", new Round());
	// if takes exactly three arguments, the count fixed in If2.
	addFunction("if", new If2());
	// days360 takes two arguments, while hour, minute, day and month take one each, per their
	// commands.
	addFunction("days360", new Days360());
	addFunction("hour", new Hour());
	addFunction("minute", new Minute());
	addFunction("second", new Second());
	addFunction("day", new Day());
	addFunction("month", new Month());
	addFunction("year", new Year());
	addFunction("workday", new Workday());
	addFunction("weekday", new Weekday());
	// left and right take two arguments, len and lower one, mid three and concatenate any number,
	// per the counts their commands set.
	addFunction("left", new Left());
	addFunction("len", new Len());
	addFunction("lower", new Lower());
	addFunction("mid", new Mid());
	addFunction("right", new Right());
	addFunction("trim", new Trim());
	addFunction("upper", new Upper());
	addFunction("concatenate", new Concatenate());
	addFunction("substitute", new Substitute());
	// replaceAll takes the three arguments that ReplaceAll declares.
	addFunction("replaceAll", new ReplaceAll());
	addFunction("replaceFirst", new ReplaceAll());
	addFunction("sum", new Sum2());
	// average accepts any number of arguments because Average2 sets a count of -1.
	addFunction("average", new Average2());
	addFunction("isBlank", new IsBlank());
    }
}
