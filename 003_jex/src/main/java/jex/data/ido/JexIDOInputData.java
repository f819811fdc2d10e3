package jex.data.ido;

/**
 * SQL을 실행하기 위한 IDO 입력 데이터. 생성된 *_C01In 클래스가 상속한다.
 * @see jex.resource.cci.ido.impl.JexIDODefaultConnection
 */
public abstract class JexIDOInputData extends JexIDOData {

	/** serialVersionUID*/
	private static final long serialVersionUID = -6012398153470224816L;

	/**
	 * 실행할 SQL 반환. 항목 순서대로 "?" 파라미터가 바인딩되며 "??"는 Dynamic 항목의 SQL로 대체된다.
	 * @return SQL
	 */
	public abstract String get_SQL();

	/**
	 * SQL 실행 유형 반환
	 * <pre>
	 * 0 : 조회 (ResultSet)
	 * 1, 2, 3 : 등록, 수정, 삭제 (executeUpdate)
	 * 4 : 프로시저 호출 (CallableStatement)
	 * </pre>
	 * @return CRUD 유형
	 */
	public abstract int get_CRUDType();
}
