/*
 * Downloads a file from one of several cloud storage services and wraps it for import.
 * getCloudStream maps the service name to a code with _getServiceType and builds that code's
 * download URL with the caller's ticket. _getFileWrapper then fetches the whole body over HTTPS
 * with signed user-IP and user-agent headers. It rejects the file if it exceeds the size limit or
 * the virus scan flags it, and otherwise returns a FileWrapper marked as a cloud source.
 * getCloudStream then sets the decoded file name, and sets an extension only when
 * _getFileExtension finds a known spreadsheet type.
 */
package com.zoho.sheet2app.importer.util;

import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.iam.security.SecurityFilterProperties;
import com.adventnet.iam.security.antivirus.Agent;
import com.zoho.sheet2app.importer.FileWrapper;
import com.zoho.sheet2app.importer.ImportErrorType;
import com.zoho.sheet2app.importer.ImportException;
import com.zoho.sheet2app.importer.LocaleConstants;
import com.zoho.sheet2app.service.IAMApiWrapper;
import com.zoho.sheet2app.service.constants.SheetAppConstants;
import com.zoho.sheet2app.util.MessageResourcesUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.io.IOUtils;

public class CloudImportUtils {
	public static final Logger LOGGER = Logger.getLogger(CloudImportUtils.class.getName());

	/**
	 * The setting MAX_CLOUD_FILE_SIZE_BYTES (104857600 = 100 × 1024 × 1024 bytes as shipped).
	 */
	private static final long MAX_FILE_SIZE_IN_BYTES = SheetAppConstants.MAX_CLOUD_FILE_SIZE_BYTES;
	/**
	 * Header names on the download request: the first carries a signature of the user's IP from
	 * IAMApiWrapper, the second the user agent.
	 */
	private static final String ZOHO_REMOTE_USER_IP = "Z-SIGNED_REMOTE_USER_IP";
	private static final String ZOHO_USER_AGENT = "Z-USERAGENT";
	
	
	/**
	 * Each service code gets its own URL shape and query names. An unknown service name leaves
	 * servicetype at -1 and the URL empty; new URL then rejects it, and the fetch is reported as
	 * CLOUD_FETCH_ERROR.
	 */
	public static FileWrapper getCloudStream(String servicename,String docId,String filePath,
			String docType,String docName,String accountId, LocaleConstants locale) throws Exception{
		String ticket = IAMApiWrapper.getTicket();
		String fileName = null;
		String url="";
		int servicetype =-1;

		if(docName!=null){
			// docName is trimmed and then URL-decoded into fileName; for example " Report%201.xlsx
			// " becomes "Report 1.xlsx", and that decoded name is what the wrapper gets.
			docName= docName.trim();//remove surrounding spaces
			fileName = URLDecoder.decode(docName,"UTF-8");
		}

		servicetype = _getServiceType(servicename);

		switch(servicetype){
		case 0:
			url = new StringBuilder().append(SheetAppConstants.ZOHO_DOCS_URL).append(_encodePathSegment(docId)).append("?").append("ticket").append("=").append(ticket).append("&zservice=").append(SheetAppConstants.SERVICE_NAME).toString();
			break;
		case 1:
			// Code 1 falls back to docId as the path when no filePath is given.
			if(filePath == null && docId != null){
				filePath = docId;
			}
			url = new StringBuilder().append(SheetAppConstants.GADGET_URL).append(SheetAppConstants.DROPBOX_URL).append("&filePath=").append(_encodeParam(filePath)).append("&").append("ticket").append("=").append(ticket).append("&accountId=").append(_encodeParam(accountId)).append("&response_type=gadgets&zservice=").append(SheetAppConstants.SERVICE_NAME).toString();

			break;
		case 2:
			url = new StringBuilder().append(SheetAppConstants.GADGET_URL).append(SheetAppConstants.GDRIVE_URL).append("&docType=").append(_encodeParam(docType)).append("&docId=").append(_encodeParam(docId)).append("&zservice=").append(SheetAppConstants.SERVICE_NAME).append("&").append("ticket").append("=").append(ticket).toString();
			break;
		case 3:
			// Codes 3 and 4 encode the trimmed docName as received, while code 6 encodes the
			// decoded fileName. All three therefore need a non-null name, because URLEncoder is
			// called on it directly.
			url = new StringBuilder().append(SheetAppConstants.GADGET_URL).append(SheetAppConstants.SKYDRIVE_URL).append("&docId=").append(_encodeParam(docId)).append("&docName=").append(URLEncoder.encode(docName, "UTF-8")).append("&").append("ticket").append("=").append(ticket).append("&zservice=").append(SheetAppConstants.SERVICE_NAME).toString();
			break;
		case 4:
			url = new StringBuilder().append(SheetAppConstants.GADGET_URL).append(SheetAppConstants.BOX_URL).append("&docId=").append(_encodeParam(docId)).append("&docName=").append(URLEncoder.encode(docName, "UTF-8")).append("&").append("ticket").append("=").append(ticket).append("&zservice=").append(SheetAppConstants.SERVICE_NAME).toString();
			break;
		case 5:
			url = new StringBuilder().append(SheetAppConstants.GADGET_URL).append(SheetAppConstants.OFC365_URL).append(_encodePathSegment(docId)).append("/download?zservice=").append(SheetAppConstants.SERVICE_NAME).append("&").append("ticket").append("=").append(ticket).toString();
			break;
		case 6:
			url = new StringBuilder().append(SheetAppConstants.GADGET_URL).append(SheetAppConstants.WORKDRIVE_URL).append("?zservice=").append(SheetAppConstants.SERVICE_NAME).append("&fileId=").append(_encodeParam(docId)).append("&fileName=").append(URLEncoder.encode(fileName, "UTF-8")).append("&").append("ticket").append("=").append(ticket).toString();
			break;
		}
		FileWrapper fileWrapper = _getFileWrapper(url, locale);
		// fileName is null when no docName was given, and the extension is then null too.
		if(fileWrapper != null) {
			String fileExtension = _getFileExtension(fileName);
			fileWrapper.setFileName(fileName);
			fileWrapper.setFileExtension(fileExtension);
		}
		return fileWrapper;

	}

