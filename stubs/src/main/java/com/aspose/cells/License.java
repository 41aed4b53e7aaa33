package com.aspose.cells;

/*
 * Stands in for com.aspose.cells.License of the commercial spreadsheet library. No licence for
 * that library can be had here, so loading one always fails; the replacement needs none.
 */

import java.io.InputStream;

public class License {

	/**
	 * Unlike Aspose.Cells, which applies the licence it reads, this stub never reads the stream.
	 */
	public void setLicense(InputStream stream) {
		throw new IllegalStateException("No licence can be loaded: the spreadsheet library here is a replacement on Apache POI");
	}
}
