/*
 * Compresses and decompresses whole byte arrays in memory with the JDK's gzip streams.
 */
package ckxt.tomorrow.publiclibrary.interaction.tcpip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP 压缩/解压（标准 gzip 格式，含头和尾）
 */
public class GZipUtils {
	public static byte[] compress(byte[] data) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		GZIPOutputStream gos = new GZIPOutputStream(bos);
		gos.write(data);
		// close finishes the stream and writes the gzip trailer, so bos is complete only after it
		// returns.
		gos.close();
		return bos.toByteArray();
	}

	public static byte[] decompress(byte[] data) throws IOException {
		// Throws an IOException right away if data does not start with a gzip header.
		GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(data));
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = gis.read(buffer)) > 0)
			bos.write(buffer, 0, len);
		gis.close();
		return bos.toByteArray();
	}
}
