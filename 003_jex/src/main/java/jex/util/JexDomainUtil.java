/*
 * Static helpers that convert JexData beans to and from JSON, get and set bean properties through
 * reflection, copy one bean into another, and read or write error and paging attributes.
 * loadMethodInfo builds a JexMethodInfo for each item, holding its matched getter and setter.
 * setValue and getValue take a JexMethodInfo from the bean's get_MethodInfo and invoke the setter
 * or getter it holds. copyDomain either copies items with the same id recursively or, given an
 * alias id, follows JexAliasInfo trees from JexAliasManager: slash-separated paths walk through
 * nested beans and record lists on both sides. Error state is kept in the attributes _ERROR_CODE_,
 * _ERROR_MESSAGE_ and ERROR_THROWABLE_, and an optional checker from the class manager can supply
 * a code or message, which is then written back onto the data.
 */
package jex.util;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jex.data.JexData;
import jex.data.JexDataLinkedList;
import jex.data.JexDataList;
import jex.data.JexRecordDataList;
import jex.data.ido.JexCountIDOData;
import jex.data.ido.JexIDOData;
import jex.data.item.JexDataItem;
import jex.data.item.JexIDODataItem;
import jex.data.item.JexIMODataItem;
import jex.enums.JexType;
import jex.exception.JexRuntimeException;
import jex.json.JSONUtil;
import jex.json.parser.JexJSONParser;
import jex.resource.cci.JexConnection;
import jex.resource.cci.JexSystemConnectionManager;
import jex.sys.JexErrorManager;
import jex.sys.JexSystem;
import jex.sys.JexSystemClassManager;
import jex.sys.excepiton.JexExceptionManager;
import jex.util.alias.JexAliasInfo;
import jex.util.alias.JexAliasManager;

@SuppressWarnings("unchecked")
public class JexDomainUtil
{
    /**
     * A path equal to this root key means the bean itself: getAliasValue returns the source object
     * unchanged, and getAliasDataItem returns no item for it.
     */
    public static final String KEY_ALIAS_ROOT = "/";

    public static final String KEY_ALIAS_VALUE_ID = "id";

    public static final String KEY_ALIAS_SRC_ID = "src_id";

    public static final String KEY_ALIAS_DEST_ID = "dest_id";

    public static final String KEY_ALIAS_FUNCTION = "func";

    public static final String KEY_ALIAS_VALUE = "value";
    
    /**
     * Name of a public static method that getAliasDataItem looks for on a class; when it is
     * present it is called with a null receiver and an id to get the JexMethodInfo, so the class
     * need not be instantiated.
     */
    private static final String KEY_ALLIAS_METHOD_NAME = "get_MethodInfoST";

    /**
     * Reads the "_reverse_class_" attribute and casts it to String, so any other attribute type
     * raises ClassCastException here.
     */
    public static String getReversClassName(JexData data)
    {
        return (String) data.getAttribute("_reverse_class_");
    }
    
    public static Map<String, Object> toMap(String json)
    {
        return JSONUtil.toMap(json);
    }
    
    public static List<Object> toList(String json)
    {
        return JSONUtil.toList(json);
    }

    public static String toXMLString(JexData data)
    {
        return null;
    }

    public static JexData xmlToJexData(String xml)
    {
        return null;
    }

    /**
     * A null data gives null instead of an exception; otherwise the data renders itself in its Jex
     * JSON form.
     */
    public static String toJSONString(JexData data)
    {
        if (data == null)
            return null;

        return data.toJSONJexString();
    }
    
    public static String toJSONString(Map<?, ?> map)
    {
        return JSONUtil.toJSONString(map);
    }
    
    /**
     * Unlike the other converters this is an instance method, so a caller needs a JexDomainUtil
     * object to use it.
     */
    public String toJexServiceJSONString(String jexid, Map<?, ?> map)
    {
        return JSONUtil.toJexServiceJSONString(jexid, map);
    }

    public static String toJSONString(JexData rule, JexData data)
    {
        if (data == null)
            return null;

        return data.toJSONJexString();
    }

    /**
     * A null data gives null; otherwise JSONUtil renders the whole data in its system-log JSON
     * form.
     */
    public static String toJSONSystemLogString(JexData data)
    {
        if (data == null)
            return null;

        return JSONUtil.toJexSystemLogJSONString(data);
    }

    /**
     * Uses the data's plain toJSONString rather than toJSONJexString, so the script form can
     * differ from toJSONString(JexData).
     */
    public static String toScriptJSONString(JexData data)
    {
        if (data == null)
            return null;

        return data.toJSONString();
    }

    public static void setJSON2JexData(JexData data, String json)
    {
        data.setJSONData(json);
    }

    public static void setJSON2JexData(JexData data, Map<?, ?> json)
    {
        data.setJSONData(json);
    }

    /**
     * The map comes first and the data second; the data writes its own content into the given map.
     */
    public static void setJexData2JSON(Map<?, ?> json, JexData data)
    {
        data.toMap(json);
    }

    /**
     * Returns the text between the first two double quotes; for {"userId":"x"} the first quote is
     * at 1, reading starts at 2, the next quote is at 8, and substring(2, 8) gives userId. Null
     * input, no quote or an unclosed quote gives null.
     */
    public static String getJSON2Id(String json)
    {
        if (json == null)
            return null;

        // 첫번째 큰따옴표로 감싼 문자열을 id로 얻어오기
        int nIndex = json.indexOf("\"");
        if (nIndex == -1)
            return null;

        nIndex++;

        int nIndex2 = json.indexOf("\"", nIndex);
        if (nIndex2 == -1)
            return null;

        return json.substring(nIndex, nIndex2);
    }

