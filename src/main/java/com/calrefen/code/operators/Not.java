/*
 * Negates one operand by truthiness: null, the exact text "false" and text that
 * StringUtils.isBlankString accepts count as false and give true, and anything else gives false.
 */
package com.calrefen.code.operators;

import com.calrefen.code.CalculateException;
import com.calrefen.utils.StringUtils;

public class Not extends Operator {
    public Not() {
        super("!", 2);
    }

    @Override
    public Object calculate(Object... objects) throws CalculateException {
        if (objects != null && objects.length == 1) {
            String x = objects[0] == null ? null : objects[0].toString();
            // The match is case-sensitive, so Boolean.FALSE, whose text is "false", gives true,
            // but "False" does not match.
            if (x == null || "false".equals(x) || StringUtils.isBlankString(x))  {
                return true;
            }
            return false;
        }
        throw new CalculateException("Incorrect calculation objects.");
    }

    public static void main(String[] args) throws CalculateException {
        Object object = new Not().calculate(11);
        System.out.println(object);
    }
}
