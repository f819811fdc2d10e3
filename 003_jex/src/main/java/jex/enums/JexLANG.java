package jex.enums;

import java.io.Serializable;

/**
 * <pre>
 * JEX 수행되는 시스템 에서 사용하는 언어 설정
 * 
 *   한국어: KR
 *   영 어 : EN
 *   일본어: JP
 * 
 * </pre>
 */
public enum JexLANG implements Serializable {
	KR	, 
	EN	, 
	JP	; 

	/**
	 * 이름에 해당하는 언어를 반환하며, 해당하는 언어가 없으면 기본값을 반환한다.
	 */
	public static JexLANG toValue(String name, JexLANG defaultLang) {
		try {
			// valueOf is case-sensitive, so "kr", null or unknown names all fall back to
			// defaultLang.
			return JexLANG.valueOf(name);
		} catch (Exception e) {
			return defaultLang;
		}
	}
}
