/*
 * Fills a JexData from a parsed JSON map, recursing through nested maps and lists. Keys are
 * matched to members with JexDomainUtil.hasField. Keys with no member or with a null value are
 * skipped. The member's method info supplies the resource name passed to JexSystem.createJexData
 * for each nested object or list record.
 */
package jex.json.parser.ext;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jex.data.JexData;
import jex.data.JexRecordDataList;
import jex.sys.JexSystem;
import jex.util.JexDomainUtil;
import jex.util.JexMethodInfo;

public class MapToJexData {

    /**
     * Map对象转换JexData对象
     *
     * @param data
     * @param json
     */
    @SuppressWarnings("unchecked")
    public static void toJexData(JexData data, Map<?, ?> json) {
        // Values are fetched again by the key's string form, so an entry whose key is not a String
        // is not found and is skipped.
        Iterator<Object> ite = ((Map<Object, Object>) json).keySet().iterator();
        if (ite == null)
            return;
        String strKey = null;
        while (ite.hasNext()) {
            strKey = ite.next().toString();
            if (json.get(strKey) == null)
                continue;
            if (JexDomainUtil.hasField(data, strKey, true)) {
                toJex(data, data.get_MethodInfo(strKey), json.get(strKey));
            }
        }
    }

    /**
     * 将值设置到JexData的成员
     *
     * @param data
     * @param info
     * @param value
     */
    @SuppressWarnings("unchecked")
    private static void toJex(JexData data, JexMethodInfo info, Object value) {
        // A map becomes a new JexData of the member's resource type. It is filled by the same
        // rules before being assigned.
        if (value instanceof Map) {
            JexData common = JexSystem.createJexData(info.getResourceName());
            toJex(common, (Map<Object, Object>) value);
            JexDomainUtil.setValue(data, info, common);
        } else if (value instanceof List<?>) {
            toJex(data, info, (List<Object>) value);
        } else if (value != null) {
            JexDomainUtil.setValue(data, info, value);
        }
    }

    @SuppressWarnings("unchecked")
    private static void toJex(JexData data, JexMethodInfo info, List<Object> list) {
        Map<Object, Object> json = null;
        JexData record = null;
        JexRecordDataList<JexData> records = new JexRecordDataList<JexData>();

        // Only map elements become records, and other elements are dropped. The list is assigned
        // even when no record was built, so [1,{"a":2}] yields one record.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof Map) {
                json = (Map<Object, Object>) list.get(i);
                record = JexSystem.createJexData(info.getResourceName());
                toJex(record, json);
                records.add(record);
            }
        }
        JexDomainUtil.setValue(data, info, records);
    }

    /**
     * Map对象的内容设置到JexData的成员
     *
     * @param data
     * @param json
     */
    private static void toJex(JexData data, Map<Object, Object> json) {
        Iterator<Object> ite = json.keySet().iterator();
        if (ite == null)
            return;
        String strKey = null;
        while (ite.hasNext()) {
            strKey = ite.next().toString();
            if (json.get(strKey) == null)
                continue;
            if (JexDomainUtil.hasField(data, strKey, true)) {
                toJex(data, data.get_MethodInfo(strKey), json.get(strKey));
            }
        }
    }
}
