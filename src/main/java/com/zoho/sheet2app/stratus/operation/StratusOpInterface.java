/*
 * Single entry through which StratusUtils runs any storage operation, via a looked-up bean or a
 * direct manager.
 */
package com.zoho.sheet2app.stratus.operation;

import com.zoho.sheet2app.stratus.operation.parameters.StratusOperationParameters;

public interface StratusOpInterface
{
    public StratusOperationResult executeLocalOperation(StratusOperations type, StratusOperationParameters parameters);

}
