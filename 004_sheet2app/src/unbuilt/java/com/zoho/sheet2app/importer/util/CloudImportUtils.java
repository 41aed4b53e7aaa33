/*
 * Fetches a spreadsheet file from a cloud storage service and wraps it for import. getCloudStream
 * maps the service name to a numeric type through _getServiceType and builds a download URL
 * carrying an IAM ticket. It hands that URL to _getFileWrapper, which reads at most one byte past
 * the 100 MB limit with _readUpTo, rejects oversized or virus-flagged content and wraps the bytes.
 * The decoded file name and the extension accepted by _getFileExtension are set on the result
 * afterwards. Errors while fetching are rethrown as ImportException carrying an ImportErrorType.
 */
package com.zoho.sheet2app.importer.util;

import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.iam.security.SecurityFilterProperties;
import com.adventnet.iam.security.antivirus.Agent;
import com.zoho.security.api.wrapper.URLWrapper;
import com.zoho.sheet2app.importer.FileWrapper;
import com.zoho.sheet2app.importer.ImportErrorType;
import com.zoho.sheet2app.importer.ImportException;
import com.zoho.sheet2app.importer.LocaleConstants;
import com.zoho.sheet2app.service.IAMApiWrapper;
import com.zoho.sheet2app.service.constants.SheetAppConstants;
import com.zoho.sheet2app.util.MessageResourcesUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;

public class CloudImportUtils{
	public static final Logger LOGGER = Logger.getLogger(CloudImportUtils.class.getName());
	 private static final long MAX_FILE_SIZE_IN_BYTES = 104857600L;//100*1024*1024,100 MB

	public static FileWrapper getCloudStream(String servicename, String docId, String filePath, String docType, String docName, String accountId,LocaleConstants locale) throws Exception
	   {
	      // One ticket is fetched per call, and every URL built below carries it as the "ticket"
	      // query parameter.
	      String ticket = IAMApiWrapper.getTicket();
	      String fileName = null;
	      String fileExtension = null;
	      String url = "";
	      int servicetype = -1;

	      if (docName != null)
	      {
	         docName = docName.trim();
	         // fileName is the decoded form: " a%20b.xlsx " trims to "a%20b.xlsx" and decodes to
	         // "a b.xlsx". It is used for the workdrive URL, the extension and the name set on the
	         // result.
	         fileName = URLDecoder.decode(docName, "UTF-8");
	      }

	      // An unrecognised service name gives -1, which matches no case, so url stays "" when it
	      // is passed to _getFileWrapper.
	      servicetype = _getServiceType(servicename);
	      switch (servicetype)
	      {
	      case 0:
	         //zohodocs
	         url = SheetAppConstants.ZOHO_DOCS_URL + docId + "?" + "ticket" + "=" + ticket + "&zservice=" + SheetAppConstants.SERVICE_NAME;
	         break;

	      case 1:
	         //dropbox
	         if (filePath == null && docId != null)
	         {
	            filePath = docId;
	         }
	         url = SheetAppConstants.GADGET_URL + SheetAppConstants.DROPBOX_URL;
	         url += "&filePath=" + filePath + "&" + "ticket" + "=" + ticket + "&accountId=" + accountId + "&response_type=gadgets&zservice=" + SheetAppConstants.SERVICE_NAME;
	         break;

	      case 2:
	         //google drive
	         url = SheetAppConstants.GADGET_URL + SheetAppConstants.GDRIVE_URL;
	         url += "&docType=" + docType + "&docId=" + docId + "&zservice=" + SheetAppConstants.SERVICE_NAME + "&" + "ticket" + "=" + ticket;
	         break;

	      case 3:
	         //Microsoft OneDrive
	         url = SheetAppConstants.GADGET_URL + SheetAppConstants.SKYDRIVE_URL;
	         url += "&docId=" + docId +"&docName=" + URLEncoder.encode(docName, "UTF-8") +"&"+ "ticket" + "=" + ticket+"&zservice="+ SheetAppConstants.SERVICE_NAME;
	         break;
	      case 4:
	         //box 
	         url = SheetAppConstants.GADGET_URL + SheetAppConstants.BOX_URL;
	         url += "&docId=" + docId + "&docName=" + URLEncoder.encode(docName, "UTF-8") +"&"+ "ticket" + "=" + ticket+"&zservice="+ SheetAppConstants.SERVICE_NAME;
	         break;
	      case 5:
	         //office 365 
	         url = SheetAppConstants.GADGET_URL + SheetAppConstants.OFC365_URL;
	         // Here docId is appended directly to the base path, followed by "/download", rather
	         // than sent as a query parameter.
	         url += docId +"/download?zservice="+ SheetAppConstants.SERVICE_NAME + "&"+ "ticket" + "=" + ticket;
	         break;
	      case 6:         
	         //zoho workdrive
	         url = SheetAppConstants.GADGET_URL + SheetAppConstants.WORKDRIVE_URL;
	         // The decoded fileName is encoded again here, while the two cases above encode the
	         // trimmed docName as given, without decoding it first.
	         url += "?zservice="+SheetAppConstants.SERVICE_NAME+"&fileId="+docId+"&fileName="+URLEncoder.encode(fileName, "UTF-8")+"&"+"ticket" + "=" + ticket;        
	         break;
	      }

	      FileWrapper fileWrapper = _getFileWrapper(url, locale);

	      if (fileWrapper != null)
	      {
	         // The extension comes from the decoded name. It is null for unsupported types, and it
	         // is set on the wrapper even then.
	         fileExtension = _getFileExtension(fileName);
	         fileWrapper.setFileName(fileName);
	         fileWrapper.setFileExtension(fileExtension);
	      }      
	      return fileWrapper;
	   }

