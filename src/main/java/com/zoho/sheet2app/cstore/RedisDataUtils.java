/*
 * Converts objects to and from compact byte arrays. Each serialise method writes the object and
 * its class through Kryo into a Deflater stream over a byte buffer, and each deserialise method
 * reverses that chain with an Inflater stream and Kryo. Bytes should be read by the counterpart
 * with the same instantiation settings, because the custom variants let Kryo create objects whose
 * classes have no no-argument constructor. Serialise failures are rethrown as IOException, while
 * deserialise failures are logged and give null. Small helpers turn a set or list into a map keyed
 * by its elements, and log a string grid.
 */
package com.zoho.sheet2app.cstore;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.zoho.sheet2app.cstore.operation.filter.FilterCriteriaBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.objenesis.strategy.StdInstantiatorStrategy;

public class RedisDataUtils {

	private static final Logger LOGGER = Logger.getLogger(RedisDataUtils.class.getName());

	/**
	 * Serialises given object
	 * 
	 * @param object
	 * @return serialised object in the form of byte[]
	 * @throws IOException
	 */
	public static byte[] serialise(Object object) throws IOException {
		ByteArrayOutputStream byteOut = null;
		Output output = null;
		DeflaterOutputStream outStream = null;
		try {
			byteOut = new ByteArrayOutputStream();
			outStream = new DeflaterOutputStream(byteOut);
			// Kryo's Output buffers in memory and writes into the deflater, which writes
			// compressed bytes into byteOut, so byteOut is complete only after the streams are
			// flushed and closed.
			output = new Output(outStream);
			// A new Kryo is made for each call, so no Kryo state is shared between calls or
			// threads, at the cost of rebuilding its setup every time.
			Kryo kryo = new Kryo();
			kryo.writeClassAndObject(output, object);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "SHEET2APP::Exception while serialise", e);
			throw new IOException("SHEET2APP::Exception while serialise", e);
		} finally {
			// The close order matters: closing output first pushes its buffered bytes into the
			// deflater, then closing the deflater writes the final compressed block into byteOut.
			if (output != null)
				output.close();
			if (outStream != null)
				outStream.close();
			if (byteOut != null)
				byteOut.close();
		}
		// ByteArrayOutputStream keeps its bytes after close. Errors during writing are logged and
		// thrown as IOException, so no incomplete bytes are returned.
		return byteOut.toByteArray();
	}

	/**
	 * De-serialises given bytes
	 * 
	 * @param objectBytes
	 * @return
	 * @throws IOException
	 */
	public static Object deserialise(byte[] objectBytes) throws IOException {
		ByteArrayInputStream byteIn = null;
		InflaterInputStream inStream = null;
		Object object = null;
		Input input = null;

		try {
			byteIn = new ByteArrayInputStream(objectBytes);
			inStream = new InflaterInputStream(byteIn);
			input = new Input(inStream);
			Kryo kryo = new Kryo();
			// readClassAndObject returns an object of whatever class the bytes name, so callers
			// cast the result; corrupt or non-matching bytes end in the catch.
			object = kryo.readClassAndObject(input);
		} catch (Exception e) {
			// The failure is only logged, so the method returns null and a caller cannot tell a
			// read error from a stored null.
			LOGGER.log(Level.SEVERE, "SHEET2APP::Exception while deserialise", e);
		} finally {
			if (input != null)
				input.close();
			if (inStream != null)
				inStream.close();
			if (byteIn != null)
				byteIn.close();
		}

		return object;
	}

	/**
	 * Serialises object which is not default(mostly cutom class object)
	 * 
	 * @param object
	 * @return
	 * @throws IOException
	 */
	public static byte[] serialiseCustomClass(Object object) throws IOException {
		ByteArrayOutputStream byteOut = null;
		Output output = null;
		DeflaterOutputStream outStream = null;
		try {
			byteOut = new ByteArrayOutputStream();
			outStream = new DeflaterOutputStream(byteOut);

			output = new Output(outStream);
			// Same Kryo setup as deserialiseCustomClass: a no-argument constructor is used when a
			// class has one, otherwise the Objenesis fallback creates the instance without running
			// any constructor.
			Kryo kryo = new Kryo();
			((Kryo.DefaultInstantiatorStrategy) kryo.getInstantiatorStrategy()).setFallbackInstantiatorStrategy(new StdInstantiatorStrategy());
			kryo.writeClassAndObject(output, object);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "SHEET2APP::Exception while serialise custom class", e);
			throw new IOException("SHEET2APP::Exception while serialise custom class", e);
		} finally {
			if (output != null)
				output.close();
			if (outStream != null)
				outStream.close();
			if (byteOut != null)
				byteOut.close();
		}
		return byteOut.toByteArray();
	}

	/**
	 * De-serialises custom class given bytes
	 * 
	 * @param objectBytes
	 * @return
	 * @throws IOException
	 */
	public static Object deserialiseCustomClass(byte[] objectBytes) throws IOException {
		ByteArrayInputStream byteIn = null;
		InflaterInputStream inStream = null;
		Object object = null;
		Input input = null;

		try {
			byteIn = new ByteArrayInputStream(objectBytes);
			inStream = new InflaterInputStream(byteIn);
			input = new Input(inStream);

			Kryo kryo = new Kryo();
			((Kryo.DefaultInstantiatorStrategy) kryo.getInstantiatorStrategy()).setFallbackInstantiatorStrategy(new StdInstantiatorStrategy());
			// On read, classes without a no-argument constructor are created by the Objenesis
			// fallback instead of failing.
			object = kryo.readClassAndObject(input);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "SHEET2APP::Exception while deserialise custom class", e);
		} finally {
			if (input != null)
				input.close();
			if (inStream != null)
				inStream.close();
			if (byteIn != null)
				byteIn.close();
		}

		return object;
	}

	/**
	 * De-serialises custom class given bytes. Also explicitly sets arraylist as
	 * normal instantiate strategy
	 * 
	 * @param objectBytes
	 * @return
	 * @throws IOException
	 */
	public static Object deserialiseCustomClass(byte[] objectBytes, Class c) throws IOException {
		ByteArrayInputStream byteIn = null;
		InflaterInputStream inStream = null;
		Object object = null;
		Input input = null;

		try {
			byteIn = new ByteArrayInputStream(objectBytes);
			inStream = new InflaterInputStream(byteIn);
			input = new Input(inStream);
			Kryo kryo = new Kryo();
			// c only chooses the instantiation strategy and is not checked against the class of
			// the decoded object. ArrayList keeps Kryo's default strategy, which calls
			// constructors, while any other class uses Objenesis for every object in the graph, so
			// no constructor runs and fields hold only the serialised values.
			if (c == ArrayList.class) {
				kryo.setInstantiatorStrategy(new Kryo.DefaultInstantiatorStrategy());
			} else {
				kryo.setInstantiatorStrategy(new StdInstantiatorStrategy());
			}
			object = kryo.readClassAndObject(input);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "SHEET2APP::Exception while deserialise custom class", e);
		} finally {
			if (input != null)
				input.close();
			if (inStream != null)
				inStream.close();
			if (byteIn != null)
				byteIn.close();
		}

		return object;
	}

	/**
	 * Logs 2D array at INFO level
	 * 
	 * @param array
	 * @param rows number of rows to print, -1 for all
	 * @param cols
	 */

	public static void print2DArray(String[][] array, int rows, int cols) {

		// A rows value of -1 prints every row, and any other value must not exceed array.length.
		// Each row prints to its own length, so {{"a","b"},{"c"}} logs "a|b|" and then "c|".
		int noOfRows = (rows != -1) ? rows : array.length;
		StringBuffer sb = new StringBuffer();
		for (int row = 0; row < noOfRows; row++) {
			int len = array[row].length;
			for (int col = 0; col < len; col++) {
				sb.append(array[row][col] + "|");
			}
			sb.append('\n');
		}
		LOGGER.log(Level.INFO, "Table::\n" + sb.toString());
	}

	/**
	 * Each element becomes a key mapped to 1, which makes a lookup map; a null set gives an empty
	 * map, not null.
	 */
	public static HashMap<Integer, Integer> convertSetToMap(HashSet<Integer> set) {
		HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
		if (set != null) {
			for (Integer value : set) {
				map.put(value, 1);
			}
		}
		return map;
	}

	/**
	 * LinkedHashMap keeps the list's order, and a criteria equal to an earlier one leaves the
	 * single entry at the earlier position; a null list gives an empty map.
	 */
	public static LinkedHashMap<FilterCriteriaBean, Byte> convertListToMap(ArrayList<FilterCriteriaBean> list) {
		LinkedHashMap<FilterCriteriaBean, Byte> map = new LinkedHashMap<FilterCriteriaBean, Byte>();
		if (list != null) {
			for (FilterCriteriaBean value : list) {
				map.put(value, (byte) 1);
			}
		}
		return map;
	}
}