    /**
     * Matches each used item to the bean class's get/set methods by camel-case name and stores one
     * JexMethodInfo per item. A null class gives null, and null items give an empty map. Only
     * methods declared on clsBean itself are searched, not inherited ones. Each info is stored
     * under up to three keys: the matched method's full name, the camel id and the raw id. A later
     * item that produces the same key replaces the earlier entry.
     */
    public static Map<String, JexMethodInfo> loadMethodInfo(JexDataItem[] items, Class<?> clsBean)
    {
        if (clsBean == null)
        {
            return null;
        }

        Map<String, JexMethodInfo> mapResult = new HashMap<String, JexMethodInfo>();
        if (items == null)
        {// IO data가 없는 경우 빈 결과 반환
            return mapResult;
        }

        Method[] arrMethods = null;

        // Locks on the Class object while reading its methods, so any other code holding that same
        // lock makes this call wait.
        synchronized (clsBean)
        {
            arrMethods = clsBean.getDeclaredMethods();
        }

        String strCamel = null;
        String strName = null;
        String strFullName = null;

        JexMethodInfo methodInfoData = null;
        boolean bSet;

        for (JexDataItem item : items)
        {
            // Items whose isUse flag is false get no entry at all, so a get_MethodInfo lookup for
            // them has nothing to return from this map.
            if (item.isUse() == false)
            {
                continue;
            }

            // The camel id is compared with the method name minus its three-letter prefix; for
            // example, a camel value of UserName matches getUserName and setUserName.
            strCamel = StringUtil.makeCamel(item.getId());

            // A new info object for each item keeps methods and ids from one item from carrying
            // over to the next.
            methodInfoData = new JexMethodInfo();

            // IMO_MATCH 항목은 getter/setter 검색을 하지 않음
            if ((item instanceof JexIMODataItem == false) ||
                ((JexIMODataItem) item).getIMODataType() != JexType.IMO_MATCH)
            {
                for (int nIndex = 0; nIndex < arrMethods.length; nIndex++)
                {
                    strFullName = arrMethods[nIndex].getName();
                    // Only get and set prefixes are recognised, so an accessor named with any
                    // other prefix is never matched.
                    bSet = strFullName.startsWith("set");

                    if (strFullName.startsWith("get") || bSet)
                    {
                        strName = strFullName.substring(3);

                        if (strName.equals(strCamel))
                        {
                            if (bSet)
                            {
                                // If several same-named setters come before the getter, each one
                                // overwrites the last, and the one kept is the last found before
                                // both kinds are present.
                                methodInfoData._methodSET = arrMethods[nIndex];
                            }
                            else
                            {
                                methodInfoData._methodGET = arrMethods[nIndex];
                            }
                            // The meta id and camel id are set only when a method matched, so an
                            // IMO_MATCH item's info carries neither.
                            methodInfoData._strMetaId = item.getId();
                            methodInfoData._strCamelCaseId = strCamel;
                        }

                        // The scan stops once both accessors are found; until then the whole
                        // method array is searched for each item.
                        if (methodInfoData._methodGET != null &&
                            methodInfoData._methodSET != null)
                            break;
                    }
                }

                // Every item except IMO_MATCH needs at least one matching accessor; with none, the
                // id is printed and JEXS3000004 is thrown with the camel id, which ends the whole
                // load.
                if (methodInfoData._methodGET == null &&
                    methodInfoData._methodSET == null)
                {
                    // 모두 정의하지 않았음..
                    System.out
                        .println(new StringBuilder("GET SET : 모두 선언되지 않았음 ::: [")
                            .append(strCamel).append("]").toString());
                    throw new JexRuntimeException("JEXS3000004", strCamel);
                }
            }

            // The item is attached even for IMO_MATCH entries, which have no accessors, so lookups
            // still reach the item metadata.
            methodInfoData._dataItem = item;

            // The full name is the matched getter's name, or the setter's when there is no getter.
            // An IMO_MATCH item has neither and gets no full-name key.
            if (methodInfoData._methodGET != null || methodInfoData._methodSET != null)
            {
                mapResult.put((methodInfoData._methodGET != null ? methodInfoData._methodGET
                    : methodInfoData._methodSET).getName(), methodInfoData); // 메서드 전체 이름
            }

            // When the camel id and the raw id are the same string, both puts write the same key
            // with the same info.
            if (strCamel != null)
            {
                mapResult.put(strCamel, methodInfoData); // GET 을 지운 이름 id
            }

            mapResult.put(item.getId(), methodInfoData); // 일반 id
        }

        return mapResult;
    }

    /**
     * Returns the first method declared on clsBean whose name matches exactly; with overloads, the
     * one returned depends on the order of getDeclaredMethods, which the JDK does not specify. A
     * null class gives null, and no match throws NoSuchMethodException naming the class and
     * method.
     */
    public static Method get_MethodInfo(Class<?> clsBean, String strMethodName) throws NoSuchMethodException
    {
        if (clsBean == null)
        {
            return null;
        }

        Method[] arrMethods = null;

        synchronized (clsBean)
        {
            arrMethods = clsBean.getDeclaredMethods();
        }

        String strFullName = null;

        for (int nIndex = 0; nIndex < arrMethods.length; nIndex++)
        {
            strFullName = arrMethods[nIndex].getName();

            if (strFullName.equals(strMethodName))
            {
                return arrMethods[nIndex];
            }
        }

        throw new NoSuchMethodException(clsBean + ":" + strMethodName);
    }

    /**
     * fgSet selects the setter check (true) or the getter check (false); a bean with no info for
     * the id reports false in both cases.
     */
    public static boolean hasField(JexData bean, String fieldId, boolean fgSet)
    {
        JexMethodInfo mi = bean.get_MethodInfo(fieldId);
        if (mi != null)
        {
            return fgSet ? (mi.getSetMethod() != null) : (mi.getGetMethod() != null);
        }

        return false;
    }

