package jex.util.config.impl;

import java.util.List;
import java.util.Map;

/**
 * Read access to a tree of settings. A path names an element by its keys from the root, joined
 * with "/" (for example "jex/resource/spec"); a last step "@name" names an attribute.
 */
public abstract class JexConfig {

	public JexConfig() {
	}

	/**
	 * The attribute key of the element at path, else the text of its child key; null if neither.
	 */
	public abstract String get(String path, String key);

	/**
	 * As get(path, key), with def in place of null.
	 */
	public abstract String get(String path, String key, String def);

	/**
	 * The children of the element at path as key to text.
	 */
	public abstract Map<String, String> get(String path);

	/**
	 * The attributes of the element at path as name to value.
	 */
	public abstract Map<String, String> getAttributes(String path);

	/**
	 * The attribute names of the element at path.
	 */
	public abstract List<String> getAttributeKeys(String path);

	/**
	 * The keys of the children of the element at path, in document order.
	 */
	public abstract List<String> keys(String path);

	/**
	 * The text of every child key of the element at path, in document order.
	 */
	public abstract List<String> getList(String path, String key);
}
