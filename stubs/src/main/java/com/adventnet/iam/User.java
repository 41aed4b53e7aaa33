/*
 * Stand-in for the sign-in service's user (com.adventnet.iam), which no registry serves.
 * The one signed-in user of this program: its id, e-mail, name and time zone come from the
 * Configuration keys iam.user.*. It belongs to no organisation of its own, so its organisation id
 * is its user id.
 */
package com.adventnet.iam;

import com.zoho.conf.Configuration;

public class User {

	private final String zuid;

	User() {
		this.zuid = Configuration.getString("iam.user.zuid");
	}

	public String getZuid() {
		return zuid;
	}

	public long getZUID() {
		return Long.parseLong(zuid);
	}

	public long getZOID() {
		return getZUID();
	}

	public String getTimezone() {
		return Configuration.getString("iam.user.timezone");
	}

	public String getPrimaryEmail() {
		return Configuration.getString("iam.user.email");
	}

	public String getFullName() {
		return Configuration.getString("iam.user.name");
	}
}
