package jex.enums;

import java.io.Serializable;

/**
 * <pre>
 * Transaction 단계별 State
 * 
 * 총 7단계의 상태와 상태 메세지, 생성 시각을 가진다.
 * </pre>
 */
public class JexTransactionState implements Serializable{
	  /**
	   * These constants are shared single instances; a message set on one is seen by every user of
	   * it.
	   */
	  public static final JexTransactionState NEW = new JexTransactionState("NEW"); 
	  public static final JexTransactionState INIT = new JexTransactionState("INIT"); 
	  public static final JexTransactionState RUNNABLE = new JexTransactionState("RUNNABLE"); 
	  public static final JexTransactionState HOST = new JexTransactionState("HOST"); 
	  public static final JexTransactionState DATABASE = new JexTransactionState("DATABASE"); 
	  public static final JexTransactionState COMPLETE = new JexTransactionState("COMPLETE"); 
	  public static final JexTransactionState TERMINATED = new JexTransactionState("TERMINATED"); 
	  
	  private String _strId = null;
	  private String _strMessage = null;
	  /**
	   * Field initializers run before the constructor body, so each instance records its own
	   * creation time; the constants record class-initialization time.
	   */
	  private long _lCreateTime = System.currentTimeMillis();
	  
	  private JexTransactionState(String id) {
			this(id , null);
	  }
	  
	  private JexTransactionState(String id, String msg) {
			_strId = id;
			setStateMessage(msg);
		}

		public String getId() {
			return _strId;
		}

		@Override
		public String toString() {
			return getId();
		}

		/**
		 * This overloads rather than overrides equals(Object), so collections and == still compare
		 * identity; only this typed call matches by id.
		 */
		public boolean equals(JexTransactionState obj) {
			if (obj != null && obj.getId().equals(this.getId()) ) {
				return true;
			}
			return false;
		}

		/**
		 * State 변경사유 혹은 System Message를 입력받아 세팅하는 메소드 
		 */
		public void setStateMessage(String msg) {
			// On a shared constant this changes the message for everyone; use createState for a
			// per-use message.
			this._strMessage  = msg;
		}

		/**
		 * State에 설정된 메세지를 리턴하는 메소드
		 */
		public String getStateMessage() {
			return this._strMessage;
		}
		
		/**
		 * State가 생성된 시각(ms)을 리턴하는 메소드
		 */
		public long getCreateTime() {
			return this._lCreateTime;
		}
		
		/**
		 * 주어진 State와 같은 Id에 특정 메세지를 가진 State를 생성하는 메소드
		 */
		public static JexTransactionState createState(JexTransactionState state, String msg){
			// The copy has the same id, so equals() matches the original, but it is a new object
			// with its own creation time.
			return new JexTransactionState(state.getId(), msg);
		}
}
