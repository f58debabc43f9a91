/*
 * Sends HTTP requests described by BaseRequest objects through one lazily built, pooled client and
 * packs each reply into an HTTPResponseStatus. A makeHTTPRequest call goes to
 * executeAndGetHTTPResponse, which checks the network, gives the request a fresh cookie context,
 * builds the concrete method with getHTTPRequestObject and getRequestStringEntity, and runs it on
 * the client from getHttpClient. The body is then read through getContentStream, which undoes
 * gzip. It is either buffered into memory as text or as a stream, or handed to the request's own
 * stream handler. Every exception that reaches makeHTTPRequest leaves it as an IOException, and
 * its finally block releases the entity and closes the stream it holds.
 */
package net.taldalor.xfinityshare.common.http;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.SocketException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.utilities.DeviceStateUtils;
import net.taldalor.xfinityshare.utilities.IOUtils;
import net.taldalor.xfinityshare.utilities.Log;

import xfinity.http.AndroidLogWrapper;
import cz.msebera.android.httpclient.Consts;
import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpVersion;
import xfinity.http.LogFactory;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.CookieStore;
import cz.msebera.android.httpclient.client.config.RequestConfig;
import cz.msebera.android.httpclient.client.methods.HttpDelete;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpHead;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.methods.HttpPut;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.client.protocol.HttpClientContext;
import cz.msebera.android.httpclient.config.ConnectionConfig;
import cz.msebera.android.httpclient.config.Registry;
import cz.msebera.android.httpclient.config.RegistryBuilder;
import cz.msebera.android.httpclient.config.SocketConfig;
import cz.msebera.android.httpclient.conn.socket.PlainConnectionSocketFactory;
import cz.msebera.android.httpclient.conn.ssl.SSLConnectionSocketFactory;
import cz.msebera.android.httpclient.conn.ssl.SSLContextBuilder;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.FileEntity;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.impl.client.BasicCookieStore;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.impl.conn.PoolingHttpClientConnectionManager;
import cz.msebera.android.httpclient.impl.cookie.BasicClientCookie;
import cz.msebera.android.httpclient.params.BasicHttpParams;
import cz.msebera.android.httpclient.params.HttpParams;

/**
 * Has only static members; once sClient is created, every caller in the process uses that same
 * client.
 */
public class XSHttpManager {
    private static final String LOG_TAG = XSHttpManager.class.getSimpleName();

    /**
     * Reply header that getContentStream checks to decide whether to unzip the body.
     */
    private static final String CONTENT_ENCODING = "Content-Encoding";
    
    /**
     * Reply header whose first value printFingerPrint writes to the debug log.
     */
    public static final String FINGER_PRINT = "Finger-print";
    
    public static final String CRYP_KEY = "jkerdz";
    
    /**
     * Pool limits: at most 50 open connections overall and at most 20 to any single route.
     */
    private static final int MAX_TOTAL_CONNECTIONS = 50;
    private static final int MAX_CONNECTION_PER_ROUTE = 20;
    
    /**
     * Created on first use inside getHttpClient and reused afterwards; it stays null if building
     * the SSL context threw.
     */
    private static CloseableHttpClient sClient;

    /**
     * 8192 bytes, used as the connection buffer size and as the size of the buffers that copy
     * response bodies.
     */
    private static final int BUFFER_SIZE = 8192;
    
    /**
     * Compared, ignoring case, against the whole Content-Encoding value, so "gzip" and "GZIP"
     * match but a list such as "gzip, br" does not.
     */
    private static final String GZIP = "gzip";

    /**
     * Milliseconds allowed to open a connection, here 40 seconds.
     */
    private static final int CONNECTION_TIMEOUT = 40000;
    
    /**
     * Milliseconds a read may wait for data, here 80 seconds; it is set in both the request config
     * and the socket config.
     */
    private static final int SOCKET_TIMEOUT = 80000;
    
    /**
     * Applied to every method object built in getHTTPRequestObject.
     */
    private static final HttpVersion HTTP_VERSION = HttpVersion.HTTP_1_1;

