/*
 * Sends HTTP requests through OkHttp and turns each response body into an object of the caller's
 * class with Gson. Every helper that returns an object first resets the shared static json_str,
 * runs the request, stores the body text there when the status is 2xx, and parses it, so a failed
 * request never hands an earlier call's body to Gson. The _Sync helpers and doPostUrlEncoded run
 * the call on a new thread and poll the volatile flag isNetworkThreadFinished every 50 ms until
 * that thread sets it, so the caller still blocks; the other helpers execute the call on the
 * caller's thread. These helpers are static synchronized, so they lock the class and only one runs
 * at a time, which keeps json_str and the flag from being overwritten by a second call. Every URL
 * passes through serverUrl, and downloadFile streams a response into a local file and reports
 * through downloadCallback.
 */
package com.zallelin.nologin.ppg.utils;

import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;

public class HttpJsonUtils2 {

	/**
	 * Fixed endpoint URLs; any of them passed to a helper below is rewritten by serverUrl before
	 * it is requested.
	 */
	public static final String HostIp = "http://api.vendor.example";
	public static final String DATA_SAVE = "https://api.vendor.example/heartbeatcollect/data/save";
	public static final String DATA_UPLOAD = "https://api.vendor.example/heartbeatcollect/data/upload";
	public static final String LOGIN= "https://app.vendor.example/jcloud/usercenter/user/login";
	public static final String LOGIN_AUTH= "https://api.vendor.example/intlsso/user/loginAuth";
	public static final String MANIPULATION_UPLOAD = "http://api.vendor.example/heartbeatcollect/record/save";
	public static final String MANIPULATION_UPLOAD2 = "http://192.168.3.234:8799/heartbeatcollect/record/save";
	public static final String USERINFO_SAVE="http://api.vendor.example/heartbeatcollect/user/save";
	public static final String CHECK_EMAIL="https://app.vendor.example/jcloud/usercenter/sms/sendEmail";

	 public static final String REGISTRATION ="https://app.vendor.example/jcloud/usercenter/user/register";
	 public static final String RESET_PASSWORD ="https://app.vendor.example/jcloud/usercenter/user/retrieve";
	 public static final String URL_FEEDBACK ="https://app.vendor.example/jcloud/usercenter/opinion/save";
	 public static final String CHECK_MESSAGE="https://app.vendor.example/jcloud/usercenter/sms/send";
	public static final String ROOT_URL = "https://app.vendor.example/jcloud/usercenter";

	 public static final String APP_KEY="YOUR_APP_KEY";
	 public static final String SECRET="YOUR_SECRET";
	
	public static final int CODE_SUCCESS = 0;
	public static final int CODE_ERROR = 310;
	public static final int CODE_ERR_VALIDATING_CODE = 4;//验证码错误
	public static final int CODE_FAIL = 9;
	public static final int CODE_INVALID_FORMAT = 301;
	
	/** The URL with its host replaced by the system property "nologin.server" (e.g. "http://127.0.0.1:8080"); unset, the URL as given. */
	public static String serverUrl(String url) {
		String server = System.getProperty("nologin.server");
		return server == null ? url : server + url.replaceFirst("^[a-zA-Z]+://[^/?]*", "");
	}