	/**
	 * Form-encodes a query value as UTF-8 and passes null through, in which case
	 * StringBuilder.append writes the text "null".
	 */
	private static String _encodeParam(String value) throws UnsupportedEncodingException {
		return value == null ? null : URLEncoder.encode(value, "UTF-8");
	}

	/**
	 * URLEncoder produces form encoding, where a space becomes '+', which in a path would read as
	 * a literal plus. The replace turns "a b" into "a+b" and then "a%20b". A literal '+' in the
	 * input is already encoded as %2B, so the replace leaves it alone.
	 */
	private static String _encodePathSegment(String value) throws UnsupportedEncodingException {
		return value == null ? null : URLEncoder.encode(value, "UTF-8").replace("+", "%20");
	}

	/**
	 * Uses plain equals, so names are case-sensitive, a null name throws NullPointerException, and
	 * an unmatched name gives -1. The codes don't follow the order of the checks: "box" is 4 and
	 * "gdrive" is 2.
	 */
	public static int _getServiceType(String sname){
		int serviceType=-1;

		if(sname.equals("zohodocs")){
			serviceType = 0;
		}
		else if(sname.equals("dropbox")){
			serviceType = 1;
		}
		else if(sname.equals("box")){
			serviceType = 4;
		}
		else if(sname.equals("gdrive")){
			serviceType = 2;
		}
		else if(sname.equals("skydrive")){
			serviceType = 3;
		}
		else if(sname.equals("office365")){
			serviceType = 5;
		}
		else if(sname.equals("workdrive")){
			serviceType = 6;
		}

		return serviceType;
	}

