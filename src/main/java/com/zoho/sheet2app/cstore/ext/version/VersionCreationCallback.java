/*
 * Runs after a commit to turn the saved action record into a new version through the version
 * manager, marking records from changes-only operations.
 */
package com.zoho.sheet2app.cstore.ext.version;

import com.zoho.sheet2app.cstore.operation.update.OperationCallback;
import com.zoho.sheet2app.cstore.operation.update.OperationResultTable;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import redis.clients.jedis.Jedis;

public class VersionCreationCallback implements OperationCallback
{
	private static final Logger LOGGER = Logger.getLogger(VersionCreationCallback.class.getName());

	@Override
	public void executeAfterCommit(Jedis client, OperationResultTable oprt)
	{
		LOGGER.log(Level.INFO,"COMMIT TO DFS");

		Map<Object, Object> actionRecord = oprt.getSavedActionRecord();
		// With no saved record there is nothing to version, so the callback only logs.
		if(actionRecord != null)
		{
			if(oprt.isChangesOnly())
			{
				actionRecord.put("changesOnly", true);
			}
			VersionManager.createVersion(client, oprt, actionRecord);
		}
	}

}
