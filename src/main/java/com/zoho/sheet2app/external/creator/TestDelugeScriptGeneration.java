/*
 * Declares an empty class with no fields or methods.
 */
package com.zoho.sheet2app.external.creator;

public class TestDelugeScriptGeneration
{
}
