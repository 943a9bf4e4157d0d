/*
 * Reads an RSA public key from PEM-style text. Marker lines are dropped, the Base64 body is
 * decoded, and the bytes are parsed as an X.509 key.
 */
package com.taltetia.util.rsaCheck;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

/**
 * RSA公钥的读取
 */
public class RSAUtils {

	/**
	 * 从Base64文本(X.509格式,"-"开头的行跳过)读取公钥
	 */
	public static PublicKey loadPublicKey(InputStream in) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		StringBuilder sb = new StringBuilder();
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				// Blank lines and lines starting with a dash, such as BEGIN and END markers, are
				// skipped; the rest are joined without separators.
				if (line.length() == 0 || line.charAt(0) == '-') {
					continue;
				}
				sb.append(line);
			}
		} finally {
			// Closing the reader also closes the caller's stream.
			reader.close();
		}
		byte[] keyBytes = Base64Utils.decode(sb.toString());
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
		// Throws if the text is not valid Base64 or the bytes are not an X.509 RSA public key.
		return KeyFactory.getInstance("RSA").generatePublic(keySpec);
	}
}
