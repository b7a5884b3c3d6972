/*
 * Wraps one shared OkHttpClient so each instance can collect a URL, headers, parameters and a
 * body, then send a blocking GET or POST and keep the status code and body text. The expected
 * order is: construct or Initialize, add params, headers, an entity or parts, call Execute or
 * doPost, then read getResponseCode and getResponse. Execute decides how the collected data is
 * encoded, and executeRequest writes the outcome into the fields the getters read. downloadFile is
 * a separate GET that returns raw bytes.
 */
package com.dorderel.utils;

import com.dorderel.app.DorderelApplication;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionSpec;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class RestClient {
	public enum RequestMethod {GET, POST}

	private static final String TAG = "RestClient";
	public static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
	/**
	 * Built once in the static block and shared by every instance: 10 s to connect, 30 s to read
	 * or write, and modern TLS, compatible TLS or cleartext HTTP accepted.
	 */
	private static final OkHttpClient client;

	static {
		OkHttpClient.Builder builder = new OkHttpClient.Builder()
			.connectTimeout(10, TimeUnit.SECONDS)
			.writeTimeout(30, TimeUnit.SECONDS)
			.readTimeout(30, TimeUnit.SECONDS)
			.connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.COMPATIBLE_TLS, ConnectionSpec.CLEARTEXT));

		client = builder.build();
	}

	private HashMap<String, String> headers;
	/**
	 * Sent as the query string for GET, and as a form body for POST only when neither an entity
	 * nor parts were set.
	 */
	private HashMap<String, String> params= null;
	private MultipartBody.Builder multipPartBuilder = null;
	private RequestBody entity = null;
	private String url;
	private int responseCode;
	private String response;

    public String getResponse() {
    	return response;
    }

    public int getResponseCode() {
    	return responseCode;
    }

    public RestClient() {
    	Initialize(null) ;
    }

	public RestClient(String url) {
		Initialize(url) ;
	}

	/**
	 * Clears the existing maps rather than dropping them, clears any body and re-reads the access
	 * token, so an instance can be reused for another call without carrying over parameters, parts
	 * or an outdated Authorization header.
	 */
	public void Initialize(String url) {
		this.url= url;
		if (this.params!=null) {
			this.params.clear();
		}
		if (this.headers!=null){
			this.headers.clear();
		}
		entity= null;
		multipPartBuilder = null;
		String accessToken = DorderelApplication.getAccessToken();
		if(!StringUtils.isEmpty(accessToken)) {
			AddHeader("Authorization", "Bearer "+ accessToken) ;
		}
	}

	public RestClient AddParam(String name, String value)   {
		if (params == null) params = new HashMap<String, String>();

		params.put(name, value);
		return this;
	}

	public void AddHeader(String name, String value)   {
		if (headers == null) headers=new HashMap<String, String>();
	    headers.put(name, value);
	}

	public void SetEntity(RequestBody entity)   {
		this.entity= entity;
	}

	public void SetEntity(String jsonEntity)   {
		SetEntity(RequestBody.create(JSON, jsonEntity));
	}

	public void AddPart(MultipartBody.Part entity)   {
		if (multipPartBuilder == null) {
			multipPartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
		}
		multipPartBuilder.addPart(entity);
	}

	public void AddPart(String name, String value) {
		AddPart(MultipartBody.Part.createFormData(name, value));
	}

	/**
	 * The name is resolved through Storage.getFile first, then as a literal path, and the media
	 * type is "image/" plus whatever Storage.getFileExtension returns. An empty name, a missing
	 * file or any exception gives false, with the exception logged rather than thrown.
	 */
	public boolean AddImage(String paramName, String fileName)   {
		if (StringUtils.isEmpty(fileName)) {
			return false;
		}
		try {
			String extension = Storage.getFileExtension(fileName);
			String mediaType = "image/" + extension;
			File file = Storage.getFile(fileName);
			if (!file.exists()) {
				file = new File(fileName);
				if (!file.exists()) {
					Log.i(TAG, "Invalid filename: " + fileName);
					return false;
				}
			}
			Storage.changeBitmapResolutionAndRotation(fileName);
			RequestBody body = RequestBody.create(MediaType.parse(mediaType), file);
			AddPart(MultipartBody.Part.createFormData(paramName, file.getName(), body));
			return true;
		} catch (IllegalArgumentException e) {
			Log.i(TAG, "Invalid filename: " + fileName);
			return false;
		} catch (Exception e) {
			Log.e(TAG, e);
			return false;
       	}
	}

	public boolean AddFile(String paramName, String fileName)   {
		if (StringUtils.isEmpty(fileName)) {
			return false;
		}
		File file = Storage.getFile(fileName);
		if (!file.exists()) {
			file = new File(fileName);
			if (!file.exists()) {
				Log.i(TAG, "Invalid filename: " + fileName);
				return false;
			}
		}
		// The part is typed application/pdf whatever the file holds; AddPDF below builds the same
		// part.
		RequestBody body = RequestBody.create(MediaType.parse("application/pdf"), file);
		AddPart(MultipartBody.Part.createFormData(paramName, file.getName(), body));
		return true;

	}

	/**
	 * Always uses the field name "file" and returns true without checking that the file exists.
	 */
	public boolean AddFile(File file)   {
		RequestBody body = RequestBody.create(MediaType.parse("application/pdf"), file);
		AddPart(MultipartBody.Part.createFormData("file", file.getName(), body));
		return true;

	}

	/**
	 * Añade un pdf a la request como parte multipart
	 */
	public boolean AddPDF(String paramName, String fileName)   {
		if (StringUtils.isEmpty(fileName)) {
			return false;
		}
		File file = Storage.getFile(fileName);
		if (!file.exists()) {
			file = new File(fileName);
			if (!file.exists()) {
				Log.i(TAG, "Invalid filename: " + fileName);
				return false;
			}
		}
		RequestBody body = RequestBody.create(MediaType.parse("application/pdf"), file);
		AddPart(MultipartBody.Part.createFormData(paramName, file.getName(), body));
		return true;

	}

	public void Execute(RequestMethod method) throws Exception   {

		if(!(url.startsWith("http://") || url.startsWith("https://"))) {
			url = "http://" + url;
		}

		String data="";
		switch(method) {
			case GET:
			{
				if (params!= null && !params.isEmpty())
				{
					data = "?";
					for(Map.Entry<String, String> param : params.entrySet() )
					{
						String value = param.getValue();
						if (value != null) {
							// Only values are UTF-8 URL-encoded, keys go in as they are, entries
							// with a null value are skipped and order follows HashMap iteration,
							// e.g. {q: "a b"} gives "?q=a+b".
							String pair = param.getKey() + "=" + URLEncoder.encode(value, "UTF-8");
							if (data.length() > 1) {
								data = data + "&" + pair;
							} else {
								data = data + pair;
							}
						}
					}
				}

				Request.Builder builder = new Request.Builder().url(url + data).get();

				if (headers != null) {
					for (Map.Entry<String, String> header : headers.entrySet()) {
						builder.addHeader(header.getKey(), header.getValue());
					}
				}

				executeRequest(builder.build());
				break;
			}
			case POST:
			{
				// Body precedence is parts, then an entity, then params as a form, then an empty
				// body; building parts overwrites any entity set earlier.
				if (multipPartBuilder !=null) {
					entity = multipPartBuilder.build();
				}
				Request.Builder builder = null;
				if (entity !=null) {
					builder = new Request.Builder().url(url).post(entity);
				}
				else if (params!=null && !params.isEmpty()) {
					FormBody.Builder formBuilder = new FormBody.Builder();
					for(Map.Entry<String, String> param : params.entrySet() )
					{
						// Null values are posted as empty strings rather than skipped.
						formBuilder.add(param.getKey(), (param.getValue()!=null) ? param.getValue() : "") ;
					}
					builder = new Request.Builder().url(url).post(formBuilder.build());
				}
				else {
					builder = new Request.Builder().url(url).post(RequestBody.create(null, new byte[0]));
				}

				// If there is no entity, no parts and no params, an empty body is posted.
				if (headers != null) {
					for (Map.Entry<String, String> header : headers.entrySet()) {
						builder.addHeader(header.getKey(), header.getValue());
					}
				}

				executeRequest(builder.build());
			}
		}
	}

	private void executeRequest(Request request) {
		try {
			// Cleared first so a failed or non-2xx call leaves no earlier body behind;
			// responseCode keeps its old value when the call throws, since exceptions are only
			// logged.
			response = null;
			Response resp = client.newCall(request).execute();
			responseCode = resp.code();
			ResponseBody entity = resp.body();
			if(resp.isSuccessful() && entity != null) {
				response = entity.string();
			}
		} catch (Exception e) {
			Log.w(TAG, e);
		}
	}

	/**
	 * Plain GET on url as stored, with no headers, params or scheme prefix applied; returns null
	 * for a non-2xx reply and lets I/O errors propagate.
	 */
	public byte[] downloadFile() throws IOException {
		Request request = new Request.Builder()
				.url(url)
				.build();

		Response response = client.newCall(request).execute();
		if (!response.isSuccessful()) {
			return null;
		} else {
			return response.body().bytes();
		}
	}


	public String doPost(String url) {
		// A path starting with "/" is appended to the service URL, e.g. "/Mobile/X" becomes
		// getServiceUrl() + "/Mobile/X"; other values are used as given. Exceptions from Execute
		// are discarded and the response, possibly null, is returned.
		if(url != null && url.startsWith("/")) {
			url = DorderelApplication.getServiceUrl() + url;
		}
		this.url = url;
		try {
			this.Execute(RestClient.RequestMethod.POST);
		} catch (Exception e) {
			// Ignore
		}
		return this.response;
	}
}
