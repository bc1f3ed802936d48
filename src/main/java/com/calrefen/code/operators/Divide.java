/*
 * Divides the first of two numeric operands by the second, in long or double arithmetic depending
 * on whether either text has a decimal point; non-numeric operands raise CalculateException rather
 * than being joined.
 */
package com.calrefen.code.operators;

import com.calrefen.code.CalculateException;
import com.calrefen.utils.StringUtils;

public class Divide extends Operator {
    public Divide() {
        super("/", 3);
    }

    @Override
    public Object calculate(Object... objects) throws CalculateException {
        if (objects != null && objects.length == 2) {
            String x = objects[0].toString();
            String y = objects[1].toString();
            if (StringUtils.isNumber(x) && StringUtils.isNumber(y)) {
                // Long division truncates toward zero, so 7 and 2 give 3 while 7 and 2.0 give 3.5;
                // a long zero divisor raises Java's ArithmeticException.
                if (!x.contains(".") && !y.contains(".")) {
                    return Long.valueOf(x) / Long.valueOf(y);
                } else {
                    return Double.valueOf(x) / Double.valueOf(y);
                }
            }
        }
        throw new CalculateException("Incorrect calculation objects.");
    }
}
