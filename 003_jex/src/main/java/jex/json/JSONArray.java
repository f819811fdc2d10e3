/*
 * Keeps JSON array elements as a plain ArrayList; toString writes the whole list, nested values
 * included, as JSON text through JSONUtil.write.
 */
package jex.json;

import java.util.ArrayList;

/**
 * JSON 배열. toString()은 JSON 문자열을 반환한다.
 */
public class JSONArray extends ArrayList<Object> {

	/** serialVersionUID*/
	private static final long serialVersionUID = 5470161630257348717L;

	public JSONArray() {
	}

	@Override
	public String toString() {
		StringBuilder buff = new StringBuilder();
		JSONUtil.write(buff, this);
		return buff.toString();
	}
}
