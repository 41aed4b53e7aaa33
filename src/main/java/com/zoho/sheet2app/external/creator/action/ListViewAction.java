/*
 * Serves JSON for an application listing and for paged views of a user's stored table rows. The
 * action parameter picks the work. Code 3 looks up the stored domain and answers with an empty
 * JSON object. Code 10 reads rows from the Redis store keyed zuid:jkey, wraps each cell as an
 * object with a v field and writes them as a nested array. A failure in either branch is answered
 * with the localised APP_LIST_ERROR message.
 */
package com.zoho.sheet2app.external.creator.action;

import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.RedisDataStoreKeysQuery;
import com.zoho.sheet2app.cstore.RedisDataStoreTable;
import com.zoho.sheet2app.importer.LocaleConstants;
import com.zoho.sheet2app.service.IAMApiWrapper;
import com.zoho.sheet2app.util.MessageResourcesUtil;

import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.interceptor.ServletRequestAware;
import org.apache.struts2.interceptor.ServletResponseAware;
import org.json.JSONArray;
import org.json.JSONObject;

import redis.clients.jedis.Jedis;

public class ListViewAction implements ServletRequestAware, ServletResponseAware
{

    public static final Logger LOGGER = Logger.getLogger(ListViewAction.class.getName());
    HttpServletRequest request;
    HttpServletResponse response;

    public String execute() throws Exception
    {
        response.setContentType("application/json;charset=UTF-8");
        // A missing or non-numeric action throws before the writer is taken, and unknown codes
        // write nothing.
        int action = Integer.parseInt(request.getParameter("action"));
        String jkey = request.getParameter("jkey");
        String jkeyZuid = null;
        if(jkey != null)
        {
            jkeyZuid = IAMApiWrapper.getZuid() + ":" + jkey;
        }
        LocaleConstants locale = ZCRActions.getLocaleConstant(request.getLocale().getLanguage());
        PrintWriter writer = response.getWriter();
        switch (action)
        {
        case 3:
            try
            {
                String creatorDomain = null;
                if (jkeyZuid != null)
                {
                    // The store is consulted only when jkey was supplied; the body written
                    // afterwards is {} whether or not a domain was found, and an exception during
                    // the lookup gives APP_LIST_ERROR instead.
                    creatorDomain = RedisDataStoreKeysQuery.getValue(null, jkeyZuid, "domain");
                }                
                JSONObject listrespobj = new JSONObject();
                writer.write(listrespobj.toString());
            }
            catch (Exception e)
            {
                String errorMessage = MessageResourcesUtil.getErrorMessage("APP_LIST_ERROR", locale);
                writer.write(new JSONObject().put("error", errorMessage).toString());
            }
            finally
            {
                writer.close();
            }
            break;
        case 10:
                Jedis client = null;
                try
                {
                    // Any exception in this case is logged, and bad sid, tid, start or end
                    // values give a localised error body.
                    String sid = request.getParameter("sid");
                    String tid = request.getParameter("tid");
                    String start = request.getParameter("start");
                    String end = request.getParameter("end");

                    // Without both start and end, no connection is taken and nothing is written,
                    // which leaves an empty body.
                    if (start != null && end != null)
                    {
                        client = RedisDataStore.getJedisConnection();
                        String zuid=IAMApiWrapper.getZuid();
                        String dataStoreKey=zuid+":"+jkey;
                        // sid and tid are parsed as integers and combined by getRedisTableId into
                        // the table's key; a non-numeric value throws NumberFormatException and is
                        // answered with APP_LIST_ERROR.
                        int noOfCols = RedisDataStoreTable.getNumberofColumns(client, dataStoreKey, RedisDataStore.getRedisTableId(Integer.parseInt(sid),Integer.parseInt(tid)));
                        // start and end bound the rows read; the row count comes from the returned
                        // array, while the column count comes from getNumberofColumns.
                        String records[][] = RedisDataStore.getTableRows(client, dataStoreKey, RedisDataStore.getRedisTableId(Integer.parseInt(sid), Integer.parseInt(tid)), Integer.parseInt(start), Integer.parseInt(end), false);
                        JSONArray table = new JSONArray();

                        for (int row = 0; row < records.length; row++)
                        {
                            JSONArray tableRow = new JSONArray();
                            // Each row is read up to noOfCols, so every returned row must hold at
                            // least that many cells; two rows of two columns give
                            // [[{"v":a},{"v":b}],[{"v":c},{"v":d}]].
                            for (int col = 0; col < noOfCols; col++)
                            {
                                tableRow.put(new JSONObject().put("v", records[row][col]));
                            }
                            table.put(tableRow);
                        }
                        writer.write(table.toString());
                    }
                }
                catch (Exception e)
                {
                    LOGGER.log(Level.WARNING, "Unable to fetch table rows", e);
                    String errorMessage = MessageResourcesUtil.getErrorMessage("APP_LIST_ERROR", locale);
                    writer.write(new JSONObject().put("error", errorMessage).toString());
                }
                finally
                {
                    // Reached even when no connection was taken, so returnRedis receives null in
                    // that case.
                    RedisDataStore.returnRedis(client);
                }
            break;
        default:
            break;
        }
        return null;
    }

    @Override
    public void setServletRequest(HttpServletRequest hsr)
    {
        request = hsr;
    }

    @Override
    public void setServletResponse(HttpServletResponse hsr)
    {
        response = hsr;
    }
}
