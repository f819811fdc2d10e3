package jex.util.function;

/**
 * Implementations turn one parameter value into a newly produced value.
 */
public interface IJexDomainFunction {

	/**
	 * function 함수 같이 파라미터를 입력하면, 새로운 값을 생성해 내는 메소드
	 * 
	 * @param object parameter value
	 */
	public Object executeFunction(Object object);
}
