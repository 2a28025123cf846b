/*
 * Reads central configuration properties from .properties or .xml files into an insertion-ordered
 * map of CCProperty, checks them, and writes them back out. getAndValidatePropertiesFromFile is
 * the input path: it opens files through loadFile and rejects duplicated names. The two writers
 * serialize the map in its iteration order. The properties writer produces the comment layout that
 * the reader parses back into description, env, app and startup. validateAgainstEnvProperties
 * compares a map with a separate properties file in both directions.
 */
package com.ixvoza.application.util.centralconfig;

import com.ixvoza.application.util.FileWriterCatchAllErrors;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.wicket.protocol.http.WicketURLDecoder;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CCUtils {

	private static final Logger logger = Logger.getLogger(CCUtils.class);

	/**
	 * Returns the directory that holds a class-loader resource, with a trailing slash, or an empty
	 * string when the resource is not found.
	 */
	public static String getResourcePathUsingClassLoader(final String resourceFileName) {
		final URL fileUrl = Thread.currentThread().getContextClassLoader().getResource(resourceFileName);
		String path = "";
		if (fileUrl != null) {
			// The URL's path is percent-encoded, so a space reads "%20" until decoded.
			final File file = new File(WicketURLDecoder.PATH_INSTANCE.decode(fileUrl.getPath(), "UTF-8"));
			path = file.getParent() + "/";
		}
		return path;
	}

	/**
	 * Reads the properties from a .properties or .xml file, failing on duplicated names.
	 */
	public static Map<String, CCProperty> getAndValidatePropertiesFromFile(final String fileName) {

		if (logger.isInfoEnabled()) {
			logger.info("Validating file: '" + fileName + "'");
		}

		// LinkedHashMap keeps the file's order, which the writers later reproduce.
		final Map<String, CCProperty> singleValuesMap = new LinkedHashMap<String, CCProperty>();

		// Duplicates are collected rather than thrown at once, so each one is logged before the
		// single failure at the end.
		boolean errorFoundFlag = false;

		// PROPERTIES FILE /////////////////////////////////////////////////////////////////////
		if (fileName.endsWith(".properties")) {
			InputStream fis = null;
			BufferedReader br = null;
			try {

				// The file is read twice. Properties.load decodes escapes and continuations into
				// values, and the raw line pass below supplies the order and the comments that
				// come before each key.
				fis = loadFile(fileName);
				logger.info("Properties file found.");
				final Properties props = new Properties();
				props.load(fis);
				fis.close();

				fis = loadFile(fileName);
				br = new BufferedReader(new InputStreamReader(fis));

				String line;
				// Comment lines build up until the next key line uses them. The last one is read
				// as the env/app/startup line and the earlier ones as the description; blank lines
				// do not reset them.
				final List<String> comments = new ArrayList<String>();
				while ((line = br.readLine()) != null) {

					if (line.trim().startsWith("#")) {
						final String lineStr = StringUtils.removeStart(line.trim(), "#").trim();
						comments.add(lineStr);

					} else if (line.trim().isEmpty()) {
						// blank lines are skipped
					} else {
						// The key is the raw text before the first "=". When it differs from the
						// key Properties parsed, for example with spaces around "=", getProperty
						// returns null and the value is stored as empty.
						final String key = line.substring(0, line.indexOf("="));
						final String value = props.getProperty(key);

						final CCProperty property = new CCProperty();
						property.setName(key);
						if (value == null) {
							property.setValue("");
						} else {
							property.setValue(value);
						}
						property.setDescription(extractCommentFromComment(comments));
						property.setEnvironment(extractPropertyFromComment(comments, "env"));
						property.setAppName(extractPropertyFromComment(comments, "app"));
						final String startup = extractPropertyFromComment(comments, "startup");
						// Only the exact text "1" marks a startup property; a missing entry gives
						// false.
						property.setStartup("1".equals(startup));

						if (singleValuesMap.put(key, property) != null) {
							errorFoundFlag = true;
							logger.error("Duplicated property: " + key + " : " + value);
						}

						// Clearing here keeps one key's comments from being applied to the next
						// key.
						comments.clear();
					}
				}

			} catch (final FileNotFoundException e) {
				throw new RuntimeException("FileNotFoundException with file: '" + fileName + "'", e);
			} catch (final IOException e) {
				throw new RuntimeException("IOException with file: '" + fileName + "'", e);
			} finally {
				try {
					if (fis != null) {
						fis.close();
					}

					if (br != null) {
						br.close();
					}

				} catch (final IOException e) {
					throw new RuntimeException("IOException closing file: '" + fileName + "'", e);
				}
			}

		} else if (fileName.endsWith(".xml")) {
			// XML FILE /////////////////////////////////////////////////////////////////////
			final NodeList childNodes = getChildNodes(fileName);
			logger.info("XML file found.");

			// The node list belongs to a parsed document held in memory, so it stays readable
			// after its input stream is closed.
			final int n = childNodes.getLength();

			for (int i = 0; i < n; i++) {
				final Node child = childNodes.item(i);
				// Only direct children named parameter count; text nodes and other elements
				// between them are skipped.
				if ("parameter".equals(child.getNodeName())) {
					// A missing child tag leaves that field null, because getChildText returns
					// null.
					final String name = getChildText(child, "name");
					final String value = getChildText(child, "value");
					final String description = getChildText(child, "description");
					final String appName = getChildText(child, "appname");
					final String environment = getChildText(child, "environment");
					final String startup = getChildText(child, "startup");

					final CCProperty property = new CCProperty();
					property.setName(name);
					property.setValue(value);
					property.setDescription(description);
					property.setEnvironment(environment);
					property.setAppName(appName);
					property.setStartup("1".equals(startup));

					if (singleValuesMap.put(name, property) != null) {
						errorFoundFlag = true;
						logger.error("Duplicated property: " + name + " : " + value);
					}
				}
			}

		} else {
			throw new RuntimeException("Unexpected file extension found: '" + fileName + "'");
		}

		// Final validation

		if (errorFoundFlag) {
			// Any duplicate in either format stops the whole read, so callers never receive a map
			// built from a file with repeated names.
			throw new RuntimeException("Duplicated entries found. Process stopped.");
		}

		return singleValuesMap;
	}

	/**
	 * Requires an exact match in both directions. Each map key must exist in the env file, and
	 * each env key must exist in the map with an equal value. The first mismatch throws and names
	 * the key.
	 */
	public static void validateAgainstEnvProperties(final String envProperties, final Map<String, CCProperty> propertiesMap) {
		final Properties envProps = new Properties();
		try {
			final InputStream envStream = loadFile(envProperties);
			try {
				envProps.load(envStream);
			} finally {
				envStream.close();
			}
			final Set<Object> propertyNames = envProps.keySet();

			for (final String key : propertiesMap.keySet()) {
				if (envProps.getProperty(key) == null) {
					throw new RuntimeException("Value not found for key: '" + key + "' in env properties file.");
				}
			}

			for (final Object key : propertyNames) {
				final String value = envProps.getProperty((String) key);

				if (propertiesMap.get(key) == null) {
					throw new RuntimeException("Value for key:'" + key + "' not found in the properties file.");
				}

				if (!propertiesMap.get(key).getValue().equals(value)) {
					throw new RuntimeException("Value for key:'" + key + "' -> '" + value + "' (.properties file) != '"
							+ propertiesMap.get(key).getValue() + "' (CentralConfigDefaultData xml file)");
				}
			}

		} catch (final FileNotFoundException e) {
			throw new RuntimeException("Properties file not found: '" + envProperties + "'", e);
		} catch (final IOException e) {
			throw new RuntimeException("IOException during loading of the file: '" + envProperties + "'", e);
		}
	}

	// Unescapes doubled single quotes
	private static String getValue(final CCProperty prop) {
		return StringUtils.replace(prop.getValue(), "''", "'");
	}

	public static void writeEnvProperties(final Map<String, CCProperty> propertiesMap, final String envPropertiesPath,
			final boolean singleLineDescription) {
		// The anonymous subclass supplies the write callback, which receives a buffered writer for
		// the target path. Each entry becomes a description comment, a metadata comment and a
		// key=value line, followed by a blank line.
		new FileWriterCatchAllErrors(envPropertiesPath, null) {
			@Override
			public void write(final BufferedWriter writer) throws IOException {
				for (final String key : propertiesMap.keySet()) {
					final CCProperty prop = propertiesMap.get(key);

					writer.write("# ");

					String description = null;
					// Single-line mode turns line breaks into spaces. Otherwise each break gets a
					// new "# " prefix, and because tabs are stripped afterwards, a description
					// read back as A, newline, three tabs, B is written as A, newline, "# B".
					if (singleLineDescription) {
						description = StringUtils.replace(prop.getDescription(), "\n", " ");
					} else {
						description = StringUtils.replace(prop.getDescription(), "\n", "\n# ");
					}
					description = StringUtils.replace(description, "\r", " ");
					description = StringUtils.replace(description, "\t", "");
					// A parameter read from XML without a description tag has none.
					writer.write(StringUtils.defaultString(description));
					writer.newLine();
					// This metadata line is the last comment before the key, the one
					// extractPropertyFromComment reads on the way back in; it parses the "=" after
					// each name and the commas between fields.
					writer.write("# ");
					writer.write("env=" + prop.getEnvironment() + ", app=" + prop.getAppName() + ", startup="
							+ (prop.isStartup() ? "1" : "0"));
					writer.newLine();
					writer.write(key);
					writer.write("=");
					// Written after unescaping doubled quotes, then escaped as Properties reads it back:
					// backslashes, line breaks, tabs and form feeds, and a leading space, which load
					// would drop.
					String value = CCUtils.getValue(prop);
					value = StringUtils.replace(value, "\\", "\\\\");
					value = StringUtils.replace(value, "\n", "\\n");
					value = StringUtils.replace(value, "\r", "\\r");
					value = StringUtils.replace(value, "\t", "\\t");
					value = StringUtils.replace(value, "\f", "\\f");
					writer.write(StringUtils.startsWith(value, " ") ? "\\" + value : value);
					writer.newLine();
					writer.newLine();
				}

			}
		};
	}

	/**
	 * Builds a default-data DOM with a fixed explanatory comment followed by one parameter element
	 * per entry in map order. It then serializes the DOM indented and in UTF-8 with Xerces'
	 * XMLSerializer.
	 */
	public static void writeCentralConfigXmlFile(final Map<String, CCProperty> propertiesMap, final String xmlPath) {
		// Creates a factory creator
		final DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();

		final DocumentBuilder docBuilder;
		FileOutputStream fos;

		try {
			docBuilder = dbfac.newDocumentBuilder();
			final Document doc = docBuilder.newDocument();

			final Element root = doc.createElement("default-data");
			doc.appendChild(root);
			root.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");

			final Comment comment = doc
					.createComment("\n"
							+ "\t\tNOTE: The values which description include \"[ENCRYPTED VALUE]\" must be encrypted using the following\n"
							+ "\t\tscript: /scripts/encrypt_cc_db_password.sh\n"
							+ "\t\tNOTE: startup=1 means that the property is only read/used at startup so the application must be restarted\n"
							+ "\t\tfor changes to the propertey to take effect.\n" + "\t\tstartup=0 means that the property can be changed while the application is running.\n"
							+ "\t");
			root.appendChild(comment);

			for (final String key : propertiesMap.keySet()) {
				final CCProperty prop = propertiesMap.get(key);
				final Element child = doc.createElement("parameter");
				addNewTag(doc, child, "name", key);
				addNewTag(doc, child, "value", prop.getValue());
				addNewTag(doc, child, "description", prop.getDescription());
				addNewTag(doc, child, "environment", prop.getEnvironment());
				addNewTag(doc, child, "startup", prop.isStartup() ? "1" : "0");
				addNewTag(doc, child, "appname", prop.getAppName());
				root.appendChild(child);

			}

			fos = new FileOutputStream(xmlPath);
			// The third argument turns indenting on; setIndent(1) then indents one space per
			// nesting level.
			final OutputFormat of = new OutputFormat("XML", "UTF-8", true);
			of.setStandalone(true);
			of.setIndent(1);
			of.setIndenting(true);

			final XMLSerializer serializer = new XMLSerializer(fos, of);
			serializer.asDOMSerializer();
			serializer.serialize(doc.getDocumentElement());

			fos.close();
			System.err.println("Output file written: '" + xmlPath + "'");
		} catch (final ParserConfigurationException e) {
			throw new RuntimeException("ParserConfigurationException during xml exporting.", e);
		} catch (final FileNotFoundException e) {
			throw new RuntimeException("FileNotFoundException during xml exporting.", e);
		} catch (final IOException e) {
			throw new RuntimeException("IOException during xml exporting.", e);
		}
	}

	/**
	 * Joins every comment line except the last with a newline and three tabs. For comments A, B
	 * and env=DEV,app=CC,startup=1 the result is A, newline, three tabs, B; a list with one line
	 * or none gives an empty string.
	 */
	private static String extractCommentFromComment(final List<String> comments) {
		String comment = "";

		// The last comment line holds env/app/startup, so it is not part of the description
		for (int i = 0; i < comments.size() - 1; i++) {
			final String s = comments.get(i);
			comment += s + "\n\t\t\t";
		}

		return StringUtils.removeEnd(comment, "\n\t\t\t");
	}

	/**
	 * Returns the text after "<name>=" up to the next comma or line end, or "" when the last
	 * comment line does not hold the name.
	 */
	private static String extractPropertyFromComment(final List<String> comments, final String propertyName) throws FileNotFoundException, IOException {

		if (comments.size() == 0) {
			return "";
		}

		// Example: "env=DEV,app=CC,startup=1"

		final String commentLine = comments.get(comments.size() - 1);

		if (StringUtils.isNotBlank(commentLine)) {
			final int nameIndex = commentLine.indexOf(propertyName);
			// A plain description line holds no such name.
			if (nameIndex < 0) {
				return "";
			}
			// Skips the name and its "=", since the length of "=" plus the name equals the name
			// length plus one. For env=DEV,app=CC,startup=1 and app, the name sits at index 8, so
			// the text starts at 12 with CC,startup=1, and the comma cuts it to CC.
			final String fromValue = commentLine.substring(nameIndex + ("=" + propertyName).length());

			int endIndex;

			if (fromValue.indexOf(",") >= 0) {
				endIndex = fromValue.indexOf(",");
			} else {
				endIndex = fromValue.length();
			}

			return fromValue.substring(0, endIndex);
		} else {
			return "";
		}
	}

	/**
	 * Parses the XML and returns the children of the document's first node, which the reader then
	 * filters for parameter elements.
	 */
	private static NodeList getChildNodes(final String xmlFileName) {

		final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setIgnoringElementContentWhitespace(true);
		factory.setIgnoringComments(true);
		InputStream xmlFile = null;
		try {
			// Do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			final DocumentBuilder builder = factory.newDocumentBuilder();
			xmlFile = loadFile(xmlFileName);
			final Document doc = builder.parse(xmlFile);
			// getChildNodes returns the live child list of that node, not a copy.
			final Node rootNode = doc.getFirstChild();

			return rootNode.getChildNodes();
		} catch (final ParserConfigurationException e) {
			throw new RuntimeException("Parser configuration exception in Document builder", e);
		} catch (final SAXException e) {
			throw new RuntimeException("Error while loading params from " + xmlFileName + " file", e);
		} catch (final IOException e) {
			throw new RuntimeException("Error while loading params from " + xmlFileName + " file", e);
		} finally {
			if (xmlFile != null) {
				try {
					xmlFile.close();
				} catch (final IOException e) {
					logger.error("Error closing input stream for file " + xmlFileName, e);
				}
			}
		}
	}

	/**
	 * A path on disk wins over a class-path resource with the same name. When neither exists a
	 * RuntimeException is thrown instead of FileNotFoundException, so callers'
	 * FileNotFoundException handlers cover only a file that exists but cannot be opened.
	 */
	public static InputStream loadFile(final String fileName) throws FileNotFoundException {
		final File file = new File(fileName);

		if (file.exists()) {
			return new FileInputStream(file);
		}

		// File not found on file system, trying class loader
		final InputStream resourceAsStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(fileName);

		if (resourceAsStream != null) {
			return resourceAsStream;
		}

		throw new RuntimeException("File not found: '" + fileName + "'. Please check that the path is correct or add the file to the Classpath.");

	}

	/**
	 * Appends tagName as a child element of child, holding tagValue as its text.
	 */
	private static void addNewTag(final Document doc, final Element child, final String tagName, final String tagValue) {
		final Element el = doc.createElement(tagName);
		child.appendChild(el);
		el.appendChild(doc.createTextNode(tagValue));
	}

	/**
	 * Searches only the direct children of node. It returns the text of the first one with the
	 * given name, including the text of its descendants, or null when none matches.
	 */
	private static String getChildText(Node node, final String localName) {

		node = node.getFirstChild();
		while (node != null) {
			if (node.getNodeName().equals(localName)) {
				return node.getTextContent();

			}
			node = node.getNextSibling();
		}
		return null;
	}

	/**
	 * Pads name to the longest key's length. For example, with keys of length 3 and 7, a 3-character
	 * name gets 4 spaces. A name at least as long as every key gets "".
	 */
	public static String getSpaces(final String name, final Set<String> keys) {
		int maxLength = 0;
		for (final String s : keys) {
			if (StringUtils.length(s) > maxLength) {
				maxLength = StringUtils.length(s);
			}
		}

		String spaces = "";
		for (int m = 0; m < maxLength - name.length(); m++) {
			spaces += " ";
		}

		return spaces;
	}

}