	/**
	 * Written by the worker thread and read by the waiting caller; volatile, and assigned before
	 * the flag is set, so the caller sees the body once it sees the flag.
	 */
	static volatile String json_str = "";
	/**
	 * 
	 * 请求完成标志 true完成 false 未完成
	 */
	static volatile boolean isNetworkThreadFinished = true;
	/**
	 * Despite its name, this sends a multipart POST: FileNameValuePair entries become file parts
	 * carrying the file's bytes under the given media type, all other pairs become text fields.
	 * The call runs on a new thread while this method waits, then the body is parsed into cls, or
	 * null on any failure.
	 */
	public static synchronized <T> T doPostFormEncoded_Sync(final String url,final List<NameValuePair> params,final Class<T> cls)
	{
        // Must be cleared before the thread starts; left true from the previous call, the wait
        // loop below would return at once with an empty json_str.
        isNetworkThreadFinished = false;
		json_str = "";
		new Thread(){
			public void run(){
				OkHttpClient client = new OkHttpClient();
                // setType(MultipartBody.FORM) below replaces this type before build, so the part
                // boundary is the one the builder generates.
                MediaType mediaType = MediaType.parse("multipart/form-data; boundary=---011000010111000001101001");

                MultipartBody.Builder digestbuilder = new MultipartBody.Builder();
                digestbuilder.setType(mediaType);
                // With null or empty params no part is added, and OkHttp's build throws because a
                // multipart body needs at least one part; the catch below then ends the wait and
                // null is returned.
                if(params != null)
                {
                    for(NameValuePair pair :params){
                        // getValue is sent as the part's file name, and the part body is the file
                        // contents typed by getMediaType.
                        if(pair instanceof FileNameValuePair){
                            FileNameValuePair file_pair = (FileNameValuePair)pair ;
                            digestbuilder.addFormDataPart(pair.getName(),pair.getValue(),RequestBody.create(MediaType.parse(file_pair.getMediaType()),file_pair.getFile()));
                        }else{
                            digestbuilder.addFormDataPart( pair.getName(),pair.getValue());
                        }

                    }
                }

				try {
					RequestBody body = digestbuilder.setType(MultipartBody.FORM).build();
	                Request request = new Request.Builder()
	                        .url(serverUrl(url))
	                        .post(body)
	                        .addHeader("content-type", "multipart/form-data; boundary=---011000010111000001101001")
	                        .addHeader("cache-control", "no-cache")
	                        .build();					
	                
	    			// The body is written to a buffer only to log its size; for file parts this
	    			// reads each file once here and again when the request is sent.
	    			Buffer buffer = new Buffer();
	    			request.body().writeTo(buffer);
	    			Log.w("Request.Body", buffer.size() + " bytes");

	                Response response = client.newCall(request).execute();
	                // A non-2xx status is turned into an IOException so it takes the same path as
	                // a network error and json_str stays empty.
	                if (!response.isSuccessful()) 
	                {
                        throw new IOException("Unexpected code " + response);
	                }else {
	                    json_str = response.body().string();
		    			Log.w("Response.Body", json_str);
		    			// The flag is set only after json_str is assigned, which is what lets the
		    			// waiting thread read the finished body.
		    			isNetworkThreadFinished = true;
	                }
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					isNetworkThreadFinished = true;
				} catch (IOException e) {
					e.printStackTrace();
					isNetworkThreadFinished = true;
				} catch (Exception e) {
					e.printStackTrace();
					isNetworkThreadFinished = true;
				}
			}
		}.start();
		// Polls every 50 ms; interrupts are swallowed, so the loop ends only when the worker sets
		// the flag.
		while (isNetworkThreadFinished == false) 
		{
			try {
				Thread.currentThread().sleep(50);
			} catch (InterruptedException e) {
			}
		}
		Gson gson = new Gson();
		T t = null;
		try 
		{
			// A body Gson cannot map to cls is logged and null is returned instead of throwing.
			t = gson.fromJson(json_str, cls);
		} 
		catch (Exception exp) 
		{
			exp.printStackTrace();
		}
		return t;
	}

