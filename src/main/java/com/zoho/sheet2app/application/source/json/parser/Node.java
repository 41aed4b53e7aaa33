/*
 * Tree node for FlatJsonParser. The parser fills the fields directly, since they are
 * package-private and have no setters.
 */
package com.zoho.sheet2app.application.source.json.parser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A node of the tree FlatJsonParser builds from flattened keys: its name, its value (leaves
 * only), its height (0 for a leaf) and its children by key, in insertion order.
 */
class Node
{
	String name;
	Object value;
	/**
	 * The constructor leaves it at 0. If every child stays at 0, sorting by height leaves
	 * insertion order unchanged.
	 */
	int h;
	Map<String, Node> links = new LinkedHashMap<>();

	Node(String name, Object value)
	{
		this.name = name;
		this.value = value;
	}

	/**
	 * The children ordered by height, lowest first, so leaves come before nested objects. Children
	 * of equal height keep their insertion order.
	 */
	Map<String, Node> getChildrenByHeight()
	{
		List<Map.Entry<String, Node>> entries = new ArrayList<>(links.entrySet());
		// List.sort is stable, so children a (h 0), b (h 2), c (h 0) come out as a, c, b. links
		// itself keeps its own order because the result is a new map.
		entries.sort(Comparator.comparingInt(e -> e.getValue().h));
		Map<String, Node> children = new LinkedHashMap<>();
		for (Map.Entry<String, Node> e : entries)
		{
			children.put(e.getKey(), e.getValue());
		}
		return children;
	}
}
