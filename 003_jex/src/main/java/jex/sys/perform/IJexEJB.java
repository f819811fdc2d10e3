package jex.sys.perform;

/**
 * JEX EJB이용을 위한 EJB정의
 */
public interface IJexEJB {
	 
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
	 * @param input 업무서비스의 JSON객체
	 * @return 업무서비스 수행된 후에 JSON객체(JEX JSON포멧)
	 */
	public String performService(String input);
	
	/**
     * 업무TASK를 수행한다.
     * <ul>
     * <li>
     * 파라미터는 업무TASK의 JSON객체이며,
     * 	업무TASK의 구성은 JEX JSON(BaseInJexData,BaseOutJexData)의 포멧을 따른다.
     * </li>
     * <li>
     * 리턴값은 업무TASK 수행결과로 업무TASK 수행된 후에 JSON객체를 리턴한다.
     * JEX JSON(BaseInJexData,BaseOutJexData)의 포멧을 따르며 업무TASK ID로 구분된다.
     * </li>
     * </ul>
     * @param input 업무TASK의 JSON객체
     * @return 업무TASK 수행된 후에 JSON객체(JEX JSON포멧)
     */
    public String performTask(String input);

}
