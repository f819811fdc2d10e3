package jex.sys.perform;

import java.util.Map;

import jex.data.JexData;

/**
 * JEX시스템에서 업무실행을 위한 인터페이스 
 * 	JexLocalPerfrom 등에서 구현하여
 *  정상적인 상태의 업무TASK및 업무서비스를 수행한다.
 */
public interface IJexPerform {
	
	/**
	 * 업무실행에 관여하는 ID 설정/획득
	 * @return
	 */
	public String getId();
	
	/**
	 * 업무실행에 관여하는 ID 설정/획득
	 * @param id
	 */
	public void setId(String id);
	
	/**
	 * 연동된 업무TASK 및 업무서비스의 Adapter ID 획득
	 * @return
	 */
	public String getAdapter();
	
	/**
	 * 연동된 업무TASK 및 업무서비스의 Adapter ID 설정
	 * @param id
	 */
	public void setAdapter(String id);
	
	/**
	 * 업무TASK 작업을 수행한다.
	 * <ul>
	 * <li>
	 * 파라미터는 업무TASK를 위한 인자값(Input 및 Output)으로 구성된 JexData객체이다.
	 * </li>
	 * <li>
	 * 리턴값은 업무TASK 수행결과로 수행된 후에 JexData객체를 리턴한다.
	 * </li>
	 * </ul>
	 * @param domain 업무TASK에 대한 Input Domain 및 Output Domain 인자값
	 * @return Trsc처리 후에 JEX업무서비스 수행결과
	 */
	public JexData performTask(JexData domain);
	
	/**
	 * 업무서비스 작업을 수행한다.
	 * <ul>
	 * <li>
	 * 파라미터는 업무서비스를 위한 인자값(Input 및 Output)으로 구성된 JexData객체이다.
	 * </li>
	 * <li>
	 * 리턴값은 업무서비스 수행결과로 수행된 후에 JexData객체를 리턴한다.
	 * </li>
	 * </ul>
	 * @param domain 업무서비스에 대한 Input Domain 및 Output Domain 인자값
	 * @return Trsc처리 후에 JEX업무서비스 수행결과
	 */
	public JexData performService(JexData domain);
	
	/**
	 * 업무서비스를 수행한다.
	 * <ul>
	 * <li>
	 * 파라미터는 업무서비스의 JSON객체이며,
	 * 	업무서비스의 구성은 JEX JSON(BaseInJexData,BaseOutJexData)의 포멧을 따른다.
	 * </li>
	 * <li>
	 * 리턴값은 업무서비스 수행결과로 업무서비스 수행된 후에 JSON객체를 리턴한다.
	 * JEX JSON(BaseInJexData,BaseOutJexData)의 포멧을 따르며 업무서비스 ID로 구분된다.
	 * </li>
	 * </ul>
	 * @param id 업무서비스 ID
	 * @param map 업무서비스의 JSON객체
	 * @return 업무서비스 수행된 후에 JSON객체(JEX JSON포멧)
	 */
	public Map<String, Object> performService(String id, Map<String, Object> map);
	
	/**
	 * 추가 설정관련 정보
	 * @param config
	 */
	public void setInitConfig(Map<String, String> config);

}
