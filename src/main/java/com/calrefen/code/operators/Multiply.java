/*
 * Multiplies two numeric operands, as long values when neither text has a decimal point and as
 * doubles otherwise; anything else raises CalculateException.
 */
package com.calrefen.code.operators;

import com.calrefen.code.CalculateException;
import com.calrefen.utils.StringUtils;

public class Multiply extends Operator {
    public Multiply() {
        super("*", 3);
    }

    @Override
    public Object calculate(Object... objects) throws CalculateException {
        if (objects != null && objects.length == 2) {
            String x = objects[0].toString();
            String y = objects[1].toString();
            if (StringUtils.isNumber(x) && StringUtils.isNumber(y)) {
                // Long products wrap on overflow, as Java long arithmetic does; 3 and 0.5 take the
                // double path and give 1.5.
                if (!x.contains(".") && !y.contains(".")) {
                    return Long.valueOf(x) * Long.valueOf(y);
                } else {
                    return Double.valueOf(x) * Double.valueOf(y);
                }
            }
        }
        throw new CalculateException("Incorrect calculation objects.");
    }

    /**
     * Prints 15 * 10, which is 150.
     */
    public static void main(String[] args) throws CalculateException {
        int x = 15;
        int y = 10;
        Object result = new Multiply().calculate(x, y);
        System.out.println(result);
    }
}
