/*
 * Stand-in for the chart-insight engine's column iterator (com.zoho.sheet.zia2), which no registry
 * serves.
 */
package com.zoho.sheet.zia2.interfaces;

import com.zoho.sheet.zia2.utils.ZiaContentVO;

public interface ZiaColumnIterator {

	ZiaContentVO next();
}
