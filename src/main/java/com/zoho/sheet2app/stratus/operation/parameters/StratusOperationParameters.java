/*
 * Base of the operation parameters: it carries the organization name that every operation needs
 * and the last-access flag, and the list and container parameter classes build on it.
 */
package com.zoho.sheet2app.stratus.operation.parameters;

public class StratusOperationParameters {

	/**
	 * Fixed at construction; there is no setter.
	 */
	private String organizationName;
	/**
	 * True until setUpdateLastAccessTime changes it, so operations refresh the bucket's
	 * last-accessed marker by default.
	 */
	private boolean updateLastAccessTime = true;

	public StratusOperationParameters(String organizationName) {
		this.organizationName = organizationName;
	}

	public String getOrganizationName() {
		return organizationName;
	}

	public boolean isUpdateLastAccessTime() {
		return updateLastAccessTime;
	}

	public void setUpdateLastAccessTime(boolean updateLastAccessTime) {
		this.updateLastAccessTime = updateLastAccessTime;
	}

	@Override
	public String toString() {
		// Subclasses append "::" segments after the organization name.
		return organizationName;
	}
}
