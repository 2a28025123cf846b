/*
 * Converts hex or Base64 strings into key objects and runs single-call public-key encryption and
 * private-key decryption. Key strings are first decoded to bytes and then parsed as PKCS#8 for
 * private keys or X.509 for public keys. The string-level encrypt and decrypt pairs encode text as
 * UTF-8 and ciphertext as hex or Base64, so a value must be decrypted by the method whose encoding
 * matches the one used to encrypt it. Failures surface as unchecked exceptions. main prints a
 * freshly generated pair in both encodings, the same forms the parsers accept.
 */
package com.ixvoza.application.util;

import com.ixvoza.application.errors.AppErrorCode;
import com.ixvoza.application.errors.DecryptionException;
import com.ixvoza.application.errors.EncryptionException;
import com.ixvoza.application.errors.ErrorCodeException;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.binary.StringUtils;

public class EncryptionUtils {
	/**
	 * Public and mutable; it is used by the one-argument key parsers, so changing it affects every
	 * later call to them.
	 */
	public static String DEFAULT_FORMAT = "RSA";

	public static PrivateKey getPrivateKey(String pkcs8) {
		return getPrivateKey(hexToByteArray(pkcs8), DEFAULT_FORMAT);
	}
	
	public static PrivateKey getPrivateKey(String pkcs8, String format) {
		return getPrivateKey(hexToByteArray(pkcs8), format);

	}