    public static void setValue(JexData bean, String ioId, Object value)
    {
        setValue(bean, bean.get_MethodInfo(ioId), value);
    }

    /**
     * Uses the value's own get_Id as the property id on bean, so the value must carry the id of
     * the bean property it is meant to fill.
     */
    public static void setValue(JexData bean, JexData value)
    {
        setValue(bean, bean.get_MethodInfo(value.get_Id()), value);
    }

    public static void setValue(JexData bean, JexDataItem item, Object value)
    {
        setValue(bean, bean.get_MethodInfo(item.getId()), value);
    }

    /**
     * On failure the bean's items are logged before the error is rethrown. The log also reads the
     * setter's first parameter type when mi and its setter exist.
     */
    public static void setValue(JexData bean, JexMethodInfo mi, Object value)
    {
        try
        {
            // invokeValue receives the bean as both caller and target, together with the setter
            // from mi; any failure, including a null mi, ends up in the catch below.
            bean.invokeValue(bean, mi.getSetMethod(), value);
        }
        catch (Throwable te)
        {
            te.printStackTrace();

            System.err.println(
                new StringBuilder("ERROR :: id : ")
                    .append(bean.get_Id())
                    .append(", class : ")
                    .append(bean.getClass())
                    .append(", method id :")
                    .append(mi != null ? mi.getMetaId() : null)
                    .append(" method parameter type : ")
                    .append(mi != null && mi.getSetMethod() != null ? mi.getSetMethod().getParameterTypes()[0] : null)
                    .append(", value :")
                    .append(value)
                    .append(", value class:")
                    .append(value != null ? value.getClass() : null).toString());

            JexDataItem[] items = bean.get_JexDataItems();
            if (items != null)
            {
                for (JexDataItem it : items)
                {
                    System.err.println(new StringBuilder(String.valueOf(bean.get_Id())).append("::").append(it.getId()).append(":")
                            .append(it.getResourceId()).toString());
                }
            }
            // After the diagnostics, every failure leaves here as a runtime exception from
            // JexExceptionManager with code JEXS3000004.
            throw JexExceptionManager.toJexRuntimeException("JEXS3000004", te);
        }
    }

    /**
     * Wraps the info-based getValue with an extra log line naming the bean and id, so a failed get
     * prints from both this method and the inner one.
     */
    public static Object getValue(JexData bean, String ioId)
    {
        Object value = null;
        try
        {
            value = getValue(bean, bean.get_MethodInfo(ioId));
        }
        catch (Throwable te)
        {
            System.err.println(new StringBuilder("Exception :: getValue(").append(bean).append(",").append(ioId)
                    .append(")").toString());
            throw JexExceptionManager.toJexRuntimeException("JEXS3000004", te);
        }
        return value;
    }

    public static Object getValue(JexData bean, JexDataItem item)
    {
        return getValue(bean, bean.get_MethodInfo(item.getId()));
    }

    /**
     * Calls the recorded getter with no arguments. A null mi or a missing getter causes a
     * NullPointerException, which the catch turns into a JEXS3000004 runtime exception like any
     * other reflection failure.
     */
    public static Object getValue(JexData bean, JexMethodInfo mi)
    {
        try
        {
            return mi.getGetMethod().invoke(bean);
        }
        catch (Exception te)
        {
            System.err.println(new StringBuilder("Exception :: getValue(").append(bean).append(",")
                    .append((mi != null ? mi.getCamelCaseId() : "null")).append(")").toString());
            throw JexExceptionManager.toJexRuntimeException("JEXS3000004", te);
        }
    }

    /**
     * 두개의 객체가 같은 형태일때, 사용.
     * 
     * <pre>
     * ex) 
     * A Class : a,b,c(A)  
     * B Class : a,b,c(B)
     * 동일하게 d data item을 이용하는 경우
     * </pre>
     * 
     * @param src
     * @param dest
     */
    public static void copyDomain(JexData src, JexData dest)
    {
        copyDomain(src, dest, null);
    }
    
    /**
     * A null src or dest does nothing. A non-null id fetches alias rules from JexAliasManager; if
     * that returns null, copyDomainImpl still falls back to the plain copy of items with the same
     * id.
     */
    public static void copyDomain(JexData src, JexData dest, String id)
    {
        if (src == null || dest == null)
            return;
        
        if (id != null)
        {
            copyDomainImpl(src, dest, getAliasInfo(id));
        }
        else
        {
            copyDomainImpl(src, dest, null);
        }
    }

    /**
     * JexData 객체와 JexData 객체를 복사
     * 
     * @param src
     * @param dest
     * @param alias
     */
    private static void copyDomainImpl(JexData src, JexData dest, List<JexAliasInfo> alias)
    {
        if (src == null || dest == null)
            return;
        
        if (alias != null)
        {
            copyDomainAlias(src, dest, alias);
        }
        else
        {
            copyDoaminNormal(src, dest);
        }
    }
    
