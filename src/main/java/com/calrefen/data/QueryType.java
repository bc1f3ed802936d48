package com.calrefen.data;

/**
 * 
 * 数据查询类型
 * 
 */
public enum QueryType {
	/**
	 * 查询文本
	 */
	Text,
	/**
	 * 存储过程
	 */
	StoredProcedure;
	/**
	 * 从字符串转化为数据查询类型
	 * @param typeName 类型字符串
	 * @return {@link QueryType}
	 */
	public static QueryType toQueryType(String typeName) {
		if (typeName.equalsIgnoreCase("procedure")||typeName.equalsIgnoreCase("StoredProcedure")) {			
			return StoredProcedure;
		}
		return Text;
	}
	@Override
	public String toString() {
		if (this == StoredProcedure) {
			return "procedure";
		}
		return "text";
	}
}
