/*
 * Stand-in for the security filter's request wrapper (com.adventnet.iam.security), which no
 * registry serves. SecurityFilter wraps each request in one; it answers the URL rule of the request
 * path and, for a multipart request, the form fields of the body as request parameters.
 */
package com.adventnet.iam.security;

import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.ServletRequestWrapper;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class SecurityRequestWrapper extends HttpServletRequestWrapper {

	private final ActionRule rule;
	private final Map<String, String[]> formFields = new LinkedHashMap<>();

	SecurityRequestWrapper(HttpServletRequest request) {
		super(request);
		this.rule = new ActionRule(request.getRequestURI().substring(request.getContextPath().length()));
	}

	/**
	 * The wrapper SecurityFilter put around this request (possibly wrapped again since); throws when
	 * the request did not pass through the filter.
	 */
	public static SecurityRequestWrapper getInstance(HttpServletRequest request) {
		ServletRequest current = request;
		while (current instanceof ServletRequestWrapper) {
			if (current instanceof SecurityRequestWrapper) {
				return (SecurityRequestWrapper) current;
			}
			current = ((ServletRequestWrapper) current).getRequest();
		}
		throw new IAMSecurityException("URL_RULE_NOT_CONFIGURED", null);
	}

	public ActionRule getURLActionRule() {
		return rule;
	}

	void addFormField(String name, String value) {
		String[] values = formFields.get(name);
		String[] added = values == null ? new String[1] : Arrays.copyOf(values, values.length + 1);
		added[added.length - 1] = value;
		formFields.put(name, added);
	}

	@Override
	public String getParameter(String name) {
		String[] values = getParameterValues(name);
		return values == null ? null : values[0];
	}

	@Override
	public String[] getParameterValues(String name) {
		return formFields.containsKey(name) ? formFields.get(name) : super.getParameterValues(name);
	}

	@Override
	public Map<String, String[]> getParameterMap() {
		if (formFields.isEmpty()) {
			return super.getParameterMap();
		}
		Map<String, String[]> parameters = new LinkedHashMap<>(super.getParameterMap());
		parameters.putAll(formFields);
		return Collections.unmodifiableMap(parameters);
	}

	@Override
	public Enumeration<String> getParameterNames() {
		return Collections.enumeration(getParameterMap().keySet());
	}
}
