/*
 * Encrypts text with RSA public keys using PKCS#1 v1.5 padding, and also offers key-pair
 * generation, key restoration from encoded bytes and private-key decryption. main reads a public
 * key from an app asset, encrypts the string's bytes in one block and returns the ciphertext
 * through Base64Utils. Every helper catches its checked crypto exceptions, prints them and returns
 * null, so a failed step shows up as a null result passed into the next one.
 */
package com.taltetia.util.rsaCheck;

import android.content.Context;

import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class MyRSA {

	public static final String KEY_ALGORITHM = "RSA";
	public static final String CIPHER_ALGORITHM = "RSA/ECB/PKCS1Padding";
	public static final int KEY_SIZE = 1024;
	public static final String PUBLIC_KEY = "publicKey";
	public static final String PRIVATE_KEY = "privateKey";

	public static final String PLAIN_TEXT = "123";

	static	String xmlPath = "qqzq_pub.data";

	/**
	 * Text is converted with the platform default charset; the asset stream is read by
	 * RSAUtils.loadPublicKey, and publicKey stays null if opening or parsing fails.
	 */
	public static String main(Context context, String encText) {
		generateKeyBytes();
		PublicKey publicKey = null;
		try {
			InputStream is = context.getResources().getAssets()
					.open(xmlPath);
			publicKey = RSAUtils.loadPublicKey(is);
		} catch (Exception e) {
			e.printStackTrace();
		}

		byte[] encryptedBytes = RSAEncode(publicKey, encText.getBytes());

		String encryptBytes = Base64Utils.encode(encryptedBytes);
		return encryptBytes;
	}

	/**
	 * Keys come back in their getEncoded forms, X.509 SubjectPublicKeyInfo for the public key and
	 * PKCS#8 for the private key, which are the formats restorePublicKey and restorePrivateKey
	 * parse; the map is null if RSA is unavailable.
	 */
	public static Map<String, byte[]> generateKeyBytes() {
		Map<String, byte[]> keyMap = null;
		try {
			KeyPairGenerator keyPairGenerator = KeyPairGenerator
					.getInstance(KEY_ALGORITHM);

			keyPairGenerator.initialize(KEY_SIZE);

			KeyPair keyPair = keyPairGenerator.generateKeyPair();

			RSAPublicKey rsaPublicKey = (RSAPublicKey) keyPair.getPublic();
			RSAPrivateKey rsaPrivateKey = (RSAPrivateKey) keyPair.getPrivate();

			keyMap = new HashMap<String, byte[]>();
			keyMap.put(PUBLIC_KEY, rsaPublicKey.getEncoded());
			keyMap.put(PRIVATE_KEY, rsaPrivateKey.getEncoded());

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return keyMap;
	}

	public static PublicKey restorePublicKey(byte[] bytes) {
		PublicKey publicKey = null;

		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(bytes);

		KeyFactory keyFactory;
		try {
			keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
			publicKey = keyFactory.generatePublic(keySpec);

		} catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
			e.printStackTrace();
		}
		return publicKey;

	}

	public static PrivateKey restorePrivateKey(byte[] bytes) {
		PrivateKey privateKey = null;

		PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(bytes);

		KeyFactory keyFactory;
		try {
			keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
			privateKey = keyFactory.generatePrivate(keySpec);

		} catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
			e.printStackTrace();
		}
		return privateKey;

	}

	// encode and decode
	public static byte[] RSAEncode(PublicKey publicKey, byte[] plainBytes) {
		// One doFinal call handles a single block: for a 1024-bit key with PKCS#1 padding the
		// input may be at most 128 - 11 = 117 bytes and the output is 128 bytes; longer input
		// throws IllegalBlockSizeException, which is caught, so null is returned.
		byte[] encryptedBytes = null;

		try {
			Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);

			cipher.init(Cipher.ENCRYPT_MODE, publicKey);

			encryptedBytes = cipher.doFinal(plainBytes);

		} catch (NoSuchAlgorithmException | NoSuchPaddingException
				| InvalidKeyException | IllegalBlockSizeException
				| BadPaddingException e) {
			e.printStackTrace();
		}
		return encryptedBytes;

	}

	public static String RSADecode(PrivateKey privateKey, byte[] encryptedBytes) {
		byte[] decryptedBytes = null;

		try {
			Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);

			cipher.init(Cipher.DECRYPT_MODE, privateKey);

			decryptedBytes = cipher.doFinal(encryptedBytes);

		} catch (NoSuchAlgorithmException | NoSuchPaddingException
				| InvalidKeyException | IllegalBlockSizeException
				| BadPaddingException e) {
			e.printStackTrace();
		}
		// The decrypted bytes are turned into text with the platform default charset, matching how
		// main encodes its input.
		return decryptedBytes == null ? null : new String(decryptedBytes);
	}

}
