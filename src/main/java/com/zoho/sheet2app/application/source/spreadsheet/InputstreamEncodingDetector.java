/*
 * Finds the character set of a buffered stream by letting Tika's AutoDetectReader read it, and
 * leaves the stream where it started so a caller can then read it from the beginning.
 */
package com.zoho.sheet2app.application.source.spreadsheet;

import java.io.BufferedInputStream;
import java.io.IOException;

import org.apache.tika.detect.AutoDetectReader;
import org.apache.tika.exception.TikaException;

/**
 * Detects the charset of a buffered input stream and resets the stream afterwards.
 */
public class InputstreamEncodingDetector implements AutoCloseable {

    AutoDetectReader detector = null;
    BufferedInputStream bufferedInputStream = null;

    public InputstreamEncodingDetector(BufferedInputStream bufferedInputStream) throws IOException, TikaException {
        this.bufferedInputStream = bufferedInputStream;
    }

    /**
     *
     * @return Charset Encoding
     * @throws IOException
     * @throws TikaException
     */
    public String getCharset() throws IOException, TikaException {
        try {

            // Marks with the largest possible limit so the reset in the finally block still works
            // however many bytes detection reads.
            bufferedInputStream.mark(Integer.MAX_VALUE);
            detector = new AutoDetectReader(bufferedInputStream);

        } catch (Exception e) {
            throw e;
        } finally {
            bufferedInputStream.reset();
        }
        return detector.getCharset().toString();
    }

    @Override
    public void close() throws Exception {
        // The detector exists only after getCharset has run, so close does nothing before that.
        if (detector != null) {
            detector.close();}
        
    }
}
