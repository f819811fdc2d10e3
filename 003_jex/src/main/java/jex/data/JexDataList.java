package jex.data;

import java.io.Closeable;
import java.io.IOException;
import java.io.Serializable;
import java.util.Iterator;

/**
 * JexData List를 관리하는 클래스 정의
 * 
 */
public interface JexDataList extends Closeable, Serializable{

	/**
	 * 이전 데이터 검색 지원여부 반환
	 * @return boolean
	 */
	public boolean isSupportPrevious();
	
	/**
	 * JexDataList에 데이터 추가
	 * @param data JexData 객체
	 */
	public void add(JexData data);

	/**
	 * JexDataList 의 index 번째 데이터 삭제
	 * @param index 인덱스 번호
	 * @return JexData 삭제된 객체
	 */
	public JexData remove(int index);

	/**
	 * JexDataList 의 데이터 삭제
	 * @param data JexData 객체
	 */
	public void remove(JexData data);

	/**
	 * JexDataList의 현재 데이터 반환
	 * @return JexData 객체
	 */
	public JexData get();

	/**
	 * JexDataList의 index 기준 다음값 존재 여부 반환
	 * @return boolean 존재여부
	 */
	public boolean hasNext();

	/**
	 * JexDataList의 index를 증가
	 * @return boolean 성공여부
	 */
	public boolean next();

	/**
	 * JexDataList의 index 기준 이전값 존재 여부 반환
	 * @return boolean 존재여부
	 */
	public boolean hasPrevious();

	/**
	 * JexDataList의 index를 감소
	 * @return boolean 성공여부
	 */
	public boolean previous();

	/**
	 * JexDataList의 index를 0번째로 이동
	 * @return boolean 성공여부
	 */
	public boolean first();

	/**
	 * JexDataList의 index를 마지막 번째로 이동
	 * @return boolean 성공여부
	 */
	public boolean last();

	/**
	 * JexDataList의 index를 -1번째로 이동
	 * @return boolean 성공여부
	 */
	public boolean beforeFirst();

	/**
	 * JexDataList의 index가 -1번째 여부
	 * @return boolean 
	 */
	public boolean isBeforeFirst();

	/**
	 * JexDataList의 index가 0번째 여부
	 * @return boolean 
	 */
	public boolean isFirst();

	/**
	 * JexDataList의 index가 마지막 번째 여부
	 * @return boolean 
	 */
	public boolean isLast();

	/**
	 * Closing the linked-list implementation only removes the elements. Attributes, cursor and
	 * mark remain, so afterwards size() returns 0, next() returns false and get() throws until new
	 * data is added.
	 */
	public void close() throws IOException;
	
	/**
	 * JexDataList 속성 정보 반환
	 * @param key Key 값
	 * @return Object value
	 */
	public Object getAttribute(String key);

	/**
	 * JexDataList 속성 정보 설정
	 * @param key Key 값
	 * @param value 속성 값
	 */
	public void setAttribute(String key, Object value);

	/**
	 * JexDataList 속성 정보 제거 후 반환
	 * @param key Key 값
	 * @return Object value
	 */
	public Object removeAttribute(String key);

	/**
	 * JexDataList attribute Iterator 반환
	 * @return Iterator
	 */
	public Iterator<String> getAttributes();

	/**
	 * JexDataList index 정보를 저장
	 */
	public void mark();

	/**
	 * 저장된 JexDataList index 정보 사용
	 */
	public void reset();
	
	/**
	 * mark(), reset() 사용 여부 반환
	 * @return boolean
	 */
    public boolean isMarkSupported();
    
}
