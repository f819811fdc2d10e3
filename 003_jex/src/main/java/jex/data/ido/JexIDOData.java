package jex.data.ido;

import java.util.Map;

import jex.data.JexDataAbstractImpl;
import jex.data.item.JexIDODataItem;

/**
 * Base for IDO data; paging values are passed under the keys below.
 */
public abstract class JexIDOData extends JexDataAbstractImpl {

	/** serialVersionUID*/
	private static final long serialVersionUID = 9131291508966760891L;

	//데이터 조회를 위한 page 처리를 지원한다. 현재 page number
	public static final String KEY_PAGE_NUMBER = "_IDO_PAGE_NUM_";
	//데이터 조회를 위한 PAGE 처리를 지원한다. page 당 건수
	public static final String KEY_PAGE_SIZE = "_IDO_PAGE_SIZE_";
	//데이터 조회를 위한 page 처리를 지원한다. 전체 건수
	public static final String KEY_TOTAL_SIZE = "_IDO_TOTAL_SIZE_";


	@Override
	public abstract JexIDODataItem[] get_JexDataItems();

	/**
	 * System attributes are not kept at this level: the setter discards the map and the getter
	 * always returns null.
	 */
	@Override
	@Deprecated
	public void setSystemAttribute(Map<String, Object> att){
	}

	@Override
	@Deprecated
	public Map<String, Object> getSystemAttribute(){
		return null;
	}
}
