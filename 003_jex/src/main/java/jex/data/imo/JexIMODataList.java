package jex.data.imo;

import jex.data.JexRecordDataList;

/**
 * JEX Data중에서 IMO와 연관하여 List를 이용하여 연속적 항목을 처리하는 경우
 * 해당 클래스를 상속해야 한다.
 */
public class JexIMODataList<E>  extends JexRecordDataList{
	/** serialVersionUID*/
	private static final long serialVersionUID = 3122201213880374907L;
}