    /**
     * Resolves a slash-separated path against src and returns the raw value at the last segment.
     * Each earlier segment must give a JexData or a JexDataLinkedList; anything else gives null.
     * nNo picks which record of a list to follow: for "rec/name" with a three-element list, nNo 1
     * follows element 1, nNo 3 gives null, and nNo -1 returns the list itself.
     */
    private static Object getAliasValue(int nNo, JexData src, String id)
    {
        if (id == null)
        {
            return null;
        }
        
        if (KEY_ALIAS_ROOT.equals(id))
        {
            return src;
        }

        int nIndex = id.indexOf('/');
        if (nIndex == -1)
        {
            return getValue(src, id);
        }
        else
        {
            // 하위 data 로 처리가 필요함.
            String idNew = id.substring(0, nIndex);
            Object value = getValue(src, idNew);
            JexData dataNext = null;
            
            if (value instanceof JexData)
            {
                // JexData에서 처리
                dataNext = (JexData) value;
            }
            else if (value instanceof JexDataLinkedList)
            {
                if (nNo == -1)
                {
                    return value;
                }
                
                // Record에서 처리
                JexDataLinkedList list = (JexDataLinkedList) value;
                if (list.size() <= nNo)
                {
                    // 같은 순번이상의 데이터가 존재하지않는다..
                    return null;
                }
                
                dataNext = list.get(nNo);
            }
            else
            {
                return null;
            }
            
            // Recurses with the rest of the path after the first slash, so "a/b/c" is resolved as
            // a, then b, then c.
            return getAliasValue(nNo, dataNext, id.substring(nIndex + 1));
        }
    }
    
    /**
     * Finds the IMO item for a path by using class metadata, not values. It returns null for a
     * null or root path. Each segment's JexMethodInfo comes either from the static
     * get_MethodInfoST method on the class or from get_MethodInfo on a JexData instance: the given
     * data, or else a new instance. For nested paths, the resource name of the first segment gives
     * the next class, and later levels are always instantiated because data is passed as null. Any
     * failure, including a cast of a non-IMO item, is rethrown as a runtime exception.
     */
    private static JexIMODataItem getAliasDataItem(JexData data, Class<?> clsData, String id)
    {
        try
        {
            if (id == null || KEY_ALIAS_ROOT.equals(id))
            {
                return null;
            }
            
            int nIndex = id.indexOf('/');
            if (nIndex == -1)
            {
                JexMethodInfo itemData = null;
                Method method = getMethod(clsData, KEY_ALLIAS_METHOD_NAME);
                if (method == null)
                {
                    // 인터페이스로 구현된 객체처리
                    JexData tmpData = (data != null ? data : (JexData) clsData.newInstance());
                    itemData = tmpData.get_MethodInfo(id);
                    return (JexIMODataItem) itemData.getJexDataItem();
                }
                
                // 함수 static function을 .. JexData에 지정하지 않은 객체에 대하여..
                itemData = (JexMethodInfo) method.invoke(null, id);
                return (JexIMODataItem) itemData.getJexDataItem();
            }
            else
            {
                // 하위에 대한 것
                String idNew = id.substring(0, nIndex);

                // 기본 대상에 대하여
                JexMethodInfo miData = null;
                Method method = getMethod(clsData, KEY_ALLIAS_METHOD_NAME);
                if (method == null)
                {
                    // JexData method interface로 구현된 객체처리
                    JexData tmpData = (data != null ? data : (JexData) clsData.newInstance());
                    miData = tmpData.get_MethodInfo(idNew);    
                }
                else
                {
                    // 함수 static function을 .. JexData에 지정하지 않은 객체에 대하여..
                    miData = (JexMethodInfo) method.invoke(null, idNew);
                }

                // 하위에 대한 Object를 구하여 처리
                clsData = JexSystemClassManager.getClass(miData.getResourceName());
                return getAliasDataItem(null, clsData, id.substring(nIndex + 1));
            }
        }
        catch (Throwable t)
        {
            throw JexExceptionManager.toJexRuntimeException(t);
        }
    }
    
    
    /**
     * Searches public methods, inherited ones included, and returns the first whose name matches,
     * or null when none does.
     */
    private static Method getMethod(Class<?> clsData, String methodId) throws Exception
    {
        Method[] methods = clsData.getMethods();
        if (methods == null)
        {
            return null;
        }
        
        for (Method method : methods)
        {
            if (methodId.equals(method.getName()) == true)
            {
                return method;
            }
        }
        
        return null;
    }
    
    private static void copyDomainAlias(JexData src, JexData dest, List<JexAliasInfo> alias)
    {
        if (alias == null)
        {
            return;
        }

        // src는 alias를 이용하여 설정함.
        for (JexAliasInfo info : alias)
        {
            // Each top-level rule starts at record index 0 and uses its own id as the destination
            // path inside dest.
            copyDomainAlias(0, src, dest, info, info.getId());
        }
    }
    