	public static FileWrapper _getFileWrapper(String url, LocaleConstants locale) throws ImportException, IOException{
		InputStream in  = null;
		InputStream is = null;
		HttpsURLConnection urlConnection = null;
		URL urlInstance = null;
		int size = 0;
	    byte[] bytes = null;
		try {
			urlInstance = new URL(url);
			// The cast needs an https URL; any other scheme fails here and is reported as
			// CLOUD_FETCH_ERROR by the generic catch.
			urlConnection = (HttpsURLConnection) urlInstance.openConnection();
			urlConnection.addRequestProperty(ZOHO_REMOTE_USER_IP, IAMApiWrapper.generateRemoteUserIPSignature());
            urlConnection.addRequestProperty(ZOHO_USER_AGENT, IAMApiWrapper.getUserAgent());	
			in = urlConnection.getInputStream();
			SecurityFilterProperties sfp = SecurityFilterProperties.getInstance(SheetAppConstants.CONTEXT);	
			// The whole body is read into memory before its size is checked, so the limit applies
			// after download. With the shipped limit, 104857601 bytes is rejected and 104857600
			// passes.
			bytes = IOUtils.toByteArray(in);
		    size = bytes.length;
		    LOGGER.log(Level.INFO, "SHEET2APP::Size of inputstream in bytes>> {0}", size);

		    if(size > MAX_FILE_SIZE_IN_BYTES)
				throw new ImportException(null,"Cloud file size limit exceeded",ImportErrorType.CLOUD_FILE_SIZE_EXCEEDED);
		    

			// Scanning happens only after the size check passes, so oversized files are rejected
			// without being scanned.
			boolean scanResult = Agent.nonPersistentScanForByte(bytes, sfp);			
			if (scanResult) { 	// it returns true if virus detected
				LOGGER.log(Level.SEVERE,"SHEET2APP::Virus found in the file uploaded from cloud service.");
				throw new ImportException(null,"Cloud file virus detected",ImportErrorType.VIRUS_DETECTED);
			}
			
			FileWrapper fileWrapper = new FileWrapper(bytes);
			fileWrapper.setSize(size);
			fileWrapper.setSource(FileWrapper.FILE_SOURCE.CLOUD);
			return fileWrapper;
		}catch(IAMSecurityException e){
			LOGGER.log(Level.SEVERE,e.getMessage(),e);
		    throw new ImportException(e,"Unknown security error >>"+e.getMessage(),ImportErrorType.SECURITY_ERROR);
		}catch(ImportException e){
			// The size and virus errors above keep their own type.
			throw e;
		}
		catch(Exception e)
		{
		    LOGGER.log(Level.SEVERE, "SHEET2APP:: Exception while getting  inputstream from cloud file ");
			String errMsg = MessageResourcesUtil.getErrorMessage("CLOUD_CANNOT_FETCH", locale);
		    throw new ImportException(e,errMsg,ImportErrorType.CLOUD_FETCH_ERROR);
		}
		finally{
			// Closes the response stream whether the fetch succeeded or failed.
			if(in != null)
				in.close();
			if(is != null)
				is.close();
		}

	}

	/**
	 * Returns the text after the last dot only when it is xls, xlsx, csv, tsv or ods, keeping its
	 * case. For example "q1.final.XLSX" gives "XLSX", while "notes.txt", "data." and a name with
	 * no dot all give null.
	 */
	public static String _getFileExtension(String filename) throws Exception{
		String extn = null;
		if(filename != null && filename.contains(".")){
			extn = filename.substring(filename.lastIndexOf('.')+1);
			if(extn != null && !extn.equalsIgnoreCase("xls") && 
					!extn.equalsIgnoreCase("xlsx") && 
					!extn.equalsIgnoreCase("csv") && 
					!extn.equalsIgnoreCase("tsv") && 
					!extn.equalsIgnoreCase("ods"))
				extn = null;
		}
		return extn;
	}
}
