/*
 * Holds a record's values under case-insensitive keys, while a parallel LinkedHashMap keeps each
 * key's first spelling and insertion order; put, remove and clear update both maps so they stay in
 * step, and toJson writes only from the parallel map. The typed getters read through getObject,
 * which can retry a missed name through the attached Model's field, and convert the value's text
 * form. Reflection helpers copy values into a Java object's fields or build an Entity from one.
 */
package com.calrefen.data;

import com.calrefen.javascript.Javascript;
import com.calrefen.javascript.Json;
import com.calrefen.log.Logger;
import com.calrefen.utils.ClassUtils;
import com.calrefen.utils.DateUtils;
import com.calrefen.utils.StringUtils;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.collections4.map.CaseInsensitiveMap;

public class Entity extends CaseInsensitiveMap<String, Object> implements Json.Serializable {
    /**
     * Optional; getObject consults it only when a name is not found directly.
     */
    private Model model;
    // Keeps the original key case and insertion order for JSON output
    private Map<String, Object> dataMap = new LinkedHashMap<String, Object>();

    @Override
    public Object put(String key, Object value) {
        // Every put must also go to dataMap, because toJson writes only from dataMap. A key that
        // differs only in case replaces the value under the first spelling.
        key = getSpelling(key);
        // Both maps receive the same spelling, so after put("Name", 1) and put("NAME", 2), dataMap
        // holds only "Name" with the value 2.
        dataMap.put(key, value);
        return super.put(key, value);
    }

    @Override
    public Object remove(Object key) {
        // A removed key leaves dataMap too, under the spelling it was put with.
        dataMap.remove(getSpelling(String.valueOf(key)));
        return super.remove(key);
    }

    /**
     * The spelling under which dataMap holds key, ignoring case; key itself when it is absent.
     */
    private String getSpelling(String key) {
        // This is a linear scan, so each put and remove takes time proportional to the number of
        // keys.
        for (String k : dataMap.keySet()) {
            if (k.equalsIgnoreCase(key)) {
                return k;
            }
        }
        return key;
    }

    @Override
    public void clear() {
        // Clearing dataMap as well keeps toJson from writing values that are gone.
        dataMap.clear();
        super.clear();
    }

    public Model getModel() {
        return model;
    }

    public void setModel(Model model) {
        this.model = model;
    }

    public Object getObject(String name) {
        // The direct lookup ignores case; the model is asked for a matching field only when this
        // lookup misses.
        if (this.containsKey(name)) {
            return this.get(name);
        }

        if (getModel() != null) {
            Field field = getModel().getField(name);
            if (field != null) {
                // If name is the field's name, the lookup is retried under the field's alias;
                // otherwise it is retried under the field's name.
                name = name.equalsIgnoreCase(field.getName()) ? field.getAlias() : field.getName();
                if (this.containsKey(name)) {
                    return this.get(name);
                }
            }
        }
        return null;
    }

    /**
     * Returns the first non-null value among the names, skipping null or empty names; on an
     * ordinary HashMap the lookup is case-sensitive.
     */
    public static Object getObject(Map<?, ?> entity, String... names) {
        if (entity == null || entity.size() ==0 || names == null || names.length == 0) return null;
        for (String name : names) {
            if (!StringUtils.isNullOrEmpty(name)) {
                Object object = entity.get(name);
                if (object != null) return object;
            }
        }
        return null;
    }

    public String getString(String name) {
        Object object = getObject(name);
        if (object != null) {
            return String.valueOf(object);
        }
        return null;
    }

    public Integer getInteger(String name) {
        String object = getString(name);
        if (!StringUtils.isNullOrEmpty(object)) {
            // Text matching ClassUtils.PATTERN_NUMBER_FLOAT is parsed as a double and truncated
            // toward zero, so 3.9 becomes 3 and -3.9 becomes -3; other text goes to
            // Integer.valueOf, which throws NumberFormatException when the text is not an int.
            return ClassUtils.PATTERN_NUMBER_FLOAT.matcher(object).matches() ? Double.valueOf(object).intValue() : Integer.valueOf(object);
        }
        return null;
    }

    public Long getLong(String name) {
        String object = getString(name);
        if (!StringUtils.isNullOrEmpty(object)) {
            return ClassUtils.PATTERN_NUMBER_FLOAT.matcher(object).matches() ? Double.valueOf(object).longValue() : Long.valueOf(object);
        }
        return null;
    }

    public Double getDouble(String name) {
        String object = getString(name);
        // Only an optional minus, digits and an optional fraction pass, so "1e5", "+1" and ".5"
        // give null rather than an exception.
        if (!StringUtils.isNullOrEmpty(object) && Pattern.matches("^\\-?\\d+(\\.\\d+)?$", object)) {
            return Double.valueOf(object);
        }
        return null;
    }

    public Float getFloat(String name) {
        String object = getString(name);
        if (!StringUtils.isNullOrEmpty(object) && Pattern.matches("^\\-?\\d+(\\.\\d+)?$", object)) {
            return Float.valueOf(object);
        }
        return null;
    }

    public Boolean getBoolean(String name) {
        String object = getString(name);
        if (!StringUtils.isNullOrEmpty(object)) {
            // Boolean.valueOf is true only for "true" in any case, so "yes" or "1" give false.
            return Boolean.valueOf(object);
        }
        return null;
    }

    public Short getShort(String name) {
        String object = getString(name);
        if (!StringUtils.isNullOrEmpty(object)) {
            return ClassUtils.PATTERN_NUMBER_FLOAT.matcher(object).matches() ? Double.valueOf(object).shortValue() : Short.valueOf(object);
        }
        return null;
    }

