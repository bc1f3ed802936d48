/*
 * Tells whether the first of two operands is smaller, in the same way as Greater: numbers compare
 * as long or double values, then date texts by millisecond instant, and every other pair raises
 * CalculateException.
 */
package com.calrefen.code.operators;

import com.calrefen.code.CalculateException;
import com.calrefen.utils.DateUtils;
import com.calrefen.utils.StringUtils;

import java.util.Date;

public class Smaller extends Operator {
    public Smaller() {
        super("<", 6);
    }

    @Override
    public Object calculate(Object... objects) throws CalculateException {
        if (objects != null && objects.length == 2) {
            String x = objects[0].toString();
            String y = objects[1].toString();
            // Integer texts compare as longs, so "9" and "10" give true, which plain text ordering
            // would not.
            if (StringUtils.isNumber(x) && StringUtils.isNumber(y)) {
                if (!x.contains(".") && !y.contains(".")) {
                    return Long.valueOf(x) < Long.valueOf(y);
                } else {
                    return Double.valueOf(x) < Double.valueOf(y);
                }
            } else if (DateUtils.isDate(x) && DateUtils.isDate(y)) {
                Date xDate = DateUtils.valueOf(x);
                Date yDate = DateUtils.valueOf(y);
                // Both parses must succeed; a null from DateUtils.valueOf drops through to the
                // exception below.
                if (xDate != null && yDate != null) {
                    return xDate.getTime() < yDate.getTime();
                }
            }
        }
        throw new CalculateException("Incorrect calculation objects.");
    }
}
