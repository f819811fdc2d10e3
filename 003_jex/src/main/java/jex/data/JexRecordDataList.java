/*
 * Declares type parameter E and adds no members to JexDataLinkedList.
 */
package jex.data;

public class JexRecordDataList<E> extends JexDataLinkedList{
	/** serialVersionUID*/
	private static final long serialVersionUID = 6370803741040730814L;

}
