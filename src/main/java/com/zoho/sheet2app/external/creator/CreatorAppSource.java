/*
 * Integer codes marking an app import's source: file, OpenAI or tables.
 */
package com.zoho.sheet2app.external.creator;

public class CreatorAppSource {
    public static final int FILE_IMPORT = 1;
    public static final int OPENAI_IMPORT = 2;
    public static final int TABLES_IMPORT = 4;
}
