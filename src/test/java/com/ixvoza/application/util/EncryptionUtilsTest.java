/*
 * Round-trips a string through RSA encryption using keys rebuilt from their hex and their Base64
 * encodings, and checks that malformed hex is rejected with DecryptionException.
 */
package com.ixvoza.application.util;

import static org.junit.Assert.assertEquals;

import com.ixvoza.application.errors.DecryptionException;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

import org.junit.Test;

public class EncryptionUtilsTest {

	@Test
	public void hexAndBase64RoundTrips() {
		// A 1024-bit key keeps key generation quick for a test.
		KeyPair keys = EncryptionUtils.generateKeypair("RSA", 1024);
		PublicKey publicKey = EncryptionUtils.getPublicKey(EncryptionUtils.byteArrayToHex(keys.getPublic().getEncoded()));
		PrivateKey privateKey = EncryptionUtils.getPrivateKey(EncryptionUtils.byteArrayToHex(keys.getPrivate().getEncoded()));
		// Non-ASCII text must survive encryption and decryption unchanged.
		assertEquals("grüße", EncryptionUtils.decrypt(privateKey, EncryptionUtils.encrypt(publicKey, "grüße")));

		publicKey = EncryptionUtils.getPublicKeyFromBase64(EncryptionUtils.byteArrayToBase64(keys.getPublic().getEncoded()), "RSA");
		privateKey = EncryptionUtils.getPrivateKeyFromBase64(EncryptionUtils.byteArrayToBase64(keys.getPrivate().getEncoded()), "RSA");
		assertEquals("secret", EncryptionUtils.decryptFromBase64(privateKey, EncryptionUtils.encryptToBase64(publicKey, "secret")));
	}

	@Test(expected = DecryptionException.class)
	public void badHexIsRejected() {
		// Three hex digits cannot make whole bytes, so the input is rejected.
		EncryptionUtils.hexToByteArray("abc");
	}
}
