/*
 * Stand-in for the security filter's URL rule (com.adventnet.iam.security), which no registry
 * serves. Every request matches the rule of its own path.
 */
package com.adventnet.iam.security;

public class ActionRule {

	private final String path;

	ActionRule(String path) {
		this.path = path;
	}

	/**
	 * The request path inside the web application, e.g. "/detectTables.do".
	 */
	public String getPath() {
		return path;
	}
}
