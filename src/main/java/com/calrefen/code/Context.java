/*
 * Collects parsed text in a StringBuilder and joins contexts into a chain through parentContext,
 * so variable lookups move outward from the innermost context. Each context carries an optional
 * Token that marks what it is parsing, an enable flag, and its own variable map. The append
 * methods return this, so calls can be chained.
 */
package com.calrefen.code;

import java.util.Map;

import org.apache.commons.collections4.map.CaseInsensitiveMap;

/**
 * 解析上下文：收集文本，带有标记、变量和上级上下文
 */
public class Context {
	private Token token;
	private Context parentContext;
	private Map<String, Object> variables;
	private boolean enable = true;
	private StringBuilder builder = new StringBuilder();

	public Context() {
	}

	public Context(Token token) {
		this.token = token;
	}

	public Token getToken() {
		return token;
	}

	public void setToken(Token token) {
		this.token = token;
	}

	public Context getParentContext() {
		return parentContext;
	}

	public void setParentContext(Context parentContext) {
		this.parentContext = parentContext;
	}

	/**
	 * Whether text added to this context is kept.
	 */
	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public void setVariables(Map<String, Object> variables) {
		// The map is copied into a CaseInsensitiveMap, so later changes to the caller's map are
		// not seen here, and "Name" and "name" find the same entry.
		this.variables = variables == null ? null : new CaseInsensitiveMap<String, Object>(variables);
	}

	/**
	 * Looks the name up here, then in the parent contexts.
	 */
	public Object getVariable(String name) {
		// The check is containsKey rather than a null test, so a variable set to null here hides a
		// parent's variable of the same name.
		if (variables != null && variables.containsKey(name))
			return variables.get(name);
		return parentContext != null ? parentContext.getVariable(name) : null;
	}

	public Context append(char c) {
		builder.append(c);
		return this;
	}

	public Context append(String s) {
		builder.append(s);
		return this;
	}

	public int length() {
		return builder.length();
	}

	/**
	 * Empties the collected text only; the token, the variables, the parent and the enable flag
	 * all stay.
	 */
	public void clear() {
		builder.setLength(0);
	}

	@Override
	public String toString() {
		return builder.toString();
	}
}
