package com.zoho.sheet2app.largeFile.csvParser;

/**
 * Parser callback interface is responsible for emitting the row data as list and
 * value of this parameter will be row index;
 * 
 * @param <T> row data type
 * @param <S> row index type
 */
public interface ParserCallback<T, S> {
	/**
	 * This method is responsible for emitting the row data as list
	 * 
	 * @param t the row data
	 * @param id the row index
	 */
	public void apply(T t, S id);
}
