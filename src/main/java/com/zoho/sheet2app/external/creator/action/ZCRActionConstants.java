package com.zoho.sheet2app.external.creator.action;

/**
 * Constants used for ZCRAction
 *
 */
public class ZCRActionConstants {
}
