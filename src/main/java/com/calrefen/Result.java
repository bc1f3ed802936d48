/*
 * Carries the outcome of an operation back to a caller: a success flag, an optional numeric code,
 * a message, a typed return value and a list of errors. Further named values are added through the
 * inherited LinkedHashMap. Setters return this so calls can be chained. toJson writes the fixed
 * fields first, then the non-null map entries, then the errors. fromJson reads them back, sending
 * known keys to fields and any other key into the map. The fixed fields are plain fields rather
 * than map entries, so map methods such as size and get do not see them.
 */
package com.calrefen;

import com.calrefen.javascript.Javascript;
import com.calrefen.javascript.Json;
import com.calrefen.log.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 信息类 用于程序消息返回
 * 
 * @param <T>
 *            返回数据泛型
 */
public class Result<T> extends LinkedHashMap<String, Object> implements Json.Serializable {

	private static final long serialVersionUID = 1L;

	// region Public Methods

	public final static String SUCCESS = "success";
	/**
	 * These strings serve as message texts in setSuccess. SUCCESS also matches the "success" key
	 * that toJson writes and fromJson reads.
	 */
	public final static String FAILURE = "failure";

	/**
	 * 设置
	 * 
	 * @param isSuccess
	 * @param message
	 * @return
	 */
	public Result<T> set(boolean isSuccess, String message) {
		this.isSuccess = isSuccess;
		this.message = message;
		return this;
	}

	/**
	 * 设置
	 * 
	 * @param isSuccess
	 * @param message
	 * @param returnValue
	 * @return
	 */
	public Result<T> set(boolean isSuccess, String message, T returnValue) {
		this.isSuccess = isSuccess;
		this.message = message;
		this.returnValue = returnValue;
		return this;
	}

	/**
	 * 是否成功
	 * 
	 * @return
	 */
	public boolean isSuccess() {
		return this.isSuccess;
	}

