/*
 * Receives events from a streaming JSON parser and rebuilds a JexData tree from them, reading the
 * layout that JexDataToJSONString produces. _listParent is a stack of open containers that starts
 * with the constructor's JexData. Maps push a new JexData, arrays push a JexRecordDataList, and
 * end events pop them. _listParentId mirrors only the open lists. _strObjectId names the map or
 * list being filled, which decides where values land. Events must arrive properly nested, with one
 * end for each start.
 */
package jex.json.parser.ext;

import java.util.LinkedList;

import jex.JexContext;
import jex.data.JexData;
import jex.data.JexDataList;
import jex.data.JexRecordDataList;
import jex.json.JSONUtil;
import jex.json.parser.JexJSONParserAdapter;
import jex.sys.JexSystem;
import jex.util.JexDomainUtil;
import jex.util.JexMethodInfo;
import jex.util.StringUtil;

public class JexJSON2DomainListener extends JexJSONParserAdapter {
    public static final String ID_ATTRIBUTE = "attribute";
    public static final String ID_VERSION = "version";
    public static final String ID_RESOURCE = JexData.KEY_RESOURCE;
    public static final String ID_REVERSE_CLASS = JexData.KEY_REVERSE_CLASS;

    private Object _curentData = null;
    private LinkedList<Object> _listParent = new LinkedList<>();
    private LinkedList<String> _listParentId = new LinkedList<>();
    // _listParent size at each open map, so endMapElement pops only what its map pushed
    private LinkedList<Integer> _listMapSize = new LinkedList<>();
    private String _strFieldId = null;

    /**
     * Id of the map or list now receiving values. The value "attribute" sends values to attributes
     * instead of fields.
     */
    private String _strObjectId = null;
    private boolean _bInit = false;

    // ==========================================================================
    // Methods 实现和覆盖父类或者接口的方法
    // ==========================================================================
    public JexJSON2DomainListener(JexData data) {
        setCurentData(data);
    }

    @Override
    public void startDocument() {
    }

    @Override
    public void endDocument() {
    }

    @Override
    public void startArrayElement(String id) {
        _strFieldId = id;
        // Unnamed arrays and the attribute block push nothing, so endArrayElement finds no list on
        // top to pop.
        if (_strFieldId == null || "attribute".equals(_strFieldId))
            return;
        _strObjectId = _strFieldId;
        JexRecordDataList list = new JexRecordDataList();
        Object obj = _listParent.getLast();
        JexData parentData = (JexData) obj;

        setDomainValue(parentData, _strObjectId, list);
        _listParentId.add(_strObjectId);
        setCurentData(list);
    }

    @Override
    public void startMapElement(String id) {
        _strFieldId = id;
        // The size is recorded before any early return, so every map, pushed or not, leaves one
        // entry for endMapElement to compare.
        _listMapSize.add(_listParent.size());
        // Inside a list, the map's own id is ignored. _strObjectId keeps the list's id, which
        // selects the record type.
        if (!isProcessList()) {
            if (_strFieldId == null)
                return;
            _strObjectId = _strFieldId;
        }
        JexData data = null;
        if (_strObjectId == null)
            return;
        if ("attribute".equals(_strObjectId))
            return;

        // 最外层的对象即构造时传入的JexData
        if (!_bInit) {
            // For input {"a":{...}}, the outer map has a null id and returns above. The map named
            // a is the root's own body, so nothing is created for it.
            _bInit = true;
            return;
        }

        Object obj = _listParent.getLast();
        if (obj instanceof JexDataList) {
            // The element type comes from the nearest JexData below the list on the stack. If that
            // JexData has no such field, data stays null and nothing is pushed. The record's
            // scalar values are then dropped, because a list is still on top.
            JexData parentData = getParentJexData(obj);
            if (JexDomainUtil.hasField(parentData, _strObjectId, true)) {
                String strRecordName = parentData.get_MethodInfo(_strObjectId).getResourceName();
                data = JexSystem.createJexData(strRecordName);
                ((JexDataList) obj).add(data);
            }
        } else {
            JexData parentData = (JexData) obj;
            JexMethodInfo methodInfo = parentData.get_MethodInfo(_strObjectId);
            String strResourceName = null;
            if (methodInfo != null) {
                strResourceName = methodInfo.getResourceName();
            } else {
                // When there is no accessor, the resource name stored in the attribute
                // _resource_ + id is used.
                strResourceName = (String) parentData.getAttribute(ID_RESOURCE + _strObjectId);
            }
            data = JexSystem.createJexData(strResourceName);
            setDomainValue((JexData) obj, _strObjectId, data);
        }
        setCurentData(data);
    }

    @Override
    public void endArrayElement(String id) {
        // Only a list on top is popped. The object id reverts to the enclosing list, or to null
        // when no list remains open.
        if (isProcessList()) {
            _listParent.removeLast();
            _listParentId.removeLast();
            _curentData = null;
            _strObjectId = null;
            if (_listParent.size() > 0) {
                _curentData = _listParent.getLast();
            }
            if (_listParentId.size() > 0) {
                _strObjectId = _listParentId.getLast();
            }
        }
    }

    @Override
    public void endMapElement(String id) {
        // Pops the JexData this map pushed, if any. The object id reverts to the list id when a
        // list is on top again, else to null (also after the attribute block).
        if (_listParent.size() > _listMapSize.removeLast()) {
            _listParent.removeLast();
        }
        // With nested events, the constructor's JexData is pushed first and never popped, so the
        // stack is not empty here.
        _curentData = _listParent.getLast();
        _strObjectId = isProcessList() ? _listParentId.getLast() : null;
    }

    @Override
    public void elementValue(String id, Object value) {
        _strFieldId = id;
        if (StringUtil.isBlank(id))
            return;

        if ("attribute".equals(_strObjectId)) {
            JexData bean = (JexData) _listParent.getLast();
            bean.setAttribute(id, JSONUtil.toJexValue(value).toString());
        } else if (!ID_VERSION.equals(_strFieldId)) {
            Object obj = _listParent.getLast();
            if (obj instanceof JexData) {
                JexData bean = (JexData) _listParent.getLast();
                setDomainValue(bean, _strFieldId, JSONUtil.toJexValue(value));
            }
        }
    }

    // ==========================================================================
    // Help Methods
    // ==========================================================================
    private boolean isProcessList() {
        if (_curentData == null)
            return false;

        if (_curentData instanceof JexDataList) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 给JexData的成员赋值
     *
     * @param tar
     * @param id
     * @param obj
     */
    private void setDomainValue(JexData tar, String id, Object obj) {
        if (JexDomainUtil.hasField(tar, id, true)) {
            JexDomainUtil.setValue(tar, id, obj);
        }
        if (obj != null) {
            if (obj instanceof JexData || obj instanceof JexDataList) {
                JexContext.getJexContext().setJexData(_strObjectId, obj);
            } else {
                tar.setAttribute(id, String.valueOf(obj));
            }
        }
    }

    /**
     * Scans from the bottom and returns the last JexData before the first identical entry. For a
     * stack [root, list] this is root.
     */
    private JexData getParentJexData(Object obj) {
        JexData result = null;
        Object objTmp = null;
        for (int i = 0; i < _listParent.size(); i++) {
            objTmp = _listParent.get(i);
            if (objTmp == obj)
                break;
            if (objTmp instanceof JexData)
                result = (JexData) objTmp;
        }
        return result;
    }

    /**
     * 设置循环处理的数据
     *
     * @param obj
     */
    private void setCurentData(Object obj) {
        if (obj == null)
            return;
        _curentData = obj;
        _listParent.add(obj);
    }
}
