/*
 * A single static helper that turns a key string and content into a signature string, using
 * KeyFactory and Signature from java.security.
 */
package com.quabevia.pay.alipay;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class SignUtils {
	private static final String ALGORITHM = "RSA";
	private static final String SIGN_ALGORITHMS = "SHA1WithRSA";

	/**
	 * RSA签名: SHA1withRSA over content (UTF-8) with the Base64 PKCS#8 key; the signature in
	 * Base64 without line breaks. A bad key throws, so no order goes out unsigned.
	 */
	public static String sign(String content, String privateKey) {
		try {
			PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
			// KeyFactory "RSA" parses the decoded PKCS#8 bytes; a key of another type or a bad
			// encoding raises a GeneralSecurityException.
			PrivateKey key = KeyFactory.getInstance(ALGORITHM).generatePrivate(spec);
			Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
			signature.initSign(key);
			signature.update(content.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new IllegalArgumentException("cannot sign with the given RSA key", e);
		}
	}
}