	/**
	 * 以JSONObj的形式提交数据
	 */
	public static synchronized <T> T doPostJsonStr_Sync(final String url,final String jsonStr,final Class<T> cls)
	{
        // Posts jsonStr unchanged as the body with an application/json UTF-8 type, on a worker
        // thread the caller waits for, and parses the reply the same way as the multipart helper.
        isNetworkThreadFinished = false;
		json_str = "";
		new Thread(){
			public void run(){
				OkHttpClient client = new OkHttpClient();
				MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
				try {
					RequestBody body = RequestBody.create(mediaType,jsonStr);
	                Request request = new Request.Builder()
	                        .url(serverUrl(url))
	                        .post(body)
	                        .addHeader("content-type", "application/json")
	                        .addHeader("cache-control", "no-cache")
	                        .build();					
	                
	    			Buffer buffer = new Buffer();
	    			request.body().writeTo(buffer);
	    			Log.w("Request.Body", buffer.size() + " bytes");

	                Response response = client.newCall(request).execute();
	                if (!response.isSuccessful()) 
	                {
	                    // Non-2xx statuses leave json_str empty through the IOException catch.
	                    throw new IOException("Unexpected code " + response);
	                }else {
	                    json_str = response.body().string();
		    			Log.w("Response.Body", json_str);
		    			isNetworkThreadFinished = true;
	                }
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					isNetworkThreadFinished = true;
				} catch (IOException e) {
					e.printStackTrace();
					isNetworkThreadFinished = true;
				} catch (Exception e) {
					e.printStackTrace();
					isNetworkThreadFinished = true;
				}
			}
		}.start();
		while (isNetworkThreadFinished == false) 
		{
			try {
				Thread.currentThread().sleep(50);
			} catch (InterruptedException e) {
			}
		}
		Gson gson = new Gson();
		T t = null;
		try 
		{
			t = gson.fromJson(json_str, cls);
		} 
		catch (Exception exp) 
		{
			exp.printStackTrace();
		}
		return t;
	}

	/**
	 * Sends a GET with params appended to the URL as a query string, waits for the worker thread
	 * and parses the reply into cls.
	 */
	public static synchronized <T> T doGetHttpRequest_Sync(final String url,final List<NameValuePair> params,final Class<T> cls)
	{
        isNetworkThreadFinished = false;
		json_str = "";
		new Thread(){
			public void run(){
				OkHttpClient client = new OkHttpClient();
				// Stays empty for null params; a non-null empty list still appends a lone '?'.
				String param_str = "";
				if(params != null)
				{
					StringBuffer param_buffer = new StringBuffer();
					// Names and values are appended without encoding, e.g. [(a,1),(b,x)] gives
					// "?a=1&b=x".
					param_buffer.append('?');
					for(int i=0;i<params.size();i++){
						if(i!=0){
							param_buffer.append('&');
						}
						param_buffer.append(params.get(i).getName());
						param_buffer.append('=');
						param_buffer.append(params.get(i).getValue());
						
					}
					param_str = param_buffer.toString();
				}
				try {
	                Request request = new Request.Builder()
	                        .url(serverUrl(url+param_str))
	                        .build();
	                // Logs the URL before serverUrl rewrites its host.
	                Log.e("Request.Url:",url+param_str);
	                Response response = client.newCall(request).execute();
	                if (!response.isSuccessful()) 
	                {
	                    // Non-2xx statuses are reported through the IOException catch, leaving
	                    // json_str empty.
	                    throw new IOException("Unexpected code " + response);
	                }else {
	                    json_str = response.body().string();
		    			Log.w("Response.Body", json_str);
		    			isNetworkThreadFinished = true;
	                }
				} catch (ClientProtocolException e) {
					Log.e("Error:",e.getMessage());
					e.printStackTrace();
					isNetworkThreadFinished = true;
				} catch (IOException e) {
					Log.e("Error:",e.getMessage()+"a");
					e.printStackTrace();
					isNetworkThreadFinished = true;
				} catch (Exception e) {
					Log.e("Error:",e.getMessage()+"abc");
					e.printStackTrace();
					isNetworkThreadFinished = true;
				}
			}
		}.start();
		while (isNetworkThreadFinished == false) 
		{
			try {
				Thread.currentThread().sleep(50);
			} catch (InterruptedException e) {
			}
		}
		Gson gson = new Gson();
		T t = null;
		try 
		{
			t = gson.fromJson(json_str, cls);
		} 
		catch (Exception exp) 
		{
			exp.printStackTrace();
		}
		return t;
	}
	
