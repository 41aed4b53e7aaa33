/*
 * Limits Java deserialisation to an allow-list by checking every class descriptor the stream
 * resolves.
 */
package com.zoho.sheet2app.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * ObjectInputStream that deserialises only the classes the code reads this way: maps of table
 * name to rows of string cells (HashMap, ArrayList, String). Any other class in the stream is
 * refused with InvalidClassException before it is loaded.
 */
public class SafeObjectInputStream extends ObjectInputStream {

	/**
	 * Names must match exactly, so a subclass such as LinkedHashMap, or any other List or Map
	 * type, is refused too.
	 */
	private static final Set<String> ALLOWED_CLASSES = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
			HashMap.class.getName(), ArrayList.class.getName(), String.class.getName())));

	public SafeObjectInputStream(InputStream in) throws IOException {
		super(in);
	}

	@Override
	protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		// resolveClass runs for each class descriptor before its class is loaded, so the check
		// happens before any code of a refused class can run.
		if (!ALLOWED_CLASSES.contains(desc.getName())) {
			throw new InvalidClassException(desc.getName(), "Class not allowed for deserialisation");
		}
		return super.resolveClass(desc);
	}
}
