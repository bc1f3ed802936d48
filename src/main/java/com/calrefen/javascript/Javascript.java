/*
 * Models parsed JSON-like values as a tree of JSObject nodes and binds them onto Java objects.
 * Object keeps its keys in insertion order. Its set fills a Map, a Json.Serializable or an
 * instance's fields by reflection, calling cast on each child to convert it to the field's type,
 * which recurses through nested Objects and Arrays. getValue instead turns a node into plain Java
 * maps, lists, strings, numbers, booleans and dates. The value classes are inner classes, so they
 * are built from a Javascript instance, as parse does for booleans and numbers.
 */
package com.calrefen.javascript;

import com.calrefen.log.Logger;
import com.calrefen.utils.ClassUtils;
import com.calrefen.utils.StringUtils;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class Javascript {
	
	/**
	 * One constant per value class below.
	 */
	public  static enum  Type 
	{
		Object,
		Array,
		String,
		Boolean,
		Number,
		Date
	}

	/**
	 * Three directions of conversion: cast builds a new value of a requested type, set writes into
	 * or replaces a given value, and getValue gives the plain Java form.
	 */
	public interface JSObject
	{

		/**
		 * 把Javascript自定义对象通过类型转换为另外对象对象
		 * @param type 目标类型
		 */
		java.lang.Object cast(Class<?> type);

		/**
		 * 设置Javascript类型对象值
		 * @param instance
		 * @return 使用Javascript对象后反回，为了兼容原始类型的参数传入
		 */
		java.lang.Object set(java.lang.Object instance);

		/**
		 * 获取Javascript类型对象的Java类型值
		 */
		java.lang.Object getValue();
		
	}

	/**
	 * JSON object node. A child may be null, standing for a JSON null, and each method here turns
	 * a null child into a null value.
	 */
	public class Object  implements JSObject
	{
		/**
		 * LinkedHashMap keeps insertion order for getKeys, getValue and map filling; setting an
		 * existing key again replaces its value in its old position.
		 */
		private Map<java.lang.String,JSObject> map =new LinkedHashMap();

		public void set(java.lang.String key,JSObject value)
		{map.put(key,value);}
		public JSObject get(java.lang.String name)
		{return map.get(name);}
		public java.lang.String[] getKeys()
		{return map.keySet().toArray(new java.lang.String[]{});}
		

		/**
		 * 把当前对象转换为类的对象
		 * @param t 要转换类型
		 * @param <T> 泛型
		 * @return 结果
		 */
		public <T> T getObject(Class<T> t)
		{

			// If the instance can't be created, the failure is only logged and null is returned,
			// because set(null) returns at once.
			T object=ClassUtils.createInstance(t);

			if(object==null)
			{
				Logger.debug("Create instance of %s failure", t.getName());
			}
			set(object);
			return object;

		}

		@Override
		public java.lang.Object set(java.lang.Object t)
		{

			if(t==null)
				return t;			
			// A Json.Serializable reads itself from this node, so no fields are set reflectively.
			if(t instanceof Json.Serializable)
			{
				((Json.Serializable)t).fromJson(this);
				return t;
			}
			Class<?> type=t.getClass();
			// Map targets get every key with its plain value, overwriting equal keys and keeping
			// any others.
			if(Map.class.isAssignableFrom(type)) 
			{
				@SuppressWarnings("unchecked")
				Map<java.lang.Object,java.lang.Object> m=(Map<java.lang.Object, java.lang.Object>) t;
				for(java.util.Map.Entry<java.lang.String, JSObject> entry:map.entrySet())
				{
					m.put(entry.getKey(),entry.getValue()!=null?entry.getValue().getValue():null);
				}
				return t;


			}
			List<Field> fields=ClassUtils.getFields(type);
			if(fields!=null && fields.size()>0)
			{
				for(Field f:fields)
				{

					// Fields without a matching key keep their current value, while a key holding
					// null sets the field to null. A field written under @Expose(name) is read
					// back under that name.
					com.calrefen.annotations.javascript.Expose expose=f.getAnnotation(com.calrefen.annotations.javascript.Expose.class);
					java.lang.String name=expose!=null && !StringUtils.isNullOrEmpty(expose.name())?expose.name():f.getName();
					if(!map.containsKey(name))
						continue;

					JSObject o=get(name);
					Class<?> fieldType=f.getType(); 
					
					// 检查是否有Type标记，如果有则自己类型转换
					com.calrefen.annotations.javascript.Type typeAnnotation=f.getAnnotation(com.calrefen.annotations.javascript.Type.class);
					// The annotation's class replaces the declared field type for every conversion
					// below.
					if(typeAnnotation!=null)
						fieldType=typeAnnotation.value();
					java.lang.Object value=null;
					if(o!=null)
					{
						// Array fields convert by component type, and Array.cast returns a new
						// array of it.
						if(fieldType.isArray())
						{
							value=o.cast(fieldType.getComponentType());
						}else if(Collection.class.isAssignableFrom(fieldType))
						{
							value=ClassUtils.createInstance(fieldType);
							if(value!=null)
							{
								java.lang.reflect.Type genericType=f.getGenericType();
								java.lang.Object v=null;
								// The first type argument is the element type; a raw Collection
								// casts to Object and so gets plain values.
								if(genericType instanceof ParameterizedType && 
										((ParameterizedType)genericType).getActualTypeArguments().length>0)
									v=o.cast((Class<?>) ((ParameterizedType)genericType).getActualTypeArguments()[0]);
								else
									v=o.cast(java.lang.Object.class);
								if(v!=null)
								{
									// An Array child yields an array whose items are added one by
									// one; any other child is added as a single element.
									if(v.getClass().isArray())
									{
										for(int i=0;i<java.lang.reflect.Array.getLength(v);i++)
										{
											java.lang.Object item=java.lang.reflect.Array.get(v, i);
											((Collection)value).add(item);
										}
									}else
									{
										((Collection)value).add(v);
									}
								}

							}
						}else if(Map.class.isAssignableFrom(fieldType))
						{
							// Only a plain Object child fills a map; an Array child, whose class
							// differs, or a scalar leaves value null, so the field is set to null.
							if(o.getClass().equals(Object.class))
							{
								value=ClassUtils.createInstance(fieldType);
								if(value!=null)
								{
									java.lang.reflect.Type genericType=f.getGenericType();
									Class<?> keyType=java.lang.String.class;
									Class<?> valueType=java.lang.Object.class;
									// Without two type arguments the keys stay String and the
									// values stay plain Java values; keys convert through
									// ClassUtils.valueOf, values through cast.
									if(genericType instanceof ParameterizedType&& 
										((ParameterizedType)genericType).getActualTypeArguments().length>1)
									{
										keyType=(Class<?>) ((ParameterizedType)genericType).getActualTypeArguments()[0];
										valueType=(Class<?>) ((ParameterizedType)genericType).getActualTypeArguments()[1];													
									}
									@SuppressWarnings("unchecked")
									Map<java.lang.Object,java.lang.Object> m=(Map<java.lang.Object, java.lang.Object>) value;
									for(java.lang.String key : ((Object)o).getKeys())
									{
										java.lang.Object k=ClassUtils.valueOf(key, keyType);
										java.lang.Object v=((Object)o).get(key)==null?null:((Object)o).get(key).cast(valueType);
										m.put(k,v);
									}
								}
							}
						}else
							value=o.cast(fieldType);
					}
					// Reached for each matching key, so a null child, a failed instance creation
					// or a null conversion writes null.
					ClassUtils.setValue(f, t, value);
				}
			}
			return t;
		}

		@Override
		public java.lang.Object cast(Class<?> t) {
			// Object asks for the plain Java value, as for Map<String, Object> values.
			if(t==java.lang.Object.class)
				return getValue();
			return getObject(t);
		}

		@Override
		public java.lang.Object getValue() {
			// Builds a new map on each call, recursing so nested Objects become maps and Arrays
			// become lists.
			Map<java.lang.String,java.lang.Object> m=new LinkedHashMap<>();
			for(Map.Entry<java.lang.String,JSObject> entry : map.entrySet())
			{
				m.put(entry.getKey(), entry.getValue()==null?null:entry.getValue().getValue());
			}
			return m;
		}
		
	}

	/**
	 * JSON array node: items live in list, and getValue, cast and set read only the list; the
	 * inherited key map is used only through the inherited key methods.
	 */
	public class Array  extends Object 
	{
		private List<JSObject> list=new ArrayList<>();
		public void push(JSObject object)
		{list.add(object);}
		public int length()
		{return list.size();}
		public JSObject get(int index)
		{return list.get(index);}
		public void set(int index,JSObject object)
		{list.set(index, object);}
		public java.lang.Object getArray(Class<?> type)
		{
			// Converts each item to the element type; with a primitive element type every item
			// must be non-null, since a null can't be stored in a primitive array.
			java.lang.Object o=java.lang.reflect.Array.newInstance(type, length());
			for(int i=0;i<length();i++)
			{
				java.lang.reflect.Array.set(o, i, get(i)==null?null:get(i).cast(type));
			}
			return o;
		}

		@Override
		public java.lang.Object cast(Class<?> t)
		{
			// An array class and its component type give the same result: both int[].class and
			// int.class ask for an int[].
			return getArray(t.isArray()?t.getComponentType():t);
		}

		@Override
		public java.lang.Object set(java.lang.Object t) 
		{
			// t must not be null. Arrays are filled up to the shorter length, so 3 items into a
			// 2-slot array write 2, and extra slots keep their values.
			if(t.getClass().isArray())
			{
				Class<?> type=t.getClass().getComponentType();
				for(int i=0;i<length();i++)
				{
					if(java.lang.reflect.Array.getLength(t)>i)
						java.lang.reflect.Array.set(t, i, get(i)==null?null:get(i).cast(type));
				}

			}else if(Collection.class.isAssignableFrom(t.getClass()))
			{
				// Collections get plain values appended, not converted to any element type; other
				// targets come back unchanged.
				for(int i=0;i<length();i++)
				{
					((Collection) t).add(get(i)==null?null:get(i).getValue());
				}
			}
			return t;
		}
		@Override
		public java.lang.Object getValue()
		{
			List<java.lang.Object> list=new ArrayList<>();
			for(int i=0;i<length();i++)
			{
				list.add(get(i)==null?null:get(i).getValue());
			}
			return list;
		}

	}

	/**
	 * JSON string node; the text may be null, and length then counts 0.
	 */
	public class String  implements JSObject
	{
		private java.lang.String string;
		public String(java.lang.String s)
		{
			string=s;
		}
		public int length()
		{
			if(!StringUtils.isNullOrEmpty(string))
				return string.length();
			return 0;
		}
		public java.lang.String toString()
		{
			return string;
		}
		@Override
		public java.lang.Object cast(Class<?> t)
		{
			if(t==java.lang.Object.class)
				return getValue();
			// Any other type goes through ClassUtils.valueOf on the text.
			return ClassUtils.valueOf(toString(), t);
		}
		@Override
		public java.lang.Object set(java.lang.Object t) 
		{
			// Returns the text whatever t held; reassigning the parameter doesn't reach the
			// caller's value, so callers must use the return value.
			t=toString();
			return t;
		}

		@Override
		public java.lang.Object getValue()
		{
			return toString();
		}
	}

	public class Number  implements JSObject
	{

		private java.lang.Number number;

		public Number(java.lang.Number n)
		{
			number=n;
		}

		public int intValue()
		{
			return number.intValue();

		}
		public long longValue()
		{

			return number.longValue();
		}
		public float floatValue()
		{

			return number.floatValue();
		}
		public double doubleValue()
		{

			return number.doubleValue();
		}
		public byte byteValue()
		{			

			return number.byteValue();
		}
		public short shortValue()
		{
			return number.shortValue();
		}

		public java.lang.Number getNumber()
		{
			return number;
		}

		@Override
		public java.lang.Object cast(Class<?> t)
		{
			if(t==java.lang.Object.class)
				return getValue();
			return ClassUtils.valueOf(getNumber().toString(),t);
		}

		@Override
		public java.lang.Object set(java.lang.Object t)
		{
			// The number is converted through its decimal text to the argument's class, so t must
			// not be null.
			t=ClassUtils.valueOf(getNumber().toString(),t.getClass());
			return t;
		}

		@Override
		public java.lang.Object getValue() 
		{
			return getNumber();
		}
	}

	public class Boolean implements JSObject
	{
		private boolean value;
		public Boolean(boolean b)
		{
			value=b;
		}
		public boolean booleanValue()
		{
			return value;
		}
		@Override
		public java.lang.Object getValue() {
			return booleanValue();
		}
		@Override
		public java.lang.Object cast(Class<?> t) 
		{
			// String gives the text form, boolean, Boolean and Object give the value, and any
			// other type yields false rather than null.
			if(t.equals(java.lang.String.class))
			{
				return booleanValue()?"true":"false";
			}else if(t.equals(boolean.class)||t.equals(java.lang.Boolean.class)||t.equals(java.lang.Object.class))
			{
				return booleanValue();
			}
			return false;
		}
		@Override
		public java.lang.Object set(java.lang.Object t) 
		{
			// Only a Boolean argument is replaced by this value; anything else comes back
			// unchanged.
			if(t.getClass().equals(boolean.class)||t.getClass().equals(java.lang.Boolean.class))
			{
				t=booleanValue();
			}
			return t;
		}
	}

	public class Date implements JSObject
	{
		private java.util.Date date;

		public Date(java.util.Date date)
		{
			this.date=date;
		}

		public  java.util.Date getDate()
		{
			return date;
		}
		@Override
		public java.lang.Object cast(Class<?> t) {
			if(t.equals(java.lang.String.class))
			{
				// A new SimpleDateFormat on each call, since instances keep state and must not be
				// shared between threads; it formats in the default time zone.
				SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				return dateFormat.format(getDate());
			}else if(java.util.Date.class.isAssignableFrom(t))
			{
				return getDate();
			}
			return null;

		}

		@Override
		public java.lang.Object set(java.lang.Object t)
		{

			// A Date target is replaced by the stored date and a String target by its formatted
			// text; other targets come back unchanged.
			if(java.util.Date.class.isAssignableFrom(t.getClass()))
				t=getDate();
			else if(java.lang.String.class.equals(t.getClass()))
			{
				SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				t=dateFormat.format(getDate());
			}
			return t;
		}

		@Override
		public java.lang.Object getValue() 
		{
			return getDate();
		}
	}


	 /**
	 * 解析一个Json字符串值
	 * @param input 输入的字符串
	 */
	public static JSObject parse(java.lang.String input)
	{
		// Inner classes need an enclosing instance, hence js. A bit length below 64 means the
		// value fits a long: 9223372036854775807 has 63 bits and becomes a Long, while
		// 9223372036854775808 has 64 and becomes a Double.
		Javascript js=new Javascript();
		// Pattern.matches needs the whole input to match, so only exactly "true" or "false"
		// becomes a Boolean. Whole numbers in the long range are tested before decimals, so "-42"
		// becomes a Long, and "4.2", "1e3" or a 20-digit number a Double. Quotes and anything else
		// give null.
		if(Pattern.matches("^true|false$", input))
			return js.new Boolean("true".equals(input));
		else if(Pattern.matches("^-?\\d+$", input) && new java.math.BigInteger(input).bitLength() < 64)
			return js.new Number(Long.valueOf(input));
		else if(Pattern.matches("^-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?$", input))
			return js.new Number(Double.valueOf(input));

		return null;
	} 
}
