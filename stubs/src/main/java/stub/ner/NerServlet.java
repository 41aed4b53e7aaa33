/*
 * Stand-in for the name and address parser service (NER) that EntityFinderUtil and
 * AddressExtractorUtil call at the setting NERApiUrl, which cannot be had: a small working
 * replacement written from those callers. It takes the form fields queryList (a JSON array of
 * texts), modelType (ENTITY_FINDER or ADDRESS_PARSER) and entityTypes (the keys asked for,
 * comma separated), needs an "Authorization: Zoho-oauthtoken <token>" header, and answers
 * {"data":{"items":[...]}} with one object per query, in order, from its own parse of each text:
 * a person's name into its words ("person"), an address by its commas and a postcode pattern into
 * house_number, road, city_district, city, state, postcode and country. Values are the texts'
 * own substrings.
 */
package stub.ner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

@WebServlet("/stub/ner/*")
public class NerServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = Logger.getLogger(NerServlet.class.getName());

	/** A name is two to four capitalised words of letters (with ' - . inside), nothing else. */
	private static final Pattern NAME = Pattern.compile("\\p{Lu}[\\p{L}'.-]*(\\s+\\p{Lu}[\\p{L}'.-]*){1,3}");
	private static final Pattern WORD = Pattern.compile("\\p{L}[\\p{L}'.-]*");
	/** US ZIP (+4), six-digit PIN, UK and Canadian postcodes, four- or five-digit codes. */
	private static final Pattern POSTCODE = Pattern.compile("\\b(\\d{5}-\\d{4}|\\d{4,6}|[A-Z]{1,2}\\d[A-Z\\d]? \\d[A-Z]{2}|[A-Z]\\d[A-Z] \\d[A-Z]\\d)\\b");
	private static final Pattern HOUSE = Pattern.compile("^(\\d+[A-Za-z]?)\\s+(.+)$");
	private static final Pattern TOKEN = Pattern.compile("Zoho-oauthtoken \\S+");

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		request.setCharacterEncoding("UTF-8");
		response.setContentType("application/json;charset=UTF-8");
		String auth = request.getHeader("Authorization");
		// Only the header's shape is checked, so any text after the scheme passes; a service
		// behind OAuth rejects a token that is not valid.
		if (auth == null || !TOKEN.matcher(auth).matches()) {
			response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			response.getWriter().write(new JSONObject().put("status", 401).put("message", "FAILED").toString());
			return;
		}
		boolean addressParser = "ADDRESS_PARSER".equals(request.getParameter("modelType"));
		String types = request.getParameter("entityTypes");
		List<String> wanted = types != null ? Arrays.asList(types.split(",")) : new ArrayList<>();
		JSONArray queries = new JSONArray(request.getParameter("queryList"));
		JSONArray items = new JSONArray();
		for (int i = 0; i < queries.length(); i++) {
			String text = queries.optString(i, "").trim();
			JSONObject item = new JSONObject();
			if (!addressParser && wanted.contains("person")) {
				item = person(text);
			}
			else {
				JSONObject address = address(text);
				for (String key : address.keySet()) {
					if (addressParser || wanted.contains(key)) {
						item.put(key, address.get(key));
					}
				}
			}
			items.put(item);
		}
		LOGGER.log(Level.INFO, "NER stand-in: {0} queries, model {1}", new Object[] {queries.length(), request.getParameter("modelType")});
		response.getWriter().write(new JSONObject().put("status", 200).put("data", new JSONObject().put("items", items)).toString());
	}

	/** {"person": [words]} for a text shaped like a name, else {}. */
	static JSONObject person(String text) {
		JSONObject item = new JSONObject();
		if (NAME.matcher(text).matches()) {
			JSONArray words = new JSONArray();
			Matcher m = WORD.matcher(text);
			while (m.find()) {
				words.put(m.group());
			}
			item.put("person", words);
		}
		return item;
	}

	/**
	 * Splits an address at its commas: the postcode is found by its pattern in a part after the
	 * first, a part after the postcode's is the country, and the plain-word parts before it are,
	 * from the end, state, city and district ("city" alone when there is one). A first part that
	 * starts with a number is house number and road. A text with no comma is no address.
	 */
	static JSONObject address(String text) {
		JSONObject item = new JSONObject();
		List<String> parts = new ArrayList<>();
		for (String part : text.split(",")) {
			if (!part.trim().isEmpty()) {
				parts.add(part.trim());
			}
		}
		if (parts.size() < 2) {
			return item;
		}
		int end = parts.size();
		for (int i = parts.size() - 1; i >= 1 && !item.has("postcode"); i--) {
			Matcher m = POSTCODE.matcher(parts.get(i));
			if (m.find()) {
				item.put("postcode", m.group(1));
				String rest = (parts.get(i).substring(0, m.start()) + parts.get(i).substring(m.end())).replaceAll("^[\\s-]+|[\\s-]+$", "");
				if (i < parts.size() - 1) {
					item.put("country", parts.get(parts.size() - 1));
				}
				end = i;
				if (!rest.isEmpty()) {
					parts.set(i, rest);
					end = i + 1;
				}
			}
		}
		if (!item.has("postcode") && parts.size() >= 4 && !parts.get(parts.size() - 1).matches(".*\\d.*")) {
			item.put("country", parts.get(parts.size() - 1));
			end = parts.size() - 1;
		}
		Matcher house = HOUSE.matcher(parts.get(0));
		int first = house.matches() ? 1 : 0;
		if (first == 1) {
			item.put("house_number", house.group(1));
			item.put("road", house.group(2));
		}
		List<String> places = new ArrayList<>();
		for (int i = end - 1; i >= first && places.size() < 3 && !parts.get(i).matches(".*\\d.*"); i--) {
			places.add(0, parts.get(i));
		}
		String[] keys = places.size() == 1 ? new String[] {"city"} : places.size() == 2 ? new String[] {"city", "state"} : new String[] {"city_district", "city", "state"};
		for (int i = 0; i < places.size(); i++) {
			item.put(keys[i], places.get(i));
		}
		return item;
	}
}
