/*
 * Builds and sends HTTP requests and returns each response body as a string. POST traffic runs
 * postRequest → buildCommonParams and buildHeaders → postBytes → openConnection → readResponse,
 * which in turn uses parseCharset and readStream. GET traffic goes through getWithParams or
 * fetchString, which use an Apache DefaultHttpClient and never reach needsProxy or openConnection.
 * openConnection calls needsProxy before it reads useWapProxy, because needsProxy is what sets
 * that flag from the current network. getHost, getPath and getProxyAddress split URLs and describe
 * the system proxy for that routing.
 */
package com.selnenia.adsdk.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.selnenia.adsdk.AppGlobals;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpHelper
{

	/**
	 * Shared static state. It is written only by needsProxy and read only by
	 * openConnection.
	 */
	private static  boolean useWapProxy = false;

	/**
	 * 该方法会自动向http请求参数中添加一些公用参数
	 * 
	 * @param context
	 *            用于获取一些系统信息
	 * @param url
	 *            请求的目地址
	 * @param signKey
	 * @param params
	 *            http请求参数
	 * @param ticket
	 * @return 返回请求数据
	 * @throws IOException
	 */
	public static String postRequest(Context context, String url, String signKey, String params,
			String ticket) throws IOException
	{
		// Common parameters always come first. With a ticket, the caller's params go under p, e.g.
		// common + "&t=abc&p=" + params; without one they are appended as they are.
		String commonStr = buildCommonParams(context);
		if (!StringUtils.isBlank(ticket))
		{
			params = commonStr + "&t=" + ticket + "&p=" + params;
		} else
		{
			params = commonStr + "&" + params;
		}
		byte[] requestBytes = new byte[0];
		if (params != null)
		{
			requestBytes = params.getBytes("UTF-8");
		}
		// X-SIGN is computed over the body rebuilt from requestBytes, so the signature covers the
		// same content that postBytes writes.
		return postBytes(context, url, "application/x-www-form-urlencoded;charset=UTF-8",
				requestBytes, buildHeaders(context, signKey, "POST", new String(requestBytes)));
	}

	/**
	 * @param context
	 * @param url
	 *            目标地址
	 * @param contentType
	 *            http请求类型
	 * @param data
	 *            请求的数据
	 * @param headers
	 *            http 自定义请求头
	 * @return
	 */
	public static String postBytes(Context context, String url, String contentType, byte[] data,
			HashMap<String, String> headers)
	{
		OutputStream os = null;
		// Stays null when any step fails, which is the only failure signal postBytes gives its
		// callers, since every IOException below is printed and swallowed.
		String response = null;
		HttpURLConnection conn = null;
		try
		{
			// The body has to be written before readResponse, because reading the reply completes
			// the request.
			conn = openConnection(new URL(url), "POST", contentType, headers);
			os = conn.getOutputStream();
			os.write(data);
			response = readResponse(conn);
		} catch (IOException e)
		{
			e.printStackTrace();
		} finally
		{
			if (os != null)
			{
				try
				{
					os.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			// Stream and connection are released in finally, on success and on failure alike.
			if (conn != null)
			{
				conn.disconnect();
			}
		}
		return response;
	}

	/**
	 * Sends a GET whose query is the common parameters followed by the encoded paramMap. It is
	 * static synchronized like fetchString, so both lock HttpHelper.class and run one at a time.
	 */
	public static synchronized String getWithParams(Context context, String url,
			String signKey, Map<String, String> paramMap) throws IOException
	{
		String params = buildQueryString(paramMap, "UTF-8");
		String commonParams = buildCommonParams(context);
		if (!StringUtils.isBlank(params))
		{
			params = commonParams + "&" + params;
			url += "?" + params;
		} else
		{
			url += "?" + commonParams;
		}
		HttpRequestBase httpRequest = new HttpGet(url);
		HttpClient httpClient = null;
		try
		{
			final HttpParams httpParams = new BasicHttpParams();
			// A fresh client with 20 s connect and read timeouts is created on every call.
			HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
			HttpConnectionParams.setSoTimeout(httpParams, 20000);
			httpClient = new DefaultHttpClient(httpParams);
			HttpResponse response = httpClient.execute(httpRequest);
			HttpEntity entity = response.getEntity();
			return EntityUtils.toString(entity);
		} catch (IOException e)
		{
			throw e;
		}
	}

	/**
	 * Opens, but does not connect, an HttpURLConnection with fixed timeouts and headers, routed
	 * through the system default proxy when needsProxy asks for it. headers must not be null,
	 * because it is iterated without a check.
	 */
	private static HttpURLConnection openConnection(URL mUrl, String method, String contentType,
			HashMap<String, String> headers) throws IOException
	{
		if (mUrl == null)
		{
			throw new RuntimeException("mUrl is null");
		}
		HttpURLConnection conn;
		Proxy proxy = null;
		String proxyHost = android.net.Proxy.getDefaultHost();
		int proxyPort = android.net.Proxy.getDefaultPort();
		// needsProxy also refreshes useWapProxy, so it must run before the branch below reads that
		// flag. A reported port of 0 or less falls back to 80.
		if (needsProxy(AppGlobals.context))
		{
			if (proxyHost != null)
			{
				if (proxyPort <= 0)
				{
					proxyPort = 80;
				}
				proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
			}
		}

		if (proxy == null)
		{
			conn = (HttpURLConnection) mUrl.openConnection();
		} else
		{
			if (useWapProxy)
			{
				String url = mUrl.toString();
				url = "http://" + proxyHost + ":" + proxyPort + getPath(url);
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setRequestProperty("X-Online-Host", getHost(mUrl.toString()));
			} else
			{
				conn = (HttpURLConnection) mUrl.openConnection(proxy);
			}
		}

		// Caller headers are applied after these defaults, so a header of the same name in headers
		// replaces them.
		conn.setRequestProperty("User-Agent", "J2ME/UCWEB7.4.0.57/139/999");
		conn.setRequestProperty("Accept", "text/xml,text/javascript,text/html");
		conn.setRequestProperty("Content-Type", contentType);
		conn.setReadTimeout(20000);
		conn.setConnectTimeout(20000);
		conn.setRequestProperty("Connection", "Keep-Alive");
		conn.setRequestMethod(method);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		for (Map.Entry<String, String> header : headers.entrySet())
		{
			conn.setRequestProperty(header.getKey(), header.getValue());
		}

		return conn;
	}

	/**
	 * Returns true when context, the connectivity service or the active network is missing. It
	 * also returns true on a non-wifi network whose extra info is null or is neither "cmnet" nor
	 * "internet" (case ignored). An active wifi network, or any other connected wifi entry, gives
	 * false.
	 */
	public static boolean needsProxy(Context context)
	{
		if (context == null)
		{
			return true;// true为需要设网
		}
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null)
		{
			return true;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null)
		{
			return true;
		}
		if (!(info.getTypeName().equalsIgnoreCase("wifi")))
		{
			// Returning false here happens before useWapProxy is touched, so the flag keeps its
			// previous value on this path, as it does on every earlier return.
			NetworkInfo[] infoAll = manager.getAllNetworkInfo();
			if (info != null)
			{
				for (int i = 0; i < infoAll.length; i++)
				{
					if (infoAll[i].getTypeName().equalsIgnoreCase("wifi") && infoAll[i].isConnected())
					{
						return false;// false为连上网的情况
					}
				}
			}
			String netWorkType = info.getExtraInfo();
			if (netWorkType == null)
			{
				return true;
			}
			// useWapProxy becomes true only when the system reports a proxy and the extra info
			// contains "wap"; "cmwap" gives true, while "cmnet" gives false.
			if (getProxyAddress().length() > 0 && netWorkType.toLowerCase().contains("wap"))
			{
				useWapProxy = true;
			} else
			{
				useWapProxy = false;
			}
			if (netWorkType.equalsIgnoreCase("cmnet") || netWorkType.equalsIgnoreCase("internet"))
			{
				return false;
			}
			return true;
		} else
		{
			return false;
		}
	}

	public static String getPath(String url)
	{
		return url.substring(7 + getHost(url).length());
	}

	public static String getHost(String url)
	{
		int start = url.indexOf("://");
		if (start != -1)
		{
			url = url.substring(start + "://".length());
		}

		String host;
		int cursor = url.indexOf("/");

		if (cursor != -1)
		{
			host = url.substring(0, cursor);
		} else
		{
			host = url;
		}
		return host;
	}

	/**
	 * Returns "" when the system reports no proxy host; needsProxy relies on that emptiness when
	 * it sets useWapProxy.
	 */
	public static String getProxyAddress()
	{
		StringBuffer proxyAddress = new StringBuffer();
		String proxyHost = android.net.Proxy.getDefaultHost();
		int proxyPort = android.net.Proxy.getDefaultPort();
		if (proxyHost != null && proxyHost.length() > 0)
		{
			proxyAddress.append(proxyHost);
			boolean isZTEMt = proxyHost.equals("10.0.0.172");
			// The port is appended only when it is neither 80 nor -1 and the host is not that one
			// fixed address. Host h with port 8080 gives "h:8080"; with port 80 it gives "h".
			if (!isZTEMt && proxyPort != 80 && proxyPort != -1)
			{
				proxyAddress.append(":");
				proxyAddress.append(proxyPort);
			}
		}
		return proxyAddress.toString();
	}

	/**
	 * Joins entries with "&" in the map's iteration order and skips pairs that
	 * StringUtils.allNotBlank rejects. Only values are URL-encoded, so {q="a b"} gives "q=a+b"
	 * while names go in as they are; a null or empty map gives "".
	 */
	public static String buildQueryString(Map<String, String> params, String encode)
			throws IOException
	{
		if (params == null || params.isEmpty())
		{
			return "";
		}
		StringBuilder querystring = new StringBuilder();
		boolean hasParam = false;
		for (Map.Entry<String, String> entry : params.entrySet())
		{
			String name = entry.getKey();
			String value = entry.getValue();
			if (StringUtils.allNotBlank(name, value))
			{
				if (hasParam)
				{
					querystring.append("&");
				} else
				{
					hasParam = true;
				}
				querystring.append(name).append("=")
						.append(URLEncoder.encode(value, encode));
			}
		}
		return querystring.toString();
	}

	/**
	 * Returns the body when the connection has no error stream. Otherwise it always throws,
	 * carrying the error body or, if that is blank, the code and message such as "404:Not Found".
	 * Any failure while reading the normal body becomes an IOException with a fixed message, and
	 * its cause is dropped.
	 */
	public static String readResponse(HttpURLConnection conn) throws IOException
	{
		String charset = parseCharset(conn.getContentType());
		InputStream err = conn.getErrorStream();
		if (err == null)
		{
			try
			{
				return readStream(conn.getInputStream(), charset);
			} catch (Exception e)
			{
				throw new IOException("抱歉，未能连接到网络！");
			}
		} else
		{
			String error = readStream(err, charset);
			if (StringUtils.isBlank(error))
			{
				throw new IOException(conn.getResponseCode() + ":" + conn.getResponseMessage());
			} else
			{
				throw new IOException(error);
			}
		}
	}

	/**
	 * Reads in 256-char chunks until read returns -1, and closes the given stream in every case,
	 * so callers cannot reuse it.
	 */
	private static String readStream(InputStream stream, String charset) throws IOException
	{
		try
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream, charset));
			StringWriter writer = new StringWriter();

			char[] chars = new char[256];
			int count = 0;
			while ((count = reader.read(chars)) > 0)
			{
				writer.write(chars, 0, count);
			}

			return writer.toString();
		} finally
		{
			if (stream != null)
			{
				stream.close();
			}
		}
	}

	/**
	 * Uses the first parameter that starts with "charset", so "text/html; charset=GBK" gives
	 * "GBK". A blank or missing value, or no such parameter, leaves "UTF-8".
	 */
	private static String parseCharset(String contentType)
	{
		String charset = "UTF-8";
		if (!StringUtils.isBlank(contentType))
		{
			for (String param : contentType.split(";"))
			{
				param = param.trim();
				if (param.startsWith("charset"))
				{
					String[] pair = param.split("=", 2);
					if (pair.length == 2)
					{
						if (!StringUtils.isBlank(pair[1]))
						{
							charset = pair[1].trim();
						}
					}
					break;
				}
			}
		}
		return charset;
	}

	/**
	 * Builds the X-* headers for postRequest. X-SIGN covers the body only for POST and an empty
	 * string otherwise, and X-RESOLUTION is added only when context is an Activity. IMEI and IMSI
	 * are read through AppGlobals.context, not through the context argument.
	 */
	private static HashMap<String, String> buildHeaders(Context context, String signKey,
			String method, String content)
	{
		HashMap<String, String> nHeaders = new HashMap<String, String>();
		nHeaders.put("X-TIME", "" + System.currentTimeMillis());

		nHeaders.put("X-USER", Utils.getImei(AppGlobals.context));
		if ("POST".equalsIgnoreCase(method))
		{
			nHeaders.put("X-SIGN", "" + Utils.sign(signKey, content));
		} else
		{
			nHeaders.put("X-SIGN", "" + Utils.sign(signKey, ""));
		}
		nHeaders.put("X-IMSI", "" + Utils.getImsi(AppGlobals.context));
		nHeaders.put("X-LANG", "" + Locale.getDefault().getLanguage());
		nHeaders.put("X-COUNTRY", "" + Locale.getDefault().getCountry());
		String[] cpuInfo = Utils.getCpuInfo();
		nHeaders.put("X-CPU",
				(cpuInfo != null && cpuInfo.length > 0) ? cpuInfo[0] : "");
		if (context instanceof Activity)
		{
			nHeaders.put("X-RESOLUTION",
					"" + Utils.getScreenResolution((Activity) context));
		}
		nHeaders.put("X-SYSTEM", "" + Build.VERSION.RELEASE);
		return nHeaders;
	}

	/**
	 * 获取http请求返回数据
	 * 
	 * @param context
	 * @param uri
	 *            目标地址
	 * @return 请求返回值
	 * @throws IOException
	 */
	public static synchronized String fetchString(
			Context context, String uri) throws IOException
	{
		String result = null;
		// Unlike getWithParams, this uses 10 s timeouts and decodes with utf-8 whenever the
		// response names no charset.
		HttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
		httpClient.getParams().setParameter(
				CoreConnectionPNames.SO_TIMEOUT, 10000);
		HttpRequestBase httpRequest = new HttpGet(uri);
		try
		{
			result = EntityUtils.toString(
					httpClient.execute(httpRequest).getEntity(), "utf-8");
		} catch (IOException e1)
		{
			// The exception is printed and then rethrown, so callers still receive it.
			e1.printStackTrace();
			throw e1;
		}
		return result;
	}

	/**
	 * 该方法会自动向http请求参数中添加一些公用参数
	 * 
	 * @param context
	 *            用于获取一些系统信息
	 * @return 返回值为http公用请求参数
	 */

	private static String buildCommonParams(Context context)
	{
		// Produces a fixed-order string such as
		// "user=u&imsi=i&lang=en&cpu=&system=8&resolution=480x800&sign=&v=2". cpu and sign are
		// always empty, and values are not URL-encoded. context must supply the window service,
		// since the display size is read from it without a null check.
		StringBuilder sb = new StringBuilder();
		sb.append("user=").append(Utils.getUid(context)).append("&");
		sb.append("imsi=").append(Utils.getImsi(context)).append("&");
		sb.append("lang=").append(Locale.getDefault().getLanguage()).append("&");
		sb.append("cpu=").append("").append("&");
		sb.append("system=").append(Build.VERSION.SDK).append("&");
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		int width = d.getWidth();
		int height = d.getHeight();
		sb.append("resolution=").append(width).append('x').append(height).append("&");
		sb.append("sign=").append("").append("&");

		sb.append("v=").append(2);
		return sb.toString().trim();
	}

}
