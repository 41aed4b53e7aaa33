/*
 * Stand-in for the security filter of the sign-in service (com.adventnet.iam.security), which no
 * registry serves. Registered before the Struts filter, it signs every request in as the user of
 * com.adventnet.iam.User (IAMUtil), wraps it in a SecurityRequestWrapper and, for a multipart body,
 * parses the body with commons-fileupload: the form fields become request parameters and the files
 * the ArrayList<UploadedFileItem> of the request attribute MULTIPART_FORM_REQUEST. A body that
 * cannot be parsed is refused with 400, the IAMSecurityException kept in the request attribute named
 * after its class for the error page.
 */
package com.adventnet.iam.security;

import com.adventnet.iam.IAMUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class SecurityFilter implements Filter {

	private static final Logger LOGGER = Logger.getLogger(SecurityFilter.class.getName());
	private static final String MULTIPART_FORM_REQUEST = "MULTIPART_FORM_REQUEST";

	@Override
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) servletRequest;
		SecurityRequestWrapper wrapper = new SecurityRequestWrapper(request);
		ArrayList<UploadedFileItem> uploads = new ArrayList<>();
		IAMUtil.setCurrentRequest(wrapper);
		try {
			if (ServletFileUpload.isMultipartContent(request)) {
				try {
					parseMultipart(wrapper, uploads);
				} catch (FileUploadException e) {
					LOGGER.log(Level.WARNING, "Multipart body of " + request.getRequestURI() + " could not be parsed", e);
					request.setAttribute(IAMSecurityException.class.getName(), new IAMSecurityException("MULTIPART_PARSE_FAILED", e));
					((HttpServletResponse) servletResponse).sendError(HttpServletResponse.SC_BAD_REQUEST);
					return;
				}
				request.setAttribute(MULTIPART_FORM_REQUEST, uploads);
			}
			chain.doFilter(wrapper, servletResponse);
		} finally {
			IAMUtil.setCurrentRequest(null);
			for (UploadedFileItem upload : uploads) {
				Files.deleteIfExists(upload.getUploadedFile().toPath());
			}
		}
	}

	private static void parseMultipart(SecurityRequestWrapper wrapper, ArrayList<UploadedFileItem> uploads) throws FileUploadException, IOException {
		String encoding = wrapper.getCharacterEncoding() != null ? wrapper.getCharacterEncoding() : StandardCharsets.UTF_8.name();
		for (FileItem item : new ServletFileUpload(new DiskFileItemFactory()).parseRequest(wrapper)) {
			if (item.isFormField()) {
				wrapper.addFormField(item.getFieldName(), item.getString(encoding));
			} else {
				File file = File.createTempFile("upload", ".tmp");
				try (InputStream in = item.getInputStream()) {
					Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
				Map<String, String> headers = new LinkedHashMap<>();
				for (Iterator<String> names = item.getHeaders().getHeaderNames(); names.hasNext();) {
					String name = names.next();
					headers.put(canonicalName(name), item.getHeaders().getHeader(name));
				}
				uploads.add(new UploadedFileItem(item.getName(), headers, file));
			}
			item.delete();
		}
	}

	/**
	 * A header name as usually written, e.g. "content-disposition" as "Content-Disposition".
	 */
	private static String canonicalName(String name) {
		StringBuilder canonical = new StringBuilder();
		for (String part : name.split("-", -1)) {
			if (canonical.length() > 0) {
				canonical.append('-');
			}
			canonical.append(part.isEmpty() ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1).toLowerCase());
		}
		return canonical.toString();
	}
}
