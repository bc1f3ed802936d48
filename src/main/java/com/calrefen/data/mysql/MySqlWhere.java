package com.calrefen.data.mysql;

import com.calrefen.data.Where;
import com.calrefen.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * where 子句：日期与时间范围以参数给出
 */
public class MySqlWhere extends Where {
	private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * From the start of start's day to before the day after end; a null bound is left open.
	 */
	@Override
	public void andDateRange(String fieldName, Date start, Date end) {
		Calendar calendar = Calendar.getInstance();
		if (start != null) {
			and("{%s} >= {?'%s'}", fieldName, DateUtils.format(start, "yyyy-MM-dd 00:00:00"));
		}
		if (end != null) {
			calendar.setTime(end);
			calendar.add(Calendar.DATE, 1);
			and("{%s} < {?'%s'}", fieldName, DateUtils.format(calendar.getTime(), "yyyy-MM-dd 00:00:00"));
		}
	}

	/**
	 * From start to end, both included; a null bound is left open.
	 */
	@Override
	public void andTimeRange(String fieldName, Date start, Date end) {
		if (start != null) {
			and("{%s} >= {?'%s'}", fieldName, DateUtils.format(start, FORMAT));
		}
		if (end != null) {
			and("{%s} <= {?'%s'}", fieldName, DateUtils.format(end, FORMAT));
		}
	}
}
