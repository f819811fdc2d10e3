package jex.enums;

import java.io.Serializable;

/**
 * <pre>
 * JEX Transaction Management enum.
 * 
 * 구  분	Transaction 종류명				Desc
 * -------------------------------------------------------------------------------
 * 	 1	 CONTAINER_MANAGER    	 	 OnLine Transaction 관리자		   
 * 	 2	 BATCH_MANAGER           	 BATCH Transaction 관리자
 * 	 3	 USER_MANAGER      			 User Transaction
 * 
 * </pre>
 */
public enum JexTransactionManager implements Serializable {

	/**
	 * Enums serialize by constant name, so renaming a constant breaks reading previously
	 * serialized values.
	 */
	CONTAINER_MANAGER, 
	BATCH_MANAGER, 
	USER_MANAGER;

}
