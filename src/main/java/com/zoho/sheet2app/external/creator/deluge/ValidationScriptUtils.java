/*
 * Builds a Deluge validation snippet for one form field from a rule given as a numeric field type,
 * an operator code and up to two bounds. getValidateScript first uses isCompatibleType to check
 * that the field's encoded kind suits the rule type. For types 1, 2 and 6 it then checks with
 * isNumber that the bounds parse. It builds an action (alert and cancel submit, or info) and an
 * if-condition that is true when the value breaks the rule, then joins them into one block. Any
 * failed check or missing piece yields null rather than a partial script.
 */
package com.zoho.sheet2app.external.creator.deluge;

public class ValidationScriptUtils 
{

	/**
	 * Returns null on a kind mismatch, an empty Deluge name, an unparsable numeric bound, an
	 * operator with no branch, a null bound the operator needs, or no action (stoperror false with
	 * msg null). Example: fieldType 1, operator 3, arg1 "10", fieldDelugeName "Age" produces the
	 * condition if( !(input.Age >= 10) ).
	 */
	public static String getValidateScript(int fieldType, int operator, String arg1, String arg2, 
										   boolean stoperror, String msg, String fieldName,
										   String fieldDelugeName, String encodedFieldName) 
	{
		if(!isCompatibleType(encodedFieldName, fieldType))
		{
			return null;
		}
		String action = null;
		String condition = null;
		String script = null;
		if(fieldDelugeName == null || fieldDelugeName.length() == 0)
		{
			return null;
		}
		String value = "input."+fieldDelugeName;
		if(fieldType == 6 )
		{
			 // For type 6 the rule compares the input's length, so the bounds are lengths rather
			 // than text.
			 value = "input."+fieldDelugeName+".length()";
		}
		if(fieldType == 1 || fieldType == 2 || fieldType == 6 || fieldType == 4 || fieldType == 5) 
		{
			// Null bounds pass isNumber, and the operator branches then leave the condition unset
			// instead.
			if((fieldType == 1 || fieldType == 2 || fieldType == 6) && (!isNumber(arg1) || !isNumber(arg2)))
			{
				return null;
			}
			if(msg != null)
			{
				// Carriage returns become a literal backslash-n, so the message stays on one line
				// inside the quoted alert or info string.
				msg = msg.replace("\r", "\\n");
				msg = fieldName + ":"+ msg;
				msg = ConstructDS.escapeSpecialChars(msg);
			}
			if(stoperror)
			{
				if(msg != null)
				{
					action = "alert \""+msg+"\";\n";
					action += "cancel submit;\n";
				}
				else
				{
					action = "cancel submit;\n";
				}
			}
			else
			{
				if(msg != null)
				{
					action = "info \""+msg+"\";\n";
				}
			}
			if(fieldType == 4 || fieldType == 5)
			{
				// Date and time bounds become quoted literals converted with toDate() or toTime(),
				// so the comparison uses converted values, not strings.
				String method = fieldType == 4 ? "toDate()" : "toTime()";
				
				if(arg1 != null)
				{
					arg1 = "\""+ConstructDS.escapeSpecialChars(arg1)+"\"." + method;
				}
				if(arg2 != null)
				{
					arg2 = "\""+ConstructDS.escapeSpecialChars(arg2)+"\"." + method;
				}
			}
			switch(operator)
			{	
				// Every condition fires when the rule is broken. Between 1 and 5 gives if( ! (v >=
				// 1 && v <= 5 ) ), which is true for an input of 7.
				case 0://between
					if(arg1 != null && arg2 != null)
					{
						condition = "if( ! ("+value+" >= "+arg1+" && "+value+" <= "+arg2+" ) )";
					}
					break;
				case 7://not between
					if(arg1 != null && arg2 != null)
					{
						condition = "if( (" + value + " >= " + arg1 + " && " + value + " <= " + arg2 + "))";
					}
					break;
				case 8://ne - !=
					if(arg1 != null)
					{
						condition = "if( !( " + value + " != " + arg1 + " ) )";
					}
					break;
				case 1://e - ==
					if(arg1 != null)
					{
						condition = "if( ! (" + value +" == " + arg1 +" ) )";
					}
					break;
				case 2://g - >
					if(arg1 != null)
					{
						condition = "if( ! (" + value + " > " + arg1 + " ))";
					}
					break;
				case 3://ge - >=
					if(arg1 != null)
					{
						condition = "if( !("+value +" >= " + arg1 + ") )";
					}
					break;
				case 4://l - <
					if(arg1 != null)
					{
						condition = "if(! (" + value +" < "+arg1+" ) )";
					}
					break;
				case 5://le - <=
					if(arg1 != null)
					{
						condition = "if( !(" + value + " <= " + arg1 + ") )";
					}
				default:;
			}
			// A script needs both a condition and an action, otherwise it stays null.
			if(condition != null && action != null)
			{
				script = condition;
				script += "\n{\n";
				script += action;
				script += "\n}\n";
			}
		}
		return script;
	}

	private static boolean isNumber(String value)
	{
		// Null counts as numeric, so a missing second bound does not reject operators that use
		// only arg1.
		if(value == null)
		{
			return true;
		}
		try
		{
			Double.parseDouble(value);
			return true;
		}
		catch(NumberFormatException e)
		{
			return false;
		}
	}

	/**
	 * Only numeric kinds with types 1 or 2, date kinds with 4 or 5, and text-like kinds with 6
	 * pass. Every other pairing returns false.
	 */
	private static boolean isCompatibleType(String encodedFieldName, int fieldType) 
	{
		if(encodedFieldName.equals("autonumber") || encodedFieldName.equals("number") || 
		   encodedFieldName.equals("decimal") || encodedFieldName.equals("percentage") ||
		   encodedFieldName.equals("USD") )
		{
			if(fieldType == 1 || fieldType == 2)
			{
				return true;
			}
		}
		else if((encodedFieldName.equals("date") || encodedFieldName.equals("datetime")))
		{
			if(fieldType == 4 || fieldType  == 5)
			{
				return true;
			}
		}
		else if((encodedFieldName.equals("text") || encodedFieldName.equals("textarea") || 
				 encodedFieldName.equals("url") || encodedFieldName.equals("checkbox") || 
				 encodedFieldName.equals("checkboxes") || encodedFieldName.equals("email") || 
				 encodedFieldName.equals("list") || encodedFieldName.equals("picklist")))
		{
			if(fieldType == 6)
			{
				return true;
			}
		}
		return false;
	}
}
