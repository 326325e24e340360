/*
 * Sends requests to the web service and hands the results to an HttpClientListener. Each call
 * builds a fresh client, copies the request's headers, turns toMap into form parameters, and sends
 * to BASE_URL plus the request's method name. A success body is parsed by the shared Jackson
 * mapper into the given class. A failure body is parsed into KError, whose message the request
 * methods also show as a toast. requestAsyncHttpClient uses a non-blocking client on the main
 * thread and a blocking one elsewhere, so on a worker thread the listener has run before the
 * method returns.
 */
package com.jalvitix.carcar.webservice;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.jalvitix.carcar.CarApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import cz.msebera.android.httpclient.Header;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

public class WebServiceManager {
    private static WebServiceManager instance;
    // The web service address; the system property carcar.web.url points it elsewhere.
    private static final String BASE_URL = System.getProperty("carcar.web.url", "http://api.example:8085");
    /**
     * Shared by every handler; extra JSON fields the target class lacks are skipped instead of
     * failing the parse.
     */
    private static ObjectMapper objectMapper = new ObjectMapper()
            .configure(
                    DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
                    false);

    public static final String IP = "api.example";
    
    /**
     * The instance holds no state of its own; every method works only on its arguments and the
     * static fields.
     */
    public static synchronized WebServiceManager getInstance() {
        if (instance == null) {
            instance = new WebServiceManager();
        }
        return instance;
    }
    
    /**
     * On success, response is the parsed object and error is null; response is also null when
     * parsing failed. On failure, response is null and error is the parsed KError, or null when
     * there was no body or it did not parse.
     */
    public interface HttpClientListener {
        public void onHttpResponse(Object response, int statusCode, KError error);
    }
    
    /**
     * Always sends a POST, whatever getRequestType says, with a 60-second timeout. Unlike the
     * request method it shows no toast on failure.
     */
    public <T> AsyncHttpClient uploadFileHttpClient(
    		BaseRequest req, final String fileKey, final InputStream in, final Class<T> cls, final HttpClientListener listener) 
    {
        AsyncHttpClient client = new AsyncHttpClient();
        
        client.setTimeout(60000);
        Map<String, String> map = req.getHeaderMap();
        for(String key : map.keySet())
        {
        	client.addHeader(key,map.get(key));
        }
        
        
        Map<String, String> content = req.toMap();
        RequestParams params = new RequestParams(content);
        // Adding an InputStream makes RequestParams send the body as multipart form data, with the
        // stream under fileKey.
        params.put(fileKey, in);
        
        client.post(getAbsoluteUrl(req.getMethod()), params,
                new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String content = new String(responseBody);
                        System.out.println("response:" + content);

                        Object obj = null;
                        try {
                            // A parse error is only printed; the listener still gets the status
                            // with a null response and a null error.
                            obj = objectMapper.readValue(content, cls);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        
                        listener.onHttpResponse(obj, statusCode, null);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,	byte[] responseBody, Throwable error) 
					{
						KError kerror = null;
						if(responseBody != null)
						{
							try {
	                			kerror = objectMapper.readValue(new String(responseBody), KError.class);
	                        } catch (IOException e) {
	                            e.printStackTrace();
	                        }
						}
						listener.onHttpResponse(null, statusCode, kerror);
					}
                });
        
