package jex.util.alias;

import java.util.List;

import jex.util.function.IJexDomainFunction;

/**
 * One alias entry for JexDomainUtil.copyDomain: the item id it names, the entries below it (for
 * record lists) and the function that turns the copied value, if any.
 */
public class JexAliasInfo
{
	private final String _strId;
	private final List<JexAliasInfo> _listItems;
	private final IJexDomainFunction _function;

	public JexAliasInfo(String id, List<JexAliasInfo> items, IJexDomainFunction function) {
		_strId = id;
		_listItems = items;
		_function = function;
	}

	public String getId() {
		return _strId;
	}

	/**
	 * @return the entries below this one, or null
	 */
	public List<JexAliasInfo> getItems() {
		return _listItems;
	}

	/**
	 * @return the value function, or null to copy the value as it is
	 */
	public IJexDomainFunction getFunction() {
		return _function;
	}
}