    /**
     * Walks the rule's id through dest. With a single segment or the root, the target is filled
     * directly: a record list is reused or created, and any other target is a JexData that is
     * created when missing. With several segments, the first segment must already hold a record
     * list or a JexData; if it is absent the rule is dropped with no error. Each record element is
     * then visited with its own index as nNo, so source lists are read at the same position.
     */
    private static void copyDomainAlias(int nNo, JexData src, JexData dest, JexAliasInfo info, String id)
    {
        if (info == null || id == null)
        {
            return;
        }
        
        int nIndex = id.indexOf('/');
        String idNew = id;
        
        if (KEY_ALIAS_ROOT.equals(idNew) || nIndex == -1)
        {
            // nIndex가 -1인 것은 하위에 대한것이 없음 단일로 처리
            
            // id는 하나지만 record list에 처리 대한것 처리
            JexIMODataItem item = getAliasDataItem(dest, dest.getClass(), idNew);
            if (item != null && item.getIMODataType() == JexType.IMO_RECORD)
            {
                // An existing list keeps its current size; only a newly created list is pre-filled
                // by makeRecordSize before it is stored on dest.
                JexRecordDataList<JexData> list = (JexRecordDataList<JexData>) getValue(dest, item);
                if (list == null)
                {
                    list = new JexRecordDataList<JexData>();
                    makeRecordSize(nNo, src, list, item, info);
                    // 넣어줌.
                    setValue(dest, item, list);
                }
                copyDomainAlias(nNo, src, list, item, info);
            }
            else
            {
                // 하위 data가 있다
                JexData data = (JexData) getAliasValue(0, dest, idNew);
                if (data == null)
                {
                    // 마지막의 것이 존재하지 않으면 자동 처리함
                    data = JexSystem.createJexData(item.getResourceId());
                    // 메모리 값 셋팅후에 값을 할당함.
                    setValue(dest, data);
                }
                copyDomainAlias(nNo, src, data, info);
            }
        }
        else
        {
            // 앞부분 id로 상위 item을 구하여 처리
            String idNew2 = idNew.substring(0, nIndex);
            
            // id는 하나지만 record list에 하위 대한것 처리
            JexIMODataItem item = getAliasDataItem(dest, dest.getClass(), idNew2);
            if (item.getIMODataType() == JexType.IMO_RECORD)
            {
                JexRecordDataList<JexData> list = (JexRecordDataList<JexData>) getValue(dest, item);
                if (list == null)
                {
                    // 없는 경우.. 이것은 ^^..원하지 않는 동작으로 한다.
                    return;
                }
                
                for (int i = 0; i < list.size(); i++)
                {
                    // Passing i as nNo makes the source side read the i-th element of any list on
                    // its path, pairing destination record i with source record i.
                    copyDomainAlias(i, src, list.get(i), info, idNew.substring(nIndex + 1));
                }
            }
            else
            {
                // 하위 data가 있다
                JexData data = (JexData) getValue(dest, item);
                if (data == null)
                {
                    // 없는 경우.. 이것은 ^^..원하지 않는 동작으로 한다.
                    return;
                }

                copyDomainAlias(nNo, src, data, info, idNew.substring(nIndex + 1));
            }
        }
    }

    /**
     * Sizes a new record list to the longest source list among the rule's child ids, read at
     * record index nNo. For example, sources of size 2 and 5 add 5 new records. Sources that are
     * not lists add nothing, so if none are lists the list stays empty and the later fill returns
     * at once.
     */
    private static void makeRecordSize(int nNo, JexData src, JexRecordDataList<JexData> list, JexIMODataItem item, JexAliasInfo info)
    {
        if (info.getItems() == null)
        {
            return;
        }
        
        List<JexAliasInfo> items = info.getItems();
        
        int nMax = 0;
        Object value = null;
        for (JexAliasInfo itemInfo : items)
        {
            value = getAliasValue(nNo, src, itemInfo.getId());
            if (value instanceof JexDataLinkedList)
            {
                nMax = Math.max(nMax, ((JexDataLinkedList) value).size());
            }
        }
        
        for (int i = 0; i < nMax; i++)
        {
            list.add(JexSystem.createJexData(item.getResourceId())); 
        }
        
    }
    
    private static void copyDomainAlias(JexData src, JexData dest, JexAliasInfo info)
    {
        copyDomainAlias(0, src, dest, info);
    }

    /**
     * For each child rule, finds the source group at its path; a missing group is skipped. The
     * group's fields are then copied into dest following that child's own sub-rules.
     */
    private static void copyDomainAlias(int nNo, JexData src, JexData dest, JexAliasInfo info)
    {
        if (info.getItems() == null)
        {
            return;
        }
        
        JexData dataGroup = null;
        List<JexAliasInfo> items = info.getItems();
        
        for (JexAliasInfo itemInfo : items)
        {
            dataGroup = (JexData) getAliasValue(nNo, src, itemInfo.getId());
            if (dataGroup == null)
            {
                continue;
            }
            
            copyDomainAliasImpl(dataGroup, dest, itemInfo.getItems());
        }
    }

    /**
     * Fills an already sized record list from each child rule's source. A source list is copied
     * element by element: with 3 records and 2 source entries, records 0 and 1 are filled and
     * record 2 is left as it is. A single non-list source object is copied into every record. A
     * null source is skipped.
     */
    private static void copyDomainAlias(int nNo, JexData src, JexRecordDataList<JexData> list, JexIMODataItem item, JexAliasInfo info)
    {
        if (info.getItems() == null || list == null || list.size() == 0)
        {
            return;
        }
        
        JexData data = null;
        List<JexAliasInfo> items = info.getItems();
        
        for (JexAliasInfo itemInfo : items)
        {
            Object objData = getAliasValue(nNo, src, itemInfo.getId());
            if (objData instanceof JexDataLinkedList)
            {
                JexDataLinkedList dlist = (JexDataLinkedList) objData;
                for (int i = 0; i < list.size(); i++)
                {
                    if (dlist.size() <= i)
                    {
                        // 들어가지 않는다...
                        continue;
                    }
                    data = list.get(i);
                    copyDomainAliasImpl(dlist.get(i), data, itemInfo.getItems());    
                }
            }
            else if (objData != null)
            {
                // object 한개..이므로 데이터 0~n list job 분배 처리
                for (int i = 0; i < list.size(); i++)
                {
                    data = list.get(i);
                    copyDomainAliasImpl((JexData) objData, data, itemInfo.getItems());    
                }
            }
        }
    }
    