        return client;
    }
    
    /**
     * Returns the client it used: an AsyncHttpClient on the main thread, a SyncHttpClient
     * otherwise.
     */
    public <T> Object requestAsyncHttpClient(BaseRequest req,
    		final Class<T> cls, final HttpClientListener listener){
    	// check the owner thread
    	if(Looper.myLooper() == Looper.getMainLooper()){
    		AsyncHttpClient client = new AsyncHttpClient();
            // The main-thread client waits 30 seconds; the blocking client waits 60.
            client.setTimeout(30000);
            Map<String, String> map = req.getHeaderMap();
            for(String key : map.keySet())
            {
            	client.addHeader(key,map.get(key));
            }
            Map<String, String> content = req.toMap();
            RequestParams params = new RequestParams(content);
            System.out.println("request:" + params );
            
            // The comparison is case-sensitive, so anything other than exactly "post", "POST"
            // included, is sent as a GET.
            if(req.getRequestType().equals("post"))
            {
	            client.post(getAbsoluteUrl(req.getMethod()), params,
	                    new AsyncHttpResponseHandler() {
	
							@Override
							public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
								String content = new String(responseBody);
		                        System.out.println("response:" + content);
	
		                        Object obj = null;
		                        try {
		                        	// An empty body leaves the response null. With a null class
		                        	// the raw text is passed on, so a body of "ok" reaches the
		                        	// listener as the String "ok".
		                        	if(!content.equals(""))
		                        	{
		                        		if(cls != null){
		                        			obj = objectMapper.readValue(content, cls);
		                        		}else{
		                        			obj = content;
		                        		}
		                        	}
		                        } catch (IOException e) {
		                            e.printStackTrace();
		                        }
		                        
		                        listener.onHttpResponse(obj, statusCode, null);
							}
	
							@Override
							public void onFailure(int statusCode, Header[] headers,	byte[] responseBody, Throwable error) 
							{
								KError kerror = null;
								if(responseBody != null)
								{
									try {
			                			kerror = objectMapper.readValue(new String(responseBody), KError.class);
			                			// The handler was created on the main thread, so its
			                			// callbacks run there and a toast can be shown directly.
			                			if(kerror != null)
			                	    	   Toast.makeText(CarApplication.getApplication(),kerror.message, Toast.LENGTH_SHORT).show();
			                        } catch (IOException e) {
			                            e.printStackTrace();
			                        }
								}
								listener.onHttpResponse(null, statusCode, kerror);
							}
	                });
            }
            else
            {
            	// Unlike the POST branch, the body is always parsed into cls, with no check for an
            	// empty body or a null class.
            	client.get(getAbsoluteUrl(req.getMethod()), params,
                        new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							String content = new String(responseBody);
					        System.out.println("response:" + content);
	
					        Object obj = null;
					        try {
					        	obj = objectMapper.readValue(content, cls);
					        } catch (IOException e) {
					            e.printStackTrace();
					        }
					        
					        listener.onHttpResponse(obj, statusCode, null);
						}
	
						@Override
						public void onFailure(int statusCode, Header[] headers,	byte[] responseBody, Throwable error) 
						{
							KError kerror = null;
							if(responseBody != null)
							{
								try {
		                			kerror = objectMapper.readValue(new String(responseBody), KError.class);
		                			if(kerror != null)
		                	    	   Toast.makeText(CarApplication.getApplication(),kerror.message, Toast.LENGTH_SHORT).show();
		                			// Also logs the raw error body at verbose level.
		                			Log.v("webservice",new String(responseBody));
		                        } catch (IOException e) {
		                            e.printStackTrace();
		                        }
							}
							listener.onHttpResponse(null, statusCode, kerror);
						}
	                });
            	
            	
            }
            
            
            return client;
    	}else{
    		// SyncHttpClient runs the request on this thread and calls the handler before post or
    		// get returns.
    		SyncHttpClient client = new SyncHttpClient();
    		client.setTimeout(60000);
    		Map<String, String> map = req.getHeaderMap();
    		for(String key : map.keySet())
    		{
    			client.addHeader(key,map.get(key));
    		}
    		Map<String, String> content = req.toMap();
        	RequestParams params = new RequestParams(content);
        	if(req.getRequestType().equals("post")){
        		client.post(getAbsoluteUrl(req.getMethod()), params,
        				new AsyncHttpResponseHandler() {
        			
							@Override
		                	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
								String content = new String(responseBody);	
		                        System.out.println("response:" + content);
		
		                        Object obj = null;
		                        try {
		                        	// With a null class this branch passes null, whereas the
		                        	// main-thread POST branch passes the raw text.
		                        	if(!content.equals("") && cls != null)
		                        	{
		                        		obj = objectMapper.readValue(content, cls);
		                        	}
		                        } catch (IOException e) {
		                            e.printStackTrace();
		                        }
		                        listener.onHttpResponse(obj, statusCode, null);
		                	}
							
							@Override
							public void onFailure(int statusCode, 
									Header[] headers, byte[] responseBody, Throwable error) 
							{
								KError kerror = null;
								if(responseBody != null)
								{
									try {
			                			kerror = objectMapper.readValue(new String(responseBody), KError.class);
			                			if(kerror != null)
			                	    	   showToast(kerror.message);
			                        } catch (IOException e) {
			                            e.printStackTrace();
			                        }
								}
								listener.onHttpResponse(null, statusCode, kerror);
							}
                });
        	}else{
        		client.get(getAbsoluteUrl(req.getMethod()), params,
                    new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode,
							Header[] headers, byte[] responseBody) {
						String content = new String(responseBody);
						System.out.println("response:" + content);
						
						Object obj = null;
			            try {
			            	obj = objectMapper.readValue(content, cls);
			            } catch (IOException e) {
			                e.printStackTrace();
			            }
			            
			            listener.onHttpResponse(obj, statusCode, null);
					}

					@Override
					public void onFailure(int statusCode,
							Header[] headers, byte[] responseBody,
							Throwable error) {
						System.out.println("headers:" + headers);
						KError kerror = null;
						if(responseBody != null){
							try {
								kerror = objectMapper.readValue(
										new String(responseBody),
										KError.class);
								if (kerror != null)
									showToast(kerror.message);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						listener.onHttpResponse(null, statusCode, kerror);
					}//onFailure
        		});//new AsyncHttpResponseHandler
        	}//else get
    		return client;
    	}//else sync
    	
    }//requestAsyncHttpClient
    

    // The sync client answers on the calling worker thread, which has no Looper for a Toast.
    private static void showToast(final String message) {
    	// Queues the toast on the main thread, so it may appear after the listener has already
    	// run.
    	new Handler(Looper.getMainLooper()).post(new Runnable() {
    		@Override
    		public void run() {
    			Toast.makeText(CarApplication.getApplication(), message, Toast.LENGTH_SHORT).show();
    		}
    	});
    }

    /**
     * Joins with one slash. Example: method "user/login" gives BASE_URL + "/user/login"; a leading
     * slash in the method would give a double slash.
     */
    private static String getAbsoluteUrl(String relativeUrl) {
    	String url = BASE_URL+"/"+relativeUrl;
    	System.out.println("request url:"+url);
        return url;
    }
    
 
    
    /**
     * The name is appended as given, with no URL encoding.
     */
    public static String getImageUrl(String iname)
    {
    	return BASE_URL + "/attachments/img/" + iname;
    }
    
    /**
     * The size suffix is added to the name itself, so "abc" becomes ".../attachments/img/abc_400".
     */
    public static String getImageUrl400(String iname)
    {
    	return BASE_URL + "/attachments/img/" + iname+"_400";
    }
    
    /**
     * Same as getImageUrl400, but with the "_800" suffix.
     */
    public static String getImageUrl800(String iname)
    {
    	return BASE_URL + "/attachments/img/" + iname+"_800";
    }
}
