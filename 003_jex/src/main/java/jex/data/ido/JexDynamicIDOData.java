package jex.data.ido;

import java.io.Serializable;

/**
 * Dynamic 유형 IDO 항목의 값. SQL의 "??" 자리에 들어갈 SQL 조각과 그 안의 "?" 파라미터 값을 가진다.
 * JexData가 아니므로 JSON 변환이나 domain 복사에서 하위 데이터로 취급되지 않는다.
 */
public class JexDynamicIDOData implements Serializable {

	/** serialVersionUID*/
	private static final long serialVersionUID = 2301982744019371570L;

	private String _strSQL = null;
	private Object[] _arrParameter = null;

	/**
	 * @param sql "??" 자리에 들어갈 SQL 조각
	 * @param parameters sql 안의 "?"에 순서대로 바인딩할 값
	 */
	public JexDynamicIDOData(String sql, Object... parameters) {
		_strSQL = sql;
		_arrParameter = parameters;
	}

	public String getSQL() {
		return _strSQL;
	}

	/**
	 * @return 파라미터 개수
	 */
	public int size() {
		return _arrParameter == null ? 0 : _arrParameter.length;
	}

	public Object getParameter(int index) {
		return _arrParameter[index];
	}
}