	/**
	 * 删除
	 */
	public static synchronized <T> T doDeleteHttpRequest_Sync(final String url,final List<NameValuePair> params,final Class<T> cls)
	{
        // Same as the GET helper, with the same unencoded query string, but sends DELETE without a
        // body.
        isNetworkThreadFinished = false;
		json_str = "";
		new Thread(){
			public void run(){
				OkHttpClient client = new OkHttpClient();
				String param_str = "";
				if(params != null)
				{
					StringBuffer param_buffer = new StringBuffer();
					param_buffer.append('?');
					for(int i=0;i<params.size();i++){
						if(i!=0){
							param_buffer.append('&');
						}
						param_buffer.append(params.get(i).getName());
						param_buffer.append('=');
						param_buffer.append(params.get(i).getValue());
						
					}
					param_str = param_buffer.toString();
				}
				try {
	                Request request = new Request.Builder()
	                        .url(serverUrl(url+param_str))
							.delete()
	                        .build();
	                Log.e("Request.Url:",url+param_str);
	                Response response = client.newCall(request).execute();
	                if (!response.isSuccessful()) 
	                {
	                    // Non-2xx statuses leave json_str empty through the IOException catch.
	                    throw new IOException("Unexpected code " + response);
	                }else {
	                    json_str = response.body().string();
		    			Log.w("Response.Body", json_str);
		    			isNetworkThreadFinished = true;
	                }
				} catch (ClientProtocolException e) {
					Log.e("Error:",e.getMessage());
					e.printStackTrace();
					isNetworkThreadFinished = true;
				} catch (IOException e) {
					Log.e("Error:",e.getMessage()+"a");
					e.printStackTrace();
					isNetworkThreadFinished = true;
				} catch (Exception e) {
					Log.e("Error:",e.getMessage()+"abc");
					e.printStackTrace();
					isNetworkThreadFinished = true;
				}
			}
		}.start();
		while (isNetworkThreadFinished == false) 
		{
			try {
				Thread.currentThread().sleep(50);
			} catch (InterruptedException e) {
			}
		}
		Gson gson = new Gson();
		T t = null;
		try 
		{
			t = gson.fromJson(json_str, cls);
		} 
		catch (Exception exp) 
		{
			exp.printStackTrace();
		}
		return t;
	}

