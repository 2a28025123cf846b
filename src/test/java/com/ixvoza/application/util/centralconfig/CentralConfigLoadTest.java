/*
 * Checks the central configuration steps. These are reading a properties file whose comment lines
 * carry each entry's description and settings, filtering and rewriting the map with CCFilter,
 * loading it into CommonConfig with marked values decrypted, and comparing it with an environment
 * file. CommonConfig and the private-key system property are global, so cleanUp undoes each test's
 * changes. CCFilter's rules are static too, but processList uses them up.
 */
package com.ixvoza.application.util.centralconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixvoza.application.util.CommonConfig;
import com.ixvoza.application.util.EncryptionUtils;
import com.ixvoza.config.dao.SecureDataModule;
import com.ixvoza.config.exception.CentralConfigurationException;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CentralConfigLoadTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void cleanUp() {
		// Without this, values set by one test would be seen by the next.
		CommonConfig.getPropertiesList().clear();
		System.clearProperty(SecureDataModule.PRIVATE_KEY_PROPERTY);
	}

	/**
	 * Only value and description are set; the other fields keep their defaults.
	 */
	static CCProperty property(String value, String description) {
		CCProperty property = new CCProperty();
		property.setValue(value);
		property.setDescription(description);
		return property;
	}

	String file(String name, String content) throws Exception {
		File file = tmp.newFile(name);
		Files.write(file.toPath(), content.getBytes("UTF-8"));
		return file.getPath();
	}

	@Test
	public void readsPropertiesFileWithItsComments() throws Exception {
		// Comment lines above an entry give its description, and the line with env, app and
		// startup gives its settings. An empty line separates one entry from the next.
		Map<String, CCProperty> read = CCUtils.getAndValidatePropertiesFromFile(file("cc.properties",
				"# SMTP host\n# used for mail\n# env=LIVE, app=portal, startup=1\nsmtp.host=mail.example.com\n\n"
						+ "# env=TEST, app=shop, startup=0\nshop.url=http://shop.example.com\n"));
		assertEquals("[smtp.host, shop.url]", read.keySet().toString());
		CCProperty host = read.get("smtp.host");
		assertEquals("mail.example.com", host.getValue());
		// Description lines are joined with a newline and three tabs.
		assertEquals("SMTP host\n\t\t\tused for mail", host.getDescription());
		assertEquals("LIVE", host.getEnvironment());
		assertEquals("portal", host.getAppName());
		assertTrue(host.isStartup());
		assertEquals("shop", read.get("shop.url").getAppName());
	}

	@Test
	public void filterIgnoresAndRewrites() {
		Map<String, CCProperty> map = new LinkedHashMap<String, CCProperty>();
		map.put("internal.secret", property("x", ""));
		map.put("mail.from", property("old@example.com", ""));
		map.put("link.home", property("http://old.example.com/home", ""));
		map.put("service.billing", property("http://billing.example.com:9000/old/", ""));
		// One rule of each kind: drop keys by prefix, replace one key's value, replace a value
		// prefix, and replace port and path in values of keys with a prefix.
		CCFilter.addIgnorePropertyStartsWith("internal.");
		CCFilter.addRewriteProperty("mail.from", "ops@example.com");
		CCFilter.addRewritePropertyStartsWith("http://old.example.com", "https://new.example.com");
		CCFilter.addPortContextRewriting("service.", ":8443/billing");

		CCFilter.processList(map);

		// The ignored key is removed and the others keep their order.
		assertEquals("[mail.from, link.home, service.billing]", map.keySet().toString());
		assertEquals("ops@example.com", map.get("mail.from").getValue());
		assertEquals("https://new.example.com/home", map.get("link.home").getValue());
		// Everything after the host is replaced, turning :9000/old/ into :8443/billing.
		assertEquals("http://billing.example.com:8443/billing", map.get("service.billing").getValue());

		// the filters were used up by the last call
		map.put("internal.secret", property("x", ""));
		CCFilter.processList(map);
		assertTrue(map.containsKey("internal.secret"));
	}

	@Test
	public void loadDecryptsMarkedValuesIntoCommonConfig() {
		// A fresh RSA pair is made for each run. The private key is stored hex-encoded in the
		// system property before loading, and the public key encrypts the secret.
		KeyPair keys = EncryptionUtils.generateKeypair("RSA", 1024);
		System.setProperty(SecureDataModule.PRIVATE_KEY_PROPERTY, EncryptionUtils.byteArrayToHex(keys.getPrivate().getEncoded()));
		Map<String, CCProperty> map = new LinkedHashMap<String, CCProperty>();
		// The doubled quote is collapsed to one on load, as the first assertion shows.
		map.put("db.user", property("it''s me", "user"));
		// The [ENCRYPTED VALUE] prefix of the description marks this value for decryption.
		map.put("db.password", property(EncryptionUtils.encrypt(keys.getPublic(), "s3cret"), "[ENCRYPTED VALUE] password"));

		CentralConfigXmlParser.loadProperties(map);

		assertEquals("it's me", CommonConfig.getProperty("db.user"));
		assertEquals("s3cret", CommonConfig.getProperty("db.password"));

		// A value the private key cannot decrypt makes the load throw a RuntimeException whose
		// cause is CentralConfigurationException.
		map.put("db.password", property("00ff", "[ENCRYPTED VALUE] password"));
		try {
			CentralConfigXmlParser.loadProperties(map);
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getCause() instanceof CentralConfigurationException);
		}
	}

	@Test
	public void validatesAgainstEnvProperties() throws Exception {
		Map<String, CCProperty> map = new LinkedHashMap<String, CCProperty>();
		map.put("a", property("1", ""));
		map.put("b", property("2", ""));
		// Matching keys and values pass silently. A different value for b fails with a message
		// naming the key and the file's value.
		CCUtils.validateAgainstEnvProperties(file("same.properties", "a=1\nb=2\n"), map);
		try {
			CCUtils.validateAgainstEnvProperties(file("other.properties", "a=1\nb=3\n"), map);
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Value for key:'b' -> '3'"));
		}
	}
}
