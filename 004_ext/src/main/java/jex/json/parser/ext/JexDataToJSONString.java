/*
 * Serializes a JexData tree to JSON text by appending to one StringBuilder that is passed through
 * mutually recursive writers. Each public entry wraps the output in braces and writes the root as
 * a named member, giving {"id":{"version":...,"attribute":{...},members}}. The entries differ only
 * in two flags: standard writes null members and escapes values as plain text, and mask also
 * replaces the values of items that report masking with a digest. Writing a JexData stores
 * attributes on it, so serializing changes the object it reads.
 */
package jex.json.parser.ext;

import java.util.Iterator;

import jex.data.JexData;
import jex.data.JexDataList;
import jex.data.item.JexDataItem;
import jex.json.JSONUtil;
import jex.util.JexDomainUtil;
import jex.util.StringUtil;
import jex.util.crypto.JexMessageDigest;

public class JexDataToJSONString {

    /**
     * JexData转换Jex格式的JSON字符串（值经JSONUtil转换）
     *
     * @param data
     * @return
     */
    public static String toJSONJexString(JexData data) {
        // Jex mode omits null members and converts leaf values through JSONUtil.toJSONValue
        // instead of plain escaping.
        if (data == null)
            return null;
        StringBuilder sbResult = new StringBuilder();
        sbResult.append("{");
        toJSONString(sbResult, data, true, false, false);
        sbResult.append("}");
        return sbResult.toString();
    }

    /**
     * JexData转换标准的JSON格式字符串
     *
     * @param data
     * @return
     */
    public static String toJSONString(JexData data) {
        // Standard mode writes every member, including null ones as "id":null. Values are written
        // as JSON-escaped text.
        if (data == null)
            return null;
        StringBuilder sbResult = new StringBuilder();
        sbResult.append("{");
        toJSONString(sbResult, data, true, true, false);
        sbResult.append("}");
        return sbResult.toString();
    }

    /**
     * JexData转换标准的JSON格式字符串，需屏蔽的成员以MD5值输出
     *
     * @param data
     * @return
     */
    public static String toJSONMaskString(JexData data) {
        if (data == null)
            return null;
        StringBuilder sbResult = new StringBuilder();
        sbResult.append("{");
        toJSONString(sbResult, data, true, true, true);
        sbResult.append("}");
        return sbResult.toString();
    }

    /**
     * JexData转换JSON字符串
     *
     * @param buff
     * @param data
     * @param first
     * @param standard
     * @param mask
     */
    private static void toJSONString(StringBuilder buff, JexData data, boolean first, boolean standard, boolean mask) {
        toJSONString(buff, data, first, false, standard, mask);
    }

    /**
     * JexData转换JSON字符串
     *
     * @param buff
     * @param data
     * @param first
     * @param listItem
     * @param standard
     * @param mask
     */
    private static void toJSONString(StringBuilder buff, JexData data, boolean first, boolean listItem, boolean standard, boolean mask) {
        if (data == null)
            return;
        if (!first)
            buff.append(",");
        if (!listItem)
            buff.append("\"").append(data.get_Id()).append("\":");
        buff.append("{");
        JexDataItem[] items = data.get_JexDataItems();
        boolean bFirst = true;
        // Version always opens the object, so the attribute block and every member can start with
        // a comma without a check. Version and attribute values are never masked.
        makeJSONNode(buff, "version", data.get_Version(), true, standard, false);
        Object objValue = null;
        // These attributes are stored before the attribute block is written. The reverse class
        // name and the class name of each nested JexData member therefore appear in the output,
        // and they stay on data afterwards.
        if (data.get_ReverseClass() != null) {
            data.setAttribute("_reverse_class_", data.get_ReverseClass().getName());
        }

        for (JexDataItem item : items) {
            objValue = JexDomainUtil.getValue(data, item);
            if (objValue instanceof JexData) {
                data.setAttribute("_resource_" + item.getId(), objValue.getClass().getName());
            }
        }
        Iterator<String> ite = data.getAttributes();
        // A non-null iterator always produces the attribute object, giving "attribute":{} when it
        // yields nothing.
        if (ite != null) {
            buff.append(", \"").append("attribute").append("\":").append("{");
            String strKey = null;
            while (ite.hasNext()) {
                strKey = ite.next();
                if (strKey == null)
                    continue;
                objValue = data.getAttribute(strKey);
                if (objValue == null)
                    continue;

                if (objValue instanceof Throwable) {
                    makeJSONNode(buff, strKey, StringUtil.toString((Throwable) objValue), bFirst, standard, false);
                } else {
                    makeJSONNode(buff, strKey, objValue.toString(), bFirst, standard, false);
                }
                bFirst = false;
            }
            buff.append("}");
        }
        objValue = null;

        for (JexDataItem item : items) {
            objValue = JexDomainUtil.getValue(data, item);
            if (standard || objValue != null)
                toJSONString(buff, item, objValue, false, standard, mask);
        }
        buff.append("}");
    }

