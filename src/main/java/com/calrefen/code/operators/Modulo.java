/*
 * Gives the remainder of dividing the first of two numeric operands by the second, in long
 * arithmetic when neither text has a decimal point and in double arithmetic otherwise; other
 * operands raise CalculateException.
 */
package com.calrefen.code.operators;

import com.calrefen.code.CalculateException;
import com.calrefen.utils.StringUtils;

public class Modulo extends Operator {
    public Modulo() {
        super("%", 3);
    }

    @Override
    public Object calculate(Object... objects) throws CalculateException {
        if (objects != null && objects.length == 2) {
            String x = objects[0].toString();
            String y = objects[1].toString();
            if (StringUtils.isNumber(x) && StringUtils.isNumber(y)) {
                // Java's % keeps the sign of the dividend: -7 and 3 give -1, and 7.5 and 2 give
                // 1.5.
                if (!x.contains(".") && !y.contains(".")) {
                    return Long.valueOf(x) % Long.valueOf(y);
                } else {
                    return Double.valueOf(x) % Double.valueOf(y);
                }
            }
        }
        throw new CalculateException("Incorrect calculation objects.");
    }

    /**
     * Prints 15 % 10, which is 5.
     */
    public static void main(String[] args) throws CalculateException {
        int x = 15;
        int y = 10;
        Object result = new Modulo().calculate(x, y);
        System.out.println(result);
    }
}