	public static PrivateKey getPrivateKeyFromBase64(String pkcs8, String format) {
		byte[] pkcs8Bytes = Base64.decodeBase64(StringUtils.getBytesUtf8(pkcs8));
		try {
			PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(pkcs8Bytes);
			KeyFactory keyFactory = KeyFactory.getInstance(format);

			return keyFactory.generatePrivate(privateKeySpec);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	public static PrivateKey getPrivateKey(byte[] pkcs8Bytes, String format) {
		try {
			PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(pkcs8Bytes);
			KeyFactory keyFactory = KeyFactory.getInstance(format);

			return keyFactory.generatePrivate(privateKeySpec);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static PublicKey getPublicKey(String x509) {
		byte[] publicKeyBytes = hexToByteArray(x509);
		return getPublicKey(publicKeyBytes, DEFAULT_FORMAT);
	}

	public static PublicKey getPublicKeyFromBase64(String x509, String format) {
		byte[] publicKeyBytes = Base64.decodeBase64(StringUtils.getBytesUtf8(x509));
		return getPublicKey(publicKeyBytes, format);
	}
	
	public static PublicKey getPublicKey(byte[] x509Bytes, String format) {
		// The spec is built outside the try, so only the KeyFactory steps are wrapped with the
		// read-failure message.
		X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(x509Bytes);

		try {
			KeyFactory keyFactory = KeyFactory.getInstance(format);

			return keyFactory.generatePublic(publicKeySpec);
		} catch (Exception e) {
			throw new RuntimeException("Unable to read public key", e);
		}
	}

	/**
	 * Input must have an even length and contain only hex digits. For example, "0a1F" gives {0x0A,
	 * 0x1F}, while "abc" fails as DecryptionException, even when the call parses a key. A null
	 * input throws NullPointerException.
	 */
	public static byte[] hexToByteArray(String hex) {
		try {
			return Hex.decodeHex(hex.toCharArray());
		} catch (DecoderException e) {
			throw new DecryptionException(e);
		}
	}

	public static String byteArrayToHex(byte[] bytes) {
		// Two lowercase digits per byte, e.g. {0x0A, 0xFF} gives "0aff", which hexToByteArray
		// reads back.
		return new String(Hex.encodeHex(bytes));
	}

	public static String byteArrayToBase64(byte[] encryptedBytes) {
		return StringUtils.newStringUtf8(Base64.encodeBase64(encryptedBytes));
	}

	public static byte[] base64ToByteArray(String encryptedBase64) {
		return Base64.decodeBase64(StringUtils.getBytesUtf8(encryptedBase64));
	}

	public static String encrypt(PublicKey publicKey, String raw) {
		byte[] encrypted = encrypt(publicKey, StringUtils.getBytesUtf8(raw));
		return byteArrayToHex(encrypted);
	}

	public static String encryptToBase64(PublicKey publicKey, String raw) {
		byte[] rawBytes = StringUtils.getBytesUtf8(raw);
		byte[] encrypted = encrypt(publicKey, rawBytes);

		return byteArrayToBase64(encrypted);
	}
	
	public static byte[] encrypt(PublicKey publicKey, byte[] rawBytes) {
		try {
			// The Cipher is chosen by the key's algorithm name alone, and decrypt builds its
			// Cipher the same way, which keeps the two paired. Input too large for a single block
			// fails in doFinal and surfaces as EncryptionException.
			Cipher cipher = Cipher.getInstance(publicKey.getAlgorithm());
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);

			return cipher.doFinal(rawBytes);

		} catch (Exception e) {
			throw new EncryptionException(e);
		}
	}

	public static String decrypt(PrivateKey privateKey, String encrypted) {
		byte[] encryptedBytes = hexToByteArray(encrypted);
		byte[] decryptedBytes = decrypt(privateKey, encryptedBytes);
		
		return StringUtils.newStringUtf8(decryptedBytes);
	}

	public static String decryptFromBase64(PrivateKey privateKey, String encrypted) {
		byte[] encryptedBytes = base64ToByteArray(encrypted);
		byte[] decryptedBytes = decrypt(privateKey, encryptedBytes);
		
		return StringUtils.newStringUtf8(decryptedBytes);
	}
	
	public static byte[] decrypt(PrivateKey privateKey, byte[] rawBytes) {
		try {
			Cipher cipher = Cipher.getInstance(privateKey.getAlgorithm());
			cipher.init(Cipher.DECRYPT_MODE, privateKey);

			return cipher.doFinal(rawBytes);
		} catch (Exception e) {
			throw new DecryptionException(e);
		}
	}

    public static KeyPair generateKeypair(String algorithm, int keySize) {
        try {
			KeyPairGenerator kpg = KeyPairGenerator.getInstance(algorithm);
			// An invalid key size throws an unchecked exception here that is not wrapped; only an
			// unknown algorithm becomes ErrorCodeException.
			kpg.initialize(keySize);
			return kpg.generateKeyPair();
			
        }
        catch (NoSuchAlgorithmException e) {
            throw new ErrorCodeException(AppErrorCode.KEYPAIR_GEN_ERROR, e);
        }
    }
    
	/**
	 * Generates an RSA key pair and prints both keys in hex and Base 64.
	 */
	public static void main(String[] args) throws Exception {
		// Generate keys
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		final KeyPair kp = kpg.generateKeyPair();

		PrivateKey privateKey = kp.getPrivate();
		System.out.println("Private key algorithm: "
				+ privateKey.getAlgorithm());
		System.out.println("Private key format: " + privateKey.getFormat());
		// getEncoded gives PKCS#8 bytes for the private key and X.509 bytes for the public key.
		// The hex lines suit getPrivateKey(String) and getPublicKey(String), and the Base64 lines
		// suit the FromBase64 parsers.
		System.out.println("Private key (hex): "
				+ byteArrayToHex(privateKey.getEncoded()));

		System.out.println("Private key (Base 64): "
				+ byteArrayToBase64(privateKey.getEncoded()));
		System.out.println();

		PublicKey publicKey = kp.getPublic();
		System.out.println("Public key algorithm: " + publicKey.getAlgorithm());
		System.out.println("Public key format: " + publicKey.getFormat());
		System.out.println("Public key (hex): "
				+ byteArrayToHex(publicKey.getEncoded()));
		System.out.println("Public key (Base 64): "
				+ byteArrayToBase64(publicKey.getEncoded()));
	}
}
