/*
 * Turns a servlet-style map of parameter names to String arrays into a result map. Names without
 * "__" keep their array, while names with "__" are grouped by the prefix into a list of row maps,
 * the i-th value going into row i under the suffix. main always throws an Error.
 */
package test;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 对于请求参数的解析规则如下：
 * 1.若参数名中没有“__”，则该参数为非List，原样放入result；
 * 2.若参数名中有“__”，如"abc__def",则该参数为List型，“__”之前的是表名，“__”之后的是字段名。
 * 3.对于同一个表，其list型参在序列化时候，要连成一个链条
 */
public class PTTest {

	public static void main(String[] args) {
		throw new Error("Unresolved compilation problem: \n\tSyntax error, insert \";\" to complete BlockStatements\n");
	}

	/**
	 * 解析serlvet的型参request
	 */
	protected static Map<Object, Object> parserRequest(Map request) {
		Map result = new HashMap();
		// legacy params and records param who's name contain "__"
		Map paramMap = null;
		Iterator enu = request.keySet().iterator();
		List records = null;
		String strKey = null;
		String strRecName = null;
		String strValues[] = null;
		int nIndex = 0;

		// 将型参序列化到result
		while (enu != null && enu.hasNext()) {

			// 参数名
			strKey = (String) enu.next();

			// 参数项目，有可能是个列表
			strValues = (String[]) request.get(strKey);

			// Entries with a null name or null values are skipped.
			if (strKey == null || strValues == null)
				continue;
			nIndex = strKey.indexOf("__");
			// For example, "abc__def"={"1","2"} gives abc=[{def=1},{def=2}], and a later
			// "abc__ghi"={"3"} fills row 0 only.
			if (nIndex != -1) {
				strRecName = strKey.substring(0, nIndex);
				strKey = strKey.substring(nIndex + 2);

				// 取得links
				records = (result.get(strRecName) instanceof List) ? (List) result.get(strRecName) : new LinkedList();

				// Existing rows are reused by index, and new rows are appended when this field has
				// more values than there are rows.
				for (int i = 0; i < strValues.length; i++) {

					// 一个表为一个链条
					if (i < records.size()) {
						paramMap = (Map) records.get(i);
					} else {
						paramMap = new HashMap();
						records.add(paramMap);
					}

					// 每个字段是链条的一个环
					paramMap.put(strKey, strValues[i]);

				}
				result.put(strRecName,records);
			} else {
				// If a plain name equals a record prefix, iteration order decides which entry
				// survives.
				result.put(strKey, strValues);
			}

		}
		return result;
	}
}
