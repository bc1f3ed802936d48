/*
 * Static helpers that make HTTP calls, each on its own connection, with no state shared between
 * calls beyond constants. getText sends a plain request whose parameters are appended to the query
 * string. The postData overloads send form fields either URL-encoded or as multipart parts, which
 * may include files. postText posts a raw string body, and download copies a response stream into
 * a file. The shorter overloads of getText and postData pass their arguments to the most general
 * variant, where empty charsets fall back to utf-8. Every text reader joins response lines with
 * the platform line separator and trims the last one.
 */
package com.calrefen.net;

import com.calrefen.Result;
import com.calrefen.javascript.Json;
import com.calrefen.log.LogLevel;
import com.calrefen.log.Logger;
import com.calrefen.utils.StringUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

/**
 * Http请求帮助类
 */
public class HttpRequest {
	/**
	 * Each multipart part begins with this prefix plus the boundary, and the body ends with
	 * prefix, boundary and prefix again.
	 */
	private static final String POST_PREFIX = "--";
	/**
	 * Multipart header lines and part separators use CRLF, as the multipart format requires.
	 */
	private static final String POST_NEWLINE = "\r\n";
	/**
	 * 多表单格式
	 */
	public static final String ENCTYPE_MULTIPART_FROM_DATA = "multipart/form-data";
	/**
	 * 普通表单格式
	 */
	public static final String ENCTYPE_APPLICATION_X_WWW_FORM_URLENCODED = "application/x-www-form-urlencoded";

	/**
	 * 获取文本 <br/>
	 * 请求编码与响应编码使用  <span style="color:green">utf-8</span> <br/>
	 * @see #getText(String, Map, String, String)
	 * @param address 请求地址
	 * @return 响应内容
	 */
	public static String getText(String address) {
		// Sends no parameters and decodes with utf-8 in both directions.
		return getText(address, "utf-8", "utf-8");
	}

	/**
	 * 获取文本
	 * @see #getText(String, Map, String, String)
	 * @param address 请求地址
	 * @param requestCharset	请求编码
	 * @param responseCharset	响应编码
	 * @return 响应内容
	 */
	public static String getText(String address, String requestCharset, String responseCharset) {
		return getText(address, null, requestCharset, responseCharset);
	}

