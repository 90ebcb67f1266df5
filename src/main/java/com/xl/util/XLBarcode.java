/*
 * Defines two sets of integer barcode-type codes and static helpers that normalize barcode label
 * bytes held as ASCII digits. justifyLabelData is the entry point. For UPC-A, EAN-8 and EAN-13
 * labels below full length it calls addCheckDigit. For a short UPC-E label it first calls
 * expandUPCE to build the UPC-A form, computes that form's check digit and appends it to the
 * original seven bytes. addPrefixTrailer wraps data in optional framing bytes, and justifyBCDData
 * turns raw digit values into ASCII in place; every method is static and uses only its arguments.
 */
package com.xl.util;

import java.util.Arrays;

/**
 * Constants for barcode types and helpers for barcode label data.
 */
public class XLBarcode {

	/**
	 * The hex codes below form one numbering in which variants share a low byte and differ above
	 * it: XL_EAN_13 is 0x64, XL_EAN_8 0x164, XL_EAN_8_S 0x264 and XL_EAN_13_S 0x364, the same
	 * pattern as the UPC group on 0x63, so these values do not fit in a byte.
	 */
	public static final int XL_ALL = 0x99;
	public static final int XL_Codabar = 0x61;
	public static final int XL_Code128 = 0x6a;
	public static final int XL_Code32 = 0x3c;
	public static final int XL_Code93 = 0x69;
	public static final int XL_Code39 = 0x62;
	public static final int XL_Code11 = 0x48;
	public static final int XL_EAN_13 = 0x64;
	public static final int XL_EAN_8 = 0x164;
	public static final int XL_EAN_8_S = 0x264;
	public static final int XL_EAN_13_S = 0x364;
	public static final int XL_GS1_DataBar = 0x52;
	public static final int XL_GS1_128 = 0x6a;
	public static final int XL_Interleaved2of5 = 0x65;
	public static final int XL_Matrix2of5 = 0x76;
	public static final int XL_Industry2of5 = 0x44;
	public static final int XL_UPC_A = 0x63;
	public static final int XL_UPC_E = 0x163;
	public static final int XL_UPC_E_S = 0x263;
	public static final int XL_UPC_A_S = 0x363;
	public static final int XL_ISBN = 0x42;
	public static final int XL_ISSN = 0x6e;
	public static final int XL_MSI = 0x6d;
	public static final int XL_Aztec_Code = 0x7a;
	public static final int XL_DataMatrix = 0x75;
	public static final int XL_PDF417 = 0x72;
	public static final int XL_Micro_PDF417 = 0x53;
	public static final int XL_QR_Code = 0x51;
	public static final int XL_Micro_QR_Code = 0x51;
	public static final int XL_TMP_D2 = 0xd2;
	/**
	 * A second, decimal numbering starts here; justifyLabelData switches on XL_UPCA, XL_UPCE0,
	 * XL_EAN8 and XL_EAN13 from this set, not on the hex codes above.
	 */
	public static final int XL_NOT_APP = 0;
	public static final int XL_CODE_39 = 1;
	public static final int XL_CODABAR = 2;
	public static final int XL_CODE_128 = 3;
	public static final int XL_D2OF5 = 4;
	public static final int XL_IATA = 5;
	public static final int XL_I2OF5 = 6;
	public static final int XL_CODE93 = 7;
	public static final int XL_UPCA = 8;
	public static final int XL_UPCE0 = 9;
	public static final int XL_EAN8 = 10;
	public static final int XL_EAN13 = 11;
	public static final int XL_CODE11 = 12;
	public static final int XL_CODE49 = 13;
	public static final int XL_EAN128 = 15;
	public static final int XL_UPCE1 = 16;
	public static final int XL_CODE16K = 18;
	public static final int XL_C39FULL = 19;
	public static final int XL_UPCD = 20;
	public static final int XL_TRIOPTIC = 21;
	public static final int XL_BOOKLAND = 22;
	public static final int XL_COUPON = 23;
	public static final int XL_NW7 = 24;
	public static final int XL_ISBT128 = 25;
	public static final int XL_MICRO_PDF = 26;
	public static final int XL_DATAMATRIX = 27;
	public static final int XL_QR_CODE = 28;
	public static final int XL_MICRO_PDF_CCA = 29;
	public static final int XL_POSTNET_US = 30;
	public static final int XL_PLANET_CODE = 31;
	public static final int XL_CODE_32 = 32;
	public static final int XL_ISBT128_CON = 33;
	public static final int XL_JAPAN_POSTAL = 34;
	public static final int XL_AUS_POSTAL = 35;
	public static final int XL_DUTCH_POSTAL = 36;
	public static final int XL_MAXICODE = 37;
	public static final int XL_CANADIN_POSTAL = 38;
	public static final int XL_UK_POSTAL = 39;
	public static final int XL_MACRO_PDF = 40;
	public static final int XL_FR_LOT = 42;
	public static final int XL_MICRO_QR_CODE = 44;
	public static final int XL_AZTEC = 45;
	public static final int XL_RSS14 = 48;
	public static final int XL_RSS_LIMITET = 49;
	public static final int XL_RSS_EXPANDED = 50;
	public static final int XL_PARAMETER = 51;
	public static final int XL_4STATE_US = 52;
	public static final int XL_4STATE_US4 = 53;
	public static final int XL_SCANLET = 55;
	public static final int XL_CUECODE = 56;
	public static final int XL_MATRIX2OF5 = 57;
	public static final int XL_UPCA_2 = 72;
	public static final int XL_UPCE0_2 = 73;
	public static final int XL_EAN8_2 = 74;
	public static final int XL_EAN13_2 = 75;
	public static final int XL_UPCE1_2 = 80;
	public static final int XL_CCA_EAN128 = 81;
	public static final int XL_CCA_EAN13 = 82;
	public static final int XL_CCA_EAN8 = 83;
	public static final int XL_CCA_RSS_EXPANDED = 84;
	public static final int XL_CCA_RSS_LIMITED = 85;
	public static final int XL_CCA_RSS14 = 86;
	public static final int XL_CCA_UPCA = 87;
	public static final int XL_CCA_UPCE = 88;
	public static final int XL_CCC_EAN128 = 89;
	public static final int XL_TLC39 = 90;
	public static final int XL_CCB_EAN128 = 97;
	public static final int XL_CCB_EAN13 = 98;
	public static final int XL_CCB_EAN8 = 99;
	public static final int XL_CCB_RSS_EXPANDED = 100;
	public static final int XL_CCB_RSS_LIMITED = 101;
	public static final int XL_CCB_RSS14 = 102;
	public static final int XL_CCB_UPCA = 103;
	public static final int XL_CCB_UPCE = 104;
	public static final int XL_SIGNATURE_CAPTURE = 105;
	public static final int XL_MOA = 106;
	public static final int XL_PDF417_PARAMETER = 112;
	public static final int XL_CHINESE2OF5 = 114;
	public static final int XL_KOREAN2OF5 = 115;
	public static final int XL_DATAMATRIX_PARAMETER = 116;
	public static final int XL_CODEZ = 117;
	public static final int XL_UPCA_5 = 136;
	public static final int XL_UPCE0_5 = 137;
	public static final int XL_EAN8_5 = 138;
	public static final int XL_EAN13_5 = 139;
	public static final int XL_UPCE1_5 = 144;
	public static final int XL_MACRO_MICRO_PDF = 154;
	public static final int XL_OCRB = 160;
	public static final int XL_OCR = 161;
	public static final int XL_PARSED_DL = 177;
	public static final int XL_PARSED_UID = 178;
	public static final int XL_PARSED_NDC = 179;
	public static final int XL_DATABAR_COUPON = 180;
	public static final int XL_ISO15434 = 181;
	public static final int XL_PARSED_XML = 182;
	public static final int XL_HAN_XIN_CODE = 183;
	public static final int XL_CALIBRATION = 192;
	public static final int XL_GS1_DATAMATRIX = 193;
	public static final int XL_GS1_QR = 194;
	public static final int XL_MAILMARK = 195;
	public static final int XL_DOTCODE = 196;
	public static final int XL_PSTAGE = 197;
	public static final int XL_MULTICODE = 198;
	public static final int XL_UK_PLESSEY = 199;
	public static final int XL_GRID_MATRIX = 200;
	public static final int XL_HP_LINK = 201;
	