	/**
	 * 设置是否成功
	 * 
	 * @return
	 */
	public Result<T> setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
		// The message is always overwritten here. In fromJson, a "success" key read after
		// "message" therefore replaces the decoded message.
		this.message = isSuccess ? SUCCESS : FAILURE;
		return this;
	}

	/**
	 * 返回值
	 * 
	 * @return
	 */
	public T getReturnValue() {
		return this.returnValue;
	}

	/**
	 * 设置返回值
	 * 
	 * @param returnValue
	 * @return
	 */
	public Result<T> setReturnValue(T returnValue) {
		this.returnValue = returnValue;
		return this;
	}

	/**
	 * 返回提示信息
	 * 
	 * @return
	 */
	public String getMessage() {
		return this.message;
	}

	/**
	 * 设置提示信息
	 */
	public Result<T> setMessage(String message) {
		this.message = message;
		return this;
	}

	/**
	 * 获取错误集合
	 * 
	 * @return
	 */
	public List<Error> getErrors() {
		// Created on first use, so this never returns null and callers can add to the list
		// directly.
		if (errors == null) {
			errors = new ArrayList<Error>();
		}
		return errors;
	}

	/**
	 * 添加错误
	 * 
	 * @param error
	 * @return
	 */
	public Result<T> addError(Error error) {
		getErrors().add(error);
		return this;
	}

	/**
	 * 添加错误
	 * 
	 * @param target
	 * @param code
	 * @param message
	 * @param exception
	 * @return
	 */
	public Result<T> addError(String target, long code, String message, Exception exception) {
		addError(new Error(target, code, message, exception));
		return this;
	}

	/**
	 * 错误代码
	 * 
	 * @return
	 */
	public Long getCode() {
		// Boxed, so null means no code, and toJson then leaves the "code" key out.
		return code;
	}

	/**
	 * 错误代码
	 * 
	 * @param code
	 */
	public void setCode(Long code) {
		this.code = code;
	}

	// endregion

	// region Constructors

	public Result() {

	}

	public Result(boolean success) {
		this.isSuccess = success;
	}

	public Result(boolean success, String message) {
		this.isSuccess = success;
		this.message = message;
	}

	public Result(boolean success, String message, T returnValue) {
		this.isSuccess = success;
		this.message = message;
		this.returnValue = returnValue;
	}

	/**
	 * The array items are copied into a new list. A null array gives an empty list, not null.
	 */
	public Result(boolean success, String message, Error[] errors) {
		this.isSuccess = success;
		this.message = message;
		this.errors = new ArrayList<Error>();
		if (errors != null) {
			for (Error error : errors) {
				this.errors.add(error);
			}
		}
	}

	public Result(boolean success, String message, T returnValue, List<Error> errors) {
		this.isSuccess = success;
		this.message = message;
		this.returnValue = returnValue;
		// The caller's list is stored as is, so later changes on either side are shared.
		this.errors = errors;
	}

	public Result(boolean success, Long code, String message) {
		this.isSuccess = success;
		this.code = code;
		this.message = message;
	}

	// endregion

	// region Json.Serializable

	@Override
	public String toJson() {
		return toJson(new Json());
	}

	@Override
	public String toJson(Json context) {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		// "success" is always written first. The other keys appear only when their value is
		// non-null.
		sb.append("\"success\" : " + isSuccess());
		if (getCode() != null) {
			sb.append(String.format(",\"code\" : %s", getCode().toString()));
		}
		if (getMessage() != null) {
			sb.append(String.format(",\"message\" : %s", context.serialize(getMessage())));
		}
		if (this.returnValue != null) {
			sb.append(String.format(",\"returnValue\" : %s", context.serialize(getReturnValue())));
		}
		if (this.size() > 0) {
			for (Map.Entry<String, Object> entry : entrySet()) {
				if (entry.getValue() == null) {
					continue;
				}
				// Map keys are inserted through %s as they stand. Only the values go through
				// context.serialize.
				sb.append(String.format(",\"%s\" : %s", entry.getKey(), context.serialize(entry.getValue())));
			}
		}
		if (errors != null && errors.size() > 0) {
			sb.append(",\"errors\" : [");
			for (int i = 0; i < errors.size(); i++) {
				// Each error is written with its own toJson, without this context.
				sb.append(errors.get(i).toJson());
				if (i < errors.size() - 1) {
					sb.append(",");
				}
			}
			sb.append("]");
		}
		sb.append("}");
		return sb.toString();
	}

	@Override
	public String toString() {
		return toJson();
	}

	@Override
	public void fromJson(Javascript.JSObject object) {
		fromJson(object, null);
	}

	@SuppressWarnings("unchecked")
	public void fromJson(Javascript.JSObject object, Class<?> returnValueClass) {
		if (object == null) { return; }
		// Input that is not a Javascript.Object is ignored and leaves this result unchanged.
		if (!(object instanceof Javascript.Object)) { return; }
		Javascript.Object jsObject = (Javascript.Object) object;
		Json json = new Json();
		for (String key : jsObject.getKeys()) {
			if (SUCCESS.equals(key)) {
				// Only a value equal to "true", ignoring case, gives success. Any other value
				// gives failure.
				setSuccess("true".equalsIgnoreCase(((String) jsObject.get(key).cast(String.class))));
			} else if ("message".equals(key)) {
				setMessage(json.decode((String) (jsObject.get(key).cast(String.class))));
			} else if ("returnValue".equals(key)) {
				// Without a class the return value is skipped. The one-argument fromJson always
				// passes null, so it never sets the return value.
				if (returnValueClass != null) {
					this.setReturnValue((T) jsObject.get(key).cast(returnValueClass));
				}
			} else if ("errors".equals(key)) {
				Javascript.Array array = (Javascript.Array) jsObject.get(key);
				if (array != null && array.length() > 0) {
					// Existing errors are replaced only when the incoming array is non-empty.
					errors = new ArrayList<Error>();
					for (int i = 0; i < array.length(); i++) {
						errors.add(((Error) array.get(i).cast(Error.class)));
					}
				}
			} else if ("code".equals(key)) {
				setCode((Long) jsObject.get(key).cast(Long.class));
			} else {
				// Any key other than the known ones is stored in the map with its raw value.
				this.put(key, jsObject.get(key).getValue());
			}
		}
	}

	// endregion

	// region Private Members

	private T returnValue;
	private Long code;
	private String message;
	private boolean isSuccess;
	private List<Error> errors;

	// endregion

	// test
	public static void main(String[] args) {
		// Round-trip demo: builds a failed result with a Date value and one extra entry, writes it
		// to JSON, then reads it into an empty result.
		Result<?> r = new Result<Date>(false, "张三", new Date());
		r.put("test", "abcd");
		String s = r.toJson();

		Result<?> r2 = new Result<String>();
		Json.fromJson(s, r2);
		Logger.debug(r2);
	}

}
