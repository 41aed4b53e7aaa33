package com.aspose.cells;

/*
 * Stands in for com.aspose.cells.FileFormatUtil of the commercial spreadsheet library: a
 * replacement written on Apache POI's file signatures. Format codes: 1 csv, 5 xls, 6 xlsx,
 * 11 tsv, 14 ods, -1 not a spreadsheet; 0 (load options only) means "find out from the content".
 */

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.poi.poifs.filesystem.FileMagic;

public class FileFormatUtil {

	static final int UNKNOWN = -1;
	static final int AUTO = 0;
	static final int CSV = 1;
	static final int XLS = 5;
	static final int XLSX = 6;
	static final int TSV = 11;
	static final int ODS = 14;

	private static final int PEEK = 8192;

	/**
	 * Reads the format from the start of the stream and leaves the stream where it was: a stream
	 * that supports mark is reset, a file stream is put back to its position.
	 */
	public static FileFormatInfo detectFileFormat(InputStream stream) throws IOException {
		if (stream.markSupported() || !(stream instanceof FileInputStream)) {
			return new FileFormatInfo(detect(stream.markSupported() ? stream : new BufferedInputStream(stream)));
		}
		FileChannel channel = ((FileInputStream) stream).getChannel();
		long position = channel.position();
		int format = detect(new BufferedInputStream(stream));
		channel.position(position);
		return new FileFormatInfo(format);
	}

	static int detect(InputStream in) throws IOException {
		in.mark(PEEK);
		byte[] head = new byte[PEEK];
		int length = 0;
		for (int n; length < PEEK && (n = in.read(head, length, PEEK - length)) > 0; length += n) {
		}
		in.reset();
		head = Arrays.copyOf(head, length);
		FileMagic magic = FileMagic.valueOf(head);
		if (magic == FileMagic.OLE2) {
			return XLS;
		}
		if (magic == FileMagic.OOXML) {
			// an OpenDocument package starts with its uncompressed "mimetype" entry; some writers
			// put its manifest or a compressed "mimetype" first (the first entry's name is at 30)
			String text = new String(head, StandardCharsets.ISO_8859_1);
			return text.contains("mimetypeapplication/vnd.oasis.opendocument.spreadsheet") || text.startsWith("mimetype", 30) || text.startsWith("META-INF/manifest.xml", 30) ? ODS : XLSX;
		}
		boolean utf16 = length >= 2 && ((head[0] == (byte) 0xFF && head[1] == (byte) 0xFE) || (head[0] == (byte) 0xFE && head[1] == (byte) 0xFF));
		if (magic != FileMagic.UNKNOWN) {
			return UNKNOWN;
		}
		String text = new String(head, utf16 ? StandardCharsets.UTF_16 : StandardCharsets.ISO_8859_1);
		if (!utf16 && text.indexOf('\0') >= 0) {
			return UNKNOWN;
		}
		String line = text.split("\r?\n", 2)[0];
		return line.chars().filter(c -> c == '\t').count() > line.chars().filter(c -> c == ',').count() ? TSV : CSV;
	}
}
