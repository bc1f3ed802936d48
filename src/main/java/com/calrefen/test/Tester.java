/*
 * Runs annotation-driven tests by reflection: test() finds each class annotated with Test and
 * passes it to test(Class), which creates one instance and hands every declared method to
 * testMethod. Only methods carrying TestMethod run. Their string arguments are converted to the
 * parameter types, the method is invoked, and a pass or a failed call is logged rather than
 * thrown. The static isTesting flag is raised around test(Class)'s method loop. testMatchUrl and
 * main are standalone manual checks.
 */
package com.calrefen.test;

import com.calrefen.Result;
import com.calrefen.annotations.test.Test;
import com.calrefen.annotations.test.TestMethod;
import com.calrefen.javascript.Json;
import com.calrefen.log.Logger;
import com.calrefen.net.HttpRequest;
import com.calrefen.utils.ClassUtils;
import com.calrefen.utils.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Tester {
	private static boolean isTesting = false;
	
	public static boolean isTesting() {
		return isTesting;
	}
	
	public static void test() throws Exception {
		List<Class<?>> classes = ClassUtils.getAnnotatedClasses(com.calrefen.annotations.test.Test.class);
		for (Class<?> c : classes) {
			test(c);
		}
	}
	
	public static void test(Class<?> c) throws Exception {
		isTesting = true;
		// One instance is shared by all methods of the class, so state left by one test method is
		// seen by the next.
		Object instance = ClassUtils.createInstance(c);
		Method[] methods = c.getDeclaredMethods();
		if (methods != null && methods.length > 0) {
			for (Method m : methods) {
				testMethod(instance, m);
			}
		}
		isTesting = false;
	}
	
	public static void testMethod(Object instance, Method m) throws Exception {
		TestMethod testMethodAnnotation = m.getAnnotation(TestMethod.class);
		String methodName = m.getName();
		if (testMethodAnnotation != null) {
			// Methods whose annotation has isTested set are skipped, with nothing logged.
			if (testMethodAnnotation.isTested()) return;
			if (!StringUtils.isNullOrEmpty(testMethodAnnotation.name())) {
				methodName = testMethodAnnotation.name();
			}
			Class<?> returnType = m.getReturnType();
			Logger.info("----------------正在测试%s的方法%s---------------", m.getDeclaringClass().getName(), methodName);
			Class<?>[] parameterTypes = m.getParameterTypes();
			Object[] parameters = null;
			if (parameterTypes != null && parameterTypes.length > 0) {
				parameters = new Object[parameterTypes.length];
				for(int i = 0; i < parameterTypes.length; i++) {
					// A parameter with no matching annotation entry stays null. For a primitive
					// parameter, invoke then fails with IllegalArgumentException, which the catch
					// below logs.
					if (testMethodAnnotation.parameters() != null && testMethodAnnotation.parameters().length > i) {
						String s = testMethodAnnotation.parameters()[i];
						// A Class parameter takes the string as a fully qualified class name.
						// Class.forName runs outside the try, so its failure propagates out of
						// testMethod and test(Class).
						if (parameterTypes[i].equals(Class.class)) {
							parameters[i] = Class.forName(s);
						} else {
							if (Json.isJsonObject(s)) {
								parameters[i] = Json.fromJson(s, parameterTypes[i]);
							} else {
								parameters[i] = ClassUtils.valueOf(s, parameterTypes[i]);
							}
						}
					}
				}
			}
			
			try {
				Object o = m.invoke(instance, parameters);
				// With assertReturnNull set, a null return fails the test. The exception thrown
				// here is caught just below and logged like any other failure.
				if (testMethodAnnotation.assertReturnNull()) {
					if (o == null) {
						throw new Exception(String.format("类%s的方法%s测试不通过，返回值为空！\n",
								m.getDeclaringClass().getName(), methodName));
					}
				}
				if (returnType != void.class) {
					Json json = new Json();
					json.setUnicodeEncode(false);
					Logger.info("类%s的方法%s测试通过!,返回%s\n", m.getDeclaringClass().getName(), methodName, json.serialize(o));
				} else Logger.info("类%s的方法%s测试通过!\n", m.getDeclaringClass().getName(), methodName);
			} catch (Exception e) {
				e.printStackTrace();
				// Exceptions raised by the tested method arrive wrapped in
				// InvocationTargetException, so the cause's message is logged instead of the
				// wrapper's.
				Logger.error("类%s的方法%s测试不通过,%s!\n", m.getDeclaringClass().getName(), methodName, (e instanceof InvocationTargetException ? e.getCause() : e).getMessage());
			}
		}
	}
	
	public static void	testMatchUrl(String url) {
		// Group 1 is the run of non-slash characters after a word boundary. Group 2 is everything
		// after the first slash that follows.
		Pattern pattern = Pattern.compile("\\b((?:(?!/).)+)(?:/(.+))?");
		Matcher matcher = pattern.matcher(url);
		if (matcher.find()) {
			// Example: "blue/home" gives theme blue and page home. "home" has no group 2, so the
			// theme is default and the page is home. "a/b/c" gives theme a and page b/c.
			String theme = StringUtils.isNullOrEmpty(matcher.group(2)) ? "default" : matcher.group(1);
			String page = StringUtils.isNullOrEmpty(matcher.group(2)) ? matcher.group(1) : matcher.group(2);
			Logger.debug("theme:%s,page:%s",theme, page);
		}
	}
	
	public static void main(String[] args) throws Exception {
		Map<String, String> data = new HashMap<String, String>();
		Result<?> result = HttpRequest.postData("http://points.example/api/getAccessCode?appid=YOUR_APP_ID", data, "UTF-8", "utf-8");
		Logger.debug(result);
	}
	
	public class Company {
		public int staffCompanyid;
		
		/**
		 * The single string "[76]" feeds the int[] parameter and is converted by Json or
		 * ClassUtils.valueOf, depending on Json.isJsonObject.
		 */
		@TestMethod(parameters = {"[76]"})
		public Result<?> delete(int[] orderIds) {
			return null;
		}
	}
}