    public Byte getByte(String name) {
        String object = getString(name);
        if (!StringUtils.isNullOrEmpty(object)) {
            // The double path narrows by casting, so 300.5 becomes the byte 44, whereas
            // Byte.valueOf("300") throws NumberFormatException.
            return ClassUtils.PATTERN_NUMBER_FLOAT.matcher(object).matches() ? Double.valueOf(object).byteValue() : Byte.valueOf(object);
        }
        return null;
    }

    public Date getDate(String name) {
        Object date = getObject(name);
        // A stored Date is returned as it is; any other value is parsed from its text by
        // DateUtils.valueOf.
        if (date instanceof Date) {
            return (Date)date;
        }

        String object = getString(name);
        if (!StringUtils.isNullOrEmpty(object)) {
            return DateUtils.valueOf(object);
        }
        return null;
    }

    public char getChar(String name) {
        String object = getString(name);
        if (!StringUtils.isNullOrEmpty(object)) {
            return object.charAt(0);
        }
        // The char 0 is returned for a missing or empty value, since a primitive cannot be null.
        return 0;
    }

    public <T> T toObject(Class<T> type) {
        T instance = ClassUtils.createInstance(type);
        return (T)toObject(instance);
    }

    public Object toObject(Object object) {
        if (object == null) return null;
        Class<?> type = object.getClass();
        List<java.lang.reflect.Field> fields = ClassUtils.getFields(type);
        if (fields != null && fields.size() > 0) {
            for (java.lang.reflect.Field field : fields) {
                field.setAccessible(true);
                // Each field receives getObject of its own name, so keys match field names
                // ignoring case, and fields with no matching key are passed null.
                ClassUtils.setValue(field, object, this.getObject(field.getName()));
            }
        }
        return object;
    }

    public static String getValue(Map<?, ?> entity, String... names) {
        if (entity == null || entity.size() ==0 || names == null || names.length == 0) return null;
        for (String name : names) {
            if (!StringUtils.isNullOrEmpty(name)) {
                Object object = entity.get(name);
                if (object != null) {
                    if (object instanceof Date) {
                        // Dates are formatted as "yyyy-MM-dd HH:mm:ss" in the default time zone;
                        // other values use String.valueOf.
                        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date)object);
                    }
                    return String.valueOf(object);
                }
            }
        }
        return null;
    }

    public static Entity fromObject(Object object) {
        if (object == null) return null;
        Entity dictionary = null;

        List<java.lang.reflect.Field> fields = ClassUtils.getFields(object.getClass());
        if (fields != null && fields.size() > 0) {
            dictionary = new Entity();
            for (java.lang.reflect.Field field : fields) {
                field.setAccessible(true);
                // A getter named "get" plus the capitalized field name is preferred over reading
                // the field directly; a failure in either is logged at debug level, and that field
                // is then left out.
                Method method = ClassUtils.getMethod(object.getClass(), "get" + StringUtils.capitalize(field.getName()));
                Object fieldValue = null;
                try {
                    if (method != null) {
                        fieldValue = method.invoke(object);
                    } else {
                        fieldValue = field.get(object);
                    }
                } catch (Exception ex) {
                    Logger.debug(ex.getMessage());
                }

                if (fieldValue != null) {
                    // An enum becomes the text of its value field when it has one, otherwise the
                    // text of its ordinal, and a null there becomes the empty string; a Class
                    // value becomes its name.
                    if (fieldValue.getClass().isEnum()) {
                        java.lang.reflect.Field valueField = ClassUtils.getField(fieldValue.getClass(), "value");
                        Object value = null;
                        if (valueField != null) {
                            value = ClassUtils.getValue(fieldValue, valueField);
                        } else {
                            value = ClassUtils.invoke(fieldValue, "ordinal", new Class[0]);
                        }
                        fieldValue = value == null ? "" : String.valueOf(value);
                    } else if (fieldValue.getClass().equals(Class.class)) {
                        fieldValue = ((Class<?>)fieldValue).getName();
                    }
                    dictionary.put(field.getName(), fieldValue);
                }
            }
        }
        // The result stays null, not an empty Entity, when the class yields no fields; null fields
        // are never put, so they are absent rather than null.
        return dictionary;
    }

    public static Entity fromJson(String json) {
        Entity entity = new Entity();
        Json.fromJson(json, entity);
        return entity;
    }

    @Override
    public void fromJson(Javascript.JSObject jsObject) {
        if (jsObject != null) {
            CaseInsensitiveMap<String, Object> map = new CaseInsensitiveMap<>();
            ((Javascript.Object)jsObject).set(map);
            // The temporary map stores lower-cased keys, and its putAll passes each one through
            // put, so keys first added this way reach dataMap, and so toJson, in lower case.
            this.putAll(map);
        }
    }

    @Override
    public String toJson() {
        return toJson(new Json());
    }

    @Override
    public String toJson(Json context) {
        StringBuilder json = new StringBuilder();
        json.append("{");
        for (Map.Entry<String, Object> entry : dataMap.entrySet()) {
            if (context.serializable(this.getClass(), entry.getKey(), entry.getValue())) {
                json.append(String.format("\"%s\" : %s,",
                        context.encode(entry.getKey()),
                        context.serialize(entry.getValue())));
            }
        }
        // Drops the trailing comma; an empty or fully filtered map leaves only "{", so the result
        // is "{}".
        if (json.charAt(json.length() - 1) == ',') {
            json.deleteCharAt(json.length() - 1);
        }
        json.append("}");

        return json.toString();
    }
}
