/*
 * Stand-in for the central configuration service's decryption of secured values, which no package
 * registry serves.
 */
package com.ixvoza.config.dao;

import com.ixvoza.application.util.EncryptionUtils;
import com.ixvoza.config.exception.CentralConfigurationException;

/**
 * Decrypts hex RSA ciphertexts as EncryptionUtils.encrypt(PublicKey, String) makes them, with the
 * private key in hex (as EncryptionUtils' main prints it) named by the system property
 * {@value #PRIVATE_KEY_PROPERTY}.
 */
public class SecureDataModule {

	public static final String PRIVATE_KEY_PROPERTY = "config.private.key";

	public static String decrypt(String encrypted) throws CentralConfigurationException {
		String key = System.getProperty(PRIVATE_KEY_PROPERTY);
		if (key == null) {
			throw new CentralConfigurationException("No private key in system property " + PRIVATE_KEY_PROPERTY, null);
		}
		try {
			return EncryptionUtils.decrypt(EncryptionUtils.getPrivateKey(key), encrypted);
		} catch (RuntimeException e) {
			throw new CentralConfigurationException("Value could not be decrypted", e);
		}
	}
}