    // Builds an 11-digit UPC-A body from a UPC-E label; other labels give an all-zero array.
    public static byte[] expandUPCE(byte[] labelData) {
        byte[] newLabel = new byte[11];
        try {
            // The seventh byte, '0' to '9', tells where the zeros go. A null or shorter array
            // throws here before any write, so the caught path also returns all zeros.
            switch (labelData[6]){
            // For '0' to '2' the seventh byte moves to index 3 and four zeros follow, so "0123452"
            // gives "01220000345".
            case 0x30:
            case 0x31:
            case 0x32:
                newLabel[0] = labelData[0];
                newLabel[1] = labelData[1];
                newLabel[2] = labelData[2];
                newLabel[3] = labelData[6];
                newLabel[4] = '0';
                newLabel[5] = '0';
                newLabel[6] = '0';
                newLabel[7] = '0';
                newLabel[8] = labelData[3];
                newLabel[9] = labelData[4];
                newLabel[10] = labelData[5];
                break;
            // For '3' five zeros follow the first four bytes, so "0123453" gives "01230000045".
            case 0x33:
                System.arraycopy(labelData, 0, newLabel, 0, 4);
                Arrays.fill(newLabel, 4, 9, (byte)'0');
                newLabel[9] = labelData[4];
                newLabel[10] = labelData[5];
                break;
            // For '4' five zeros follow the first five bytes, so "0123454" gives "01234000005".
            case 0x34:
                System.arraycopy(labelData, 0, newLabel, 0, 5);
                Arrays.fill(newLabel, 5, 10, (byte)'0');
                newLabel[10] = labelData[5];
                break;
            // For '5' to '9' the first six bytes are kept, four zeros follow and the seventh byte
            // goes last, so "0123457" gives "01234500007".
            case 0x35: case 0x36: case 0x37: case 0x38: case 0x39:
                System.arraycopy(labelData, 0, newLabel, 0, 6);
                Arrays.fill(newLabel, 6, 10, (byte)'0');
                newLabel[10] = labelData[6];
                break;
            // Any other seventh byte leaves every output byte at the value 0, not the character
            // '0'.
            default:
                break;
            }
        } catch (Exception e) {
            Logger.getInstance().error("[BarcodeUtil] expandUPCE error: converting UPCE to UPCA");
        }
        return newLabel;
    }

