/*
 * Converts between Java objects and JSON text in both directions. The Reader inner class scans
 * characters one at a time and keeps a stack of Context frames, one per open object or array, to
 * build a tree of Javascript values. The static fromJson methods make a fresh Json and Reader for
 * each call and can cast the tree to a class or copy it into an object. serialize walks an object
 * graph recursively, picks the output form by runtime type and reflects over the fields of plain
 * objects, with a stack of the objects on the current path to cut cycles. Include and exclude
 * Filters, the Expose annotation and three flags decide which members are written, and filters
 * only apply to members of the first object a Json instance serializes.
 */
package com.calrefen.javascript;

import com.calrefen.annotations.javascript.Expose;
import com.calrefen.log.Logger;
import com.calrefen.utils.ClassUtils;
import com.calrefen.utils.StringUtils;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Json {
	/**
	 * Created lazily by addIncludeFilter; when non-empty, a root member is written only if some
	 * filter in it matches.
	 */
	private List<Filter> includeFilters;
	/**
	 * Created lazily by addExcludeFilter; a root member matching any of these is dropped, checked
	 * after the include list.
	 */
	private List<Filter> excludeFilters;
	
	/**
	 * The stack, token buffer and source persist between calls, so fromJson builds a new Reader
	 * for every parse.
	 */
	public class Reader {
		/**
		 * In an object frame a key arrives first and is held in name; FLAG_SET_VALUE records that
		 * ':' was seen, so the next token is a value for that name, and next() clears both at each
		 * ','.
		 */
		public class Context{
			public static final byte FLAG_SET_VALUE = 1;
			private Javascript.JSObject object;
			private Javascript.Type type;
			private String name;
			private byte flag = 0;
			
			/**
			 * Any type other than Object or Array leaves object null.
			 */
			public Context(Javascript.Type type){
				Javascript js = new Javascript();
				this.type = type;
				if(this.type == Javascript.Type.Object){
					this.object = js.new Object();
				}else if(type == Javascript.Type.Array){
					this.object = js.new Array();
				}
			}
			
			/**
			 * A quoted string in an object is a key unless ':' was seen and a key is held; in
			 * {"a":"b"}, "a" becomes name and "b" is stored under it. In an array it is pushed as
			 * a Javascript String.
			 */
			public void append(String value){
				if(type == Javascript.Type.Object){
					if(this.flag == FLAG_SET_VALUE && !StringUtils.isNullOrEmpty(this.name)){
						((Javascript.Object)this.object).set(this.name, new Javascript().new String(value));
					}else{
						this.name = value;
					}
				}else{
					this.append(new Javascript().new String(value));
				}
			}
			
			/**
			 * In an object frame a value with no pending key is dropped; the key itself is cleared
			 * only by next().
			 */
			public void append(Javascript.JSObject value){
				if(this.type == Javascript.Type.Object){
					if(!StringUtils.isNullOrEmpty(this.name)){
						((Javascript.Object)this.object).set(this.name, value);
					}
				}else if(this.type == Javascript.Type.Array){
					((Javascript.Array)this.object).push(value);
				}
			}
			
			public Javascript.Type getType(){
				return this.type;
			}
			
			public byte getFlag(){
				return this.flag;
			}
			
			public void setFlag(byte flag){
				this.flag = flag;
			}
			
			public void setName(String name){
				this.name = name;
			}
			
			/**
			 * Called at each ',' so the next pair starts with a fresh key and no value flag.
			 */
			public void next(){
				this.name = null;
				this.flag = 0;
			}
			
			public Javascript.JSObject finish(){
				return this.object;
			}
			
			public Javascript.JSObject getObject(){
				return this.object;
			}
		}
		
		/**
		 * The top frame is the innermost open container; ',' and ':' handling peek it, so they
		 * need at least one open container.
		 */
		private Stack<Context> stack = new Stack<Context>();
		private java.io.Reader reader;
		
		public Javascript.JSObject read(String s){
			return read(new StringReader(s));
		}
		
		public Javascript.JSObject read(java.io.Reader reader){
			this.reader = reader;
			return read();
		}
		
		/**
		 * Returns the last container closed, which for well-formed input is the outermost one, or
		 * null if none closed. Unquoted tokens such as numbers, true or bare keys collect in
		 * builder until a delimiter or whitespace flushes them. An IOException is printed and the
		 * result so far is returned.
		 */
		private Javascript.JSObject read(){
			Javascript.JSObject value = null;
			int next;
			char ch = 0;
			try {
				loop:while((next = this.reader.read()) != -1){
					ch = (char)next;
					// a character read ahead by readUntilNonWhite is handled again in the same pass
					while(true){
						switch(ch){
						case ',':
							// Flushing first stores a pending bare token under the current key
							// before next() clears that key.
							this.flush();
							this.stack.peek().next();
							ch = this.readUntilNonWhite();
							continue;
						case ':':
							this.flush();
							// Flushing before the flag is set makes a bare key such as abcd become
							// the name, since flush treats buffered text as a key while the flag
							// is unset.
							this.stack.peek().setFlag(Context.FLAG_SET_VALUE);
							ch = this.readUntilNonWhite();
							continue;
						case '[':
							// The new container is attached to its parent at the opening bracket,
							// before its members are read, so the parent's key must already be
							// set.
							this.beginArray();
							continue loop;
						case ']':
							this.flush();
							value = this.endArray();
							continue loop;
						case '{':
							this.beginObject();
							continue loop;
						case '}':
							this.flush();
							value = this.endObject();
							continue loop;
						case '\'':
						case '"':
							// Strings outside any container are skipped.
							if(this.stack.size() > 0){
								this.stack.peek().append(this.readString(ch));
								ch = this.readUntilNonWhite();
								continue;
							}
							continue loop;
						case '\t':
						case '\r':
						case '\n':
						case ' ':
							// Whitespace ends a bare token; in {a : 1} the space after a turns it
							// into the key.
							this.flush();
							continue loop;
						default:
							// Digits, letters, signs and any other character extend the bare
							// token.
							this.builder.append(ch);
							continue loop;
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return value;
		}
		
		private void beginObject(){
			Context cxt = new Context(Javascript.Type.Object);
			if(this.stack.size() > 0){
				this.stack.peek().append(cxt.getObject());
			}
			this.stack.push(cxt);
		}
		
		private Javascript.JSObject endObject(){
			this.stack.peek().next();
			Javascript.JSObject value = this.stack.peek().finish();
			this.stack.pop();
			return value;
		}
		
		private void beginArray(){
			Context cxt = new Context(Javascript.Type.Array);
			if(this.stack.size() > 0){
				this.stack.peek().append(cxt.getObject());
			}
			this.stack.push(cxt);
		}
		
		private Javascript.JSObject endArray(){
			Javascript.JSObject value = this.stack.peek().finish();
			this.stack.pop();
			return value;
		}
		
		/**
		 * Reads up to the matching quote, which the caller has already consumed, and returns null
		 * if the input ends first. For 'it\'s' with quote ', the escaped quote is appended and the
		 * string ends at the final '.
		 */
		private String readString(char quote) throws IOException{
			StringBuilder b = new StringBuilder();
			char ch = 0;
			int next;
			while((next = this.reader.read()) != -1){
				ch = (char)next;
				// A backslash escapes the next character: \n, \t, \r, \b, \f and u with four hex digits are
				// decoded, any other character stands for itself.
				if(ch == '\\'){
					if((next = this.reader.read()) == -1)
						break;
					ch = (char)next;
					switch(ch){
					case 'n': b.append('\n'); break;
					case 't': b.append('\t'); break;
					case 'r': b.append('\r'); break;
					case 'b': b.append('\b'); break;
					case 'f': b.append('\f'); break;
					case 'u':
						char[] hex = new char[4];
						// If fewer than four characters are available, the escape adds nothing.
						if(this.reader.read(hex) == 4){
							b.append((char)Integer.parseInt(new String(hex), 16));
						}
						break;
					default: b.append(ch);
					}
					ch = 0;
					// continue skips the quote test, which is why an escaped quote never ends the
					// string.
					continue;
				}
				if(ch == quote){
					return b.toString();
				}
				b.append(ch);
			}
			return null;
		}
		
		
		/**
		 * Returns 0 at end of input.
		 */
		private char readUntilNonWhite() throws IOException{
			char ch = 0;
			int next;
			while((next = this.reader.read()) != -1){
				ch = (char)next;
				if(ch != '\t'&& ch != '\r' && ch != '\n' && ch != ' '){
					return ch;
				}
			}
			
			return 0;
		}
		
		StringBuilder builder = new StringBuilder();
		/**
		 * For {x:10}, "x" is flushed at ':' while the flag is unset, so it becomes the key, and
		 * "10" is flushed at '}' with the flag set, so it is parsed by Javascript.parse and stored
		 * as the value.
		 */
		private void flush(){
			if(this.builder.length() > 0){
				Context cxt = this.stack.peek();
				if(cxt.getType() == Javascript.Type.Object && cxt.getFlag() != Context.FLAG_SET_VALUE){
					cxt.setName(this.builder.toString());
				}else{
					cxt.append(Javascript.parse(this.builder.toString()));
				}
				
				this.builder = new StringBuilder();
			}
		}
	}
	
	/**
	 * 序列化过滤条件: 字段名, 或 字段名 运算符(=, !=, >, <, >=, <=) 值
	 * eg:fullName
	 * eg:deviceType=1
	 */
	public class Filter {
		/**
		 * When set, the filter applies only to members of classes assignable to this type.
		 */
		private Class<?> type;
		private String expression;
		/**
		 * When set, the filter applies only when the member's value is an instance of this type.
		 */
		private Class<?> fieldType;
		
		public Filter(){}
		
		public Filter(Class<?> type, String expression, Class<?> fieldType){
			this.type = type;
			this.expression = expression;
			this.fieldType = fieldType;
		}
		
		public Class<?> getType() {
			return type;
		}
		public void setType(Class<?> type) {
			this.type = type;
		}
		public String getExpression() {
			return expression;
		}
		public void setExpression(String expression) {
			this.expression = expression;
		}
		public Class<?> getFieldType() {
			return fieldType;
		}
		public void setFieldType(Class<?> fieldType) {
			this.fieldType = fieldType;
		}
	}
	
	/**
	 * Returns null for empty input or when no container was parsed; otherwise conversion is left
	 * to JSObject.cast.
	 */
	public static Object fromJson(String json, Class<?> c){
		Javascript.JSObject jo = fromJson(json);
		if(jo != null)
			return jo.cast(c);
		return null;
	}
	
	/**
	 * o is returned even when parsing yields nothing, unchanged in that case.
	 */
	public static Object fromJson(String json, Object o){
		Javascript.JSObject jo = fromJson(json);
		if(jo != null){
			jo.set(o);
		}
		return o;
	}
	
	public static Javascript.JSObject fromJson(String json){
		if(StringUtils.isNullOrEmpty(json)){
			return null;
		}
		// A fresh Json and Reader per call keep parser state from carrying over between documents.
		Json j = new Json();
		Reader jr = j.new Reader();
		return jr.read(json);
	}
	
	/**
	 * A new Json per call matters because serialize remembers its first argument as the root for
	 * filtering.
	 */
	public static String toJson(Object object){
		Json json = new Json();
		return json.serialize(object);
	}
	
	public static String toJson(Object object, boolean unicodeEncode, boolean serializeNulls, boolean requireExpose){
		Json json = new Json();
		json.setUnicodeEncode(unicodeEncode);
		json.setSerializeNulls(serializeNulls);
		json.setRequireExpose(requireExpose);
		return json.serialize(object);
	}
	
	/**
	 * Without trim, matches() needs the whole string to be braces around optional whitespace, so "
	 * {}" with a leading space is not empty.
	 */
	public static boolean isEmptyObject(String json){
		if(StringUtils.isNullOrEmpty(json)){
			return true;
		}
		
		return PATTERN_EMPTY_OBJECT.matcher(json).matches();
	}

	/**
	 * Only the outer brackets are checked after trimming, and DOTALL lets the body span lines, so
	 * main's "{abcd : '1234'}" gives true although its key is unquoted.
	 */
	public static boolean isJsonObject(String json){
		if(StringUtils.isNullOrEmpty(json)){
			return false;
		}
		
		return PATTERN_JSON_OBJECT.matcher(json.trim()).matches();
	}
	
	public String encode(String value){
		if(value == null || value.equals("")){
			return "";
		}
		
		StringBuilder builder = new StringBuilder();
		for(char ch : value.toCharArray()){
			switch(ch){
			case '"':
			case '\\':
				builder.append("\\"+ch);
				break;
			case '\t':
				builder.append("\\t");
				break;
			case '\n':
				builder.append("\\n");
				break;
			case '\r':
				builder.append("\\r");
				break;
			default:
				if(unicodeEncode && (ch < 32 || ch >= 256)){
					builder.append(String.format("\\u%04x", (int)ch));
				}else{
					builder.append(ch);
				}
				break;
			}
		}
		return builder.toString();
	}
	
	/**
	 * The regex matches a literal backslash followed by u and rewrites each to %u before handing
	 * the text to StringUtils.unescape.
	 */
	public String decode(String value){
		return StringUtils.unescape(value.replaceAll("\\\\u", "%u"));
	}
	
	/**
	 * When false, null values and empty strings are left out of maps and objects.
	 */
	private boolean serializeNulls = true;
	/**
	 * When true, a plain object is written only if its class carries Expose with serialize true,
	 * and then only its annotated fields.
	 */
	private boolean requireExpose = false;
	private boolean unicodeEncode = false; //将控制字符及大于0xFF的字符转为unicode编码
	public static Pattern COMPARE_OPERATORS = Pattern.compile("=|!=|>=|<=|>|<", Pattern.MULTILINE);
	public static Pattern PATTERN_EMPTY_OBJECT = Pattern.compile("^\\{\\s*\\}$", Pattern.MULTILINE);
	public static Pattern PATTERN_JSON_OBJECT = Pattern.compile("^\\{.*\\}$|^\\[.*\\]$", Pattern.MULTILINE | Pattern.DOTALL);

	public Json addIncludeFilter(String expression){
		return this.addIncludeFilter(null, expression, null);
	}
	
	/**
	 * Filters keep insertion order; filter stops at the first one that matches.
	 */
	public Json addIncludeFilter(Class<?> type, String expression, Class<?> fieldType){
		if(this.includeFilters == null){
			this.includeFilters = new ArrayList<Filter>();
		}
		
		this.includeFilters.add(new Filter(type, expression, fieldType));
		return this;
	}
	
	public Json addExcludeFilter(String expression){
		return this.addExcludeFilter(null, expression, null);
	}
	
	public Json addExcludeFilter(Class<?> type, String expression, Class<?> fieldType){
		if(this.excludeFilters == null){
			this.excludeFilters = new ArrayList<Filter>();
		}

		this.excludeFilters.add(new Filter(type, expression, fieldType));
		return this;
	}

	public void setSerializeNulls(boolean serializeNulls){
		this.serializeNulls = serializeNulls;
	}

	public void setRequireExpose(boolean requireExpose){
		this.requireExpose = requireExpose;
	}
	
	public void setUnicodeEncode(boolean unicodeEncode){
		this.unicodeEncode = unicodeEncode;
	}
	

	/**
	 * 是否会被序列化
	 * @param c 字段所属类
	 * @param key 字段名
	 * @param value 字段值
	 * @return 序列化,返回true
	 */
	public boolean serializable(Class<?> c, String key, Object value){
		// Include filters act as an allow list and exclude filters as a deny list: with include
		// deviceType=1 and exclude deviceType=2, value 1 is kept and 3 is dropped. Because filter
		// returns false for a null value, a null member is dropped whenever include filters exist,
		// but never by exclude filters alone.
		if(this.includeFilters != null && this.includeFilters.size() > 0){
			if(!this.filter(c, this.includeFilters, key, value)){
				return false;
			}
		}
		
		if(this.excludeFilters != null && this.excludeFilters.size() > 0){
			if(this.filter(c, this.excludeFilters, key, value)){
				return false;
			}
		}
		
		return true;
	}
	
	private boolean filter(Class<?> c, List<Filter> cs, String key, Object value) {
		if(null == value)
			return false;
		
		boolean filtered = false;
		for(Filter f : cs){
			// A filter whose type or field type does not fit the owner class or the value's class
			// is skipped, so it can neither match nor block.
			if(f.getType() != null && !f.type.isAssignableFrom(c) || 
				f.getFieldType() != null && !f.getFieldType().isAssignableFrom(value.getClass())){
				continue;
			}
			String exp = f.getExpression();
			// For "deviceType=1" this gives k "deviceType", operator "=" and v "1". Two-character
			// operators are listed before '>' and '<', so "a>=1" splits as "a", ">=", "1".
			Matcher m = COMPARE_OPERATORS.matcher(exp);
			String k = exp;
			String v = null;
			String operator = null;
			if(m.find()){
				k = exp.substring(0, m.start()).trim();
				v = exp.substring(m.end()).trim();
				operator = m.group();
				filtered = k.equals(key) && compare(value, v, operator);
			}else{
				// A bare field name matches on the name alone, whatever the value.
				filtered = k.equals(key);
			}
			
			if(filtered){
				break;
			}
		}
		
		return filtered;
	}
	
	/**
	 * ">=" and "<=" also accept an equal match, so text or regex equality satisfies them; value
	 * "abc" with ">=abc" is true.
	 */
	private boolean compare(Object value1, String value2, String operator){
		if(operator.equals("=")){
			return this.equal(value1, value2);
		}else if(operator.equals("!=")){
			return !this.equal(value1, value2);
		}else if(operator.equals(">")){
			return this.greater(value1, value2);
		}else if(operator.equals("<")){
			return this.smaller(value1, value2);
		}else if(operator.equals(">=")){
			return this.greater(value1, value2) || this.equal(value1, value2);
		}else if(operator.equals("<=")){
			return this.smaller(value1, value2) || this.equal(value1, value2);
		}else{
			return false;
		}
	}
	
	/**
	 * value2 is tried as plain text and then as a regular expression over the whole string, so
	 * deviceType=1|2 matches values 1 and 2. For a null or empty value, the text null matches.
	 */
	private boolean equal(Object value1, String value2){
		if(value1 == null || "".equals(value1)){
			if(value2.equals("null")){
				return true;
			}
		}
		
		if(value1.toString().equals(value2)){
			return true;
		}
		if(Pattern.matches(value2, value1.toString())){
			return true;
		}
		
		return false;
	}
	
	/**
	 * Both sides must pass StringUtils.isNumber and are compared as doubles, so 10 > 9 holds where
	 * text order would not; otherwise the result is false.
	 */
	private boolean greater(Object value1, String value2){
		if(null == value1)
			return false;
		
		String v1 = value1.toString();
		if(StringUtils.isNumber(v1) && StringUtils.isNumber(value2)){
			double n1 = Double.valueOf(v1);
			double n2 = Double.valueOf(value2);
			return n1 > n2;
		}
		
		return false;
	}
	
	/**
	 * Same as greater with the opposite comparison.
	 */
	private boolean smaller(Object value1, String value2){
		if(null == value1)
			return false;

		String v1 = value1.toString();
		if(StringUtils.isNumber(v1) && StringUtils.isNumber(value2)){
			double n1 = Double.valueOf(v1);
			double n2 = Double.valueOf(value2);
			return n1 < n2;
		}
		
		return false;
	}
	
	/**
	 * Objects on the path from the root to the current one; a plain object stays pushed while its
	 * fields are written.
	 */
	private Stack<Object> stack = new Stack<Object>();
	/**
	 * Root of the first serialize call on this instance; set once and never reset, so filters only
	 * apply to its direct members.
	 */
	private Object object;
	public String serialize(Object object) {
		// The checks run in a fixed order and the first kind that fits decides the format, so a
		// String or a Serializable is never handled as a Map or a bean.
		if(this.object == null){
			this.object = object;
		}
		if(object == null){
			// instanceof is false for null, so null always becomes null.
			return object instanceof String ? "\"\"" : "null";
		}
		
		if(object.getClass().equals(String.class) || object.getClass().equals(Character.class)){
			return "\"" + this.encode(object.toString()) + "\"";
		}
		
		// Types implementing the nested Serializable interface write their own JSON and receive
		// this instance for its settings.
		if(object instanceof Serializable){
			return ((Serializable) object).toJson(this);
		}
		
		if(object.getClass().isArray()){
			StringBuilder b = new StringBuilder();
			b.append("[");
			int len = Array.getLength(object);
			for(int i=0;i<len;i++){
				b.append(this.serialize(Array.get(object, i)) + (i < len-1 ? "," : ""));
			}
			
			b.append("]");
			
			return b.toString();
		}
		
		if(object instanceof Collection){
			Collection<Object> c = (Collection<Object>)object;
			StringBuilder b = new StringBuilder();
			b.append("[");
			for( Object o : c){
				b.append(this.serialize(o) + ",");
			}
			// Deletes the trailing comma only when something follows the opening bracket, so an
			// empty collection gives [].
			if(b.length() > 1) b.deleteCharAt(b.length()-1);
			
			b.append("]");
			return b.toString();
		}
		
		if(object instanceof Map){
			@SuppressWarnings("rawtypes")
			Map m = (Map)object;
			StringBuilder b = new StringBuilder();
			b.append("{");
			for( Object o : m.entrySet()){
				@SuppressWarnings("rawtypes")
				Map.Entry e = (Map.Entry) o;
				if(e.getKey() == null)
					continue;
				
				// Empty strings are treated like nulls when serializeNulls is off.
				if(!this.serializeNulls && ("".equals(e.getValue()) || e.getValue() == null)){
					continue;
				}
				
				// 过滤条件只作用于最外层对象
				if(this.object == object && serializable(m.getClass(), e.getKey().toString(), e.getValue()) == false){
					continue;
				}
				
				// Keys are encoded while values are serialized recursively, so nested maps keep
				// null handling but are not filtered.
				b.append(String.format("\"%s\":%s,", this.encode(e.getKey().toString()), this.serialize(e.getValue())));
			}
			
			if(b.length() > 1) b.deleteCharAt(b.length()-1);
			
			b.append("}");
			return b.toString();
		}
		
		if(object instanceof Date){
			// Formatted in the JVM's default time zone and quoted.
			return String.format("\"%s\"", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(((Date)object).getTime()));
		}
		
		// Matches exact runtime classes, so these numbers and booleans are written unquoted via
		// toString while other Number subclasses go on to later branches.
		if(object.getClass().equals(boolean.class) || object.getClass().equals(Boolean.class) ||
				object.getClass().equals(int.class) || object.getClass().equals(byte.class) ||
				object.getClass().equals(double.class) || object.getClass().equals(short.class) ||
				object.getClass().equals(long.class) || object.getClass().equals(float.class) ||
				object.getClass().equals(Integer.class) || object.getClass().equals(Byte.class) ||
				object.getClass().equals(Double.class) || object.getClass().equals(Float.class) ||
				object.getClass().equals(Short.class) || object.getClass().equals(Long.class)  ||
				object.getClass().equals(BigInteger.class) || object.getClass().equals(BigDecimal.class)){
			return object.toString();
		}
		
		// An enum is written unquoted as its value field if it declares one, otherwise as its
		// ordinal, so the third constant of an enum without value gives 2.
		if(object.getClass().isEnum()){
			Field f = ClassUtils.getField(object.getClass(), "value");
			Object v = null;
			if(f != null){
				v = ClassUtils.getValue(object, f);
			}else{
				v = ClassUtils.invoke(object, "ordinal", new Class[0]);
			}
			return v == null ? "" : String.valueOf(v);
		}
		
		if(object.getClass().equals(Class.class)){
			return String.format("\"%s\"", ((Class<?>)object).getName());
		}

		//循环引用检测
		if(this.existsInStack(object)){
			return "null";
		}
		
		StringBuilder b = new StringBuilder(); 
		b.append("{");
		stack.push(object);
		List<Field> fs = ClassUtils.getFields(object.getClass());
		Expose exposeType = object.getClass().getAnnotation(Expose.class);
		// With requireExpose off, every field from ClassUtils.getFields is considered; with it on,
		// a class that does not opt in gives {}.
		if(this.requireExpose == false || exposeType != null && exposeType.serialize() == true){
			if(fs != null && fs.size() > 0){
				for(Field f : fs){
					String fieldName = f.getName();
					String key = fieldName;
					Expose expose = f.getAnnotation(Expose.class);
					if(this.requireExpose == true && null == expose){
						continue;
					}
					
					if(expose != null){
						if(expose.serialize() == false){
							continue;
						}
						
						if(!StringUtils.isNullOrEmpty(expose.name())){
							key = expose.name();
						}
					}
					
					f.setAccessible(true);
					try {
						
						Object value = null;
						// useGetMethod reads through getX, so field fullName uses getFullName; a
						// missing getter or a null result falls back to the raw field.
						if(expose != null && expose.useGetMethod() == true){
							Method m = ClassUtils.getMethod(object.getClass(), "get" + StringUtils.capitalize(f.getName()));
							if(m != null){
								value = m.invoke(object);
							}
						}
						
						if(value == null){
							value = f.get(object);
						}
						
						if(!this.serializeNulls && ("".equals(value) || value == null)){
							continue;
						}
						
						// Filters see the Java field name, not the Expose name used as the output
						// key.
						if(this.object == object && serializable(object.getClass(), fieldName, value) == false){
							continue;
						}
						
						String s = this.serialize(value);
						// Members that serialize to null, including those cut by cycle detection,
						// are left out entirely, whatever serializeNulls says.
						if(!"null".equals(s)){
							// key is not passed through encode, unlike map keys.
							b.append(String.format("\"%s\":%s", key, s));
							b.append(",");
						}
					} catch (Exception e) {
						// A failing field is logged at debug level and skipped; the rest of the
						// object is still written.
						Logger.debug(e.getMessage());
					}
				}
				
				// Removes only the comma left by the last written field; an object with no written
				// fields stays {}.
				if(b.charAt(b.length()-1) == ','){
					b.deleteCharAt(b.length()-1);
				}
			}
		}
		// Popped after the fields so sibling members that share a child are not taken for cycles.
		stack.pop();
		b.append("}");
		return b.toString();
	}

	private boolean existsInStack(Object object) {
		if(this.stack.size() > 0){
			for(Object o : stack){
				if(o.equals(object)){
					return true;
				}
			}
		}
		
		return false;
	}

	public static void main(String[] args){
		Boolean r = Json.isJsonObject("   \t{abcd : '1234'}    \n");
		System.out.println(r);
	}
	
	/**
	 * Hook for types that control their own conversion; serialize calls toJson(Json) so nested
	 * output uses the caller's settings.
	 */
	public static interface Serializable {
		public String toJson();
		public String toJson(Json json);
		public void fromJson(Javascript.JSObject object);
	}
}
