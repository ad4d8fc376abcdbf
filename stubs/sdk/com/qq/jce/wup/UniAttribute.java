// Stand-in for the JCE library's com.qq.jce.wup.UniAttribute (outside SDK, not shipped here).
// A name -> value map. It does not speak the real JCE/WUP format: encode writes its own simple one
// (entry count, then each name and value as length-prefixed text in the charset) and decode reads
// only that. Values travel as text, so get returns Strings after a decode.
package com.qq.jce.wup;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class UniAttribute {
	private final Map<String, Object> values = new LinkedHashMap<>();
	private String encodeName = "UTF-8";

	public void setEncodeName(String charset) {
		encodeName = charset;
	}

	/**
	 * This stub stores a null name or value as given, while the JCE library's put rejects both
	 * with IllegalArgumentException.
	 */
	public void put(String name, Object value) {
		values.put(name, value);
	}

	public Object get(String name) {
		return values.get(name);
	}

	public byte[] encode() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(values.size());
			for (Map.Entry<String, Object> e : values.entrySet()) {
				writeText(out, e.getKey());
				writeText(out, e.getValue() == null ? null : String.valueOf(e.getValue()));
			}
			out.flush();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Replaces the map with the entries in buffer; malformed bytes throw ObjectCreateException. */
	public void decode(byte[] buffer) {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(buffer));
			int count = in.readInt();
			if (count < 0) {
				throw new IOException("bad entry count " + count);
			}
			Map<String, Object> read = new LinkedHashMap<>();
			for (int i = 0; i < count; i++) {
				String name = readText(in);
				read.put(name, readText(in));
			}
			if (in.available() > 0) {
				throw new IOException("trailing bytes");
			}
			values.clear();
			values.putAll(read);
		} catch (IOException | RuntimeException e) {
			throw new ObjectCreateException("cannot decode UniAttribute", e);
		}
	}

	private void writeText(DataOutputStream out, String s) throws IOException {
		if (s == null) {
			out.writeInt(-1);
			return;
		}
		byte[] b = s.getBytes(encodeName);
		out.writeInt(b.length);
		out.write(b);
	}

	private String readText(DataInputStream in) throws IOException {
		int len = in.readInt();
		if (len == -1) {
			return null;
		}
		if (len < -1 || len > in.available()) {
			throw new IOException("bad length " + len);
		}
		byte[] b = new byte[len];
		in.readFully(b);
		return new String(b, encodeName);
	}
}
