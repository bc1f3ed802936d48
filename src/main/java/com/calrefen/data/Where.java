package com.calrefen.data;

import com.calrefen.utils.StringUtils;

import java.util.Date;

/**
 * 
 * 表示where子句
 * 
 */
public abstract class Where {
	/**
	 * where子句中的操作符
	 */
	public enum Operator {
		//等于
		Equal,
		//不等于
		NotEqual,
		//大于
		Greater,
		//大于等于
		GreaterOrEqual,
		//小于
		Smaller,
		//小于等于
		SmallerOrEqual;
		/**
		 * 获取对应的操作符字符串
		 * @return 操作符字符串
		 */
		public String getOperator() {
			if (this == Equal) {
				return "=";
			}
			if (this == NotEqual) {
				return "!=";
			}
			if (this == Greater) {
				return ">";
			}
			if (this == GreaterOrEqual) {
				return ">=";
			}
			if (this == Smaller) {
				return "<";
			}
			if (this == SmallerOrEqual) {
				return "<=";
			}
			return null;
		}
	}
	/**
	 * where子句存储缓冲区
	 */
	StringBuffer buffer = new StringBuffer();
	/**
	 * 添加日期范围到where
	 * @param fieldName
	 * @param start
	 * @param end
	 */
	public abstract void andDateRange(String fieldName, Date start, Date end);
	/**
	 * 添加时间范围到where
	 * @param fieldName
	 * @param start
	 * @param end
	 */
	public abstract void andTimeRange(String fieldName, Date start, Date end);
	/**
	 * 添加逻辑与条件
	 * @param condition
	 * @param args
	 */
	public void and(String condition,Object...args) {
		if (StringUtils.isNullOrEmpty(condition)) {
			return;
		}
		if (buffer.length() > 0) {
			buffer.append(" and ");
		}
		if (args != null && args.length > 0) {
			condition = String.format(condition, args);
		}
		buffer.append(condition);
	}
	/**
	 * 添加逻辑与条件
	 * 格式：
	 * 	{field} operator {?value}
	 * @param field
	 * @param operator
	 * @param value
	 */
	public void andCondition(String field,Operator operator,Object value) {
		and("{%s} %s {?%s}",field,operator.getOperator(),value);
	}
	@Override
	public String toString() {
		return buffer.toString();
	}
}
