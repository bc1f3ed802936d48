/*
 * Tests two operands for equality by trying identity, then equals, then numeric value, then date
 * instant and finally text, so values of different types can still match. Unlike the ordering
 * operators it never fails on the kind of operand, only on the operand count.
 */
package com.calrefen.code.operators;

import com.calrefen.code.CalculateException;
import com.calrefen.utils.DateUtils;
import com.calrefen.utils.StringUtils;

import java.util.Date;

public class Equal extends Operator {
    public Equal() {
        super("==", 7);
    }

    @Override
    public Object calculate(Object... objects) throws CalculateException {
        if (objects != null && objects.length == 2) {
            // Checking identity first also makes two nulls equal before the null check below.
            if (objects[0] == objects[1]) {
                return true;
            }
            if (objects[0] != null && objects[0].equals(objects[1])) {
                return true;
            }
            // One null side is unequal to anything else.
            if (objects[0] == null || objects[1] == null) {
                return false;
            }
            String x = objects[0].toString();
            String y = objects[1].toString();
            if (StringUtils.isNumber(x) && StringUtils.isNumber(y)) {
                // Mixed forms compare as doubles: 1 and 1.0 become "1" and "1.0", one of them has
                // a point, so 1.0 equals 1.0 and the result is true.
                if (!x.contains(".") && !y.contains(".")) {
                    return Long.valueOf(x).equals(Long.valueOf(y));
                } else {
                    return Double.valueOf(x).equals(Double.valueOf(y));
                }
            }
            // Date texts compare by millisecond instant; if either parse gives null, the pair
            // falls through to the text comparison.
            if (DateUtils.isDate(x) && DateUtils.isDate(y)) {
                Date xDate = DateUtils.valueOf(x);
                Date yDate = DateUtils.valueOf(y);
                if (xDate != null && yDate != null) {
                    return xDate.getTime() == yDate.getTime();
                }
            }
            // Anything else is equal when its text is, so Boolean true equals "true"; not an error
            // as in the ordering operators.
            return x.equals(y);
        }
        throw new CalculateException("Incorrect calculation objects.");
    }
}