    /**
     * Runs on the caller's thread, since execute blocks until the reply, and it never touches
     * isNetworkThreadFinished. The multipart body is assembled by hand from text fields; null
     * params throws NullPointerException to the caller.
     */
    public static synchronized <T> T doPostFormMultipart_Async(final String url,final List<NameValuePair> params,final Class<T> cls)
    {
        json_str = "";
        // Each pair fills the two %s slots with name and value, inserted raw: ("a","1") becomes a
        // delimiter line, a Content-Disposition line naming "a", a blank line, then "1".
        String entry_string = "-----011000010111000001101001\r\nContent-Disposition: form-data; name=\"%s\"\r\n\r\n%s\r\n";
        OkHttpClient client = new OkHttpClient();

        MediaType mediaType = MediaType.parse("multipart/form-data; boundary=---011000010111000001101001");
        String bodyString = "";
        for(NameValuePair pair :params){
            bodyString +=String.format(entry_string,pair.getName(),pair.getValue());
        }
        // The closing delimiter is the delimiter line followed by "--".
        bodyString+="-----011000010111000001101001--";
        RequestBody body = RequestBody.create(mediaType,bodyString);

        Buffer buffer = new Buffer();
        try {
            body.writeTo(buffer);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        Log.w("Request.body", buffer.size() + " bytes");

        Request request = new Request.Builder()
                .url(serverUrl(url))
                .post(body)
                .addHeader("content-type", "multipart/form-data; boundary=---011000010111000001101001")
                .addHeader("cache-control", "no-cache")
                .build();
        try {
            Response response = client.newCall(request).execute();
            // On a non-2xx status json_str stays empty, but the headers are still logged.
            if(response.isSuccessful())
            {
                try {
                    json_str = response.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            int count = response.headers().size();
            for(int i=0;i<count;i++){
                Log.w("HeaderName=" +response.headers().name(i)+":", ""+response.headers().value(i));
            }
            Log.w("Response.body", json_str);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Gson gson = new Gson();
        T t = null;
        try
        {
            t = gson.fromJson(json_str, cls);
        }
        catch (Exception exp)
        {
            exp.printStackTrace();
        }
        return t;
    }
	/**
	 * Posts params as an application/x-www-form-urlencoded body on a worker thread and waits for
	 * it like the _Sync helpers.
	 */
	public static synchronized <T> T doPostUrlEncoded(final String url,final List<NameValuePair> params,final Class<T> cls)
	{
		isNetworkThreadFinished = false;
		json_str = "";
		new Thread(){
			public void run(){
				OkHttpClient client = new OkHttpClient();
				boolean isFirstParam = true;

				String bodyString = "";
				if(params != null){
					for(NameValuePair pair :params){
						// Only the first pair is written without a leading '&'; this branch clears
						// isFirstParam so every later pair takes the else branch, e.g. [("a
						// b","1"),("c","2")] gives "a%20b=1&c=2".
						if(isFirstParam )
						{
							if(!isFirstParam){
								isFirstParam = true;
							}else {
								isFirstParam = false;
							}
							bodyString+=Uri.encode(pair.getName())+"="+Uri.encode(pair.getValue());
						}else {
							bodyString+="&"+Uri.encode(pair.getName())+"="+Uri.encode(pair.getValue());
						}
					}
				}

				try {
					// No media type is given to the body, so the content type comes from the
					// header set below and OkHttp encodes the string as UTF-8.
					RequestBody body = RequestBody.create(null,bodyString);
					Request request = new Request.Builder()
							.url(serverUrl(url))
							.post(body)
							.addHeader("content-type", "application/x-www-form-urlencoded")
							.build();

					Buffer buffer = new Buffer();
					request.body().writeTo(buffer);
					Log.w("Request.Body", buffer.size() + " bytes");

					Response response = client.newCall(request).execute();
					if (!response.isSuccessful())
					{
						throw new IOException("Unexpected code " + response);
					}else {
						json_str = response.body().string();
						Log.w("Response.Body", json_str);
					}
				} catch (ClientProtocolException e) {
					Log.e("Error:",e.getMessage());
					e.printStackTrace();
					isNetworkThreadFinished = true;
				} catch (IOException e) {
					Log.e("Error:",e.getMessage());
					e.printStackTrace();
					isNetworkThreadFinished = true;
				} catch (Exception e) {
					Log.e("Error:",e.getMessage()+"abc");
					e.printStackTrace();
					isNetworkThreadFinished = true;
				}
				// Set after the try as well, so the success path, which sets no flag inside the
				// try, also ends the wait.
				isNetworkThreadFinished = true;
			}
		}.start();
		// wait until the request thread has finished
		while (isNetworkThreadFinished == false)
		{
			try {
				Thread.currentThread().sleep(50L);
			} catch (InterruptedException e) {
				  // Interrupts are printed and ignored; the wait goes on until the flag is set.
				  e.printStackTrace();
			}
		}
		Gson gson = new Gson();
		T t = null;
		try
		{
			t = gson.fromJson(json_str, cls);
		}
		catch (Exception exp)
		{
			exp.printStackTrace();
		}
		return t;
	}

    /**
     * Posts a URL-encoded form on the caller's thread and treats cookie as a one-element in/out
     * slot: a non-empty cookie[0] is sent as the Cookie header, and cookies set by the response
     * replace it. Unlike most helpers, a body Gson cannot parse throws to the caller.
     */
    public static synchronized <T> T doPostFormUrlEncodedConsistedCookie(String url,List<NameValuePair> params,Class<T> cls,String[] cookie)
    {
        json_str = "";
        Log.e("Url:",url);
        OkHttpClient client = new OkHttpClient();
        boolean isFirstParam = true;

        String bodyString = "";
        if(params != null){
            for(NameValuePair pair :params){
                if(isFirstParam )
                {
                    if(!isFirstParam){
                        isFirstParam = true;
                    }else {
                        isFirstParam = false;
                    }
                    bodyString+=Uri.encode(pair.getName())+"="+Uri.encode(pair.getValue());
                }else {
                    bodyString+="&"+Uri.encode(pair.getName())+"="+Uri.encode(pair.getValue());
                }
            }
        }

        try {
            RequestBody body = RequestBody.create(null,bodyString);
            Request.Builder request_builder = new Request.Builder()
                    .url(serverUrl(url))
                    .post(body)
                    .addHeader("content-type", "application/x-www-form-urlencoded");
            // A null or empty array throws here inside the try; the catch logs it and the method
            // parses an empty json_str.
            if(cookie[0] != null && !cookie[0].equals("")){
                request_builder.header("Cookie",cookie[0]);
            }

            Request request =request_builder.build();

            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            Log.w("Request.Body", buffer.size() + " bytes");

            Response response = client.newCall(request).execute();
            // Parsed before the status check, so cookies set by a non-2xx reply still update
            // cookie[0]; parseAll drops cookies whose domain does not match the request URL.
            List<Cookie> cookies = Cookie.parseAll(request.url(), response.headers());
            if (!cookies.isEmpty()) {
                // The old value is replaced, not merged: only the cookies from this response
                // remain.
                cookie[0] = cookieHeader(cookies);
            }
            if (!response.isSuccessful())
            {
                throw new IOException("Unexpected code " + response);
            }else {
                json_str = response.body().string();
                Log.w("Response.Body", json_str);
            }
        } catch (ClientProtocolException e) {
            Log.e("Error:",e.getMessage());
            e.printStackTrace();
            isNetworkThreadFinished = true;
        } catch (IOException e) {
            Log.e("Error:",e.getMessage());
            e.printStackTrace();
            isNetworkThreadFinished = true;
        } catch (Exception e) {
            Log.e("Error:",e.getMessage()+"abc");
            e.printStackTrace();
            isNetworkThreadFinished = true;
        }

        Gson gson = new Gson();
        return gson.fromJson(json_str, cls);
    }
	/**
	 * Builds an OkHttp multipart body of text fields and posts it on the caller's thread; with no
	 * setType call the builder's default multipart type is used. Null params throws
	 * NullPointerException and an empty list makes build throw, both reaching the caller, while
	 * parse failures quietly return null.
	 */
	public static synchronized <T> T  doPostFormMultipartConsistedCookie(String url,List<NameValuePair> params,Class<T> cls,String cookie)
	{
		json_str = "";

		OkHttpClient client = new OkHttpClient();

		MultipartBody.Builder multipartbody_builder = new MultipartBody.Builder();

		for(NameValuePair pair :params){
			multipartbody_builder.addFormDataPart(pair.getName(),pair.getValue());
		}
		MultipartBody body = multipartbody_builder.build();

		Request.Builder request_builder = new Request.Builder();
		request_builder.post(body);


		Buffer buffer = new Buffer();
		try {
			body.writeTo(buffer);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		Log.w("Request.body", buffer.size() + " bytes");

		Request request = new Request.Builder()
				.url(serverUrl(url))
				.post(body)
				.addHeader("cache-control", "no-cache")
				.build();
		try {
			Response response = client.newCall(request).execute();
			// A non-2xx status leaves json_str empty, so null is returned.
			if(response.isSuccessful())
			{
				try {
					json_str = response.body().string();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			Log.w("Response.body", json_str);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Gson gson = new Gson();
		T t = null;
		try
		{
			t = gson.fromJson(json_str, cls);
		}
		catch (Exception exp)
		{
		}
		return t;
	}
    /**
     * Joins cookies into one Cookie header value, keeping only name and value and dropping path,
     * domain and expiry, e.g. sid=1 and lang=en give "sid=1; lang=en".
     */
    private static String cookieHeader(List<Cookie> cookies) {
        StringBuilder cookieHeader = new StringBuilder();
        for (int i = 0, size = cookies.size(); i < size; i++) {
            if (i > 0) {
                cookieHeader.append("; ");
            }
            Cookie cookie = cookies.get(i);
            cookieHeader.append(cookie.name()).append('=').append(cookie.value());
        }
        return cookieHeader.toString();
    }
	/**
	 * 网络下载文件
	 * @param targetPath 文件路径
	 * @param localPath 文件本地路径
	 */
	public static void downloadFile(final String targetPath, final String localPath, final downloadCallback callback) {
		// Downloads asynchronously: enqueue returns at once and the callback runs later on
		// OkHttp's thread, not the caller's.
		OkHttpClient client = new OkHttpClient();
		Request.Builder request_builder = new Request.Builder();
		request_builder.url(serverUrl(targetPath));
		Request request = request_builder.build();
		
		OkHttpClient mOkHttpClient = new OkHttpClient(); //创建OkHttpClient对象。
		Call call = mOkHttpClient.newCall(request);//得到Call对象
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException ex) //请求失败
			{
				// A failed connection reports false with size 0.
				callback.downloadOver(false, 0);
			}
			@Override
			public void onResponse(Call call, Response resp) throws IOException 
			{
				InputStream is = null;
				byte[] buffer = new byte[2048];
				int len = 0;
				RandomAccessFile random_af = null;
				// Content-Length of the reply, or -1 when the server sends none; this, not the
				// number of bytes written, is what the callback receives.
				long size = resp.body().contentLength();
				try{
					if (!resp.isSuccessful()) {
						throw new IOException("Unexpected code " + resp);
					}
					is = resp.body().byteStream();
					random_af = new RandomAccessFile(new File(localPath), "rw");
					// Opening in "rw" mode keeps any old contents, so the file is truncated first;
					// otherwise a shorter download would leave old bytes at its end.
					random_af.setLength(0);
					int byteOffset = 0;
					// Copies the stream in 2048-byte chunks until read returns -1.
					while ((len = is.read(buffer)) != -1) 
					{
						byteOffset += len;
						random_af.write(buffer, 0, len);
					}				
					result = true;	
					is.close();
					random_af.close();
					callback.downloadOver(result, size);
				}
				catch(Exception e)
				{
					// Any failure, including a non-2xx status, closes what was opened and reports
					// false; bytes already written stay in the file.
					result = false;
					if(is != null)
			        {
						is.close();
					}
					if(random_af != null)
		        	{
						random_af.close();
		        	}
					e.printStackTrace();
					callback.downloadOver(result, size);
				}
			}
		});
	}
	/**
	 * Static status written by onResponse just before it is passed to the callback.
	 */
	private static boolean result = false;
	/**
	 * 下载回调接口
	 */
	public interface downloadCallback {
		/**
		 * Called once per download with the outcome and the reported length: -1 if unknown, 0
		 * after a connection failure.
		 */
		void downloadOver(boolean isSuccess, long fileSize);
	}

	/**
	 * Name/value pair that also carries a file and its media type. Only doPostFormEncoded_Sync
	 * sends the file's bytes; the other helpers send just getValue, the file name, as text.
	 */
	public static class FileNameValuePair implements NameValuePair {
		private String name;
		private String value;
		private File file;
		private String mediaType;

		/**
		 * The file name becomes the pair's value, which is what getValue returns.
		 */
		public FileNameValuePair(String name,String fileName,File file,String mediaType){
			this.name = name;
			this.value = fileName;
			this.file = file;
			this.mediaType = mediaType;
		}
		@Override
		public String getName() {
			return this.name;
		}

		@Override
		public String getValue() {
			return this.value;
		}
		public File getFile(){
			return this.file ;
		}
		public String getMediaType(){
			return this.mediaType;
		}
	}
}
