/*
 * Holds the inputs for converting the dates in one column from an input format to an output
 * format, along with a data type string and DateTimeConversionProperties. props stays null until
 * setProps is called. The accessor names differ from the fields: setInputDateFormat and
 * getInputDateFormat use ipDateFormat, setOutputDateFormat and getOutputDateFormat use
 * opDateFormat, and setDateType and getDataType use datatype.
 */
package com.zoho.sheet2app.cstore.operation.parameters;

import com.zoho.sheet2app.validator.datetime.properties.DateTimeConversionProperties;

public class StandardizeDateParameters extends OperationParameters{

    private int colId;
    private String ipDateFormat;
    private String opDateFormat;
    private String datatype;
    
    private DateTimeConversionProperties props;

    public StandardizeDateParameters(String storeId, String tableId, int colId, String ipDateFormat, String opDateFormat,String datatype) {
        super(storeId, tableId);
        this.colId = colId;
        this.ipDateFormat = ipDateFormat;
        this.opDateFormat = opDateFormat;
        this.datatype=datatype;
    }
     
    public int getColId() {
        return colId;
    }

    public void setColId(int colId) {
        this.colId = colId;
    }

    public void setInputDateFormat(String ipFormat){
         this.ipDateFormat=ipFormat;
    }
    public void setOutputDateFormat(String opFormat){
        this.opDateFormat=opFormat;
    }
    public String getInputDateFormat(){
       return ipDateFormat;
    }
    public String getOutputDateFormat(){
       return opDateFormat;
    }
    public void setDateType(String datatype){
        this.datatype=datatype;
    }
    public String getDataType(){
        return datatype;
    }
    
    public DateTimeConversionProperties getProps() {
        return props;
    }

    public void setProps(DateTimeConversionProperties props) {
        this.props = props;
    }
    
}