	/**
	 * 获取文本
	 * @param address 请求地址
	 * @param parameters	请求参数
	 * @param requestCharset	请求编码
	 * @param responseCharset	响应编码
	 * @return 响应内容
	 */
	public static String getText(String address, Map<String, ?> parameters, String requestCharset,
			String responseCharset) {
		// Null or empty charsets become utf-8, so callers may pass null for either one.
		if (StringUtils.isNullOrEmpty(requestCharset)) {
			requestCharset = "utf-8";
		}
		if (StringUtils.isNullOrEmpty(responseCharset)) {
			responseCharset = "utf-8";
		}
		// Failures before reading are reported by returning null, not an empty string, so callers
		// must check for null.
		if (StringUtils.isNullOrEmpty(address)) {
			Logger.write(LogLevel.Error, "Please specify the connection url");
			return null;
		}

		// 附加参数到请求地址中
		if (parameters != null && parameters.size() > 0) {
			StringBuffer buffer = new StringBuffer();
			for (Entry<String, ?> entry : parameters.entrySet()) {
				if (entry.getValue() != null) {
					try {
						// The separator goes in only before a second or later appended entry, so
						// skipped null entries leave no doubled "&".
						if (buffer.length() > 0) {
							buffer.append("&");
						}
						buffer.append(entry.getKey() + "="
								+ URLEncoder.encode(entry.getValue().toString(), requestCharset));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
			if (buffer.length() > 0) {
				address += (address.indexOf("?") > 0 ? "&" : "?") + buffer.toString();
			}
		}
		// 初始化请求地址
		URL url = null;
		try {
			url = new URL(address);
		} catch (MalformedURLException e) {
			Logger.write(LogLevel.Error, String.format("Url %s format error,%s", address, e.getMessage()));
			return null;
		}
		// 初始化链接
		URLConnection connection = null;
		try {
			// Opening only creates the connection object; the network is contacted at connect().
			connection = url.openConnection();
			Logger.write(LogLevel.Info, String.format("Open connection to %s success", address));
		} catch (IOException e) {
			Logger.write(LogLevel.Error, String.format("Open connection to %s failure,%s", address, e.getMessage()));
			return null;
		}

		// 设置请求头
		connection.setRequestProperty("Accept", "*/*");
		connection.setRequestProperty("Connection", "Keep-Alive");
		connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.3; WOW64; Trident/7.0; rv:11.0) like Gecko");
		// 设置链接超时时间
		connection.setConnectTimeout(60 * 1000);
		// 设置请求数据超时时间
		connection.setReadTimeout(60 * 1000);
		// 开始连接
		try {
			connection.connect();
			Logger.info(String.format("Connection to %s success", address));
		} catch (IOException e) {
			Logger.write(LogLevel.Error, String.format("Connection to %s failure,%s", address, e.getMessage()));
			return null;
		}

		BufferedReader bufferedReader = null;
		StringBuffer buffer = new StringBuffer();
		try {
			// 获取返回数据
			Logger.info(String.format("Reading %s response", address));
			// If this or the read loop throws, the error is logged and whatever was buffered is
			// still returned, possibly "", so callers get "" here instead of the null returned for
			// setup failures.
			bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream(), responseCharset));
			String lineSeparator = System.getProperty("line.separator");
			String s;
			// readLine strips the original line endings, so "a\nb\n" is collected as "a",
			// separator, "b", separator.
			while ((s = bufferedReader.readLine()) != null) {
				buffer.append(s);
				buffer.append(lineSeparator);
			}
			if (buffer.length() > 0) {
				// 删除最后一个换行符
				buffer.delete(buffer.length() - lineSeparator.length(), buffer.length());
				Logger.info(String.format("Url %s responsed:%s%s", address, lineSeparator, buffer));
			}
		} catch (IOException e) {
			Logger.write(LogLevel.Error, String.format("Reading %s response failure, %s", address, e.getMessage()));
		} finally {
			// Closing the reader also closes the connection's input stream beneath it.
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					Logger.write(LogLevel.Error, String.format("Close reader failure, %s", e.getMessage()));
				}
			}
		}

		return buffer.toString();
	}

	/**
	 * 附带表单数据请求
	 * @see #postData(String, Map, String, String, String)
	 * @param url 请求地址
	 * @param data	表单数据
	 * @param requestCharset	请求编码
	 * @param responseCharset	响应编码
	 * @return 响应结果
	 */
	public static Result<?> postData(String url, Map<String, ?> data, String requestCharset, String responseCharset) {
		// This overload defaults the encoding to multipart/form-data.
		return postData(url, data, ENCTYPE_MULTIPART_FROM_DATA, requestCharset, responseCharset);
	}

	/**
	 * 附带表单数据请求
	 * @see #postData(String, Map, Map, String, String)
	 * @param url 请求地址
	 * @param data 表单数据
	 * @param enctype 编码类型
	 * @param requestCharset 请求编码
	 * @param responseCharset 响应编码
	 * @return 响应结果
	 */
	public static Result<?> postData(String url, Map<String, ?> data, String enctype, String requestCharset,
			String responseCharset) {
		Map<String, String> headers = new HashMap<String, String>();
		// The encoding travels as a Content-Type header, which the general overload picks out
		// again.
		headers.put("Content-Type", enctype);
		return postData(url, data, headers, requestCharset, responseCharset);
	}

	/**
	 * 附带表单数据请求
	 * @param url 请求地址
	 * @param data 表单数据
	 * @param headers 请求头部
	 * @param requestCharset 请求编码
	 * @param responseCharset 响应编码
	 * @return 响应结果
	 */
	public static Result<?> postData(String url, Map<String, ?> data, Map<String, String> headers,
			String requestCharset, String responseCharset) {
		if (StringUtils.isNullOrEmpty(requestCharset)) {
			requestCharset = "utf-8";
		}
		if (StringUtils.isNullOrEmpty(responseCharset)) {
			responseCharset = "utf-8";
		}
		if (StringUtils.isNullOrEmpty(url)) {
			Logger.write(LogLevel.Error, "Please specify the connection url");
			// Unlike getText, the post methods report every failure as a Result with a false flag
			// and a message, never as null.
			return new Result<Object>(false,"Please specify the connection url");
		}
		// 分隔线
		String boundary = UUID.randomUUID().toString();
		// A request with no Content-Type among its headers is sent URL-encoded.
		String enctype = ENCTYPE_APPLICATION_X_WWW_FORM_URLENCODED;
		// 初始化请求地址
		URL uri = null;
		try {
			uri = new URL(url);
		} catch (MalformedURLException e) {
			Logger.write(LogLevel.Error, String.format("Url %s format error,%s", url, e.getMessage()));
			return new Result<Object>(false,e.getMessage());
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) uri.openConnection();
			// 设置请求数据超时时间
			connection.setReadTimeout(60 * 1000);
			// 设置链接超时时间
			connection.setConnectTimeout(60 * 1000);
			connection.setDoInput(true); // 允许输入流
			connection.setDoOutput(true); // 允许输出流
			connection.setUseCaches(false); // 不允许使用缓存
			connection.setRequestProperty("connection", "keep-alive");
			connection.setRequestProperty("Charsert", "UTF-8");

			if (headers != null && headers.size() > 0) {
				for (Entry<String, String> entry : headers.entrySet()) {
					// The Content-Type header is matched ignoring case and only selects the
					// encoding; it is never forwarded as given. Other headers are set as given and
					// can replace the defaults set above.
					if ("Content-Type".equalsIgnoreCase(entry.getKey())) {
						enctype = entry.getValue();
					} else {
						connection.setRequestProperty(entry.getKey(), entry.getValue());
					}
				}
			}
			// 设置头部
			if (ENCTYPE_MULTIPART_FROM_DATA.equalsIgnoreCase(enctype)) {
				// The boundary goes into the header so the receiver can split the body into parts.
				connection.setRequestProperty("Content-Type", ENCTYPE_MULTIPART_FROM_DATA + ";boundary=" + boundary);
			} else {
				connection.setRequestProperty("Content-Type", ENCTYPE_APPLICATION_X_WWW_FORM_URLENCODED);
			}
			connection.setRequestMethod("POST"); // 使用Post方式
			// 开始连接
			connection.connect();
			Logger.write(LogLevel.Info, String.format("Open connection to %s success", url));
		} catch (IOException e) {
			Logger.write(LogLevel.Error, String.format("Open connection to %s failure,%s", url, e.getMessage()));
			return new Result<Object>(false,e.getMessage());
		}

		BufferedReader bufferedReader = null;
		// One buffer first builds the request body and is later reused for the response text, so
		// it must be empty before reading: it is cleared after each multipart part and after the
		// URL-encoded body is written.
		StringBuffer buffer = new StringBuffer();
		try {
			// With null or empty data no body is written at all; the request still goes out as a
			// POST.
			if (data != null && data.size() > 0) {
				DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
				for (Entry<String, ?> entry : data.entrySet()) {
					// Null values are skipped under both encodings.
					if (entry.getValue() == null) {
						continue;
					}
					// 构造参数
					if (ENCTYPE_MULTIPART_FROM_DATA.equalsIgnoreCase(enctype)) {
						buffer.append(POST_PREFIX);
						buffer.append(boundary);
						buffer.append(POST_NEWLINE);
						// 判断是否是文件
						if (entry.getValue() instanceof File) {
							File file = (File) entry.getValue();
							buffer.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
									+ file.getName() + "\"" + POST_NEWLINE);
							buffer.append("Content-Type: multipart/form-data; charset=" + requestCharset
									+ POST_NEWLINE);
							buffer.append(POST_NEWLINE);
							// The part header is written before the file bytes so the order on the
							// wire is headers, blank line, content, in the declared charset.
							outputStream.write(buffer.toString().getBytes(requestCharset));
							// 主体文件数据
							InputStream in = new FileInputStream(file);
							// The file is copied in 1024-byte chunks straight to the connection
							// and is never held in memory whole.
							byte[] buf = new byte[1024];
							int len = 0;
							while ((len = in.read(buf)) != -1) {
								outputStream.write(buf, 0, len);
							}
							in.close();
							// This CRLF ends the file content before the next boundary line.
							outputStream.write(POST_NEWLINE.getBytes());
						} else {
							buffer.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\""
									+ POST_NEWLINE);
							buffer.append("Content-Type: text/plain; charset=" + requestCharset + POST_NEWLINE);
							buffer.append("Content-Transfer-Encoding: 8bit" + POST_NEWLINE);
							buffer.append(POST_NEWLINE); // 参数头设置完以后需要两个换行，然后才是参数内容
							buffer.append(entry.getValue());
							buffer.append(POST_NEWLINE);
							// The text part's headers and value are encoded together in the
							// request charset.
							outputStream.write(buffer.toString().getBytes(requestCharset));
						}
						// Clearing after each part keeps parts apart and leaves the buffer empty
						// for the response.
						buffer.delete(0, buffer.length());
					} else {
						if (buffer.length() > 0) {
							buffer.append("&");
						}
						// URL-encoded fields accumulate across the loop and are written once after
						// it, joined by "&".
						buffer.append(entry.getKey() + "="
								+ URLEncoder.encode(entry.getValue().toString(), requestCharset));
					}
				}
				// 参数最后需要加上结尾
				if (ENCTYPE_MULTIPART_FROM_DATA.equalsIgnoreCase(enctype)) {
					// With boundary "b" the closing line is "--b--\r\n", which marks the end of
					// the last part.
					byte[] endData = (POST_PREFIX + boundary + POST_PREFIX + POST_NEWLINE).getBytes();
					outputStream.write(endData);
				} else {
					outputStream.write(buffer.toString().getBytes());
					buffer.delete(0, buffer.length());
				}
				outputStream.flush();
			}
			// 获取返回数据
			Logger.info(String.format("Reading %s response", url));
			// Asking for the response code completes the request; only 200 counts as success, so a
			// 201 or 204 produces a failure Result carrying the code.
			int responseCode = connection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream(), responseCharset));
				String lineSeparator = System.getProperty("line.separator");
				String s;
				while ((s = bufferedReader.readLine()) != null) {
					buffer.append(s);
					buffer.append(lineSeparator);
				}
				if (buffer.length() > 0) {
					// 删除最后一个换行符
					buffer.delete(buffer.length() - lineSeparator.length(), buffer.length());
					Logger.info(String.format("Url %s responsed:%s%s", url, lineSeparator, buffer));
				}
				// On success the body text, trimmed of its last separator, is the Result's return
				// value.
				return new Result<String>(true, Result.SUCCESS, buffer.toString());
			} else {
				return new Result<Object>(false, "服务器响应码为：" + responseCode);
			}
		} catch (IOException e) {
			// Any I/O error while writing or reading ends up here, including a File part that
			// cannot be opened, since FileNotFoundException is an IOException.
			Logger.write(LogLevel.Error, String.format("Reading %s response failure, %s", url, e.getMessage()));
			return new Result<Object>(false,e.getMessage());
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					Logger.write(LogLevel.Error, String.format("Close reader failure, %s", e.getMessage()));
				}
			}
		}
	}

	/**
	 * 带附带文本数据的请求
	 * @param url 请求地址
	 * @param text 文本数据
	 * @param headers 请求头部
	 * @param requestCharset 请求编码
	 * @param responseCharset 响应编码
	 * @return 请求结果
	 */
	public static Result<?> postText(String url, String text, Map<String, String> headers, String requestCharset,
			String responseCharset) {
		if (StringUtils.isNullOrEmpty(requestCharset)) {
			requestCharset = "utf-8";
		}
		if (StringUtils.isNullOrEmpty(responseCharset)) {
			responseCharset = "utf-8";
		}
		if (StringUtils.isNullOrEmpty(url)) {
			Logger.write(LogLevel.Error, "Please specify the connection url");
			return new Result<Object>(false,"Please specify the connection url");
		}
		// 初始化请求地址
		URL uri = null;
		try {
			uri = new URL(url);
		} catch (MalformedURLException e) {
			Logger.write(LogLevel.Error, String.format("Url %s format error,%s", url, e.getMessage()));
			return new Result<Object>(false,e.getMessage());
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) uri.openConnection();
			// 设置请求数据超时时间
			connection.setReadTimeout(60 * 1000);
			// 设置链接超时时间
			connection.setConnectTimeout(60 * 1000);
			connection.setDoInput(true); // 允许输入流
			connection.setDoOutput(true); // 允许输出流
			connection.setUseCaches(false); // 不允许使用缓存
			connection.setRequestProperty("connection", "keep-alive");
			connection.setRequestProperty("Charsert", "UTF-8");
			// No Content-Type is set by default; any header the caller passes, Content-Type
			// included, is sent as given and can replace the defaults above.
			connection.setRequestMethod("POST"); // 使用Post方式

			if (headers != null && headers.size() > 0) {
				// The headers are logged as JSON at debug level before they are applied.
				Logger.debug("Request Headers : %s", Json.toJson(headers, false, true, false));
				for (Entry<String, String> entry : headers.entrySet()) {
					connection.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}
			
			// 开始连接
			connection.connect();
			Logger.write(LogLevel.Info, String.format("Open connection to %s success", url));
		} catch (IOException e) {
			Logger.write(LogLevel.Error, String.format("Open connection to %s failure,%s", url, e.getMessage()));
			return new Result<Object>(false,e.getMessage());
		}

		BufferedReader bufferedReader = null;
		StringBuffer buffer = new StringBuffer();
		try {
			// The output stream is opened even when the text is null or empty, so the POST goes
			// out with an empty body.
			DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
			if (!StringUtils.isNullOrEmpty(text)) {
				// Encoded in the request charset.
				outputStream.write(text.getBytes(requestCharset));
				outputStream.flush();
			}
			// 获取返回数据
			int responseCode = connection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream(), responseCharset));
				String lineSeparator = System.getProperty("line.separator");
				String s;
				while ((s = bufferedReader.readLine()) != null) {
					buffer.append(s);
					buffer.append(lineSeparator);
				}
				if (buffer.length() > 0) {
					// 删除最后一个换行符
					buffer.delete(buffer.length() - lineSeparator.length(), buffer.length());
					Logger.info(String.format("Url %s responsed:%s%s", url, lineSeparator, buffer));
				}
				return new Result<String>(true, Result.SUCCESS, buffer.toString());
			} else {
				return new Result<Object>(false, "服务器响应码为：" + responseCode);
			}
		} catch (IOException e) {
			Logger.write(LogLevel.Error, String.format("Reading %s response failure, %s", url, e.getMessage()));
			return new Result<Object>(false,e.getMessage());
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					Logger.write(LogLevel.Error, String.format("Close reader failure, %s", e.getMessage()));
				}
			}
		}
	}


	/**
	 * 下载文件
	 * @param url 文件地址
	 * @param filename 包含路径的文件名称
	 * @return 是否成功
	 */
	public static boolean download(String url, String filename) {
		// No timeouts are set here, so the connection defaults apply; a malformed URL or an I/O
		// error prints the stack trace and returns false.
		try {
			URL u = new URL(url);
			URLConnection connection = u.openConnection();
			connection.setRequestProperty("User-Agent", "Mozilla/4.0(compatible;MSIE 5.0;Windows NT;DigExt)");
			InputStream is = connection.getInputStream();
			byte[] bs = new byte[1024];
			int len;
			// The target file is created or truncated only after the response stream has opened,
			// so a failed connection leaves an existing file unchanged.
			OutputStream os = new FileOutputStream(filename);
			while ((len = is.read(bs)) != -1) {
				os.write(bs, 0, len);
			}
			os.close();
			is.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		// True means every byte was copied and both streams were closed.
		return true;
	}

	/**
	 * Sends a text field and a File field through the four-argument overload, which makes them
	 * multipart parts, then logs the Result's return value.
	 */
	public static void main(String[] args) {
		 Map<String, Object> map1 = new HashMap<String, Object>();  
	        map1.put("name", "新上传的文件");  
	        map1.put("file", new File("d:\\btn_title_down.png"));
	        Result<?> result=postData("http://upload.example:8080/site/test/testPost" ,map1, "utf-8","utf-8");
	        Logger.debug(result.getReturnValue());
	}
}