    /**
     * For each destination id that has a setter, combines the source values listed under it,
     * applying each value's function if one is set. String values are joined in order. The first
     * non-string value ends the scan. Example: "Kim" then "Min" sets "KimMin"; a lone 5 sets 5;
     * "x" then 5 stops at 5 but still sets "x", because collected text takes priority.
     */
    private static void copyDomainAliasImpl(JexData src, JexData dest, List<JexAliasInfo> lstInfo)
    {
        Object value = null;
        StringBuilder sb = new StringBuilder();
        for (JexAliasInfo info : lstInfo)
        {
            // bean의 셋팅 함수가 있는 것만 처리함.
            if (hasField(dest, info.getId(), true) == false)
            {
                continue;
            }
            
            // 문자열 조합등의 처리를 위하여.
            sb.setLength(0);
            
            for (JexAliasInfo aliasInfo : info.getItems())
            {
                String id = aliasInfo.getId();
                value = getValue(src, id);
                if (value == null)
                {
                    // 원하는 값을 찾지 못함.
                    continue;
                }
                
                if (aliasInfo.getFunction() != null)
                {
                    // FUNCTION이 등록된 경우 함수 처리
                    value = aliasInfo.getFunction().executeFunction(value);
                }
                
                // 하나의 문자열로 처리.
                if (value instanceof String)
                {
                    sb.append(value.toString());
                    value = null;
                }
                // 한가지로 처리
                else if (value != null)
                {
                    break;
                }
            }
            
            if (sb.length() == 0 && value != null)
            {
                // 자동 형변환 처리
                setValue(dest, info.getId(), value);
            }
            else if (sb.length() == 0)
            {
                // null
                setValue(dest, info.getId(), null);
            }
            else
            {
                // 조합 ^^
                setValue(dest, info.getId(), sb.toString());
            }
        }
    }
    
    /**
     * Copies each used source item that has a getter to the dest item of the same id, provided it
     * has a setter and its own item is in use, and returns dest. JexDataList values become a new
     * JexRecordDataList whose rows are deep-copied into new instances of the dest item's resource
     * class. A nested JexData is deep-copied the same way. Any other value is passed to the setter
     * as the object the getter returned.
     */
    private static JexData copyDoaminNormal(JexData source, JexData dest)
    {
        JexDataItem[] filedArray = source.get_JexDataItems();
        if (filedArray == null)
        {
            return dest;
        }

        String strId = null;
        JexMethodInfo infoSrc = null;
        JexMethodInfo infoDest = null;

        Object objValue = null;

        for (JexDataItem el : filedArray)
        {
            if (el.isUse() == false)
            {
                continue;
            }
            
            strId = el.getId();
            infoSrc = source.get_MethodInfo(strId);
            if (infoSrc == null || infoSrc.getGetMethod() == null)
            {
                continue;
            }

            infoDest = dest.get_MethodInfo(strId);
            if (infoDest == null ||
                infoDest.getSetMethod() == null ||
                infoDest.getJexDataItem().isUse() == false)
                continue;

            objValue = getValue(source, infoSrc);
            if (objValue instanceof JexDataList)
            {
                JexDataList listRec = (JexDataList) objValue;
                JexRecordDataList<JexData> listDest = new JexRecordDataList<JexData>();

                // A list that can move backwards is rewound before and after copying, so all its
                // rows are copied and its cursor is left at the start; any other list is read from
                // wherever its cursor stands.
                if (listRec.isSupportPrevious())
                {
                    listRec.beforeFirst();
                }

                JexData dataTemp = null;
                JexData dataDest = null;

                while (listRec.next())
                {
                    dataTemp = listRec.get();
                    dataDest = copyDoaminNormal(dataTemp, createJexData(infoDest));

                    listDest.add(dataDest);
                }

                objValue = listDest;

                if (listRec.isSupportPrevious())
                {
                    // 복사 후 커서를 처음 위치로 되돌림.
                    listRec.beforeFirst();
                }
            }
            else
            {
                if (objValue instanceof JexData)
                {
                    JexData dataDest = createJexData(infoDest);
                    objValue = copyDoaminNormal((JexData) objValue, dataDest);
                }
            }

            setValue(dest, infoDest, objValue);
        }

        return dest;
    }

    private static List<JexAliasInfo> getAliasInfo(String id) throws JexRuntimeException
    {
        return JexAliasManager.getInstance().getAliasInfo(id);
    }

    /**
     * Instantiates the class named by the dest item's resource name through its no-argument
     * constructor. A null info throws JEXS3000004, and a lookup or construction failure is
     * rethrown with the same code.
     */
    private static JexData createJexData(JexMethodInfo infoDest)
    {
        if (infoDest == null)
        {
            throw new JexRuntimeException("JEXS3000004");
        }

        try
        {
            return (JexData) JexSystemClassManager.getClass(infoDest.getResourceName()).newInstance();
        }
        catch (Exception te)
        {
            throw JexExceptionManager.toJexRuntimeException("JEXS3000004", te);
        }
    }

    /**
     * Adds one new clsDest object per src row to desc, filled by a same-id copy; desc is not
     * cleared first, so earlier entries stay.
     */
    public static void changeList(JexDataList src, JexDataList desc, Class<?> clsDest)
    {
        changeListImpl(src, desc, clsDest);
    }

    // src : array list, linked list
    private static void changeListImpl(JexDataList src, JexDataList dest, Class<?> clsDest)
    {
        JexData dataSrc = null;
        JexData dataDest = null;

        String strClassName = clsDest.getName();

        // 한건 한건의 데이터를 치환처리
        if (src.isSupportPrevious())
        {
            src.beforeFirst();
        }

        while (src.next())
        {
            dataDest = JexSystem.createJexData(strClassName);
            dataSrc = src.get();
            copyDomain(dataSrc, dataDest);

            dest.add(dataDest);
        }
    }

    /**
     * The parsed JSON is cast to Map, so the text must parse to a JSON object for the item to be
     * built.
     */
    public static JexIDODataItem parseIDODataItem(String json)
    {
        return new JexIDODataItem((Map) JexJSONParser.parser(json));
    }

    public static JexIMODataItem parseIMODataItem(String json)
    {
        return new JexIMODataItem((Map) JexJSONParser.parser(json));
    }