	   public static int _getServiceType(String sname)
	   {
	      // Matching is case-sensitive, so "Dropbox" gives -1. The codes don't follow check order:
	      // "box" is 4 although it is checked before "gdrive", which is 2.
	      int serviceType = -1;
	      if (sname.equals("zohodocs"))
	      {
	         serviceType = 0;
	      }
	      else if (sname.equals("dropbox"))
	      {
	         serviceType = 1;
	      }
	      else if (sname.equals("box"))
	      {
	         serviceType = 4;
	      }    
	      else if (sname.equals("gdrive"))
	      {
	         serviceType = 2;
	      }
	      else if (sname.equals("skydrive"))
	      {
	         serviceType = 3;
	      }
	      else if (sname.equals("office365"))
	      {
	         serviceType = 5;
	      }
	      else if(sname.equals("workdrive"))
	    	  serviceType = 6;
	      return serviceType;
	   }

	   public static FileWrapper _getFileWrapper(String url,LocaleConstants locale) throws ImportException, IOException
	   {
	      InputStream in = null;
	      InputStream is = null;
	      int size = 0;
	      byte[] bytes;
	      try
	      {
	         URLWrapper urlWrapper = new URLWrapper(url,true);
	         HttpURLConnection httpConnection = urlWrapper.openURLConnection(null);
	         in = httpConnection.getInputStream();
	         SecurityFilterProperties sfp = SecurityFilterProperties.getInstance(SheetAppConstants.CONTEXT);
	         // Reading one byte past the limit finds oversized files without buffering all of
	         // them. A file of exactly 104857600 bytes passes, while any larger file yields
	         // 104857601 bytes and fails the check below.
	         bytes = _readUpTo(in, MAX_FILE_SIZE_IN_BYTES + 1);
	         size = bytes.length;
	         LOGGER.log(Level.INFO, "SHEET2APP::Size of inputstream in bytes>> {0}" ,size );
	         if (size > MAX_FILE_SIZE_IN_BYTES )
	         {
	            throw new ImportException(null,"Cloud file size limit exceeded",ImportErrorType.CLOUD_FILE_SIZE_EXCEEDED);
	         }

	         // The scan runs on the in-memory bytes, and true means the content was flagged.
	         boolean scanResult = Agent.nonPersistentScanForByte(bytes, sfp);
	         if (scanResult) {
	            // virus detected
	            LOGGER.log(Level.SEVERE,"SHEET2APP::Virus found in the file uploaded from cloud service.");
	            throw new ImportException(null,"Cloud file virus detected",ImportErrorType.VIRUS_DETECTED);
	         }
	         FileWrapper fileWrapper =  new FileWrapper(bytes);
	         fileWrapper.setSize(size);
	         return fileWrapper;
	      }
	      catch (IAMSecurityException e)
	      {
	         LOGGER.log(Level.SEVERE,e.getMessage(),e);
	         throw new ImportException(e,"Unknown security error >>"+e.getMessage(),ImportErrorType.SECURITY_ERROR);
	      }
	      catch (ImportException e)
	      {
	         // The size and virus errors are caught here first so they reach the caller unchanged,
	         // instead of being rewrapped as CLOUD_FETCH_ERROR by the general catch below.
	         throw e;
	      }
	      catch (Exception e)
	      {
	         LOGGER.log(Level.SEVERE, "SHEET2APP:: Exception while getting  inputstream from cloud file ");
	         String errMsg = MessageResourcesUtil.getErrorMessage("CLOUD_CANNOT_FETCH",locale);
	         throw new ImportException(e,errMsg,ImportErrorType.CLOUD_FETCH_ERROR);
	      }
	      finally
	      {
	         // The connection stream is closed on every path, including after a size or virus
	         // rejection.
	         if (in != null)
	         {
	            in.close();
	         }
	         if (is != null)
	         {
	            is.close();
	         }
	      }
	   }

	   private static byte[] _readUpTo(InputStream in, long limit) throws IOException
	   {
	      ByteArrayOutputStream out = new ByteArrayOutputStream();
	      byte[] buffer = new byte[8192];
	      long total = 0;
	      int n;
	      // Each read asks for no more than what remains under limit, so total never exceeds it.
	      // With limit 10000, the first read takes up to 8192 bytes and the second at most 1808.
	      // The loop stops at the limit or at end of stream.
	      while (total < limit && (n = in.read(buffer, 0, (int) Math.min(buffer.length, limit - total))) != -1)
	      {
	         out.write(buffer, 0, n);
	         total += n;
	      }
	      return out.toByteArray();
	   }

	   public static String _getFileExtension(String filename) throws Exception
	   {
	      String extn = null;
	      if (filename != null && filename.contains("."))
	      {
	         // lastIndexOf takes the final suffix, so "report.v2.xlsx" gives "xlsx". Case is kept
	         // as written, so "XLSX" is returned unchanged. Any other suffix, a name without a
	         // dot, or null gives null.
	         extn = filename.substring(filename.lastIndexOf('.') + 1);
	         if (extn != null && (extn.equalsIgnoreCase("xls") || extn.equalsIgnoreCase("xlsx") || extn.equalsIgnoreCase("csv") || extn.equalsIgnoreCase("tsv") || extn.equalsIgnoreCase("ods")))
	         {
	            return extn;
	         }
	         else
	         {
	            extn = null;
	         }
	      }
	      return extn;
	   }
}
