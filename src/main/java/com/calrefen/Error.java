/*
 * Holds an error's target, numeric code, message and optional exception, and converts to and from
 * JSON with the project's Json and Javascript types. Only the code and message cross JSON; the
 * target and exception stay on the object.
 */
package com.calrefen;

import com.calrefen.javascript.Javascript;
import com.calrefen.javascript.Json;

import java.io.Serializable;

public class Error implements Json.Serializable, Serializable {
	private String target;
	/**
	 * Defaults to the value of ErrorCode.Unknown, so an error built without a code still reports
	 * one.
	 */
	private long code = ErrorCode.Unknown.getValue();
	private String message;
	private Exception exception;

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public long getCode() {
		return code;
	}

	public void setCode(long code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}

	public Error() {

	}

	public Error(String message) {
		this.message = message;
	}

	public Error(String target, long code, String message) {
		this.target = target;
		this.code = code;
		this.message = message;
	}

	public Error(String target, String message) {
		this.target = target;
		this.message = message;
	}

	public Error(String target, long code, String message, Exception exception) {
		this.target = target;
		this.code = code;
		this.message = message;
		this.exception = exception;
	}

	@Override
	public String toString() {
		// The text form is the JSON form; with a code of 5 and no message it is {"code" : 5}.
		return toJson();
	}

	@Override
	public void fromJson(Javascript.JSObject jsObject) {
		// Only a Javascript.Object is read; any other input, or a missing key, leaves the current
		// values in place.
		if (jsObject != null && jsObject instanceof Javascript.Object) {
			Javascript.Object o = (Javascript.Object) jsObject;
			if (o.get("code") != null)
				setCode((Long) (o.get("code").cast(long.class)));
			if (o.get("message") != null)
				setMessage((String) (o.get("message").cast(String.class)));
		}
	}

	@Override
	public String toJson() {
		return toJson(new Json());
	}

	@Override
	public String toJson(Json context) {
		StringBuilder builder = new StringBuilder();
		builder.append("{");
		builder.append("\"code\" : " + getCode());
		if (getMessage() != null) {
			// The message goes through context.serialize rather than being appended raw, and it is
			// left out entirely when it is null.
			builder.append(String.format(",\"message\" : %s", context.serialize(getMessage())));
		}
		builder.append("}");
		return builder.toString();
	}
}
