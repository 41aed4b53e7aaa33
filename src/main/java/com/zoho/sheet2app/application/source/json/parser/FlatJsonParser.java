/*
 * Streams a JSON file with Jackson and turns arrays of similarly keyed objects into JsonTable
 * instances from the factory passed to parse. Each accepted array is buffered element by element
 * and flattened in batches by JsonFlattener. Each batch is loaded into a tree of Node objects
 * keyed by path and walked to emit rows, whose columns are the dotted paths with array indices
 * removed. Scalars met outside accepted arrays are gathered into the nested defaults object, which
 * setTableDefaultKeys later narrows to each table's path. Call parse before setTableDefaultKeys
 * and getTables; defaults, tableList and tableno are never cleared.
 */
package com.zoho.sheet2app.application.source.json.parser;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.TreeNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.wnameless.json.flattener.JsonFlattener;
import com.github.wnameless.json.flattener.KeyTransformer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zoho.sheet2app.application.source.json.impl.JsonTableFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class FlatJsonParser {

	/**
	 * Number of elements after the first that isHomogeneousArray samples before deciding.
	 */
	private static final double HOMOGENEOUS_THRESHOLD = 5;
	/**
	 * Share of sampled field names that must also occur in the first element; the test is strict,
	 * so exactly 0.8 fails.
	 */
	private static final double REQUIRED_RATIO = 0.8;
	/**
	 * parseRemainingAsChunks flushes on the 3001st element it reads, so the first batch also
	 * carries the elements already buffered while sampling.
	 */
	public static final int READ_CHUNK_SIZE = 3000;

	private JsonTableFactory tableFactory;
	private Node root = new Node("root", "root");
	/**
	 * Column names of the table being built, in first-seen order; reset per table but not per
	 * batch, so columns from every batch of one table accumulate.
	 */
	private Set<String> keys = new LinkedHashSet<>();
	/**
	 * Scalars found outside accepted arrays, nested by the object path where they occur; nested
	 * entries carry the ##ARRAYFOUND## flag read by getDefaultKeyJson.
	 */
	private JsonObject defaults = new JsonObject();
	/**
	 * Tables by name in creation order; a repeated name replaces the earlier entry.
	 */
	private Map<String, JsonTable> tableList = new LinkedHashMap<>();
	private JsonTable table;
	/**
	 * The stream cannot be rewound, so each reading method resumes from wherever the previous one
	 * left this parser.
	 */
	private com.fasterxml.jackson.core.JsonParser jsonParser;
	private int tableno = 1;
	private JsonParser gsonJsonParser = new JsonParser();
	private KeyTransformer keyTrans = new KeyTransformer()
	{

		@Override
		public String transform(String key)
		{
			// Dots and brackets inside original keys become underscores so they cannot be confused
			// with the flattener's own separators and indices; "a.b[0]" becomes "a_b_0_".
			return key.replaceAll("[\\.\\[\\]]", "_");
		}

	};
	class Row
	{
		Map<String, Object> rowdata = new LinkedHashMap<>();
		boolean rowAdded = false;
	}

	/**
	 * Cuts a path segment at its first bracket: "tags[1]" gives "tags" and "[0]" gives the empty
	 * string.
	 */
	private String filter(String s)
	{
		int ind = s.indexOf('[');
		return (ind == -1) ? s : s.substring(0, ind);
	}

	/**
	 * Drops the leading index segment of a flattened key and strips indices from the rest, so
	 * "[0].items[2].price" gives "items.price". A key with no dot makes s[1] throw, which is
	 * swallowed, leaving an empty name.
	 */
	private String getColumnName(String key)
	{
		String[] s = key.split("\\.");
		String colName = "";
		try
		{
			colName += (filter(s[1]));
			for (int i = 2; i < s.length; i++)
			{
				colName += ("." + filter(s[i]));
			}
		}
		catch (Exception e)
		{
		}

		return colName;

	}

	/**
	 * Consumes one dotted segment per call and returns n so the caller stores it back.
	 * Intermediate segments keep their brackets, so "items[0]" and "items[1]" stay separate nodes,
	 * while the last segment is filtered, so "tags[0]" and "tags[1]" share one leaf whose value
	 * becomes "a,b". Leaves are named by the full column name, which createRows uses as the row
	 * key: "[0].shop.name" builds root, "[0]", "shop", then a leaf named "shop.name".
	 */
	private Node insert(Object value, Node n, String key, String colname)//inserting into tree DFS
	{

		String[] s = key.split("\\.", 2);
		if (s.length == 1)
		{
			String nodeKey = filter(s[0]);
			if (n.links.containsKey(nodeKey))
			{
				String nodeValue = n.links.get(nodeKey).value.toString();
				n.links.get(nodeKey).value = nodeValue + "," + value;
			}
			else
			{
				Node n1 = new Node(colname, value);
				n.links.put(filter(s[0]), n1);
			}
		}
		else
		{
			if (n.links.containsKey(s[0]))
			{

				n.links.put(s[0], insert(value, n.links.get(s[0]), s[1], colname));
			}
			else
			{
				Node n1 = new Node(s[0], null);
				n.links.put(s[0], n1);
				n.links.put(s[0], insert(value, n1, s[1], colname));
			}
		}
		return n;
	}

	private void insertIntoTree(JsonObject jo)
	{
		for (Map.Entry<String, JsonElement> e : jo.entrySet())
		{
			String key = e.getKey();
			JsonElement value = e.getValue();
			// Non-primitive flattened values, such as JSON null or empty containers, are stored as
			// empty strings.
			root = insert(!value.isJsonPrimitive() ? "" : value.getAsString(), root, key, getColumnName(key));
		}
		calcHeight(root);
	}

	/**
	 * Leaves get height 0 and every other node one more than its tallest child; createRows
	 * branches on these stored heights.
	 */
	private int calcHeight(Node n)
	{
		int max = -1;
		for (Map.Entry<String, Node> e : n.links.entrySet())
		{

			int h = calcHeight(e.getValue());
			if (max < h)
			{
				max = h;
			}

		}
		n.h = 1 + max;
		return 1 + max;
	}

	private void setKeys(JsonObject jo)
	{
		for (Map.Entry<String, JsonElement> e : jo.entrySet())
		{
			keys.add(getColumnName(e.getKey()));
		}
	}

	/**
	 * Cleared before each top-level element and set by addRow, so createTable can tell whether the
	 * walk already emitted a row.
	 */
	private boolean rowAdded = false;

	/**
	 * Each child of root is one array element such as "[0]"; if walking it emitted nothing, its
	 * collected values form one row.
	 */
	private void createTable() throws Exception//top to bottom DFS
	{
		for (Map.Entry<String, Node> e : root.links.entrySet())
		{

			rowAdded = false;
			Row row = new Row();
			Row rowdata = createRows(e.getValue(), row);
			if (!rowAdded)
			{
				addRow(rowdata);
			}
		}
	}

	/**
	 * Orders values by keys, using an empty string for any column the row lacks, and sets both the
	 * row flag and the parser flag.
	 */
	private void addRow(Row row) throws Exception
	{
		Iterator<String> itr = keys.iterator();
		ArrayList<String> values = new ArrayList<>();
		while (itr.hasNext())
		{
			String key = itr.next();
			String value = row.rowdata.containsKey(key) ? row.rowdata.get(key).toString() : "";//making object as string for replacing default key when value is null
			values.add(value);
		}
		table.addRow(values);
		rowAdded=true;
		row.rowAdded = true;
	}

	private boolean isSimpleObject(Node n)
	{
		int c = 0;
		Set<String> s = new HashSet<>();
		for (Map.Entry<String, Node> e : n.links.entrySet())
		{
			c++;
			s.add(filter(e.getKey()));
		}
		if (c == s.size())
		{
			return true;
		}
		return false;
	}

	/**
	 * Leaves put their value under their column name; a height-1 node holds only leaves. Example:
	 * {"id":1,"items":[{"x":1},{"x":2}]} yields rows (1,1) and (1,2) over columns id and items.x.
	 */
	private Row createRows(Node n, Row row) throws Exception//adding rows of table
	{

		if (n.h == 0)
		{
			row.rowdata.put(n.name, n.value.toString());
		}
		if (n.h == 1)
		{
			for (Map.Entry<String, Node> e : n.links.entrySet())
			{
				Node n1 = e.getValue();
				row.rowdata.put(n1.name, n1.value);
			}
			// A bracketed name marks an array element, so its row is emitted at once.
			if (n.name.indexOf('[') >= 0)
			{
				addRow(row);
				for (Map.Entry<String, Node> e : n.links.entrySet())
				{
					Node n1 = e.getValue();
					// Blanking these columns keeps the next sibling element from inheriting them.
					row.rowdata.put(n1.name, "");
				}
			}
		}
		else
		{
			ArrayList<String> children = new ArrayList<>(n.getChildrenByHeight().keySet());
			Iterator<String> itr = children.iterator();
			// A bracket after position 0 marks a nested array element like "items[0]"; top-level
			// elements like "[0]" have it at position 0 and take the two passes below.
			if (n.name.indexOf('[') > 0)
			{
				addSimpleObject(n, row);

			}
			else
			{
				// Plain children go first so their fields are already in the row when bracketed
				// children emit rows.
				while (itr.hasNext())
				{
					Node node = n.links.get(itr.next());
					if (node.name.indexOf('[') == -1)
					{
						row = createRows(node, row);
					}
				}
				itr = children.iterator();
				while (itr.hasNext())
				{
					Node node = n.links.get(itr.next());
					if (node.name.indexOf('[') != -1)
					{
						row = createRows(node, row);
					}
				}

			}
		}
		return row;
	}

	/**
	 * Walks every child into the same row after clearing its flag, and emits the row only if no
	 * child did, so such an element still gives one row when nothing beneath it emits.
	 */
	private void addSimpleObject(Node n, Row row) throws Exception
	{

		Row rowData = row;
		rowData.rowAdded = false;//default false
		for (Map.Entry<String, Node> e : n.getChildrenByHeight().entrySet())
		{
			Node child = e.getValue();
			rowData = createRows(child, rowData);
		}
		if (!rowData.rowAdded)
		{
			addRow(rowData);
		}

	}

	private boolean isArrayOfObjects(JsonArray ja)
	{
		int size = ja.size();
		for (int i = 0; i < size; i++)
		{
			if (ja.get(i).isJsonArray())
			{
				return false;
			}
		}
		return true;
	}

	private Set<String> getKeysFromObjectString(String objectString)
	{
		JsonObject obj = gsonJsonParser.parse(objectString).getAsJsonObject();
		Set<String> keys = new LinkedHashSet<>();
		for (Map.Entry<String, JsonElement> e : obj.entrySet())
		{
			keys.add(e.getKey());
		}
		return keys;
	}

	/**
	 * Reads the first element and up to five more, appending each to json so the consumed prefix
	 * can still be flattened later. An array with at most one element passes. Otherwise ratio =
	 * matches / (sampled × first-element keys): first {a,b}, then {a,b},{a},{a,b,c} give 5/6 ≈
	 * 0.83, which passes. If the first element has no field names the quotient is 0/0, NaN, and
	 * the array is rejected.
	 */
	private boolean isHomogeneousArray(StringBuilder json, JsonToken endToken) throws Exception
	{
		Map<String, Boolean> keyMap = new HashMap<>();
		TreeNode n;
		JsonToken cur = jsonParser.getCurrentToken();
		if (cur != endToken)
		{
			n = jsonParser.readValueAsTree();
			json.append(n.toString());
			cur = jsonParser.nextToken();
			Iterator<String> fields = n.fieldNames();
			while (fields.hasNext())
			{
				keyMap.put(fields.next(), true);
			}
		}

		int i = 0;
		int totalMatchingKeys = 0;
		if (cur == endToken)
		{
			return true;
		}
		while (i++ < HOMOGENEOUS_THRESHOLD && cur != endToken)
		{
			TreeNode node = jsonParser.readValueAsTree();

			if (node != null && node.toString() != null)
			{
				json.append("," + node.toString());
				int matchingKeys = 0;
				Iterator<String> fields = node.fieldNames();
				while (fields.hasNext())
				{
					if (keyMap.containsKey(fields.next()))
					{
						matchingKeys++;
					}
				}
				totalMatchingKeys += matchingKeys;
			}
			cur = jsonParser.nextToken();
		}
		// Whether the loop stopped at the threshold or at endToken, i - 1 equals the number of
		// sampled elements.
		double ratio = 1.0 * totalMatchingKeys / ((i - 1) * keyMap.size());

		return ratio > REQUIRED_RATIO;
	}

	int groupIndex = 0;

	/**
	 * Expects the parser on an array's first element and acts only when that element is an object
	 * or array. An accepted array gets a fresh table and column set, is read to its end, then the
	 * table is named, announced and registered. A rejected array is read to its closing bracket so
	 * the caller resumes after it.
	 */
	private boolean setArrayAsTable(String tableName) throws Exception
	{
		JsonToken cur = jsonParser.getCurrentToken();
		if (cur == JsonToken.START_ARRAY || cur == JsonToken.START_OBJECT)
		{
			int count = 0;
			StringBuilder json = new StringBuilder("[");
			table = tableFactory.getNewTableInstance();
			keys = new LinkedHashSet<>();
			boolean takeAsTable = isHomogeneousArray(json, JsonToken.END_ARRAY);
			cur = jsonParser.getCurrentToken();
			if (takeAsTable) //for tables
			{
				if (cur != null)//not end
				{
					json = parseRemainingAsChunks(READ_CHUNK_SIZE, json, JsonToken.END_ARRAY);
				}
				else
				{
					json.append(']');
				}

				// An empty array is not flattened, but its empty table is still registered.
				if (!json.toString().equals("[]"))
				{
					JsonFlattener flat = new JsonFlattener(json.toString());
					flat.withKeyTransformer(keyTrans);
					parseJson(flat.flatten());
				}
				table.setName(tableName);
				table.tableCreatedCallback();
				tableList.put(tableName, table);
				return true;
			}
			else
			{
				if (cur != null) //if table not created check if array need to be skipped
				{
					while (cur != JsonToken.END_ARRAY)
					{
						jsonParser.readValueAsTree();
						cur = jsonParser.nextToken();
					}

				}
			}
		}
		return false; //table not set as array
	}

	/**
	 * Appends each remaining element after a comma. When count passes chunkSize the buffer is
	 * closed, flattened and parsed into the current table, then restarted with the next element
	 * written without a comma so it stays valid JSON. The leftover buffer, possibly "[]", is
	 * closed and returned for the caller to parse.
	 */
	private StringBuilder parseRemainingAsChunks(int chunkSize, StringBuilder json, JsonToken endToken) throws Exception
	{
		TreeNode treeNode;
		int count = 0;
		JsonToken cur = jsonParser.getCurrentToken();
		while (cur != endToken)
		{
			treeNode = jsonParser.readValueAsTree();
			if (treeNode != null)
			{
				json.append("," + treeNode.toString());
			}
			if (count++ == chunkSize)
			{
				json.append(']');
				JsonFlattener flat = new JsonFlattener(json.toString());
				flat.withKeyTransformer(keyTrans);
				parseJson(flat.flatten());
				json = new StringBuilder("[");
				if ((cur = jsonParser.nextToken()) != endToken)
				{
					TreeNode node = jsonParser.readValueAsTree();//making it to read ["a","b"],{"a":"b",..} json string
					json.append(node == null ? "" : node.toString());
				}
				count = 0;
			}
			if (cur != endToken)
			{
				cur = jsonParser.nextToken();
			}
		}
		json.append(']');
		return json;
	}

	/**
	 * Called on START_ARRAY; an empty array gives false. When the first element is itself a
	 * non-empty array, the parser steps into it and a generated name is used even if one was
	 * given.
	 */
	private boolean parseArray(JsonToken cur, String tableName) throws Exception
	{
		cur = jsonParser.nextToken();
		if (cur != JsonToken.END_ARRAY)
		{
			if (cur != JsonToken.START_ARRAY)
			{
				return setArrayAsTable(tableName == null ? "Table_" + tableno++ : tableName);
			}
			else
			{
				if (jsonParser.nextToken() != JsonToken.END_ARRAY) //nested array not empty
				{
					return setArrayAsTable("Table_" + tableno++);
				}
			}
		}
		return false;
	}

	/**
	 * VALUE_NULL is absent, so null fields never become defaults.
	 */
	private boolean isValue(JsonToken token)
	{
		switch (token)
		{
			case VALUE_EMBEDDED_OBJECT:
			case VALUE_FALSE:
			case VALUE_NUMBER_FLOAT:
			case VALUE_NUMBER_INT:
			case VALUE_STRING:
			case VALUE_TRUE:
				return true;
			default:
				return false;
		}
	}

	/**
	 * prev tracks the current token's field name and parentKey the dotted path of enclosing
	 * objects, with dots inside names turned into underscores; {"shop":{"items":[...]}} names its
	 * table "shop.items". A root that is not an object goes to parseArray unnamed. Returns whether
	 * a table was registered here or below.
	 */
	private boolean detectTables(JsonToken cur, String prev, String parentKey) throws Exception
	{
		boolean arrayFound = false;
		JsonObject localDefaultObj = new JsonObject();
		if (cur == JsonToken.START_OBJECT)
		{
			while (cur != JsonToken.END_OBJECT)
			{
				cur = jsonParser.nextToken();
				if (cur == JsonToken.START_ARRAY)// array value
				{
					String tableName = null;
					if (prev != null)
					{
						String dotsReplaced = prev.replaceAll("\\.", "_");
						tableName = (parentKey == "") ? dotsReplaced : parentKey + "." + dotsReplaced;
					}
					else if (parentKey != "")
					{
						tableName = parentKey;
					}

					// The call comes before || so it always runs; with arrayFound first, a true
					// flag would skip reading the array and the scan would continue inside it.
					arrayFound = parseArray(cur, tableName) || arrayFound;
					cur = jsonParser.getCurrentToken();
				}
				else if (cur == JsonToken.START_OBJECT) // nested object
				{
					String filterPrev = prev.replaceAll("\\.", "_");
					arrayFound = detectTables(cur, prev, parentKey == "" ? filterPrev : parentKey + "." + filterPrev) || arrayFound;

				}
				else if (isValue(cur) && prev != null)
				{
					String key = prev.replaceAll("\\.", "_");
					String value = jsonParser.getText();
					localDefaultObj.addProperty(key, value);
				}
				// After every token prev becomes the current field name, so a value token finds
				// its own field name there.
				prev = jsonParser.getCurrentName();

			}

			if (localDefaultObj.entrySet().size() != 0) //Avoid empty object injection(eg:{a:b},[])
			{
				if (parentKey != "")
				{
					// Tells getDefaultKeyJson whether this object or one below produced a table.
					localDefaultObj.addProperty("##ARRAYFOUND##", arrayFound); // add nested array flag
					addUsingPath(defaults, parentKey, localDefaultObj);
				}
				else
				{
					for (Map.Entry<String, JsonElement> e : localDefaultObj.entrySet()) //root level only
					{
						defaults.add(e.getKey(), e.getValue());
					}
				}
			}
		}
		else
		{
			parseArray(cur, null);
		}
		return arrayFound;
	}

	/**
	 * Creates missing objects along the dotted key and places value at its end, so "a.b" lands at
	 * object.a.b; an existing entry there gets value's entries merged in, which needs both to be
	 * objects.
	 */
	public void addUsingPath(JsonObject object, String key, JsonElement value)
	{

		String[] split = key.split("\\.", 2);

		if (split.length == 2)
		{
			if (object.get(split[0]) == null)
			{
				object.add(split[0], new JsonObject());
			}
			addUsingPath(object.get(split[0]).getAsJsonObject(), split[1], value);
		}
		else
		{
			if (object.get(key) == null) //keys ending with object only handled
			{
				object.add(key, value);
			}
			else
			{
				JsonObject innerObject = object.get(key).getAsJsonObject();//adding to big inner object
				for (Map.Entry<String, JsonElement> e : value.getAsJsonObject().entrySet())//like root.s.a[0] and root.s.a[1]
				{
					innerObject.add(e.getKey(), e.getValue());
				}
			}
		}
	}

	/**
	 * Each table reads its own copy of defaults, made by reparsing its text, because
	 * getDefaultKeyJson removes flags from objects it reads.
	 */
	public void setTableDefaultKeys() //getting default keys and setting for table
	{
		for (Map.Entry<String, JsonTable> entry : tableList.entrySet())
		{
			String tableName = entry.getKey();
			JsonTable table = entry.getValue();

			JsonObject defaultsClone = gsonJsonParser.parse(defaults.toString()).getAsJsonObject();
			JsonObject defaultKeys = getDefaultKeyJson(tableName, new JsonObject(), defaultsClone);
			if (defaultKeys.entrySet().size() != 0)//set non empty
			{
				table.setDefaultKeys(defaultKeys.toString());
			}
		}
	}

	/**
	 * Follows the table name one segment per level, never entering the last. Each level adds
	 * scalars under their own key and, for child objects flagged false, their flattened entries
	 * prefixed by the child key. Example: defaults
	 * {"title":"x","meta":{"v":"1","##ARRAYFOUND##":false},"shop":{"owner":"y","##ARRAYFOUND##":true}}
	 * with table "shop.items" give title=x, meta.v=1, owner=y.
	 */
	public JsonObject getDefaultKeyJson(String key, JsonObject defaultKeys, JsonObject object)
	{
		for (Map.Entry<String, JsonElement> e : object.entrySet())
		{
			String objKey = e.getKey();
			JsonElement value = e.getValue();
			if (value.isJsonObject())
			{
				JsonElement arrayFound = value.getAsJsonObject().get("##ARRAYFOUND##"); //fetching arry nested flag

				if (arrayFound != null && arrayFound.getAsBoolean() == false) //case flag inside array but no array is found inside
				{

					JsonObject requiredObject = value.getAsJsonObject();
					requiredObject.remove("##ARRAYFOUND##");
					JsonObject flatJson = gsonJsonParser.parse(JsonFlattener.flatten(requiredObject.toString())).getAsJsonObject();
					for (Map.Entry<String, JsonElement> entry : flatJson.entrySet())
					{
						String fieldName = objKey + "." + entry.getKey();
						if (fieldName.indexOf("##ARRAYFOUND##") == -1) // skip flag field
						{
							defaultKeys.addProperty(fieldName, entry.getValue().getAsString());
						}
					}
				}
			}
			else
			{
				if (objKey.indexOf("##ARRAYFOUND##") == -1) // skip flag field
				{
					defaultKeys.addProperty(objKey, value.getAsString());
				}
			}
		}
		String[] keySplit = key.split("\\.", 2);
		if (keySplit.length == 2) //return when no key is availble 
		{
			JsonElement nextObject = object.get(keySplit[0]);
			if (nextObject != null)
			{
				getDefaultKeyJson(keySplit[1], defaultKeys, object.get(keySplit[0]).getAsJsonObject());
			}

		}
		return defaultKeys;

	}

	/**
	 * Runs on its own parser so the main one does not move. True only when a top-level object is
	 * followed by another, as in a file of concatenated objects; a single object or an array gives
	 * false.
	 */
	public boolean isListOfObjects(com.fasterxml.jackson.core.JsonParser parser) throws Exception
	{
		JsonToken cur = parser.nextToken();
		if (cur == JsonToken.START_OBJECT)
		{
			parser.readValueAsTree();
			cur = parser.nextToken();
			if (cur == JsonToken.START_OBJECT)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Same flow as setArrayAsTable, with end of input (a null token) as the end marker and the
	 * fixed name "Table1"; dissimilar objects produce no table.
	 */
	public void setObjectListAsTable(JsonToken cur) throws Exception
	{
		StringBuilder json = new StringBuilder("[");
		table = tableFactory.getNewTableInstance();
		keys = new LinkedHashSet<>();
		boolean takeAsTable = isHomogeneousArray(json, null);
		if (takeAsTable)
		{
			json = parseRemainingAsChunks(READ_CHUNK_SIZE, json, null);
			if (!json.toString().equals("[]"))
			{
				JsonFlattener flat = new JsonFlattener(json.toString());
				flat.withKeyTransformer(keyTrans);
				parseJson(flat.flatten());
			}
			String tableName = "Table1";
			table.setName(tableName);
			table.tableCreatedCallback();
			tableList.put(tableName, table);
		}
	}

	/**
	 * The probe parser reads ahead separately; the main parser then steps onto the first token and
	 * the input goes to the object-list path or to detectTables with an empty parent path.
	 */
	public void parse(File file, JsonTableFactory tableFactory) throws Exception
	{
		this.tableFactory = tableFactory;
		ObjectMapper mapper = new ObjectMapper();
		JsonFactory jf = mapper.getFactory();
		jsonParser = jf.createParser(file);
		boolean listOfObj = isListOfObjects(jf.createParser(file));
		JsonToken cur = jsonParser.nextToken();
		if (listOfObj)
		{
			setObjectListAsTable(cur);
		}
		else
		{
			String prev = jsonParser.getCurrentName();
			detectTables(cur, prev, "");

		}

	}

	/**
	 * Takes one flattened batch with keys like "[0].items[1].x", rebuilds the tree from scratch,
	 * extends the column set, hands it to the table and emits the batch's rows.
	 */
	private void parseJson(String flatJson) throws Exception
	{

		JsonElement je = gsonJsonParser.parse(flatJson);
		root = new Node("root", "root");
		JsonObject jo = je.getAsJsonObject();
		insertIntoTree(jo);
		setKeys(jo);
		table.setColumnNames(keys);
		createTable();
	}

	/**
	 * Returns the live map, not a copy.
	 */
	public Map<String, JsonTable> getTables()
	{
		return tableList;
	}

}
