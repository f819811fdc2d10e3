package jex.enums;

import java.io.Serializable;

/**
 * <pre>
 * JEX DATA , IMO , IDO 에서 정의되는 데이터 속성 
 * 
 * 1. IMO 데이터 유형
 * 2. IDO 데이터 유형
 * 3. Domain 데이터 유형
 * </pre>
 */
public enum JexType implements Serializable {
	// 해당 클래스 및 데이터 속성정보가 사용되는 용도를 정의하는 타입정의를 위한 상수 사전 
	IO_INPUT		,	/* 입력 데이터 용으로 사용되는 데이터셋				*/
	/**
	 * Constant names mix upper and lower case, and valueOf is case-sensitive, so "IDO_STRING" does
	 * not match IDO_String.
	 */
	IO_OUTPUT		,	/* 출력 데이터 용으로 사용되는 데이터셋				*/
	IO_COMMON		,	/* 공용 데이터 용으로 사용되는 데이터셋				*/
	IO_HYBRID		,	/* 하이브리드 데이터 용으로 사용되는 데이터셋			*/

	/**
	 * Prefixes group the constants: IO_ for data set usage, TYPE_ for definition file kinds, IMO_,
	 * IDO_ and DOM_ for field and domain types.
	 */
	CLASS_TYPE_SERVICE          ,
	CLASS_TYPE_DOMAIN           ,
	
	TYPE_SERVICE				,
	TYPE_IDO					, /* IDO 데이터 셋 파일											*/
	TYPE_IMO					, /* IMO 데이터 셋 파일											*/
	TYPE_TASK					, /* TASK 데이터 셋 파일											*/
	TYPE_CCS					, /* CCS 데이터 셋 파일											*/
	TYPE_BCS					, /* BCS 데이터 셋 파일											*/
	TYPE_BATCH					, /* Batch 데이터 셋 파일											*/
	TYPE_DOMAIN					, /* Domain 데이터 셋 파일										  */
	TYPE_DOMAIN_RECORD			,
	TYPE_DOMAIN_MATCH			,
	TYPE_UNKNOWN                ,
	
	// IMO 관련 타입
	IMO_FIELD					,	/* IMOField File*/
	IMO_RECORD					,	/* IMORecord File*/
	IMO_MATCH					,	/* IMOMatch File*/
	IMO_MATCH_FIELD				,	/* IMOMatchField Infor File*/
	IMO_COMMON                  ,	/*IMOCommon File*/
	IMO_BYTE                    ,
	
	// IDO 관련 타입
	IDO_String					,	/* IDO Field File String*/
	/**
	 * IDO_String, IDO_VARCHAR and IDO_CHAR are all String fields but stay distinct constants.
	 */
	IDO_VARCHAR					,	/* IDO Field File String*/
	IDO_CHAR					,	/* IDO Field File String*/
	
	IDO_Boolean					,	/* IDO Field File Boolean*/
	IDO_Int                 	,	/* IDO Field File int*/
	IDO_Long					,	/* IDO Field File long*/
	IDO_Double					,	/* IDO Field File double*/
	IDO_Datetime                ,	/* IDO Field File Date*/
	IDO_Float                   ,
	
	IDO_CLOB                    ,
	IDO_BLOB                    ,
	
	IDO_Dynamic					,	/* IDO Field File dynamic*/
	
	
	/**
	 * Ext1 to Ext4 are user-defined field types.
	 */
	IDO_Ext1					,	/* IDO Field File 사용자정의1 */
	IDO_Ext2					,	/* IDO Field File 사용자정의2 */
	IDO_Ext3					,	/* IDO Field File 사용자정의3 */
	IDO_Ext4					,	/* IDO Field File 사용자정의4 */
	
	// Domain Object 관련 type
	DOM_String                  ,	/* 도메인 타입 스트링*/
	DOM_File                    ,	/* 도메인 타입 파일*/
	DOM_Boolean                 ,	/* 도메인 타입 boolean*/
	DOM_Int                 	,	/* 도메인 타입 int */
	DOM_Long                    ,	/* 도메인 타입 long*/
	DOM_Double                  ,	/* 도메인 타입 double*/
	DOM_Date                    ,	/* 도메인 타입 Date*/
	DOM_Float                   ,	/* 도메인 타입 Float*/
	
	DOM_Object                  ,	/* 도메인 타입 Object*/
	
	/**
	 * The trailing comma before the closing brace is legal and adds no constant.
	 */
	DOM_Byte                    ,	/* 도메인 타입 byte*/
	
}
