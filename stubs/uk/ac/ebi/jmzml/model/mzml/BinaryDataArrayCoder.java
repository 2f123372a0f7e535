// Stands in for jmzml (uk.ac.ebi.jmzml, not served here): only what JPLRunLcmsmsReaderMZML calls.
package uk.ac.ebi.jmzml.model.mzml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Base64;
import java.util.List;
import java.util.zip.InflaterInputStream;

/**
 * Finds cvParams and binary data arrays by name and decodes the arrays.
 */
public final class BinaryDataArrayCoder {

	private BinaryDataArrayCoder() {
	}

	/**
	 * The first cvParam of that name, or null.
	 */
	public static CVParam scanCVParamFromName(List<CVParam> cvParams, String name) {
		for (CVParam cvParam : cvParams) {
			if (name.equals(cvParam.getName())) {
				return cvParam;
			}
		}
		return null;
	}

	/**
	 * The first array with a cvParam of that name (such as "m/z array"), or null.
	 */
	public static BinaryDataArray scanBinaryDataArrayFromName(List<BinaryDataArray> arrays, String name) {
		for (BinaryDataArray array : arrays) {
			if (scanCVParamFromName(array.getCvParam(), name) != null) {
				return array;
			}
		}
		return null;
	}

	/**
	 * Decodes the base64 text, inflates it under "zlib compression", and reads little-endian floats:
	 * 32-bit under "32-bit float", else 64-bit.
	 * 
	 * @throws UncheckedIOException if the zlib data is corrupt
	 */
	public static double[] binaryDataArray2doubles(BinaryDataArray array) {
		byte[] bytes = Base64.getMimeDecoder().decode(array.getBinary());
		if (scanCVParamFromName(array.getCvParam(), "zlib compression") != null) {
			try {
				bytes = new InflaterInputStream(new ByteArrayInputStream(bytes)).readAllBytes();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
		boolean float32 = scanCVParamFromName(array.getCvParam(), "32-bit float") != null;
		double[] values = new double[bytes.length / (float32 ? 4 : 8)];
		for (int i = 0; i < values.length; i++) {
			values[i] = float32 ? buffer.getFloat() : buffer.getDouble();
		}
		return values;
	}
}
