/*
 * Contract for the settings of one record import into a Creator form; implementations also let the
 * form link name, record count and script-execution flags be changed after creation.
 */
package com.zoho.sheet2app.external.creator;

public interface FormImport 
{
	public int getNumberOfRecords();
	public String getAppLinkName();
	public String getFormLinkName();
	public String getCreatorUserName();
	public boolean isSetEmptyOnError();
	public String getDateOrder();
	public String getCallbackDomain();
	public void setFormLinkName(String fname);
	public void setNumberOfRecords(int numberOfRecords);
	public boolean isOAuth();
	public void setExecuteOnValidateScript(boolean executeOnValidateScript);
	public boolean getExecuteOnValidateScript();
	public void setExecuteOnSuccessScript(boolean executeOnSuccessScript);
	public boolean getExecuteOnSuccessScript();
}
