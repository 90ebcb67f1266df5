package com.xl.jpos.service;

import com.xl.util.XLBarcode;

import jpos.ScannerConst;

/**
 * Maps the scanner's code IDs to label types, and label types to UPOS symbologies.
 */
public class XLScannerSymbologies {

	/**
	 * @param codeId the first byte of a frame, the low byte of a code of XLBarcode's first numbering
	 * @param labelLength the length of the label without its code ID, which tells UPC-A from UPC-E
	 *        and EAN-13 from EAN-8
	 * @return a label type of XLBarcode's second numbering
	 */
	public static int getLabelType(int codeId, int labelLength) {

		// codeId is at most 255, so only XLBarcode codes in that range can ever match.
		switch (codeId) {
		// UPC-A and UPC-E share a code ID and are told apart by length: 12 digits, or 11 without
		// the check digit, is UPC-A, and 8 or 7 is UPC-E. Any other length falls through to
		// XL_NOT_APP.
		case XLBarcode.XL_UPC_A:
			if (labelLength == 11 || labelLength == 12) return XLBarcode.XL_UPCA;
			if (labelLength == 7 || labelLength == 8) return XLBarcode.XL_UPCE0;
			break;
		// EAN-13 is 13 digits, or 12 without the check digit; EAN-8 is 8 or 7. Any other length
		// gives XL_NOT_APP.
		case XLBarcode.XL_EAN_13:
			if (labelLength == 12 || labelLength == 13) return XLBarcode.XL_EAN13;
			if (labelLength == 7 || labelLength == 8) return XLBarcode.XL_EAN8;
			break;
		case XLBarcode.XL_Codabar:			return XLBarcode.XL_CODABAR;
		case XLBarcode.XL_Code39:			return XLBarcode.XL_CODE_39;
		case XLBarcode.XL_Code93:			return XLBarcode.XL_CODE93;
		case XLBarcode.XL_Code128:			return XLBarcode.XL_CODE_128;
		case XLBarcode.XL_Code11:			return XLBarcode.XL_CODE11;
		case XLBarcode.XL_Code32:			return XLBarcode.XL_CODE_32;
		case XLBarcode.XL_Interleaved2of5:	return XLBarcode.XL_I2OF5;
		case XLBarcode.XL_Industry2of5:		return XLBarcode.XL_D2OF5;
		case XLBarcode.XL_Matrix2of5:		return XLBarcode.XL_MATRIX2OF5;
		case XLBarcode.XL_ISBN:				return XLBarcode.XL_BOOKLAND;
		case XLBarcode.XL_GS1_DataBar:		return XLBarcode.XL_RSS14;
		case XLBarcode.XL_Micro_PDF417:		return XLBarcode.XL_MICRO_PDF;
		case XLBarcode.XL_DataMatrix:		return XLBarcode.XL_DATAMATRIX;
		case XLBarcode.XL_QR_Code:			return XLBarcode.XL_QR_CODE;
		case XLBarcode.XL_Aztec_Code:		return XLBarcode.XL_AZTEC;
		}

		// Unknown code IDs and unmatched lengths both come here.
		return XLBarcode.XL_NOT_APP;
	}

	/**
	 * @param labelType a label type of XLBarcode's second numbering
	 * @return the ScanDataType, ScannerConst.SCAN_SDT_UNKNOWN for a type not listed
	 */
	public static int getUPOSSymbology(int labelType) {

		switch (labelType) {
		case XLBarcode.XL_UPCA:				return ScannerConst.SCAN_SDT_UPCA;
		case XLBarcode.XL_UPCE0:			return ScannerConst.SCAN_SDT_UPCE;
		case XLBarcode.XL_EAN13:			return ScannerConst.SCAN_SDT_EAN13;
		case XLBarcode.XL_EAN8:				return ScannerConst.SCAN_SDT_EAN8;
		case XLBarcode.XL_CODABAR:			return ScannerConst.SCAN_SDT_Codabar;
		case XLBarcode.XL_CODE_39:			return ScannerConst.SCAN_SDT_Code39;
		case XLBarcode.XL_CODE93:			return ScannerConst.SCAN_SDT_Code93;
		case XLBarcode.XL_CODE_128:			return ScannerConst.SCAN_SDT_Code128;
		case XLBarcode.XL_CODE11:			return ScannerConst.SCAN_SDT_Code11;
		case XLBarcode.XL_CODE_32:			return ScannerConst.SCAN_SDT_Code32;
		case XLBarcode.XL_I2OF5:			return ScannerConst.SCAN_SDT_ITF;
		case XLBarcode.XL_D2OF5:			return ScannerConst.SCAN_SDT_TF;
		case XLBarcode.XL_MATRIX2OF5:		return ScannerConst.SCAN_SDT_TFMAT;
		// ISBN labels are EAN-13 labels, so Bookland reports SCAN_SDT_EAN13.
		case XLBarcode.XL_BOOKLAND:			return ScannerConst.SCAN_SDT_EAN13;
		case XLBarcode.XL_RSS14:			return ScannerConst.SCAN_SDT_GS1DATABAR;
		case XLBarcode.XL_MICRO_PDF:		return ScannerConst.SCAN_SDT_UPDF417;
		case XLBarcode.XL_DATAMATRIX:		return ScannerConst.SCAN_SDT_DATAMATRIX;
		case XLBarcode.XL_QR_CODE:			return ScannerConst.SCAN_SDT_QRCODE;
		case XLBarcode.XL_AZTEC:			return ScannerConst.SCAN_SDT_AZTEC;
		}

		// XL_NOT_APP comes here, so an unrecognised label reports SCAN_SDT_UNKNOWN.
		return ScannerConst.SCAN_SDT_UNKNOWN;
	}
}
