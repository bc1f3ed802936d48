/*
 * Expands a query template into SQL text for a Provider: braced constructs become table names,
 * qualified field names, variable values, formatted literals or '?' placeholders, and if / else if
 * / else / end blocks choose among branches. parse reads queryText one character at a time and
 * keeps a stack of Context objects whose bottom Text context becomes the result. Each construct
 * pushes a context, and each closing '}' or ')' hands it to endContext, which renders it and
 * appends the text to the context beneath. During a run, state is shared through the models
 * registered by {#...}, the last field resolved (which types later {=...} and {?...} values) and
 * the parameters list, which gets one entry per placeholder in output order. A model must appear
 * in the text before any field that names it.
 */
package com.calrefen.data;

import com.calrefen.code.Context;
import com.calrefen.code.Expression;
import com.calrefen.code.contexts.SelectContext;
import com.calrefen.utils.ClassUtils;
import com.calrefen.utils.StringUtils;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections4.map.CaseInsensitiveMap;

/**
 * 
 * 查询参数分析器
 * 
 */
public class QueryParser extends Context {
	/**
	 * 表格对象的正则表达式
	 */
	private final static Pattern PATTERN_MODEL = Pattern.compile("(\\w+)(\\s+as\\s+(\\w+))?", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
	
	/**
	 * Kinds of context: Text is the root and each branch body, Context is a plain braced word
	 * (field name or keyword), Model is {#...}, Variable is $name, Assignment is {=...},
	 * PrepareParameter is {?...}, Parameter is a brace nested inside {?...}, Select is an if chain
	 * and Expression is a parenthesised condition.
	 */
	public enum Token implements com.calrefen.code.Token {
		Text, 
		Context, 
		Model,
		Variable, 
		Assignment, 
		PrepareParameter,
		Parameter,
		Select,
		Expression
	}
	
	/**
	 * 表示查询参数
	 * 
	 *
	 */
	public class ParameterContext extends Context{
		/**
		 * 查询参数
		 */
		private Parameter parameter;

		/**
		 * Serves the PrepareParameter context of {?...} and the Parameter context nested in it,
		 * which collects attribute=value pairs.
		 */
		public ParameterContext(Token token) {
			super(token);
		}
		/**
		 * 获取查询参数
		 */
		public Parameter getParameter() {
			// Created lazily so setParameter can fill attributes one at a time; endContext reads
			// the field directly, so null there means no nested attribute braces were given.
			if(parameter == null){
				parameter = new Parameter();
			}
			return parameter;
		}
		/**
		 * 设置查询参数
		 * @param parameter
		 */
		public void setParameter(Parameter parameter) {
			this.parameter = parameter;
		}
		
	}
	/**
	 * 查询表格对象
	 *
	 */
	public class QueryModel {
		/**
		 * Pairs a provider Model with the alias from {#Model as alias}; the alias is null when
		 * none is given.
		 */
		public QueryModel() {
		}
		/**
		 * @param alias 表格别名
		 * @param model 表格对象
		 */
		public QueryModel(String alias, Model model) {
			this.alias = alias;
			this.model = model;
		}
		/**
		 * 表格别名
		 */
		private String alias;
		/**
		 * 表格对象
		 */
		private Model model;
		public String getAlias() {
			return alias;
		}
		public void setAlias(String alias) {
			this.alias = alias;
		}
		public Model getModel() {
			return model;
		}
		public void setModel(Model model) {
			this.model = model;
		}
	}
	/**
	 * 源查询文本
	 */
	private String queryText;
	/**
	 * 数据访问提供者 
	 */
	private Provider provider;
	/**
	 * 查询参数
	 */
	private List<Parameter> parameters;
	/**
	 * 上下文堆栈
	 */
	private Stack<Context> contextStack;
	
	/**
	 * 查询表格对象
	 */
	private Map<String, QueryModel> models;
	/**
	 * 返回查询参数
	 * @return
	 */
	public List<Parameter> getParameters() {
		// Rebuilt by each parse and null before the first; a null entry stands for a '?' written
		// directly in the text.
		return parameters;
	}

	/**
	 * 文本读取器
	 */
	private Reader reader;
	
	/**
	 * Only stores its inputs; parse can be run again, since it rebuilds the stack, models,
	 * parameters and reader.
	 */
	public QueryParser(Provider provider, String queryText) {
		this.provider = provider;
		this.queryText = queryText;
	}
	/**
	 * 当前字符
	 */
	private char curChar;
	/**
	 * 上一个字符
	 */
	private char prevChar;
	
	/**
	 * 
	 * 解析数据查询文本
	 * 
	 * @param variables 变量
	 * @return
	 * @throws QueryParseException
	 * @throws SQLException
	 * @throws ProviderNotFoundException
	 */
	public String parse(Map<String, Object> variables) throws QueryParseException, SQLException, ProviderNotFoundException {
		// Checked first because every model, field and value lookup goes through the provider.
		if (provider == null) {
			throw new ProviderNotFoundException("Provider is not specified");
		}
		// Kept through the inherited setter so that parseVariable's getVariable calls find them.
		setVariables(variables);
		parameters = new ArrayList<Parameter>();
		// Case-insensitive so that {#User} and a later {user.Name} refer to the same entry.
		models = new CaseInsensitiveMap<String, QueryModel>();		
		contextStack = new Stack<Context>();
		// Root context; parse succeeds only if it is the one context left at the end.
		contextStack.add(new Context(Token.Text));
		reader = new StringReader(queryText);
		try {
			//为true时不读取新字符，重新处理当前字符
			boolean reprocess = false;
			while (reprocess || read()) {
				reprocess = false;
				// Refreshed on each pass because pushes and endContext change the top of the
				// stack.
				currentContext = contextStack.peek();
				switch (curChar) {
					// A quoted string is copied whole, so braces, '$' or '?' inside it start no
					// context; readString keeps the quotes only in a Text context.
					case '\'':
					case '"':
						currentContext.append(readString(curChar));
						break;
					case '{':
						beginContext();
						break;
					case '(':
						if (currentContext.getToken() == Token.Context) {
							// For "{if(" the word "if" was collected in a Context; it is popped
							// without endContext, so it is never rendered as a field, and a
							// SelectContext replaces it with the first condition Expression above
							// it.
							if (currentContext.toString().matches("\\s*if\\s*")) {
								SelectContext selectContext = new SelectContext();
								selectContext.setToken(Token.Select);
								contextStack.pop();
								contextStack.push(selectContext);
								Expression expression = new Expression();
								expression.setToken(Token.Expression);
								addContext(expression);
								currentContext = expression;
							}else if (currentContext.toString().matches("\\s*else\\s+if\\s*")) {
								endContext();
								if (contextStack.peek().getToken() == Token.Text) {
									endContext();
								}
								if (contextStack.peek().getToken() == Token.Select) {
									Expression expression = new Expression();
									expression.setToken(Token.Expression);
									addContext(expression);
									currentContext = expression;
								}
							}
						} else if (contextStack.peek().getToken() == Token.Expression) {
							Expression expression = new Expression();
							expression.setToken(Token.Expression);
							addContext(expression);
							currentContext = expression;
						}else {
							currentContext.append(curChar);
						}
						break;
					case ')':
						// In "if($userId)" the ')' first ends the variable, whose value is
						// appended to the Expression text before that text becomes an element.
						if (currentContext.getToken() == Token.Variable) {
							endContext();
							currentContext = contextStack.peek();
						}
						// Pending text becomes the last element; empty text adds none.
						if (currentContext.getToken() == Token.Expression) {
							String s = currentContext.toString();
							if (s != null && s.length() > 0) {
								Expression expression = (Expression)currentContext;
								expression.addElement(s);
								currentContext.clear();
							}
							endContext();
							currentContext = contextStack.peek();
						}else {
							currentContext.append(curChar);
						}
						break;
					case '=':
						// Text before '=' is the attribute name; it waits in parameterAttribute
						// until the next ',' or the closing '}' supplies the value.
						if (currentContext.getToken() == Token.Parameter) {
							parameterAttribute = currentContext.toString();
							currentContext.clear();
						}else {
							currentContext.append(curChar);
						}
						break;
					case ',':
						// With "name = User, type = object" the first pair is stored here and the
						// last one when endContext closes the Parameter context.
						if (currentContext.getToken() == Token.Parameter) {
							setParameter();
							currentContext.clear();
						}else {
							currentContext.append(curChar);
						}
						break;
					case '}':
						// A '}' right after an if or else if condition opens the Text context that
						// holds that branch's body.
						if (currentContext.getToken() == Token.Select) {
							Context context = new Context(Token.Text);
							addContext(context);
						}else{
							// Closes the top context and checks its text for the end and else
							// keywords.
							Context context = endContext();
							String s = context.toString();
							if (!StringUtils.isNullOrEmpty(s)) {
								// For "{end}": the keyword context is closed above, then the last
								// branch's Text, then the Select itself, whose rendered text goes
								// to the enclosing context.
								if (s.matches("\\s*end\\s*")) {
									context = endContext();
									if (context.getToken() == Token.Text) {
										context = endContext();
									}
								}else if (s.matches("\\s*else\\s*")) {
									context = endContext();
									if (contextStack.peek().getToken() == Token.Text) {
										context = endContext();
									}
									if (contextStack.peek().getToken() == Token.Select) {
										SelectContext selectContext = (SelectContext)contextStack.peek();
										Expression expression = new Expression(); 
										expression.addElement(selectContext.getSelectedIndex() < 0);
										selectContext.addOption(expression);
										addContext(new Context(Token.Text));
									}
								}
							}
							// One '}' can close two levels, because after endContext
							// currentContext is the parent: in "{?$userId}" it ends the Variable
							// and then the PrepareParameter, and in "{=$userType}" the Variable
							// and then the Assignment.
							if (currentContext.getToken() == Token.Variable ||
								currentContext.getToken() == Token.Parameter ||
								(currentContext.getToken() == Token.PrepareParameter && context.getToken() == Token.Variable) ||
								currentContext.getToken() == Token.Assignment ) {
								endContext();
							}
						}
						break;
					case '$':
						// A bare $name ends at whitespace, ')' or '}'.
						contextStack.push(new Context(Token.Variable));
						break;
					case '?':
						// A plain ? of the text takes the next positional value when it is bound.
						if (currentContext.getToken() == Token.Text && isEnabled()) {
							parameters.add(null);
						}
						currentContext.append(curChar);
						break;
					case ' ':
					case '\t':
					case '\r':
					case '\n':
						// Ending the variable here lets "$name and" give the value followed by "
						// and".
						if (currentContext.getToken() == Token.Variable) {
							endContext();
							// The white space then belongs to the enclosing context.
							reprocess = true;
							continue;
						}else if (currentContext.getToken() == Token.Expression) {
							String s = currentContext.toString();
							if (s != null && s.length() > 0) {
								Expression expression = (Expression)currentContext;
								expression.addElement(s);
								currentContext.clear();
							}
							continue;
						}else{
							// Outside Text, a whitespace run is kept only between collected text
							// and a character other than '}': "{ name = UserName }" collects "name
							// " and "UserName".
							StringBuffer buffer = new StringBuffer();
							buffer.append(curChar);
							char c = readUntilNonWhite(buffer);
							if(currentContext.getToken() == Token.Text || 
							  (currentContext.length() > 0 && curChar != '}')) {
								//加入空格，避免关键字合并在一起
								currentContext.append(buffer.toString());
							}
							// End of input after trailing whitespace: this leaves the switch and
							// the next read() ends the loop.
							if(c == 0) break;
							//读到的非空白字符需重新处理
							reprocess = true;
							continue;
						}
					default:						
						currentContext.append(curChar);
						break;
				}
			}
		}catch(IOException ex) {
			// An IOException from readString is only printed; the stack balance check below still
			// runs.
			ex.printStackTrace();
		}
		// More than one context left means a brace, parenthesis or if block was never closed.
		if (contextStack.size() == 1) {
			return contextStack.pop().toString();
		}else {
			throw new QueryParseException("Incorrect context was found.");
		}
	}
	/**
	 * 当前上下文
	 */
	Context currentContext;
	/**
	 * 开始上下文
	 * @throws QueryParseException
	 * @throws SQLException
	 */
	private void beginContext() throws QueryParseException, SQLException {
		// Whitespace after '{' is skipped; the marker characters '#', '$', '?' and '=' are
		// consumed, while any other character is kept as the first text.
		char c = readUntilNonWhite(null);
		if (c != 0) {
			Context context = null;
			switch (c) {
				case '#'://对象
					context = new Context(Token.Model);
					break;
				case '$'://变量
					context = new Context(Token.Variable);
					break;
				case '?'://准备参数
					context = new ParameterContext(Token.PrepareParameter);
					break;
				case '='://直接赋值
					context = new Context(Token.Assignment);
					break;
				default:
					// A brace directly inside {?...} holds the parameter's attribute list.
					if (contextStack.peek().getToken() == Token.PrepareParameter) {
						context = new ParameterContext(Token.Parameter);
					}else {
						context = new Context(Token.Context);
					}
					context.append(curChar);
					break;
			}
			addContext(context);
			// When the first non-white character is '}', the context is closed at once rather than
			// waiting for another '}'.
			if (curChar == '}') {
				endContext();
			}						
		}
	}
	/**
	 * 加入上下文
	 * @param context 待加入的上下文
	 * @return
	 */
	private Context addContext(Context context) {
		// Links the new context to the one below it; the root Text context keeps the stack
		// non-empty while parsing.
		if (contextStack.size() > 0) {
			context.setParentContext(contextStack.peek());
		}
		contextStack.push(context);
		return context;
	}	
	/**
	 * 结束上下文
	 * @return
	 * @throws QueryParseException
	 * @throws SQLException
	 */
	private Context endContext() throws QueryParseException, SQLException {
		// Renders the top context by its token, pops it, appends the text to the new top and
		// returns the popped context.
		Context context = contextStack.peek();
		String response = null;
		//字段上下文
		if (context.getToken() == Token.Context) {
			// Keyword words such as if, else and end also reach parseField; a null result appends
			// nothing.
			response = parseField(context.toString());
		//对象
		}else if (context.getToken() == Token.Model) {
			response = parseModel(context.toString());
		//变量
		}else if (context.getToken() == Token.Variable) {
			response = parseVariable(context.toString());
		//直接赋值
		}else if (context.getToken() == Token.Assignment) {
			String s = context.toString();
			// field is the one parseField resolved last, so in "{type} = {=$userType}" the value
			// "Admin" is formatted for the type field.
			if(field != null){
				response = provider.formatFieldValue(field, s);
			}else{
				response = provider.formatString(s);
			}
		//准备参数
		}else if (context.getToken() == Token.PrepareParameter) {	
			// The text is always a bare "?"; the value travels in parameters.
			response = "?"; 
			if(context instanceof ParameterContext){
				ParameterContext parameterContext = (ParameterContext)context;
				Parameter parameter = parameterContext.parameter;
				// Without an attribute brace the value is the collected text, such as the variable
				// value in "{?$userId}", converted by the last field when its type is not String.
				if(parameter == null){
					DataType dataType = DataType.String;
					Object value = context.toString();
					if(field != null && field.getType()!= DataType.String){
						dataType = field.getType();
						value = provider.getFieldValue(field,value);
					}
					parameter = new Parameter(null,value,dataType);
				}
				// A parameter of a branch that is not taken is left out with its text.
				if(isEnabled()) {
					parameters.add(parameter);
				}
			}
		}else if (context.getToken() == Token.Parameter) {
			// Stores the last pair, which has no trailing ',', and hands the Parameter to the
			// PrepareParameter context just below it.
			setParameter();
			Parameter parameter = ((ParameterContext)context).getParameter();
			if(parameter != null){
				Context prevContext = contextStack.get(contextStack.size() -2);
				if(prevContext.getToken() == Token.PrepareParameter){
					((ParameterContext)prevContext).setParameter(parameter);
				}
			}
		}else if (context.getToken() == Token.Expression) {
			Expression expression = (Expression)context;
			Context prevContext = contextStack.get(contextStack.size() - 2);
			// A condition becomes an option of its Select, an element of an enclosing Expression,
			// or plain text.
			if (prevContext instanceof SelectContext) {
				SelectContext selectContext = (SelectContext)prevContext;
				selectContext.addOption(expression);	
			}else if (prevContext instanceof Expression) {
				((Expression)prevContext).addElement(expression);
			}else {
				response = context.toString();
			}
		}else {
			response = context.toString();
		}		
		//将解析后的文本加入到上级上下文
		contextStack.pop();
		currentContext = contextStack.peek();
		if (currentContext.isEnable() && !StringUtils.isNullOrEmpty(response)) {
			currentContext.append(response);
		}
		return context;
	}
	
	/**
	 * Whether text added now is kept: no context on the stack is disabled.
	 */
	private boolean isEnabled() {
		// One disabled context anywhere on the stack is enough to disable.
		for (Context context : contextStack) {
			if (!context.isEnable()) {
				return false;
			}
		}
		return true;
	}
	/**
	 * 当前字段
	 */
	private Field field;
	/**
	 * 临时关键字
	 * 用于获取参数
	 */
	String parameterAttribute = null;
	/**
	 * 设置查询参数属性值
	 */
	private void setParameter() {
		// Called only while the top context has the Parameter token.
		ParameterContext parameterContext = (ParameterContext)contextStack.peek();
		String value = parameterContext.toString();
		// Needs both an attribute name and a value; names match case-sensitively and unknown names
		// are ignored, while direction accepts "output" in any case.
		if (!StringUtils.isBlankString(parameterAttribute) && !StringUtils.isNullOrEmpty(value)) {
			 parameterAttribute = parameterAttribute.trim();
			if("value".equals(parameterAttribute)){
				parameterContext.getParameter().setValue(value);
			}else 
			if("name".equals(parameterAttribute)){
				parameterContext.getParameter().setName(value);
			}else 
			if("defaultValue".equals(parameterAttribute)){
				parameterContext.getParameter().setDefaultValue(value);
			}else 
			if("type".equals(parameterAttribute)){
				parameterContext.getParameter().setType(DataType.toType(value));
			}else 
			if("direction".equals(parameterAttribute)){
				parameterContext.getParameter().setDirection("output".equalsIgnoreCase(value) ? Parameter.Direction.Output:Parameter.Direction.Input);
			}else 
			if("entityType".equals(parameterAttribute)){
				Class<?> entityType = null;
				try {
					// A class that cannot be loaded is printed and leaves the entity type unset.
					entityType = Class.forName(value);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				if(entityType != null){
					parameterContext.getParameter().setEntityType(entityType);
				}
			}
		}
	}
	/**
	 * 读取一个字符
	 * @return 是否读取到字符
	 */
	private boolean read(){
		// -1 means end of input; a read failure is printed and treated the same way.
		int n = -1;
		try {
			n = reader.read();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (n == -1) {
			return false;
		}else {
			// prevChar is kept for the escape check in readString.
			prevChar = curChar;
			curChar = (char)n;
			return true;
		}
	}
	/**
	 * 解析变量
	 * @param name
	 * @return
	 * @throws QueryParseException
	 */
	private String parseVariable(String name) throws QueryParseException {
		// Hit by an empty variable such as "{$}".
		if (StringUtils.isNullOrEmpty(name)) {
			throw new QueryParseException("Can't found the variable name,Failed to parse the query.");
		}			
		// "user.name" reads variable "user" and then its "name" property; a null anywhere makes
		// the result null.
		String[] names = name.split("\\.");
		Object value = getVariable(names[0]);
		if (value != null && names.length > 1) {
			for (int i = 1; i < names.length; i++) {
				value = ClassUtils.getValue(value, names[i]);
				if (value == null) {
					break;
				}
			}
		}
		if (value != null) {
			// A Parameter variable contributes its value, not the object.
			if(value instanceof Parameter){
				value = ((Parameter)value).getValue();
			}
			return value != null ? value.toString() : null;
		}
		
		return null;
	}
	/**
	 * 解析表格对象
	 * 表格为对象格式为:
	 * 		表格名[ as 别名]
	 * 例：
	 * 		User
	 * 或
	 * 		User as Usr
	 * @param description 表格对象描述
	 * @return
	 * @throws QueryParseException
	 * @throws SQLException
	 */
	private String parseModel(String description) throws QueryParseException, SQLException {
		if (StringUtils.isNullOrEmpty(description)) {
			throw new QueryParseException("Can't found the model name,Failed to parse the query.");
		}
		// "User as Usr" gives model name "User" in group 1 and alias "Usr" in group 3.
		Matcher matcher = PATTERN_MODEL.matcher(description);
		if(matcher.find()){
			String modelName = matcher.group(1);
			Model model = provider.getModel(modelName);
			if (model != null) {
				// This pattern always has three groups, so alias is group 3, which is null without
				// "as".
				String alias = matcher.groupCount() > 1? matcher.group(3):null;
				QueryModel queryModel = new QueryModel(alias,model);
				// Registered under the alias when given, else under the model name, the key
				// parseField looks up.
				models.put(StringUtils.isNullOrEmpty(alias) ? model.getName() : alias, queryModel);		
				return provider.getTableName(model.getName(), alias);		
			}	
		}
		// An unknown model name is left in the output as written.
		return description;
	}
	/**
	 * 读取字符直到满出现非空白字符
	 * @param buffer 接收空白数据
	 * @return
	 */
	private char readUntilNonWhite(StringBuffer buffer){
		// Returns the first non-white character, also left in curChar, after adding skipped
		// whitespace to buffer when one is given; returns 0 at end of input.
		while (read()) {
			if (curChar == '\t' || curChar == '\r' || curChar == '\n' || curChar == ' ') {
				if(buffer != null){
					buffer.append(curChar);
				}
			}else {
				return curChar;
			}
		}
		return 0;
	}
	/**
	 * 读取连续的字母、数字或下划线字符
	 * @return 字母数字或下划线字符串
	 */
	private String readAlphanumeric() {
		// Also consumes the first non-matching character, which stays in curChar.
		StringBuffer buffer = new StringBuffer();
		while(read()) {
			if ((curChar >= 'A' && curChar <= 'Z') || (curChar >= 'a' && curChar <= 'z') ||
				(curChar >= '0' && curChar <= '9') || curChar == '_' ) {
				buffer.append(curChar);
			}else {
				break;
			}
		}
		
		return buffer.toString();
	}
	/**
	 * 读取字符直到满足条件
	 * @param c 结束条件
	 * @return
	 */
	private String readToChar(char c) {
		// Consumes c; returns null when c never appears.
		StringBuilder builder = new StringBuilder();
		while(read()) {
			if (curChar == c) {
				return builder.toString();
			}
			builder.append(curChar);
		}
		return null;
	}
	/**
	 * 从起始引号开始读取一个字符串，终止在下一个未被转义的引号
	 * @param q 引号
	 * @return
	 */
	private String readString(char q) throws IOException {
		// Uses currentContext to decide whether the quotes are kept.
		StringBuilder builder = new StringBuilder();		
		if (currentContext.getToken() == Token.Text) {
			builder.append(q);
		}
		while(read()) {
			// Only the preceding character is checked, and the backslash stays in the text; an
			// unterminated string returns null.
			if (prevChar != '\\' && curChar == q) {
				if (currentContext.getToken() == Token.Text) {
					builder.append(q);
				}
				return builder.toString();
			}
			builder.append(curChar);
		}
		return null;
	}
	/**
	 * 
	 * 解析字段
	 * @param name 字段名称
	 * @return
	 */
	private String parseField(String name) {
		// Nothing resolves until a {#...} model has been registered.
		if (models.size() > 0) {
			String[] names = name.split("\\.");
			if (names.length > 1) {
				QueryModel queryModel = null;
				String alias = null;
				// For "A.B.f", segment A is a registered model or alias, B is reached through A's
				// foreign keys, and f is looked up in the last model reached.
				for (int j = 0; j < names.length-1; j++) {
					if (j == 0) {
						queryModel = models.get(names[0]);
						if (queryModel != null) {
							alias = queryModel.getAlias();
						}
					}else {
						// When j ≥ 1, queryModel is non-null, since a null at j = 0 returned at
						// the check below.
						Map<String, ForeignKey> foreignKeys = queryModel.getModel().getForeignKeys();
						if (foreignKeys == null || foreignKeys.size() == 0) {
							return null;
						}
						QueryModel aliasedModel = models.get(names[j]);
						for(Map.Entry<String, ForeignKey> entry:foreignKeys.entrySet()) {
							ForeignKey fk = entry.getValue();
							// Import keys lead to the foreign-key model, all others to the
							// primary-key model.
							Model model =  fk.getType() == ForeignKey.Type.Import ? fk.getFkModel():fk.getPkModel();
							if (model != null) {
								if (model.getName().equalsIgnoreCase(names[j])){
									queryModel = new QueryModel(null,model);
									models.put(model.getName(), queryModel);
									alias = null;
									break;
								}else {
									// The segment can also be a registered alias of the same
									// related model, in which case the alias qualifies the field.
									if (aliasedModel != null && aliasedModel.getModel() == model) {
										queryModel = aliasedModel;
										alias = names[j];
										break;
									}
								}
							}
						}
					}
					if(queryModel == null) return null;
				}
				// The field is looked up in the last model of the path.
				Field field = queryModel.getModel().getField(names[names.length-1]);
				if (field != null) {
					this.field = field;
					// The qualifier is the alias when one applies, else the provider's table name.
					return provider.formatFieldName(StringUtils.isNullOrEmpty(alias) ? provider.getTableName(queryModel.getModel().getName(), null) : alias,
															field.getName());
				}
				
			}else {				
				// An unqualified name takes the first registered model, in the map's iteration
				// order, that has a field of that name.
				for (Map.Entry<String, QueryModel> entry : models.entrySet()) {
					QueryModel queryModel = entry.getValue();
					Field field = queryModel.getModel().getField(name);
					if (field != null) {
						this.field = field;
						String tableName = StringUtils.isNullOrEmpty(queryModel.getAlias()) ? provider.getTableName(queryModel.getModel().getName(), null) : queryModel.getAlias();
						return provider.formatFieldName(tableName, field.getName());
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Builds three sample parsers and runs only the first, printing its SQL.
	 */
	public static void main(String[] args) throws QueryParseException, SQLException, ProviderNotFoundException {
		
		QueryParser parser = new QueryParser(Database.getDefaultProvider(), 
					"select * from {#User as User} where {User.UserName}={?{value=$userName}} and {type} = {=$userType}\n"
				+ "{if($userId)} \t\tand {userId}={?$userId}\n"
				+ "{else if((1 +1) == 2) } \t\tand {userId} = 2 \n"
				+ "{else} \t\tand {userId} is null \n"
				+ "{end}");
		
		
		QueryParser parser3 = new QueryParser(Database.getDefaultProvider(), "PKG_MISHU_USER.USER_LOGIN(\t {?{ name = UserName }}\t\t\t,{?{ name = Password }}\t\t\t,{?{ name = IPAddress }}\t\t\t,{?{ name = User, entityType = com.calrefen.mishu.entities.User, direction = Output,type = object }}\t\t\t{$UserName}\t\t)");
		QueryParser parser2 = new QueryParser(Database.getDefaultProvider(), " SELECT \n"
				+ "\t\t\t\tLS_PRODUCT.PRODUCTID \t\t\tAS \"ticketId\",\n"
				+ "\t\t\t\tPRODUCT_PRICE.PRICE     \t\tAS \"priceVip\",\n"
				+ "\t\t\t\tLS_TICKET.LIMIT_TOTAL_AMOUNT  \tAS \"totalLimit\",\n"
				+ "\t\t\t\tLS_TICKET.LIMIT_DAY_AMOUNT    \tAS \"dayLimit\"\n"
				+ "\t\t\tFROM \n"
				+ "\t\t\t\tLS_PRODUCT\n"
				+ "\t\t\t\tLEFT JOIN LS_TICKET ON LS_PRODUCT.PRODUCTID = LS_TICKET.TICKETID\n"
				+ "\t\t\t\tLEFT JOIN\n"
				+ "\t\t\t\t(\n"
				+ "\t\t\t\t  SELECT\n"
				+ "\t\t\t\t  \t*\n"
				+ "\t\t\t\t  FROM\n"
				+ "\t\t\t\t    (\n"
				+ "\t\t\t\t    SELECT \n"
				+ "\t\t\t\t      LS_PRICE_CALENDAR.\"DATE\" ,\n"
				+ "\t\t\t\t      LS_PRICE_CALENDAR.PRICE ,\n"
				+ "\t\t\t\t      LS_PRICE.PRODUCTID ,\n"
				+ "\t\t\t\t      LS_PRICE.OBJECT_NAME ,\n"
				+ "\t\t\t\t      ROW_NUMBER() OVER (PARTITION BY LS_PRICE.PRODUCTID ORDER BY LS_PRICE.OBJECT_NAME) RN\n"
				+ "\t\t\t\t    FROM \n"
				+ "\t\t\t\t      LS_PRICE_CALENDAR\n"
				+ "\t\t\t\t      LEFT JOIN LS_PRICE ON LS_PRICE.PRICEID = LS_PRICE_CALENDAR.PRICEID\n"
				+ "\t\t\t\t    WHERE \n"
				+ "                \t\t( \n"
				+ "                    \t\tLS_PRICE.OBJECT_NAME   \t\t\tIS NULL\n"
				+ "                    \t\tOR LS_PRICE.OBJECT_NAME         = {?{ name = userNAME }}\n"
				+ "\t\t\t\t      \t)\n"
				+ "\t\t\t\t      \tAND LS_PRICE_CALENDAR.ISDELETED     != 1\n"
				+ "                \t\tAND BITAND(LS_PRICE.STATUS,2) \t\t> 0\n"
				+ "\t\t\t\t      \tAND LS_PRICE.ACCOUNT_TYPE      \t\t= {?{ name = userNAME }}\n"
				+ "                \t\tAND LS_PRICE_CALENDAR.\"DATE\" BETWEEN TO_DATE({?{ name = bookingTime }},'yyyy-mm-dd') \n"
				+ "                \t\t\tAND TO_DATE({?{ name = bookingTime }},'yyyy-mm-dd')\n"
				+ "\t\t\t\t    )\n"
				+ "\t\t\t\t  WHERE RN  = 1\n"
				+ "\t\t\t\t) PRODUCT_PRICE ON PRODUCT_PRICE.PRODUCTID = LS_PRODUCT.PRODUCTID\n"
				+ "\t\t\tWHERE \n"
				+ "\t\t\t\tAND (LS_TICKET.ISLOOK = 1\n"
				+ "\t\t\t\tOR \tLS_TICKET.LOOK_USERNAMES = {?{ name = userNAME }} )\n"
				+ "\t\t\t\tAND LS_PRODUCT.ISDELETED \t\t\t= 0\n"
				+ "\t\t\t\tAND BITAND(LS_PRODUCT.STATUS,2) \t> 0\n"
				+ "\t\t\t\tAND BITAND(LS_PRODUCT.STATUS,16)\t> 0\n"
				+ "          \t\tAND {$productIdsStr}\n"
				 );
		
		// userId is null, so parseVariable gives no value for it.
		Map<String,Object> variables = new HashMap<String,Object>();
		variables.put("userType", "Admin");
		variables.put("userName", "sampleUser");
		variables.put("userId", null);		
		String result = parser.parse(variables);
		System.out.println(result);
	}
}