    /**
     * JexData的成员转换JSON字符串
     *
     * @param buff
     * @param item
     * @param obj
     * @param first
     * @param standard
     * @param mask
     */
    private static void toJSONString(StringBuilder buff, JexDataItem item, Object obj, boolean first, boolean standard, boolean mask) {
        // A list becomes an array of unnamed objects and a nested JexData becomes a named object.
        // Anything else, including null, becomes a leaf node.
        if (obj instanceof JexDataList) {
            JexDataList list = (JexDataList) obj;
            if (!first)
                buff.append(",");
            // Lists that can move backwards are rewound, so every record is written even after
            // earlier iteration. Other lists are written from their current position.
            if (list.isSupportPrevious())
                list.beforeFirst();
            buff.append("\"").append(item.getId()).append("\"").append(":[");
            JexData data = null;
            boolean bFirst = true;
            while (list.next()) {
                // A null record is skipped without clearing bFirst, so the commas stay correct.
                if ((data = list.get()) == null)
                    continue;
                toJSONString(buff, data, bFirst, true, standard, mask);
                bFirst = false;
            }
            buff.append("]");
        } else if (obj instanceof JexData) {
            toJSONString(buff, (JexData) obj, first, standard, mask);
        } else {
            // Masking needs both mask mode and the item's own flag. Nested objects only pass the
            // mode down.
            makeJSONNode(buff, item.getId(), obj, first, standard, mask && item.isMasking());
        }
    }

    /**
     * 构造JSON字符串节点
     *
     * @param buff
     * @param key
     * @param value
     * @param first
     * @param standard
     * @param maskData
     */
    private static void makeJSONNode(StringBuilder buff, String key, Object value, boolean first, boolean standard, boolean maskData) {
        if (!first)
            buff.append(",");
        // Whatever StringUtil.isNull treats as null becomes the JSON literal null in every mode,
        // even when masking is requested.
        if (StringUtil.isNull(value)) {
            buff.append("\"").append(key).append("\":null");
        } else {
            if (maskData) {
                // The masked value is the MD5 of String.valueOf(value), written as "M5:<hash>".
                // It hides the value from a reader, but a short value such as a PIN can be found
                // again by hashing every candidate.
                String strUserValue = JexMessageDigest.getHashString(JexMessageDigest.Algorithm.MD5, String.valueOf(value));
                buff.append("\"");
                JSONUtil.escape(buff, key);
                buff.append("\":").append("\"M5:").append(JSONUtil.toJSONValue(strUserValue)).append("\"");
            } else {
                buff.append("\"");
                JSONUtil.escape(buff, key);
                buff.append("\":");
                // Standard mode escapes String.valueOf(value). Jex mode uses JSONUtil.toJSONValue
                // and adds the quotes itself.
                if (standard) {
                    buff.append("\"");
                    JSONUtil.escape(buff, String.valueOf(value));
                    buff.append("\"");
                } else {
                    buff.append("\"").append(JSONUtil.toJSONValue(value)).append("\"");
                }
            }
        }
    }
}
