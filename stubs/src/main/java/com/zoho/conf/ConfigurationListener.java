/*
 * Stand-in for the host server's configuration listener (com.zoho.conf), which no registry serves.
 * Only the member the project calls.
 */
package com.zoho.conf;

public interface ConfigurationListener {

	void valueChanged(String key, String value);
}
