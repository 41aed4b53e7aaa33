package com.zoho.sheet2app.importer;

import com.zoho.sheet2app.external.common.Service;

import java.io.File;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * Carries an uploaded file plus its import options. Only the form passed to the constructor is
 * set; the other two stay null.
 */
public class FileWrapper {
    /**
     * Where the imported file came from. ZTAction compares the stored name with these to pick the
     * Tables source type.
     */
    public enum FILE_SOURCE {
        LOCAL_FILE, CLOUD, URL, SHEET, OPENAI
    }

    private File file;
    private InputStream stream;
    private byte[] bytes;
    private String fileName; // File name
    private String fileExtension; // File extension such as csv, txt, xls
    /**
     * Stays 0 unless setSize is called. ImportRouter compares it with MAX_DATA_SIZE, so an unset
     * size never makes an import read-only.
     */
    private long size; // Size of file in bytes
    private String password;
    private FILE_SOURCE source;
    /**
     * Null means a new import. When set, ImportRouter turns off name/address detection and returns
     * column-to-field mappings.
     */
    private TableSchema schema = null;
    private boolean enviromentEnabled=false;
    private String appdateformat;
    private JSONObject csvOptions;
    private boolean dontTrimMiddleSpaces= false;
    private Service service;
    /**
     * Null means no choice was made, which is distinct from an explicit true or false.
     */
    private Boolean blankRowSeparator = null;
    private boolean creatorVertical;
    /**
     * Id of an AI-generated app file, and the scope it belongs to; set for OPENAI imports.
     */
    private String aiFileId;
    private String scopeId;
    private String callback;
    /**
     * Set for a file sent through the REST API; its tables are then described as the Tables API
     * reads them (ZTApiApplicationJSON).
     */
    private boolean apiCall;

    public FileWrapper(File file) {
        this.file = file;
    }

    public FileWrapper(InputStream stream) {
        this.stream = stream;
    }

    public FileWrapper(byte[] bytes) {
        this.bytes = bytes;
    }

    /**
     * Get file represented by the wrapper 
     * 
     * @return file object
     */
    public File getFile() {
        return file;
    }

    public byte[] getBytes() {
        return bytes;
    }

    /**
     * Get stream of file 
     * 
     * @return InputStream
     */
    public InputStream getStream() {
        return stream;
    }

    /**
     * Get file name
     * 
     * @return fileName
     */
    public String getFileName() {
        return fileName;
    }

    public TableSchema getTableSchema() {
        return schema;
    }

    /**
     * Set file name 
     * 
     * @param fileName
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Get file extension
     * 
     * @return fileExtension
     */
    public String getFileExtension() {
        return fileExtension;
    }

    /**
     * Set fileExtension
     * 
     * @param fileExtension
     */
    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    /**
     * Get file size
     * 
     * @return size
     */
    public long getSize() {
        return size;
    }

    /**
     * Set file size
     * 
     * @param size
     */
    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Get password if file is Protected by password
     * 
     * @return password
     */
    public String getPassword() {
        return password;
    }

    /**
     * Set password 
     * 
     * @param password - password string
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Set table schema details
     * 
     * @param schema
     */
    public void setTableSchema(TableSchema schema) {
        this.schema = schema;
    }

    // Identifying whether datevaluefromat is needed for suggession or not
    public boolean isEnviromentEnabled() {
		return enviromentEnabled;
	}


    // to get Appdateformat
	public String getAppdateformat() {
		return appdateformat;
	}
	
	// default is false to identify whether data value aa date Format is needed 
	public void setEnviromentEnabled(boolean enviromentEnabled) {
		this.enviromentEnabled = enviromentEnabled;
	}

	// to set Appdateformat
	public void setAppdateformat(String appdateformat) {
		this.appdateformat = appdateformat;
	}
	
	public JSONObject getCsvOptions() {
        return csvOptions;
    }

    public void setCsvOptions(JSONObject csvOptions) {
        this.csvOptions = csvOptions;
    }
    
    public boolean dontTrimMiddleSpaces() {
        return dontTrimMiddleSpaces;
    }

    /**
     * Takes no argument, so once set the flag can never be cleared.
     */
    public void setDontTrimMiddleSpaces() {
        this.dontTrimMiddleSpaces = true;
    }
    
    /**
     * Returns the boxed value, so unboxing it directly throws NullPointerException while it is
     * unset.
     */
    public Boolean isBlankRowSeparator() {
        return blankRowSeparator;
    }

    public void setBlankRowSeparator(Boolean blankRowSeparator) {
        this.blankRowSeparator = blankRowSeparator;
    }

    public Service getService() {
        return service;
    }

    public void setService(Service service) {
        this.service = service;
    }

    public FILE_SOURCE getSource() {
        return source;
    }

    public void setSource(FILE_SOURCE source) {
        this.source = source;
    }

    public void setCreatorVertical(boolean creatorVertical) {
        this.creatorVertical = creatorVertical;
    }

    public String getAIFileId() {
        return aiFileId;
    }

    public void setAIFileId(String aiFileId) {
        this.aiFileId = aiFileId;
    }

    public String getScopeId() {
        return scopeId;
    }

    public void setScopeId(String scopeId) {
        this.scopeId = scopeId;
    }

    /**
     * Creator domain the file's requests go to.
     */
    public String getCallback() {
        return callback;
    }

    public boolean isApiCall() {
        return apiCall;
    }

    public void setApiCall(boolean apiCall) {
        this.apiCall = apiCall;
    }
}
