/*
 * Loads the reserved words from conf/ReservedKeys.json under the app.home directory into a static
 * concurrent map and exposes them as a set. init must run before getReservedWordsSet returns
 * anything. Each call to init adds words to the map but never clears it.
 */
package com.zoho.sheet2app.external.creator;

import com.zoho.conf.Configuration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZCRSettings
{
    private static ConcurrentHashMap<String,Boolean> delugeKeywordsMap = new ConcurrentHashMap<>();
    private static final Logger LOGGER = Logger.getLogger(ZCRSettings.class.getName());
    private static final int MAX_NUMBER_OF_WORDS = 10000;
    private static final String RESERVED_KEYS_PATH = Configuration.getString("app.home") + File.separator + "conf" + File.separator + "ReservedKeys.json";

    public static void init()
    {
        try(BufferedReader reader = new BufferedReader(new FileReader(RESERVED_KEYS_PATH)))
        {

            String json = reader.lines().collect(Collectors.joining());

            JSONObject reservedWordsJSON = new JSONObject(json);

            JSONArray words = reservedWordsJSON.getJSONArray("RESERVED_KEYS");

            // At most MAX_NUMBER_OF_WORDS entries are read. With 12000 words in the file, only the
            // first 10000 are stored.
            for(int i = 0; i< words.length() && i < MAX_NUMBER_OF_WORDS; i++)
            {
                delugeKeywordsMap.put(words.getString(i), true);
            }
        }
        catch(Exception e)
        {
            // The exception itself is not logged. Any words put before the failure stay in the
            // map.
            LOGGER.log(Level.SEVERE, "Exception while storing Deluge key words");
        }
    }

    public static Set<String> getReservedWordsSet()
    {
        // The returned key set is a view backed by the map, so words added by a later init show up
        // in it.
        return delugeKeywordsMap.keySet();
    }
}