    /**
     * Builds six slash-separated values: the platform, "phone" or "tablet", the device model,
     * "android" joined to the OS version, an app tag, and the app version from resources. Only the
     * context given to the first getHttpClient call ever feeds this, because the client is built
     * once.
     */
    private static String getUserAgent(Context context) {
        StringBuilder userAgent = new StringBuilder(256);

        String deviceType = "phone"; 
        if (DeviceStateUtils.isTablet(context)) {
           deviceType = "tablet";
        }

        userAgent.append("Android").append("/")
                 .append(deviceType)
                 .append("/")
                 .append(DeviceStateUtils.getDeviceModel()).append("/")
                 .append("android").append(DeviceStateUtils.getOSVersion())
                 .append("/").append("ShareApp").append("/")
                 .append(context.getString(R.string.app_version));

        return userAgent.toString();
    }

    /**
     * Synchronized, so two threads cannot both see sClient as null and build two separate pools.
     */
    private static synchronized CloseableHttpClient getHttpClient(Context context) {

        if (sClient == null) {
        	HttpClientBuilder builder = HttpClientBuilder.create();
        	builder.setUserAgent(getUserAgent(context));

        	
        	// Setting Connection Pool
        	builder.setMaxConnPerRoute(MAX_CONNECTION_PER_ROUTE);
        	builder.setMaxConnTotal(MAX_TOTAL_CONNECTIONS);

        	// Redirects are off, so a 3xx reply reaches the caller as is instead of being
        	// followed; the stale check tests a pooled connection before it is reused.
        	RequestConfig defaultRequestConfig = RequestConfig.custom()
        		    .setSocketTimeout(SOCKET_TIMEOUT)
        		    .setConnectTimeout(CONNECTION_TIMEOUT)
        		    .setStaleConnectionCheckEnabled(true)
        		    .setRedirectsEnabled(false)
        		    .build();
        		    
            builder.setDefaultRequestConfig(defaultRequestConfig);

    	    
            RegistryBuilder schemeRegistryBuilder;
            Registry schemeRegistry;
            PoolingHttpClientConnectionManager ccm;
            
            ConnectionConfig.Builder connectionConfigBuilder = ConnectionConfig.custom(); 
            connectionConfigBuilder.setBufferSize(BUFFER_SIZE);
            connectionConfigBuilder.setCharset(Consts.UTF_8);
            
            builder.setDefaultConnectionConfig(connectionConfigBuilder.build());
            builder.setHostnameVerifier(SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            SSLContextBuilder sslBuilder =  new SSLContextBuilder();
            try {
                    // A KeyManagementException or NoSuchAlgorithmException here skips the rest of
                    // the block, so no client is built on this call.
                    SSLContext sslcontext = sslBuilder.useTLS().build();

                    builder.setSslcontext(sslcontext);

                    TLSConnectionSocketFactory sslsf = new TLSConnectionSocketFactory(
                			sslcontext,
                		    SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
                    
                    // https goes through the TLS socket factory and http through the plain default
                    // factory; these are the only two schemes registered with the pool.
                    schemeRegistryBuilder = RegistryBuilder.create();
                    schemeRegistryBuilder.register("https", sslsf);
                    schemeRegistryBuilder.register("http", PlainConnectionSocketFactory.getSocketFactory());

                    schemeRegistry = schemeRegistryBuilder.build();
                    ccm = new PoolingHttpClientConnectionManager(schemeRegistry);
                    
                    // TCP_NODELAY sends small writes at once rather than holding them back to
                    // batch them.
                    SocketConfig socketConfig = SocketConfig.custom().setTcpNoDelay(true).setSoTimeout(SOCKET_TIMEOUT).build();
                    ccm.setDefaultSocketConfig(socketConfig);
                    // This pool manager is the one handed to the builder, so these limits, which
                    // repeat the builder's, are the ones the client works with.
                    ccm.setMaxTotal(MAX_TOTAL_CONNECTIONS);
                    ccm.setDefaultMaxPerRoute(MAX_CONNECTION_PER_ROUTE);
                    
                    builder.setConnectionManager(ccm);
                  
                    sClient = builder.build();	
                
            } catch (KeyManagementException e) {
                Log.e(LOG_TAG, e.getMessage(), e);
            } catch (NoSuchAlgorithmException e) {
                Log.e(LOG_TAG, e.getMessage(), e);
            }
            
            // Called with false, so nothing changes here.
            enableHttpWireLogs(false);
        }

        // Null if the SSL setup threw; each later call then tries the whole build again.
        return sClient;
    }

    /**
     * With true it turns on the log factory's logs and header logging while holding wire logs off.
     * With false it does nothing, so it cannot switch logging off.
     */
    private static void enableHttpWireLogs(boolean value) {
        // Enables header logging; wire logging stays off
        if (value) {
            LogFactory.getLog(LOG_TAG).enableLogs(value);
            AndroidLogWrapper.enableHeaderLogs(value);
            AndroidLogWrapper.enableWireLogs(false);
        }
    }

    /**
     * Returns the stream it is given, unchanged, so the JSON branch of makeHTTPRequest reads the
     * same stream as the other branch.
     */
    public static InputStream printStreamAndClone(final InputStream input) {
		return input;
    }
    
    /**
     * Reads the whole body before returning. With isResponseStream false the body is turned into
     * text in mResponse. With true it is copied into an in-memory stream in mResponseStream, which
     * the caller owns and can read after the connection is released. The message argument only
     * labels log lines.
     */
    public static HTTPResponseStatus makeHTTPRequest(final Context context, final BaseRequest request, final String message, boolean isResponseStream) throws IOException {
        String responseStr = null;
        
        Log.d( LOG_TAG, "------------ HTTP Request : " + message + " ------------");

        InputStream responseStream = null;
        final Context appCtx = context.getApplicationContext();
        HttpEntity entity = null;
        HTTPResponseStatus httpStatus = null;
        try {            
            HttpResponse httpResponse = executeAndGetHTTPResponse( appCtx, request);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            Log.d( LOG_TAG, "HTTP Response received : " + message + " : "
                           + statusCode);

            entity = httpResponse.getEntity();
            String contentType = null;
            // A reply with no entity yields an empty content type and empty text, and the stream
            // field stays null.
            if( entity == null) {
                httpStatus = new HTTPResponseStatus( statusCode, "", "", httpResponse.getAllHeaders());
            }
            else {
                // The entity must carry a Content-Type. Without one, getContentType returns null,
                // and the resulting NullPointerException leaves as an "Unknown exception"
                // IOException.
                contentType = entity.getContentType().getValue();
                // Lower-casing makes the check ignore case, so "application/JSON" also matches.
                if (contentType.toLowerCase().contains("json")) {
                	responseStream = printStreamAndClone(getContentStream(entity, httpResponse));
                }
                else {
                    responseStream = getContentStream(entity, httpResponse);                
                }
                
                if (!isResponseStream) {
                    // Convert the stream from the network to bytes
                    ByteArrayOutputStream baos = new ByteArrayOutputStream(BUFFER_SIZE);
                    // The whole body is held in memory here, so memory use grows with the size of
                    // the reply.
                    IOUtils.copy(new BufferedInputStream(responseStream, BUFFER_SIZE), baos);
                    ByteArrayInputStream copyStream = new ByteArrayInputStream(baos.toByteArray());
                    // The finally block then closes this copy; the network side is released
                    // through entity.consumeContent.
                    responseStream = copyStream;     // responseStream is the copy
                    responseStr = IOUtils.convertStreamToString(responseStream);
                    
                    httpStatus = new HTTPResponseStatus( statusCode, 
                            contentType, 
                            responseStr,
                            httpResponse.getAllHeaders());
                } else {
                    // Return an in-memory copy of the response stream
                    ByteArrayOutputStream baos = new ByteArrayOutputStream(BUFFER_SIZE);
                    IOUtils.copy(new BufferedInputStream(responseStream, BUFFER_SIZE), baos);
                    // finally closes only responseStream, which here is still the network stream,
                    // so this copy stays open and closing it is up to the caller.
                    ByteArrayInputStream copyStream = new ByteArrayInputStream(baos.toByteArray());
                    
                    httpStatus = new HTTPResponseStatus( statusCode, 
                            contentType, 
                            copyStream,
                            httpResponse.getAllHeaders());
                }
            }
            
        } catch ( IllegalStateException illegalStateException) {
            // Only the message is carried over; the original exception is not attached as a cause.
            throw new IOException( "Illegal state exception:" + illegalStateException.getMessage());
        } catch( final IOException exc) {
            // IOExceptions, including the subtypes thrown by executeAndGetHTTPResponse, pass
            // through unchanged, so callers can still tell them apart.
            throw exc;
        } catch( final Exception exception) {
            Log.e( LOG_TAG, exception.getMessage(), exception);
            // Any other exception, such as the plain Exception wrapper from
            // executeAndGetHTTPResponse, is logged and replaced by an IOException that keeps its
            // message.
            throw new IOException( "Unknown exception:" + exception.getMessage());
        } finally {
            if( entity != null) {
            	// Consuming the entity first lets the pooled connection be reused; the stream is
            	// closed after that.
            	entity.consumeContent();
            }
            
            if (responseStream != null) {
                responseStream.close();
            }
        }
        
        // Reached only on success; responseStr is still null when the body was kept as a stream or
        // there was no entity.
        Log.d( LOG_TAG, message + " : Response: " + responseStr);

        return httpStatus;
    }
    
    /**
     * Hands the response stream to the request's own handler instead of loading
     * the response into a String.
     */
    public static HTTPResponseStatus makeHTTPRequest(final Context context, final BaseRequest request, final String message) throws IOException {
    	String responseStr = null;
        InputStream responseStream = null;
        
        Log.d( LOG_TAG, "------------ HTTP Request : " + message + " : file body request ------------");
        
        final Context appCtx = context.getApplicationContext();
        HttpEntity entity = null;
        HTTPResponseStatus httpStatus = null;
        try {    
        	HttpResponse httpResponse = executeAndGetHTTPResponse( appCtx, request);
        	int statusCode = httpResponse.getStatusLine().getStatusCode();
        	Log.d( LOG_TAG, "HTTP Response received : " + message + " : " + statusCode);

        	entity = httpResponse.getEntity();
        	if( entity == null) {
        	    // The finally block still runs on this return, but it has nothing to release
        	    // because entity and responseStream are both null.
        	    return new HTTPResponseStatus( statusCode, "", "", httpResponse.getAllHeaders());
        	}
        	
        	// Get the content stream from the response
            responseStream = getContentStream(entity, httpResponse);
            
            // Get the content type of the response and file extension
            // Pass to request so client can handle the stream in a custom way
            String contentType = entity.getContentType().getValue();
            // The handler must finish with the stream before it returns, because finally closes
            // the stream right after. MimeTypeMap gives null for a type it does not know or one
            // with parameters such as "; charset=utf-8", so the handler can receive a null
            // extension.
            if( responseStream != null) {
                String fileExtension = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentType);
                // The handler receives the caller's own context, not the application context used
                // for the client.
                responseStr = request.handleResponseStream(context, responseStream, fileExtension);
            } else {
                responseStr = "";
            }
            // The handler's return value becomes the response text, and mResponseStream stays
            // null.
            httpStatus = new HTTPResponseStatus( statusCode, contentType, responseStr, httpResponse.getAllHeaders());
            
        } catch ( IllegalStateException illegalStateException) {
            throw new IOException( "Illegal state exception:" + illegalStateException.getMessage());
        } catch( final IOException exc) {
            throw exc;
        } catch( final Exception exception) {
            Log.e( LOG_TAG, exception.getMessage(), exception);
            throw new IOException( "Unknown exception:" + exception.getMessage());
        } finally {
            if( entity != null) {
            	entity.consumeContent();
            }
            if (responseStream != null) {
            	responseStream.close();
            }
        }

        return httpStatus;

	}

    /**
     * Only logs; the reply is left unchanged whether or not the header is present.
     */
    private static void printFingerPrint(final HttpResponse httpResponse) {

        Header fingerPrintHeaderValue = httpResponse.getFirstHeader(FINGER_PRINT);
        
        if (fingerPrintHeaderValue != null) {
            Log.d(LOG_TAG, String.format("Response FINGER-Print : %s", fingerPrintHeaderValue.getValue()));
        }
        
    }
    
    /**
     * GZIPInputStream reads the gzip header in its constructor, so an empty body or one that is
     * not really gzip throws an IOException here rather than later.
     */
    private static InputStream getContentStream(final HttpEntity entity, final HttpResponse httpResponse) throws IOException {
        InputStream responseStream = null;
  
        printFingerPrint(httpResponse);
        
        Header contentEncodingHeaderValue = httpResponse.getFirstHeader(CONTENT_ENCODING);
        
        if (contentEncodingHeaderValue != null && contentEncodingHeaderValue.getValue().equalsIgnoreCase(GZIP)) {
            responseStream = new GZIPInputStream(entity.getContent());
        } else {
            responseStream = entity.getContent();          
        }    
        
        return responseStream;
    }
    /**
     * POST and PUT get a body from getRequestStringEntity, GET, DELETE and HEAD get none, and any
     * other type falls back to GET. The request's headers are then set, and the object is forced
     * to HTTP/1.1; every class created here extends HttpRequestBase, so that cast holds.
     */
    private static HttpUriRequest getHTTPRequestObject(final BaseRequest<?> request)
        throws ClientProtocolException {
        HttpUriRequest httpRequest;
        HttpEntity httpEntity = null;

        // isEmpty covers both null and "", and the ClientProtocolException thrown here passes
        // through executeAndGetHTTPResponse unchanged.
        if (TextUtils.isEmpty(request.getHostURL())) {
            throw new ClientProtocolException("No HTTP Url specified");

        }
        
        switch( request.getHTTPRequestType()) {
            case HTTP_POST:
                httpRequest = new HttpPost( request.getHostURL());
                httpEntity = getRequestStringEntity(request, httpRequest);
                ((HttpPost) httpRequest).setEntity( httpEntity);
                break;

            case HTTP_PUT:
                httpRequest = new HttpPut( request.getHostURL());
                httpEntity = getRequestStringEntity(request, httpRequest);
                ((HttpPut) httpRequest).setEntity( httpEntity);
                break;

            case HTTP_GET:
                httpRequest = new HttpGet( request.getHostURL());
                break;

            case HTTP_DELETE:
                httpRequest = new HttpDelete( request.getHostURL());
                break;

            case HTTP_HEAD:
                httpRequest = new HttpHead( request.getHostURL());
                break;

            default:
                httpRequest = new HttpGet( request.getHostURL());
        }

        // setHeader replaces any earlier header of the same name, so if the list holds a name
        // twice, the last value wins.
        for( final NameValuePair header : request.getRequestHeaders()) {
        	httpRequest.setHeader( header.getName(), header.getValue());
        }

        List<NameValuePair> formData = request.getRequestFormData();
        // httpEntity is never null for POST or PUT, so form data becomes request parameters only
        // for GET, DELETE, HEAD and the fallback. For POST and PUT it is used only by the two
        // multipart cases of getRequestStringEntity. These parameters are stored on the request
        // object and are not added to the URL here.
        if( httpEntity == null && formData != null && formData.size() > 0) {
            
        	HttpParams httpParams = new BasicHttpParams();            
            for( final NameValuePair formDataEntry : formData) {
            	httpParams.setParameter( formDataEntry.getName(), formDataEntry.getValue());
            }
            httpRequest.setParams( httpParams);
        }
        ((HttpRequestBase)httpRequest).setProtocolVersion(HTTP_VERSION);
        
        return httpRequest;
    }

	/**
	 * Chooses the body by the value of getRequestCharset: a raw file as application/octet-stream,
	 * a multipart form, a multipart form wrapped for progress, or, for any other value,
	 * getRequestXML as a UTF-8 string. Every branch returns a non-null entity; httpRequest is used
	 * only by the progressive branch.
	 */
	private static HttpEntity getRequestStringEntity(final BaseRequest request, HttpUriRequest httpRequest) {
		HttpEntity httpEntity;
		switch (request.getRequestCharset()) {
		
		case OCTET_STREAM :
			httpEntity = new FileEntity( request.getRequestFile(), ContentType.APPLICATION_OCTET_STREAM);
			break;
		// If getMediaFile returns null, the file part is left out and the form holds only text
		// fields. Otherwise the file part is named by getMediaType.
		case MEDIA_STREAM:
			MultipartEntityBuilder multipartEntity = MultipartEntityBuilder.create();
		      File binaryFile = request.getMediaFile();
		      if (binaryFile != null) {
		    	  UploadFileBody fileBody = new UploadFileBody(binaryFile);
		    	  multipartEntity.addPart(request.getMediaType(), fileBody);
		      }
		      
		      List<NameValuePair> multipartFormData = request.getRequestFormData();
		      if (multipartFormData != null && multipartFormData.size() > 0) {
		          for( final NameValuePair mPartEntry : multipartFormData) {
		              multipartEntity.addTextBody(mPartEntry.getName(), mPartEntry.getValue());
		          }
		      }
		      
		      httpEntity = multipartEntity.build();
		      
		      break;
		// Builds the same form as MEDIA_STREAM, except that the file part is always added. The
		// result is then wrapped.
		case MEDIA_STREAM_PROGRESSIVE:
			MultipartEntityBuilder mPartEntity = MultipartEntityBuilder.create();
		
		      File mFile = request.getMediaFile();
	    	  UploadFileBody fileBody = new UploadFileBody(mFile);
	    	  mPartEntity.addPart(request.getMediaType(), fileBody);
		          
		      List<NameValuePair> mPartFormData = request.getRequestFormData();
		      if (mPartFormData != null && mPartFormData.size() > 0) {
		        for( final NameValuePair mPartEntry : mPartFormData) {
		          mPartEntity.addTextBody(mPartEntry.getName(), mPartEntry.getValue());
		        }
		      }
		      
		      HttpEntity prEntity = mPartEntity.build();
		      // The finished body's total length is passed to the wrapper, together with the live
		      // request, the request's progress handler and its upload identifier.
		      long contentLength = prEntity.getContentLength();
		      
		      ProgressiveHttpEntity pEntity = new ProgressiveHttpEntity(prEntity, contentLength, (HttpRequestBase)httpRequest, request.getProgressHandler(), request.getUploadIdentier());
		      
		      httpEntity = pEntity;

	        break;
		default:
			// Every value other than the three stream kinds sends the request XML as a UTF-8
			// string body.
			httpEntity = new StringEntity(request.getRequestXML(), "UTF-8");
			break;
		}
		return httpEntity;
	}
    
    
    /**
     * Each request gets a context with a new store, so cookies from earlier or concurrent requests
     * and their responses are not sent.
     */
    private static HttpClientContext addCookiesToRequest(BaseRequest<?> request) {
        // Only the cookies the request itself lists go into the store; with an empty list the
        // request carries no cookies.
        CookieStore cookieStore = new BasicCookieStore();

        for( final NameValuePair cookie : request.getRequestCookies()) {
        	BasicClientCookie cookie1  = new BasicClientCookie(cookie.getName(), cookie.getValue());
			cookieStore.addCookie(cookie1);
        }
        HttpClientContext requestContext = HttpClientContext.create();
        requestContext.setCookieStore(cookieStore);
        return requestContext;
    }

    /**
     * The network check comes first, so with no network nothing is built and NoNetworkException is
     * thrown. On each caught failure the built request, if any, is aborted. Transport errors then
     * become the app's own exceptions.
     */
    private static HttpResponse executeAndGetHTTPResponse(final Context context, final BaseRequest request)
        throws Exception {
        HttpUriRequest httpRequest = null;
        Log.d( LOG_TAG, "Request: " + request.toString());
        if( !DeviceStateUtils.isNetworkAvailable( context)) {
            throw new NoNetworkException();
        }
        HttpResponse response = null;
        HttpClientContext requestContext = addCookiesToRequest(request);

        try {
        	
            httpRequest = getHTTPRequestObject(request);
            // The request object gets the live method before it runs. The IOException branch below
            // then uses isRequestAborted to tell a cancelled request from a lost connection.
            request.setHttpRequest(httpRequest);
            // Each request runs with its own context and cookie store, so concurrent requests do
            // not see each other's cookies.
            response = getHttpClient( context).execute( httpRequest, requestContext);
            
        } catch (final ClientProtocolException e) {
        	// httpRequest is still null when getHTTPRequestObject itself threw, for example for an
        	// empty URL, so there is nothing to abort.
        	if (httpRequest != null) {
        		httpRequest.abort();
        	}
            throw e;
            
        } catch (IOException ex) {
        	Log.e( LOG_TAG, "IOException ", ex);
        	if (httpRequest != null) {
        		httpRequest.abort();
        	}
        	// The same IOException maps two ways: RequestAbortedException if the request reports
        	// itself aborted, otherwise NoConnectionException with the original message.
        	if (request.isRequestAborted()) {
        		throw new RequestAbortedException();
        	} else {
        		throw new NoConnectionException(ex.getMessage());
        	}
        	
        } catch (UndeclaredThrowableException e) {
        	Log.e( LOG_TAG, "UndeclaredThrowableException ", e);
        	if (httpRequest != null) {
        		httpRequest.abort();
        	}
            // Only the cause decides the mapping; with no cause the original exception is
            // rethrown.
            Throwable cause = e.getCause();

            if(cause == null)
            	throw e;

	    // SSLException and SocketException are both subclasses of IOException, so this test
	    // amounts to any IOException cause. Such a cause becomes NoConnectionException, carrying
	    // its message when it has one.
	    if (cause instanceof SSLException || cause instanceof SocketException
		|| cause instanceof IOException) {
		String message = cause.getMessage();
		if (message != null) {
		    throw new NoConnectionException(message);
		} else {
		    throw new NoConnectionException();
		}

	    } else {
		// Other causes are wrapped in a plain Exception, which makeHTTPRequest turns into an
		// "Unknown exception" IOException.
		throw new Exception(cause);
	    }
        } 

        return response;
    }

    /**
	 * Container object for HTTP responses
	 * 
	 */
    public static class HTTPResponseStatus {

        /**
         * These fields are public and mutable, and only the constructors below set them.
         */
        public int mHTTPStatus; // Holds HTTP Status- 200=success, 400=bad
        // request, 401=unauthz
        public String mResponse; // Response data
        /**
         * Set only by the stream constructor, which leaves mResponse null; the string constructor
         * leaves this field null.
         */
        public InputStream mResponseStream;   // Response data as a stream
        public String mContentType;
        /**
         * All headers of the reply, as the client returned them.
         */
        public Header[] mResponseHeaders; // Response Headers

        /**
         * Text form: used for replies with no entity, for buffered text bodies and for the results
         * of stream handlers.
         */
        public HTTPResponseStatus( final int pHTTPStatus, final String pContentType, final String pResponse,
                                   final Header[] pResponseHeaders) {
            mHTTPStatus = pHTTPStatus;
            mResponse = pResponse;
            mContentType = pContentType;
            mResponseHeaders = pResponseHeaders;
        }
        
        /**
         * Stream form: makeHTTPRequest uses it only when asked for a stream, and always passes an
         * in-memory copy.
         */
        public HTTPResponseStatus( final int pHTTPStatus, final String pContentType, final InputStream pResponseStream,
                final Header[] pResponseHeaders) {
           mHTTPStatus = pHTTPStatus;
           mContentType = pContentType;
           mResponseStream = pResponseStream;
           mResponseHeaders = pResponseHeaders;
      }
    }

}
