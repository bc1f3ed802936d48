/*
 * Tells whether the first of two operands is greater, comparing numbers as long or double values
 * and date texts by instant. Any other pair, including strings, booleans and dates that fail to
 * parse, raises CalculateException.
 */
package com.calrefen.code.operators;

import com.calrefen.code.CalculateException;
import com.calrefen.utils.DateUtils;
import com.calrefen.utils.StringUtils;

import java.util.Date;

public class Greater extends Operator {
    public Greater() {
        super(">", 6);
    }

    @Override
    public Object calculate(Object... objects) throws CalculateException {
        if (objects != null && objects.length == 2) {
            String x = objects[0].toString();
            String y = objects[1].toString();
            // Numbers are checked before dates, so numeric text is never read as a date; "10" and
            // "9.5" compare as doubles and give true.
            if (StringUtils.isNumber(x) && StringUtils.isNumber(y)) {
                if (!x.contains(".") && !y.contains(".")) {
                    return Long.valueOf(x) > Long.valueOf(y);
                } else {
                    return Double.valueOf(x) > Double.valueOf(y);
                }
            } else if (DateUtils.isDate(x) && DateUtils.isDate(y)) {
                Date xDate = DateUtils.valueOf(x);
                Date yDate = DateUtils.valueOf(y);
                if (xDate != null && yDate != null) {
                    return xDate.getTime() > yDate.getTime();
                }
            }
        }
        throw new CalculateException("Incorrect calculation objects.");
    }

    /**
     * Prints the result of 1 > 2, which is false.
     */
    public static void main(String[] args) throws CalculateException {
        Greater greater = new Greater();
        Object object = greater.calculate(1, 2);
        System.out.println(object);
    }
}
