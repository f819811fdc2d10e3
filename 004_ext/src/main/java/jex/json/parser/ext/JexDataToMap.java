/*
 * Copies a JexData tree into plain maps keyed by item id. A nested JexData becomes a JSONObject
 * filled recursively. A JexDataList becomes a JSONArray holding one JSONObject per non-null
 * record. Members whose value is null are left out, so the map has no key for them.
 */
package jex.json.parser.ext;

import java.util.List;
import java.util.Map;

import jex.data.JexData;
import jex.data.JexDataList;
import jex.data.item.JexDataItem;
import jex.json.JSONArray;
import jex.json.JSONObject;
import jex.util.JexDomainUtil;

public class JexDataToMap {

    /**
     * JexData转换Map对象
     *
     * @param data
     * @param map
     */
    public static void toMap(JexData data, Map<Object, Object> map) {
        // A null data throws NullPointerException here. A null item array leaves the map
        // unchanged.
        JexDataItem[] items = data.get_JexDataItems();
        if (items == null)
            return;

        Object value = null;
        for (JexDataItem item : items) {
            value = JexDomainUtil.getValue(data, item);
            if (value == null)
                continue;
            toMap(map, item, value);
        }
    }

    /**
     * JexData的成员放入Map对象
     *
     * @param map
     * @param item
     * @param value
     */
    @SuppressWarnings("unchecked")
    private static void toMap(Map<Object, Object> map, JexDataItem item, Object value) {
        if (value instanceof JexDataList) {
            JSONArray list = new JSONArray();
            toMap(list, (JexDataList) value);
            map.put(item.getId(), list);
        } else if (value instanceof JexData) {
            JSONObject childMap = new JSONObject();
            toMap((JexData) value, childMap);
            map.put(item.getId(), childMap);
        } else if (value != null) {
            map.put(item.getId(), value);
        }
    }

    private static void toMap(List<Object> list, JexDataList value) {
        // Rewinding lists that support it lets a list that was already iterated still be copied in
        // full.
        if (value.isSupportPrevious())
            value.beforeFirst();

        JexData data = null;
        JSONObject map = null;
        while (value.next()) {
            if ((data = value.get()) == null)
                continue;
            map = new JSONObject();
            toMap(data, map);
            list.add(map);
        }
    }
}
