/*
 * Subtracts the second of two numeric operands from the first, in long or double arithmetic
 * depending on whether either text has a decimal point.
 */
package com.calrefen.code.operators;

import com.calrefen.code.CalculateException;
import com.calrefen.utils.StringUtils;

public class Subtract extends Operator {
    public Subtract() {
        super("-", 4);
    }

    @Override
    public Object calculate(Object... objects) throws CalculateException {
        if (objects != null && objects.length == 2) {
            String x = objects[0].toString();
            String y = objects[1].toString();
            if (StringUtils.isNumber(x) && StringUtils.isNumber(y)) {
                if (!x.contains(".") && !y.contains(".")) {
                    return Long.valueOf(x) - Long.valueOf(y);
                } else {
                    return Double.valueOf(x) - Double.valueOf(y);
                }
            }
            // Operands that are not both numeric give their texts joined, as in Add, so "a" and
            // "b" give "ab".
            return x + y;
        }
        throw new CalculateException("Incorrect calculation objects.");
    }
}
