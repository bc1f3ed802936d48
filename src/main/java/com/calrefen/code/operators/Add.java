/*
 * Adds two operands: when StringUtils.isNumber accepts both texts it sums them as long values, or
 * as doubles if either text has a decimal point, and any other pair is joined as text.
 */
package com.calrefen.code.operators;

import com.calrefen.code.CalculateException;
import com.calrefen.utils.StringUtils;

public class Add extends Operator {
    public Add() {
        super("+", 4);
    }

    @Override
    public Object calculate(Object... objects) throws CalculateException {
        // Exactly two operands are needed; a null array or any other count raises
        // CalculateException.
        if (objects != null && objects.length == 2) {
            String x = objects[0].toString();
            String y = objects[1].toString();
            if (StringUtils.isNumber(x) && StringUtils.isNumber(y)) {
                // For example, 2 and 3 give Long 5, 2 and 0.5 give Double 2.5, and "a" and 1 give
                // "a1".
                if (!x.contains(".") && !y.contains(".")) {
                    return Long.valueOf(x) + Long.valueOf(y);
                } else {
                    return Double.valueOf(x) + Double.valueOf(y);
                }
            }
            return x + y;
        }
        throw new CalculateException("Incorrect calculation objects.");
    }
}