    /**
     * Null data counts as an error. Otherwise the data is in error if it has a non-blank error
     * code or a non-null throwable attribute. Only when neither is present is the class manager's
     * data checker asked, if one is configured.
     */
    public static boolean isError(JexData data)
    {
        boolean fgResult = (data == null ||
            StringUtil.isBlank(data.getAttribute("_ERROR_CODE_")) == false ||
            StringUtil.isNull(data.getAttribute("ERROR_THROWABLE_")) == false);

        if (fgResult == false && JexSystem.getClassManager() != null &&
            JexSystem.getClassManager().getJexDataChecker() != null)
        {
            // 추가 처리부분 IDE 등을 처리하기 위하여..
            fgResult = JexSystem.getClassManager().getJexDataChecker().isError(data);
        }

        return fgResult;
    }

    public static boolean isError(JexDataList data)
    {
        boolean fgResult = (data == null ||
            StringUtil.isBlank(data.getAttribute("_ERROR_CODE_")) == false ||
            StringUtil.isBlank(data.getAttribute("ERROR_THROWABLE_")) == false);

        if (fgResult == false && JexSystem.getClassManager() != null &&
            JexSystem.getClassManager().getJexDataChecker() != null)
        {
            // 추가 처리부분 IDE 등을 처리하기 위하여..
            fgResult = JexSystem.getClassManager().getJexDataChecker().isError(data);
        }

        return fgResult;
    }

    public static String getErrorCode(JexData data)
    {
        return getErrorCode(data, false);
    }

    /**
     * When fgCheckError is false, data with no error gives null at once; when true, the check is
     * skipped and the attribute is read directly. A blank stored code is replaced by the checker's
     * code, which is then written back if the data is in error, so later calls read it from the
     * attribute.
     */
    public static String getErrorCode(JexData data, boolean fgCheckError)
    {
        if ((fgCheckError == false) && (isError(data) == false))
        {
            return null;
        }

        String strResult = (String) data.getAttribute("_ERROR_CODE_");
        if (StringUtil.isBlank(strResult) && JexSystem.getClassManager() != null &&
            JexSystem.getClassManager().getJexDataChecker() != null)
        {
            strResult = JexSystem.getClassManager().getJexDataChecker().getErrorCode(data);
            if (isError(data))
            {
                // 재 설정
                JexDomainUtil.setErrorData(data, strResult, null, null);
            }
        }

        return strResult;
    }

    /**
     * Codes starting with JEX are mapped through JexErrorManager to their site form; other codes
     * and null are returned unchanged.
     */
    public static String getSiteErrorCode(JexData data)
    {
        String code = getErrorCode(data);
        if (StringUtil.isBlank(code) == false && code.startsWith("JEX"))
        {
            code = JexErrorManager.toSiteErrorCode(code);
        }
        return code;
    }
    
    public static String getErrorCode(JexDataList data)
    {
        return getErrorCode(data, false);
    }

    public static String getErrorCode(JexDataList data, boolean fgCheckError)
    {
        if ((fgCheckError == false) && (isError(data) == false))
        {
            return null;
        }

        String strResult = (String) data.getAttribute("_ERROR_CODE_");
        if (StringUtil.isBlank(strResult) && JexSystem.getClassManager() != null &&
            JexSystem.getClassManager().getJexDataChecker() != null)
        {
            strResult = JexSystem.getClassManager().getJexDataChecker().getErrorCode(data);
            if (isError(data))
            {
                // 재 설정
                JexDomainUtil.setErrorData(data, strResult, null, null);
            }
        }

        return strResult;
    }

    /**
     * Parses the _RESULT_COUNT_ attribute, giving 0 when it is missing or not a number, as decided
     * by StringUtil.toInt with default 0.
     */
    public static int getResultCount(JexData data)
    {
        return StringUtil.toInt(data.getAttribute("_RESULT_COUNT_"), 0); 
    }
    
    /**
     * The list must be positioned before its first row, or JEXU3000003 is thrown. A linked list
     * reports its size; other lists report the stored _RESULT_COUNT_ attribute, defaulting to 0.
     */
    public static int getResultCount(JexDataList data)
    {
        if (data.isBeforeFirst() == false)
            throw new JexRuntimeException("JEXU3000003"); // before first 상태에서 사용해야 함
        
        if (data instanceof JexDataLinkedList)
            // Linked list 의 경우 size 를 반환한다.
            return ((JexDataLinkedList) data).size(); 
        
        return StringUtil.toInt(data.getAttribute("_RESULT_COUNT_"), 0); 
    }
    
    public static String getSiteErrorCode(JexDataList data)
    {
        String code = getErrorCode(data);
        if (StringUtil.isBlank(code) == false && code.startsWith("JEX"))
        {
            code = JexErrorManager.toSiteErrorCode(code);
        }
        return code;
    }

    /**
     * Returns null for data not in error. Otherwise the message is taken, in order, from the
     * stored attribute, then the checker, then JexErrorManager's text for the error code. A
     * message found in one of the later sources is stored back so the next call reads the
     * attribute.
     */
    public static String getErrorMessage(JexData data)
    {
        if (isError(data) == false)
        {
            return null;
        }

        String strResult = (String) data.getAttribute("_ERROR_MESSAGE_");
        if (StringUtil.isBlank(strResult))
        {
            if (JexSystem.getClassManager() != null && JexSystem.getClassManager().getJexDataChecker() != null)
            {
                strResult = JexSystem.getClassManager().getJexDataChecker().getErrorMessage(data);
            }

            if (StringUtil.isBlank(strResult))
            {
                strResult = JexErrorManager.getErrorMessage(getErrorCode(data));
            }
            
            if (strResult != null)
            {
                // 에러 메시지 설정
                setErrorData(data, null, strResult, null);
            }
        }

        return strResult;
    }

