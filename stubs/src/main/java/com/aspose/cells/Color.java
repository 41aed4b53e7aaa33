package com.aspose.cells;

/*
 * Stands in for com.aspose.cells.Color of the commercial spreadsheet library: a replacement
 * written on Apache POI's colours. A colour that is not set reads as 0, 0, 0.
 */

import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.xssf.usermodel.XSSFColor;

public class Color {

	private final byte r;
	private final byte g;
	private final byte b;

	private Color(byte r, byte g, byte b) {
		this.r = r;
		this.g = g;
		this.b = b;
	}

	static Color of(org.apache.poi.ss.usermodel.Color color) {
		if (color instanceof XSSFColor) {
			// an indexed colour has no stored RGB to apply a tint to
			byte[] rgb = ((XSSFColor) color).getRGBWithTint();
			if (rgb == null) {
				rgb = ((XSSFColor) color).getRGB();
			}
			if (rgb != null) {
				int o = rgb.length - 3;
				return new Color(rgb[o], rgb[o + 1], rgb[o + 2]);
			}
		}
		else if (color instanceof HSSFColor) {
			short[] rgb = ((HSSFColor) color).getTriplet();
			return new Color((byte) rgb[0], (byte) rgb[1], (byte) rgb[2]);
		}
		return new Color((byte) 0, (byte) 0, (byte) 0);
	}

	public byte getR() {
		return r;
	}

	public byte getG() {
		return g;
	}

	public byte getB() {
		return b;
	}
}
