package jex.util.config.impl;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A config read from an XML document.
 * <p/>
 * Every element is known by a key: its tag name, or, for an element &lt;item key="..."&gt;, the
 * value of that key attribute, so keys that are no XML name (".json", "3gp") can be written as
 * &lt;item key=".json"&gt;. A path lists keys from the root element, root included
 * ("jex/resource/spec"); empty steps are skipped, so "jex//a" is "jex/a". Among children with the
 * same key the first one counts, except in getList. The document is copied into an immutable tree
 * when it is read, so lookups are safe from any thread.
 */
public class JexXMLConfig extends JexConfig {

	/**
	 * Tag name of an element that takes its key from its attribute KEY_ITEM_KEY.
	 */
	public static final String KEY_ITEM = "item";
	public static final String KEY_ITEM_KEY = "key";

	/**
	 * Root of the document; null for an empty config.
	 */
	private XMLNode _root = null;

	/**
	 * A null stream gives an empty config. The stream is left open for the caller.
	 */
	public JexXMLConfig(InputStream input) {
		this(input, true);
	}

	/**
	 * The flag (caching) is kept for the callers' signatures; the document is read once either way.
	 */
	public JexXMLConfig(InputStream input, boolean caching) {
		if (input != null) {
			_root = parse(input, "stream");
		}
	}

	public JexXMLConfig(byte[] data) {
		this(data == null ? null : new ByteArrayInputStream(data));
	}

	public JexXMLConfig(File file, boolean caching) throws FileNotFoundException {
		InputStream input = new FileInputStream(file);
		try {
			_root = parse(input, file.getPath());
		} finally {
			try {
				input.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * The file is looked up in dir; a null dir means the working directory.
	 */
	public JexXMLConfig(String dir, String file, boolean caching) throws FileNotFoundException {
		this(new File(dir, file), caching);
	}

	/**
	 * A document that is not well-formed XML gives an IllegalArgumentException.
	 */
	private static XMLNode parse(InputStream input, String source) {
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			// Errors are thrown, not also printed to System.err.
			builder.setErrorHandler(new DefaultHandler());
			return new XMLNode(builder.parse(input).getDocumentElement());
		} catch (Exception e) {
			throw new IllegalArgumentException("Config XML 을 읽을수 없습니다. [" + source + "]", e);
		}
	}

	/**
	 * The node at path, or null when any step is missing.
	 */
	private XMLNode find(List<String> steps) {
		if (_root == null || steps.isEmpty() || !steps.get(0).equals(_root._strKey)) {
			return null;
		}

		XMLNode node = _root;
		for (int i = 1; i < steps.size() && node != null; i++) {
			node = node.child(steps.get(i));
		}
		return node;
	}

	private XMLNode find(String path) {
		return find(steps(path));
	}

	private static List<String> steps(String path) {
		List<String> result = new ArrayList<String>();
		if (path != null) {
			for (String step : path.split("/")) {
				if (step.length() > 0) {
					result.add(step);
				}
			}
		}
		return result;
	}

	/**
	 * A last step "@name" reads that attribute and key is not used; otherwise a null key reads the
	 * element's own text.
	 */
	@Override
	public String get(String path, String key) {
		List<String> steps = steps(path);
		String strAttr = null;
		if (!steps.isEmpty() && steps.get(steps.size() - 1).startsWith("@")) {
			strAttr = steps.remove(steps.size() - 1).substring(1);
		}

		XMLNode node = find(steps);
		if (node == null) {
			return null;
		}
		if (strAttr != null) {
			return node._attributes.get(strAttr);
		}
		if (key == null) {
			return node._strText;
		}
		if (node._attributes.containsKey(key)) {
			return node._attributes.get(key);
		}

		XMLNode child = node.child(key);
		return child == null ? null : child._strText;
	}

	@Override
	public String get(String path, String key, String def) {
		String result = get(path, key);
		return result == null ? def : result;
	}

	/**
	 * Child key to child text; null when path is missing.
	 */
	@Override
	public Map<String, String> get(String path) {
		XMLNode node = find(path);
		if (node == null) {
			return null;
		}

		Map<String, String> result = new LinkedHashMap<String, String>();
		for (XMLNode child : node._children) {
			if (!result.containsKey(child._strKey)) {
				result.put(child._strKey, child._strText);
			}
		}
		return result;
	}

	/**
	 * A new map the caller may change; null when path is missing.
	 */
	@Override
	public Map<String, String> getAttributes(String path) {
		XMLNode node = find(path);
		return node == null ? null : new HashMap<String, String>(node._attributes);
	}

	@Override
	public List<String> getAttributeKeys(String path) {
		XMLNode node = find(path);
		return node == null ? null : new ArrayList<String>(node._attributes.keySet());
	}

	/**
	 * Each key once, in document order; null when path is missing.
	 */
	@Override
	public List<String> keys(String path) {
		XMLNode node = find(path);
		if (node == null) {
			return null;
		}

		List<String> result = new ArrayList<String>();
		for (XMLNode child : node._children) {
			if (!result.contains(child._strKey)) {
				result.add(child._strKey);
			}
		}
		return result;
	}

	/**
	 * The text of every child with that key, an empty element giving ""; null when path is missing.
	 */
	@Override
	public List<String> getList(String path, String key) {
		XMLNode node = find(path);
		if (node == null) {
			return null;
		}

		List<String> result = new ArrayList<String>();
		for (XMLNode child : node._children) {
			if (child._strKey.equals(key)) {
				result.add(child._strText);
			}
		}
		return result;
	}

	/**
	 * One element: its key, attributes, trimmed own text and child elements.
	 */
	private static class XMLNode {
		private final String _strKey;
		private final Map<String, String> _attributes = new LinkedHashMap<String, String>();
		private final List<XMLNode> _children = new ArrayList<XMLNode>();
		private final String _strText;

		XMLNode(Element element) {
			boolean bItem = KEY_ITEM.equals(element.getTagName()) && element.hasAttribute(KEY_ITEM_KEY);
			_strKey = bItem ? element.getAttribute(KEY_ITEM_KEY) : element.getTagName();

			NamedNodeMap atts = element.getAttributes();
			for (int i = 0; i < atts.getLength(); i++) {
				Node att = atts.item(i);
				if (!(bItem && KEY_ITEM_KEY.equals(att.getNodeName()))) {
					_attributes.put(att.getNodeName(), att.getNodeValue());
				}
			}

			StringBuilder sbText = new StringBuilder();
			for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					_children.add(new XMLNode((Element) child));
				} else if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
					sbText.append(child.getNodeValue());
				}
			}
			_strText = sbText.toString().trim();
		}

		XMLNode child(String key) {
			for (XMLNode child : _children) {
				if (child._strKey.equals(key)) {
					return child;
				}
			}
			return null;
		}
	}
}
