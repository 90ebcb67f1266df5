/*
 * Runs XLBarcode's helpers on plain byte arrays: check digits go only on UPC/EAN labels one digit
 * short, UPC-E is expanded to UPC-A to find its digit, and zero bytes skip framing.
 */
package com.xl.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class XLBarcodeTest {

	private static String justify(int type, String label) {

		return new String(XLBarcode.justifyLabelData(type, label.getBytes()));
	}

	@Test
	public void completesTheCheckDigitOfShortUpcAndEanLabelsOnly() {

		// 3×(0+6+0+2+1+5)=42 plus 3+0+0+9+4=16 gives 58, so 2 brings it to 60.
		assertEquals("036000291452", justify(XLBarcode.XL_UPCA, "03600029145"));
		assertEquals("5901234123457", justify(XLBarcode.XL_EAN13, "590123412345"));
		assertEquals("96385074", justify(XLBarcode.XL_EAN8, "9638507"));

		byte[] full = "036000291450".getBytes();
		// A label already at full length comes back as the same array, not a copy.
		assertSame(full, XLBarcode.justifyLabelData(XLBarcode.XL_UPCA, full));
		assertEquals("1234", justify(XLBarcode.XL_CODE_128, "1234"));
	}

	@Test
	public void expandsUpcEToUpcAForItsCheckDigit() {

		// For this expansion, 3×(0+2+0+0+5+6)=39 plus 4+1+0+0+2=7 gives 46, so the UPC-E label
		// gets 4.
		assertEquals("04210000526", new String(XLBarcode.expandUPCE("0425261".getBytes())));
		assertEquals("04252614", justify(XLBarcode.XL_UPCE0, "0425261"));
		assertEquals("01234531", justify(XLBarcode.XL_UPCE0, "0123453"));
		assertEquals("01234543", justify(XLBarcode.XL_UPCE0, "0123454"));
		assertEquals("01234558", justify(XLBarcode.XL_UPCE0, "0123455"));
	}

	@Test
	public void addsPrefixAndTrailerAndShiftsBcdDigits() {

		byte[] data = "ab".getBytes();
		assertEquals("<ab>", new String(XLBarcode.addPrefixTrailer(data, (byte)'<', (byte)'>')));
		assertEquals("<ab", new String(XLBarcode.addPrefixTrailer(data, (byte)'<', (byte)0)));
		assertEquals("ab>", new String(XLBarcode.addPrefixTrailer(data, (byte)0, (byte)'>')));
		assertSame(data, XLBarcode.addPrefixTrailer(data, (byte)0, (byte)0));

		// Works in place.
		byte[] bcd = { 5, 'A' };
		XLBarcode.justifyBCDData(bcd);
		assertArrayEquals("5A".getBytes(), bcd);
	}
}
