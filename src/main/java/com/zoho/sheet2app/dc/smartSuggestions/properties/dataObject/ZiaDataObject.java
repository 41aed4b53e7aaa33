package com.zoho.sheet2app.dc.smartSuggestions.properties.dataObject;

/**
 * It's a data representation object class which stores count of the data in a column
 *
 */
public class ZiaDataObject {

	int count = 0;

	public int getCount() {
		return count;
	}

	public void add() {
		count++;
	}

	/**
	 * The base type ignores the row id; ZiaDataObjectWithIndex overrides this to record it.
	 */
	public void add(int rowId) {

	}

	public void add(ZiaDataObject obj) {
		count = count + obj.getCount();
	}

	/**
	 * Subtracts the other object's count as is, with no floor at zero.
	 */
	public void remove(ZiaDataObject obj) {
		count = count - obj.getCount();
	}

	public void add(String value, Integer rowId) {

	}

	/**
	 * Method to get the string representation of the data in the fetched column.
	 * Here the count is got.
	 * 
	 * @return - String representation of the data in the fetched column
	 */
	@Override
	public String toString() {
		String value = "Count: ";
		value = value.concat(Integer.toString(count));
		return value;
	}

}
