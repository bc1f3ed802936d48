/*
 * Names the value kinds of a data field and maps them to Java classes, Java type names and
 * java.sql.Types codes, while fromJavaType and toType map the other way. Names print in lower
 * case. The mappings are not exact inverses: fromJavaType never yields Object or Enum, and the
 * Float kind always maps to Double.
 */
package com.calrefen.data;

import com.calrefen.log.Logger;

import java.math.BigInteger;
import java.util.Date;

public enum DataType {
    Object,
    String,
    Date,
    Boolean,
    Integer,
    Float,
    Binary,
    Enum;

    @Override
    public String toString() {
        // Lower-cases the constant name, so Integer prints as "integer"; toType matches against
        // this text.
        return super.toString().toLowerCase();
    }

    /**
     * Only Integer looks at length: below 4 gives Byte, below 6 Short, below 11 Integer, and
     * anything else Long, so 10 gives Integer and 11 gives Long; Object and Enum give
     * Object.class.
     */
    public Class<?> getJavaType(int length, int scale) {
        if (this == DataType.String) {
            return String.class;
        } else if (this == DataType.Boolean) {
            return Boolean.class;
        } else if (this == DataType.Date) {
            return Date.class;
        } else if (this == DataType.Float) {
            // Logs this warning on every Float lookup.
            Logger.warn("Float and dobule not distinction");
            return Double.class;
        } else if (this == DataType.Binary) {
            return byte[].class;
        } else if (this == DataType.Integer) {
            if (length < 4) return Byte.class;
            if (length < 6) return Short.class;
            if (length < 11) return Integer.class;
            return Long.class;
        }
        return Object.class;
    }

    /**
     * Every integral class, boxed or primitive, maps to Integer, as do BigInteger and enums;
     * byte[] and Byte[] map to Binary, Date and its subclasses to Date, and any other class,
     * String included, to String.
     */
    public static DataType fromJavaType(Class<?> type) {
        if (Long.class.equals(type) || long.class.equals(type)) return DataType.Integer;
        if (BigInteger.class.equals(type)) return DataType.Integer;
        if (Integer.class.equals(type) || int.class.equals(type)) return DataType.Integer;
        if (Short.class.equals(type) || short.class.equals(type)) return DataType.Integer;
        if (Byte.class.equals(type) || byte.class.equals(type)) return DataType.Integer;

        if (Double.class.equals(type) || double.class.equals(type)) return DataType.Float;
        if (Float.class.equals(type) || float.class.equals(type)) return DataType.Float;

        if (Boolean.class.equals(type) || boolean.class.equals(type)) return DataType.Boolean;

        if (type.isArray() && (type.getComponentType().equals(byte.class) || type.getComponentType().equals(Byte.class))) return DataType.Binary;

        if (Date.class.isAssignableFrom(type)) return DataType.Date;

        if (type.isEnum()) return DataType.Integer;

        return DataType.String;
    }

    /**
     * Makes the same choices as getJavaType but returns them as source text, with Date fully
     * qualified because it is not in java.lang.
     */
    public String getJavaTypeName(int length, int scale) {
        if (this == DataType.String) {
            return "String";
        } else if (this == DataType.Boolean) {
            return "Boolean";
        } else if (this == DataType.Date) {
            return "java.util.Date";
        } else if (this == DataType.Float) {
            Logger.warn("Float and dobule not distinction");
            return "Double";
        } else if (this == DataType.Binary) {
            return "byte[]";
        } else if (this == DataType.Integer) {
            if (length < 4) return "Byte";
            if (length < 6) return "Short";
            if (length < 11) return "Integer";
            return "Long";
        }
        return "Object";
    }

    /**
     * Integer maps to BIGINT whatever its length; String, Object and Enum all fall through to
     * VARCHAR.
     */
    public int toSqlType() {
        if (this == DataType.Float) {
            return java.sql.Types.DOUBLE;
        } else if (this == DataType.Integer) {
            return java.sql.Types.BIGINT;
        } else if (this == DataType.Date) {
            return java.sql.Types.TIMESTAMP;
        } else if (this == DataType.Binary) {
            return java.sql.Types.BINARY;
        } else if (this == DataType.Boolean) {
            return java.sql.Types.BOOLEAN;
        }
        return java.sql.Types.VARCHAR;
    }

    /**
     * Matches the lower-case names ignoring case, so "INTEGER" gives Integer; unknown text and
     * null fall back to String.
     */
    public static DataType toType(String value) {
        for (DataType item : DataType.values()) {
            if (item.toString().equalsIgnoreCase(value)) return item;
        }
        return DataType.String;
    }
}
