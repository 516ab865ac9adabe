/*
 * Sends requests to the app's mobile API, whose address is a base URL plus "/mobile/" with the
 * method name as the last path segment. webGet puts the parameters in a query string and webPost
 * sends them as a UTF-8 form body. Both run through one lazily built client shared by all
 * instances, and both return the response body as a string. getHttpStream opens a plain
 * HttpURLConnection to any URL and returns its stream only on status 200. Each instance keeps its
 * latest request, response and body in fields that every call overwrites.
 */
package com.zenreza.calculadorasimetria.service;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class JsonWebService {

    /**
     * Read once at class load from the JVM system property; the default is used when the property
     * is unset.
     */
    public static final String urlBase = System.getProperty("calculadorasimetria.urlBase", "http://fitcalc.example");
	/**
	 * Method names are appended straight to this value, so it must keep its trailing slash; for
	 * example MTDLogin gives urlBase + "/mobile/login".
	 */
	public static final String urlApi = urlBase + "/mobile/";

	/**
	 * Path segments passed as methodName to webGet and webPost.
	 */
	public static final String MTDLogin = "login";
	public static final String MTDCadastrar = "cadastrar";
	public static final String MTDSalvarDevice = "salvarIdentificador";
	public static final String MTDPrecadastro = "preCadastro";
	public static final String MTDenviarQuestionamento = "enviarQuestionamento";

	/**
	 * Request and response fields are per instance and are overwritten by each call; abort reads
	 * httpPost.
	 */
	HttpResponse response = null;
	HttpPost httpPost = null;
	HttpGet httpGet = null;
	HttpContext localContext = new BasicHttpContext();
	String webServiceUrl = urlApi;
	/**
	 * Static, so every JsonWebService instance shares one client, cookie store included.
	 */
	private static DefaultHttpClient httpClient = null;

	/**
	 * Last body read by either webGet or webPost; both methods return it.
	 */
	private String ret;

    /**
     * Synchronized so two threads calling this for the first time cannot each create a client. The
     * first DefaultHttpClient only supplies default params and a scheme registry. It is replaced
     * by one backed by a ThreadSafeClientConnManager, which lets the worker threads and AsyncTasks
     * that use this class share it.
     */
    public static synchronized DefaultHttpClient getThreadSafeClient() {

        if (httpClient != null) return httpClient;
        else
        {
            httpClient = new DefaultHttpClient();
            ClientConnectionManager mgr = httpClient.getConnectionManager();
            HttpParams params = httpClient.getParams();
            httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params,
                    mgr.getSchemeRegistry()), params);

            return httpClient;
        }
    }

    /**
     * Returns true whenever urlApi contains ".example", which the default base URL does.
     */
    public static boolean isProduction()
    {
        boolean result = false;

        if(urlApi.contains(".example"))
        {
            result = true;
        }
        return result;
    }

	public String webGet(String methodName, Map<String,String> params) {
        String getUrl = webServiceUrl  + methodName;
        int i = 0;
        for (Map.Entry<String, String> param : params.entrySet())
        {
            // The first parameter is preceded by "?" and the rest by "&". For example {a=1, b="x
            // y"} gives login?a=1&b=x+y, in the map's iteration order.
            if(i == 0){
                getUrl += "?";
            }else{
                getUrl += "&";
            }

            try {
                // Only the value is URL-encoded as UTF-8, not the key. Values must be non-null,
                // because only UnsupportedEncodingException is caught here.
                getUrl += param.getKey() + "=" + URLEncoder.encode(param.getValue(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            i++;
        }
        httpGet = new HttpGet(getUrl);
        // the query string may carry credentials, so only the endpoint is logged
        Log.e("WebGetURL: ", webServiceUrl + methodName);
		try {
			// Any failure is only printed, and response then keeps whatever it held before, which
			// is null on a fresh instance.
			response = getThreadSafeClient().execute(httpGet);
		} catch (Exception e) {
			System.out.println("erro httpClient execute problem"
					+ e.toString());
		}

		if (response == null) {
			System.out.println("erro null response");
		} else {
			try {
				// The HTTP status is not checked, so an error page's body is returned like any
				// other body.
				ret = EntityUtils.toString(response.getEntity());
			} catch (IOException e) {
				System.out.println("erro response.getEntity problem"
						+ e.toString());
			}
		}
		return ret;
	}

	/**
	 * Follows the same steps as webGet, except that the parameters travel as a form body instead
	 * of in the URL.
	 */
	public String webPost(String methodName, Map<String, String> params) {

		String urlPost = webServiceUrl + methodName;
                
		System.out.println("[WebService] post url:" + urlPost);
                
		httpPost = new HttpPost(urlPost);
                
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
                
		for (Map.Entry<String, String> param : params.entrySet()) {
			try {
				postParams.add(new BasicNameValuePair(
								param.getKey(),
								param.getValue()));
                                
						// Only keys are printed, so values such as passwords stay out of the log.
						System.out.println("[WebService] postParam:"
								+ param.getKey());
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		try {
			// Form-encodes the pairs as UTF-8; for example a key "a" with value "x y" becomes
			// a=x+y.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postParams, "UTF-8");
			httpPost.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

        Log.e("WebGetURL: ", urlPost);

		try {
			response = getThreadSafeClient().execute(httpPost);
		} catch (Exception e) {
			System.out.println("[WebService] #A " + e.getMessage());
			e.printStackTrace();
		}

		if (response == null) {
			System.out.println("erro null response #B");
		} else {
			try {
				// The status code is only printed, and bodies of non-2xx responses are still
				// returned.
				System.out.println("[WebService] post response.status = "
						+ response.getStatusLine().getStatusCode());
				ret = EntityUtils.toString(response.getEntity());
			} catch (IOException e) {
				System.out.println("[WebService] #B " + e.getMessage());
			}
		}
		return ret;
	}

	/**
	 * Redirects are followed. Any status other than 200 disconnects and returns null. On 200 the
	 * stream is returned open, and the caller must close it.
	 */
	public InputStream getHttpStream(String urlString) throws IOException {
		InputStream in = null;
		int response = -1;

		URL url = new URL(urlString);
		URLConnection conn = url.openConnection();

		if (!(conn instanceof HttpURLConnection)) {
			throw new IOException("Not an HTTP connection");
		}

		try {
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			httpConn.setAllowUserInteraction(false);
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("GET");
			httpConn.connect();
			response = httpConn.getResponseCode();
			if (response == HttpURLConnection.HTTP_OK) {
				in = httpConn.getInputStream();
			} else {
				httpConn.disconnect();
			}
		} catch (Exception ex) {
            // Any failure while connecting or reading the status is rethrown as an IOException
            // with a fixed message.
            throw new IOException("Error connecting");
		}
		return in;
	}

	/**
	 * Clears the shared client's cookies, which affects every instance.
	 */
	public void clearCookies() {
		getThreadSafeClient().getCookieStore().clear();
	}

	/**
	 * Aborts the last POST this instance built; any exception raised here is only printed.
	 */
	public void abort() {
		try {
			if (getThreadSafeClient() != null) {
				System.out.println("Abort.");
				httpPost.abort();
			}
		} catch (Exception e) {
			System.out.println("Your App Name Here" + e);
		}
	}

}