    public static String getErrorMessage(JexDataList data)
    {
        if (isError(data) == false)
        {
            return null;
        }

        String strResult = (String) data.getAttribute("_ERROR_MESSAGE_");
        if (StringUtil.isBlank(strResult))
        {
            if (JexSystem.getClassManager() != null && JexSystem.getClassManager().getJexDataChecker() != null)
            {
                strResult = JexSystem.getClassManager().getJexDataChecker().getErrorMessage(data);
            }

            if (StringUtil.isBlank(strResult))
            {
                strResult = JexErrorManager.getErrorMessage(getErrorCode(data));
            }
            
            if (strResult != null)
            {
                // 에러 메시지 설정
                setErrorData(data, null, strResult, null);
            }
        }

        return strResult;
    }

    /**
     * Only non-null arguments are written, so passing null for any of them leaves an existing
     * entry in place; a null map does nothing.
     */
    public static void setErrorData(Map<String, Object> data, String strErrorCode, String strErrorMessage, Throwable ex)
    {
        if (data == null)
        {
            return;
        }
        if (strErrorCode != null)
        {
            data.put("_ERROR_CODE_", strErrorCode);
        }
        if (strErrorMessage != null)
        {
            data.put("_ERROR_MESSAGE_", strErrorMessage);
        }
        if (ex != null)
        {
            data.put("ERROR_THROWABLE_", ex);
        }
    }

    /**
     * Same null-skipping rule as the Map version, writing attributes on the data instead of map
     * entries.
     */
    public static void setErrorData(JexData data, String strErrorCode, String strErrorMessage, Throwable ex)
    {
        if (data == null)
        {
            return;
        }
        if (strErrorCode != null)
        {
            data.setAttribute("_ERROR_CODE_", strErrorCode);
        }
        if (strErrorMessage != null)
        {
            data.setAttribute("_ERROR_MESSAGE_", strErrorMessage);
        }
        if (ex != null)
        {
            data.setAttribute("ERROR_THROWABLE_", ex);
        }
    }

    public static void setErrorData(JexDataList data, String strErrorCode, String strErrorMessage, Throwable ex)
    {
        if (strErrorCode != null)
        {
            System.out.println("DEBUG ::===========================");
            new Exception().printStackTrace();
            System.out.println(strErrorCode);
            System.out.println("DEBUG ::===========================");
        }
        
        if (data == null)
        {
            return;
        }
        if (strErrorCode != null)
        {
            data.setAttribute("_ERROR_CODE_", strErrorCode);
        }
        if (strErrorMessage != null)
        {
            data.setAttribute("_ERROR_MESSAGE_", strErrorMessage);
        }
        if (ex != null)
        {
            data.setAttribute("ERROR_THROWABLE_", ex);
        }
    }

    /**
     * Returns the throwable stored under ERROR_THROWABLE_ by setErrorData, or null for null data
     * or when none was stored.
     */
    public static Throwable getErrorTrace(JexData data)
    {
        if (data == null)
        {
            return null;
        }

        return (Throwable) data.getAttribute("ERROR_THROWABLE_");
    }
    
    public static Throwable getErrorTrace(JexDataList data)
    {
        if (data == null)
        {
            return null;
        }
        
        return (Throwable) data.getAttribute("ERROR_THROWABLE_");
    }

    /**
     * Stores the page size and page number as attributes; each call overwrites both values.
     */
    public static void setIDOPageInfo(JexIDOData data, int pageNumber, int pageSize)
    {
        data.setAttribute("_IDO_PAGE_SIZE_", pageSize);
        data.setAttribute("_IDO_PAGE_NUM_", pageNumber);
    }

    /**
     * total count를 구하는 방법<br>
     * 1. data._Id + "_CNT" 도메인을 생성할 수 있으면 data의 값을 copyDoaminNormal로 복사하여 실행한다.<br>
     * 2. 생성할 수 없으면 data를 그대로 실행한다.<br>
     * 3. 실행 결과를 JexCountIDOData로 형변환하여 getCount로 total count를 반환한다.<br>
     * 
     * @param data
     * @return
     */
    public static int getIDOTotalCount(JexIDOData data)
    {
        JexIDOData copyData = null;
        JexCountIDOData cntData = null;
        try
        {
            // Tries to create a count domain named after the data's id with the _CNT suffix; any
            // creation failure leaves copyData null, which picks the path that runs data itself.
            copyData = (JexIDOData) JexSystem.createJexData(data.get_Id() + "_CNT",
                JexType.CLASS_TYPE_DOMAIN,
                JexType.IO_INPUT);
        }
        catch (Exception e)
        {
        }

        JexConnection con = null;

        try
        {
            // The system connection is closed in finally whether or not execution succeeds, and
            // failures while closing are ignored.
            con = JexSystemConnectionManager.createSystemConnection();
            if (copyData == null)
            {
                cntData = (JexCountIDOData) con.execute(data);
            }
            else
            {
                // Inputs are copied by item id into the count domain first, so it runs with the
                // same search values as data.
                copyDoaminNormal(data, copyData);
                cntData = (JexCountIDOData) con.execute(copyData);
            }

        }
        catch (Exception e)
        {
            throw JexExceptionManager.toJexRuntimeException(e);
        }
        finally
        {
            if (con != null)
            {
                try
                {
                    con.close();
                }
                catch (Exception e)
                {
                }
            }
        }

        // The count comes from the result cast to JexCountIDOData; a result of another type would
        // already have failed that cast and been rethrown above.
        return cntData.getCount();
    }
}
