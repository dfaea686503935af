/*
 * Runs asynchronous HTTP requests described by HttpRequest objects through one shared HttpClient,
 * and delivers the results on the Android main thread. requestData builds a GET or POST from the
 * request and enqueues it. The enqueue callback wraps either the parsed result or an error status
 * in a Message. CallbackHandler is bound to the main looper and turns those messages into
 * onSuccess or onFail calls on the caller's ResponseCallback.
 */
package com.garbera.iweather.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garbera.iweather.log.Logger;
import com.garbera.iweather.http3.Call;
import com.garbera.iweather.http3.Callback;
import com.garbera.iweather.http3.HttpClient;
import com.garbera.iweather.http3.Request;
import com.garbera.iweather.http3.RequestBody;
import com.garbera.iweather.http3.Response;
import com.garbera.iweather.net.request.HttpRequest;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * The request for network access.
 */
public class HttpRequester {
	/**
	 * Single client shared by every request made through the singleton.
	 */
	private HttpClient client;
	private static final HttpRequester INSTANCE = new HttpRequester();
	private HttpRequester(){
		// Read timeout is 50 s; write and connect timeouts are 45 s each.
		client = new HttpClient.ClientBuilder()
                .readTimeout(50, TimeUnit.SECONDS)
                .writeTimeout(45, TimeUnit.SECONDS)
                .connectTimeout(45, TimeUnit.SECONDS).build();
	}
	
	/**
	 * Static entry point that delegates to the one instance, so callers never construct an
	 * HttpRequester.
	 */
	public static <T> void request(HttpRequest protocol, ResponseCallback<T> callback){
		INSTANCE.requestData(protocol, callback);
	}

	/**
	 * Initiates a network request.
	 * @param request
	 * @param callback
	 */
	public <T> void requestData(final HttpRequest request, final ResponseCallback<T> callback){
		
		// Errors found before enqueueing are reported synchronously on the calling thread. Network
		// results instead arrive later through the main-thread handler.
		if(request == null){
			if(callback!=null)callback.onFail(16385, "protocol object is null");
			return;
		}
		try {
			String method = request.getMethod();
			String url = request.getUrl();
			Logger.e(3, "request url="+url);
			
			Request.Builder builder;
			// The method comparison is case-sensitive, so "get" or "post" falls to the else branch
			// and fails with 16386. A null method throws and is reported as 16387 by the catch.
			if(method.equals("GET")){
				builder = new Request.Builder().url(url).get();
			}else if(method.equals("POST")){
				// The POST body and media type come from the request's own getBody and
				// getMediaType.
				RequestBody body = RequestBody.create(request.getMediaType(),  request.getBody());
				builder = new Request.Builder().url(url).post(body);
			}else{
				if(callback!=null)callback.onFail(16386, "Method is error!");
				return;
			}
			
			Call call = client.newCall(builder.build());
			if(call!=null){

				call.enqueue(new Callback(){
					
					// One handler per call, bound to the main looper, so the callback runs on the
					// UI thread.
					Handler handler = new CallbackHandler(callback);
					
					@Override
					public void onFailure(Call call, Exception e) {
						Logger.e(3, "===onFailure :"+call.request().getUrl());
						// A network failure becomes code 16389 with the exception message, sent as
						// a 20482 failure message.
						HttpRequest.Response status = new HttpRequest.Response();
						status.code = 16389;
						status.message = e.getMessage();
						Message msg = handler.obtainMessage();
						msg.what = 20482;
						msg.obj = status;
						handler.sendMessage(msg);
					
					}

					@Override
					public void onResponse(Call call, Response response)
							throws IOException {
						Message msg = handler.obtainMessage();
						HttpRequest.Response status = new HttpRequest.Response();
						String data = response.body().string();
						Logger.e(3, "===onResponse: url=>"+call.request().getUrl()+" data=>"+data);
						// On a successful status the request object parses the bytes, and a null
						// result becomes failure 16391. Other statuses become 16390 with the HTTP
						// code as the message; for example, a 404 reply yields onFail(16390,
						// "404").
						if(response.isSuccessful()){
							T result = (T)request.onResponse(response.body().bytes(), status);
							if(result!=null){
								msg.what = 20481;
								msg.obj = result;
							}else{
								msg.what = 20482;
								status.code = 16391;
								msg.obj = status;
							}

						}else{ //Server error.
							status.code = 16390;
							status.message = response.code()+"";
							msg.what = 20482;
							msg.obj = status;
						}
						handler.sendMessage(msg);
					}});
				
			}else{
				if(callback!=null)callback.onFail(16385, "call object is null");
				return;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception while building or enqueueing becomes 16387 with the exception message.
			if(callback!=null)callback.onFail(16387, "Exception ocurr: "+e.getMessage());
		}
	}

	/**
     * Asynchronous network request callback interface. You can choose to implement.
     * @param <T> Jsonbean
     */
	public static interface ResponseCallback<T>{
		public void onSuccess(T data);
		public void onFail(int code,String message);
	}
	

	/**
	 * Dispatches 20481 to onSuccess with the result object, and 20482 to onFail with the code and
	 * message taken from the HttpRequest.Response in obj. Other what values are ignored.
	 */
	public static class CallbackHandler extends Handler{
		
		ResponseCallback callback;
		public CallbackHandler(ResponseCallback callback){
			super(Looper.getMainLooper());
			this.callback = callback;
		}
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 20481:
					if(callback!=null){
						callback.onSuccess(msg.obj);
					}
					break;
				case 20482:
					if(callback!=null){
						HttpRequest.Response status = (HttpRequest.Response) msg.obj;
						callback.onFail(status.code, status.message);
					}
					break;
			}
		}
	}
}