    /**
     * Appends a modulo-10 check digit to a run of ASCII digits and returns a new array one byte
     * longer. Bytes outside '0' to '9' give a meaningless sum, a null array throws, and an empty
     * array yields the single byte '0'.
     */
    public static byte[] addCheckDigit(byte[] labelData) {
        int checkDigit = 0;
        int mult = 0;
        for (int i = labelData.length - 1; i >= 0; --i) {
            // The rightmost byte always gets weight 3, because (len-1)%2 never equals len%2, and
            // weights then alternate 1, 3 leftward.
            mult = ((i % 2 != labelData.length % 2) ? 3 : 1);
			checkDigit += mult * (labelData[i] - 48);
        }
        // For "01230000045" the weighted sum is 29, 29 % 10 is 9 and 10 - 9 gives '1'; a sum
        // ending in 0 keeps digit 0 rather than 10.
        checkDigit %= 10;
        if (checkDigit != 0)
            checkDigit = 10 - checkDigit;

        byte[] newData = new byte[labelData.length + 1];
		System.arraycopy(labelData, 0, newData, 0, labelData.length);
        newData[labelData.length] = (byte)(checkDigit + 48);
        return newData;
	}

	/**
	 * A zero prefix or suffix means none is added. Null input returns null, and the result grows
	 * by one byte per nonzero framing byte; prefix 0x02 and suffix 0x03 around "AB" give 02 'A'
	 * 'B' 03.
	 */
	public static byte[] addPrefixTrailer(byte[] data, byte prefix, byte suffix) {
		byte[] result = null;
		if (data == null) {
			return null;
		}
		if ((prefix == 0) || (suffix == 0)) {
			if (prefix != 0) {
				result = new byte[data.length + 1];
				System.arraycopy(data, 0, result, 1, data.length);
				result[0] = prefix;
			} else if (suffix != 0) {
				result = new byte[data.length + 1];
				System.arraycopy(data, 0, result, 0, data.length);
				result[(result.length - 1)] = suffix;
			} else {
				// With both bytes zero the caller gets back the same array, not a copy, so later
				// writes to it affect the input.
				result = data;
			}
		} else {
			result = new byte[data.length + 2];
			System.arraycopy(data, 0, result, 1, data.length);
			result[0] = prefix;
			result[(result.length - 1)] = suffix;
		}
		return result;
	}

    
	/**
	 * Types other than the four handled cases, and labels already at full length, come back as the
	 * same array unchanged.
	 */
	public static byte[] justifyLabelData(int nType, byte[] labelData) {

		switch(nType) {
		case XL_UPCA:
			// An 11-digit UPC-A body becomes 12 digits; the length is only checked as below 12, so
			// any shorter input also gets one digit appended.
			if (labelData.length<12) {
				labelData = addCheckDigit(labelData);
			}
			break;

		case XL_UPCE0:
			// The UPC-E check digit is the one of the expanded UPC-A form: "0123453" expands to
			// "01230000045", whose check digit at index 11 is '1', giving "01234531".
			if (labelData.length < 8) {
				byte[] newLabel = expandUPCE(labelData);
				newLabel = addCheckDigit(newLabel);
				byte[] upceLabel = new byte[8];
				// Needs at least seven input bytes; a shorter label makes this copy throw, since
				// expandUPCE catches its own failure and returns zeros instead.
				System.arraycopy(labelData, 0, upceLabel, 0, 7);
				upceLabel[7] = newLabel[11];
				labelData = upceLabel;
			}
			break;

		case XL_EAN8:
			// A seven-digit EAN-8 body gets its eighth, check digit appended.
			if (labelData.length < 8) {
			   labelData = addCheckDigit(labelData);
			}
			break;

		case XL_EAN13:
			// A 12-digit EAN-13 body gets its 13th, check digit appended.
			if (labelData.length < 13) {
			   labelData = addCheckDigit(labelData);
			}

			break;
		}

		return labelData;
	}

	/**
	 * Works in place: any byte below 32 gets 48 added, so values 0 to 9 become '0' to '9'. Java
	 * bytes are signed, so values from 0x80 up are negative and are shifted too. Null or empty
	 * input is left alone.
	 */
	public static void justifyBCDData(byte[] data) {
		if ((data == null) || (data.length == 0))
			return;
		int len = data.length;
		for (int i = 0; i < len; i++)
			if (data[i] < 32)
				data[i] = (byte)(data[i] + 48);
	}
}
