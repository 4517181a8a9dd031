// Stand-in for the app's backend: the files it serves (placeholder pictures, audio, book and
// update packages), made from the catalogue.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Makes file contents. Every result depends only on its arguments, so the same request always gets
 * the same bytes (needed for resumed downloads).
 */
public class Media {

	/**
	 * A PNG of w x h: two horizontal bands in colours taken from the name, with a diagonal stripe,
	 * so different thumbs look different.
	 */
	public static byte[] png(String name, int w, int h) {
		int hash = name.hashCode();
		int c1 = 0x808080 | (hash & 0x7F7F7F);
		int c2 = 0xC0C0C0 | ((hash >>> 8) & 0x3F3F3F);
		byte[] raw = new byte[(w * 3 + 1) * h];
		int pos = 0;
		for (int y = 0; y < h; y++) {
			raw[pos++] = 0; // filter: none
			for (int x = 0; x < w; x++) {
				boolean stripe = Math.abs((x - y) % 40) < 6;
				int c = stripe ? 0xFFFFFF : (y < h * 2 / 3 ? c1 : c2);
				raw[pos++] = (byte) (c >> 16);
				raw[pos++] = (byte) (c >> 8);
				raw[pos++] = (byte) c;
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A });
			byte[] ihdr = new byte[13];
			putInt(ihdr, 0, w);
			putInt(ihdr, 4, h);
			ihdr[8] = 8; // bit depth
			ihdr[9] = 2; // colour type: RGB
			chunk(out, "IHDR", ihdr);
			Deflater d = new Deflater();
			d.setInput(raw);
			d.finish();
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			while (!d.finished()) {
				z.write(buf, 0, d.deflate(buf));
			}
			d.end();
			chunk(out, "IDAT", z.toByteArray());
			chunk(out, "IEND", new byte[0]);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** Width and height of a placeholder picture, by the folder names in its path. */
	public static int[] pictureSize(String path) {
		if (path.contains("/jx/")) return new int[] { 348, 200 };
		if (path.contains("/zt/")) return new int[] { 540, 230 };
		if (path.contains("hb/p/")) return new int[] { 480, 320 };
		if (path.contains("/yl/")) return new int[] { 300, 400 };
		if (path.contains("/xd/") || path.contains("/sd/")) return new int[] { 240, 320 };
		if (path.contains("/xx/") || path.contains("/ss/")) return new int[] { 120, 160 };
		if (path.contains("icon/")) return new int[] { 164, 164 };
		return new int[] { 160, 160 };
	}

	/**
	 * A WAV file (8 kHz, 8 bit, mono) of about the given length: a soft tone whose pitch comes from
	 * the name.
	 */
	public static byte[] wav(String name, int bytes) {
		int n = Math.max(bytes - 44, 800);
		byte[] out = new byte[44 + n];
		System.arraycopy("RIFF".getBytes(StandardCharsets.US_ASCII), 0, out, 0, 4);
		putIntLE(out, 4, 36 + n);
		System.arraycopy("WAVEfmt ".getBytes(StandardCharsets.US_ASCII), 0, out, 8, 8);
		putIntLE(out, 16, 16);
		out[20] = 1; // PCM
		out[22] = 1; // mono
		putIntLE(out, 24, 8000);
		putIntLE(out, 28, 8000);
		out[32] = 1; // block align
		out[34] = 8; // bits
		System.arraycopy("data".getBytes(StandardCharsets.US_ASCII), 0, out, 36, 4);
		putIntLE(out, 40, n);
		double freq = 220 + Math.abs(name.hashCode() % 440);
		for (int i = 0; i < n; i++) {
			out[44 + i] = (byte) (128 + 40 * Math.sin(2 * Math.PI * freq * i / 8000.0));
		}
		return out;
	}

	/**
	 * A story book in the reader's .orf form (described in com.lorvobex.reader.BookReader): a ZIP of
	 * STORED entries with the catalogue "book.txt", a cover, a page for each 16 KB of the requested size
	 * (at least two) with its picture, thumbnail and narration, and a back cover with its sound.
	 */
	public static byte[] book(Catalog.Item item, int bytes) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			ZipOutputStream zip = new ZipOutputStream(bos);
			zip.setMethod(ZipOutputStream.STORED);
			int pages = Math.max(2, bytes / 16384);
			StringBuilder sb = new StringBuilder();
			sb.append("orf=1\n");
			sb.append("orid=").append(item.id).append('\n');
			sb.append("name=").append(item.name).append('\n');
			sb.append("size=480x320\norient=0\nhide=0\n");
			sb.append("cover=cover.png\n");
			for (int i = 1; i <= pages; i++) {
				sb.append("page=第").append(i).append("页|p").append(i).append(".png|t").append(i).append(".png|a")
						.append(i).append(".wav\n");
			}
			sb.append("back=back.png|back.wav\n");
			putStored(zip, "book.txt", sb.toString().getBytes(StandardCharsets.UTF_8));
			putStored(zip, "cover.png", png(item.id + "/cover", 480, 320));
			for (int i = 1; i <= pages; i++) {
				putStored(zip, "p" + i + ".png", png(item.id + "/" + i, 480, 320));
				putStored(zip, "t" + i + ".png", png(item.id + "/" + i, 120, 80));
				putStored(zip, "a" + i + ".wav", wav(item.id + "/" + i, 8000));
			}
			putStored(zip, "back.png", png(item.id + "/back", 480, 320));
			putStored(zip, "back.wav", wav(item.id + "/back", 16000));
			zip.close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bos.toByteArray();
	}

	/** An update package: a ZIP with the version text. */
	public static byte[] apk(String versionName, int versionCode) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			ZipOutputStream zip = new ZipOutputStream(bos);
			zip.setMethod(ZipOutputStream.STORED);
			putStored(zip, "version.txt", ("versionName=" + versionName + "\nversionCode=" + versionCode + "\n")
					.getBytes(StandardCharsets.UTF_8));
			zip.close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bos.toByteArray();
	}

	public static String md5(byte[] data) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String md5(String s) {
		return md5((s == null ? "" : s).getBytes(StandardCharsets.UTF_8));
	}

	private static void putStored(ZipOutputStream zip, String name, byte[] data) throws IOException {
		ZipEntry e = new ZipEntry(name);
		CRC32 crc = new CRC32();
		crc.update(data);
		e.setSize(data.length);
		e.setCompressedSize(data.length);
		e.setCrc(crc.getValue());
		e.setTime(1470873600000L);
		zip.putNextEntry(e);
		zip.write(data);
		zip.closeEntry();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] len = new byte[4];
		putInt(len, 0, data.length);
		out.write(len);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		byte[] c = new byte[4];
		putInt(c, 0, (int) crc.getValue());
		out.write(c);
	}

	private static void putInt(byte[] b, int off, int v) {
		b[off] = (byte) (v >>> 24);
		b[off + 1] = (byte) (v >>> 16);
		b[off + 2] = (byte) (v >>> 8);
		b[off + 3] = (byte) v;
	}

	private static void putIntLE(byte[] b, int off, int v) {
		b[off] = (byte) v;
		b[off + 1] = (byte) (v >>> 8);
		b[off + 2] = (byte) (v >>> 16);
		b[off + 3] = (byte) (v >>> 24);
	}
}
