/*
 * Runs HTTP requests on a bounded thread pool and reports a parsed result to a callback, by
 * default on the Android main thread. execute wraps the inputs in a RequestTask. Its run builds a
 * fresh client per request, sends the request, reads the body as text and maps it with Gson onto
 * the caller's Result type. The outcome travels back in a RequestHolder, either through the
 * main-looper handler or directly on the pool thread. Only requests whose method is METHOD_DELETE
 * are sent; any other method ends in a failure callback with a null result.
 */
package net.brabevel.oitalk.api.volley.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.brabevel.common.Debug;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.api.model.Result;
import net.brabevel.oitalk.api.volley.ProgressHttpEntityWrapper;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

public class HttpExecutor {
	/**
	 * 网络连接超时时间
	 */
	public final static int CONNECTION_TIMEOUT=1000*30;
	/**
	 * 服务器响应超时时间
	 */
	public final static int SOCKET_TIMEOUT=1000*30;

	/**
	 * Method codes stored in RequestHolder.method; performRequest acts only on METHOD_DELETE.
	 */
	public static final int METHOD_GET = 0;
	public static final int METHOD_POST = 1;
    public static final int METHOD_PUT = 2;
    public static final int METHOD_DELETE = 3;
	public static final int METHOD_FILE_UPLOAD = 4;
	public static final int METHOD_FILE_UPDATE = 5;
	/**
	 * Called with true and the parsed Result when its success() holds. Otherwise it gets false
	 * with one of three results: the parsed Result, an Api.ErrorResult, or null when nothing was
	 * sent.
	 */
	public interface Callback {
		public void onResult(boolean success, Result result);
	}
    /**
     * Ordered list of form fields; duplicate keys stay as separate pairs, and items returns the
     * live list, not a copy.
     */
    public static class Params {
        private ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
        public void add(String key, String value) {
            pairs.add(new BasicNameValuePair(key, value));
        }
        public ArrayList<NameValuePair> items() {
            return pairs;
        }
    }
	/**
	 * Message codes the main-thread handler switches on to pick the success flag passed to the
	 * callback.
	 */
	private static final int MSG_SUCCESS = 1;
	private static final int MSG_FAILURE = 2;

	private static final String PARAM_SEPARATOR = "&";
	private static final String KEY_VALUE_SEPARATOR = "=";

	private ThreadFactory threadFactory;
	private ThreadPoolExecutor executor;
	private Handler handler;
	/**
	 * Holds at most 128 waiting tasks. The pool grows past its core size only once this queue is
	 * full, and rejects new tasks when both queue and threads are full.
	 */
	private BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(128);
	private CookieStore cookieStore = null;

	/**
	 * Carries a request's inputs to the pool thread and its outcome back to the handler as
	 * Message.obj.
	 */
	private class RequestHolder {
		public String url = "";
		public String body = null;
		public Params params = null;
		public Class<?> responseType;
		public Callback callback = null;
		public Result result = null;
		/**
		 * Starts as true, so results are posted to the main looper unless this flag is changed on
		 * the holder.
		 */
		public boolean notifyOnMain = true;
		public int method = METHOD_GET;
		public ProgressHttpEntityWrapper.ProgressCallback progressCallback = null;
		public RequestHolder(String url, Params params, String body, Class<?> responseType, int method, Callback callback,ProgressHttpEntityWrapper.ProgressCallback progressCallback) {
			this.url = url;
			this.params = params;
			this.body = body;
			this.responseType = responseType;
			this.method = method;
			this.callback = callback;
			this.progressCallback = progressCallback;
		}
		public void setResult(Result result) {
			this.result = result;
		}
	}

	public HttpExecutor() {
		// Sizes the pool from the CPU count. With 8 processors, half is 4, giving 5 core threads
		// and at most 9. With 1 processor, max(1, 0) keeps it at 2 core threads and 3 at most.
		int nThreadNumForIO = Runtime.getRuntime().availableProcessors();
		nThreadNumForIO = Math.max(1, nThreadNumForIO / 2);
		threadFactory = new ThreadFactory() {
			private final AtomicInteger threadCounter = new AtomicInteger(1);

			public Thread newThread(Runnable runnable) {
				return new Thread(runnable, "AsyncTaskHook #" + threadCounter.getAndIncrement());
			}
		};
		// Threads beyond the core count end after one idle second.
		executor = new ThreadPoolExecutor(nThreadNumForIO + 1, nThreadNumForIO * 2 + 1, 1, TimeUnit.SECONDS, workQueue, threadFactory);
		// Bound to the main looper, so callbacks run on the UI thread; a message without a holder
		// or callback is dropped.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				RequestHolder holder;
				switch (msg.what) {
					case MSG_SUCCESS:
						holder = (RequestHolder)msg.obj;
						if (holder == null) {
							return;
						}
						if (holder.callback == null) {
							return;
						}
						holder.callback.onResult(true,holder.result);
						break;
					case MSG_FAILURE:
						holder = (RequestHolder) msg.obj;
						if (holder == null) {
							return;
						}
						if (holder.callback == null) {
							return;
						}
						holder.callback.onResult(false,holder.result);
						break;
				}
			}
		};
	}

	/**
	 * Synchronized together with setCookieStore, so a store set on one thread is seen by others.
	 */
	public synchronized CookieStore cookieStore() {
		return cookieStore;
	}

	/**
	 * Returns at once. If the pool rejects the task because queue and threads are full, the
	 * exception is only printed and the callback is never called.
	 */
	public void execute(String url, Params params, String body, Class<?> responseType, int method, Callback callback,ProgressHttpEntityWrapper.ProgressCallback progressCallback) {
		try {
			executor.execute(new RequestTask(url, params, body, responseType, method, callback, progressCallback));
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	public synchronized void setCookieStore(CookieStore value) {
		cookieStore = value;
	}

    /**
     * Extending the entity-enclosing base lets this DELETE carry the form or JSON body that
     * buildRequest attaches.
     */
    class DeleteRequest extends HttpEntityEnclosingRequestBase {
        public static final String METHOD_NAME = "DELETE";
        public DeleteRequest(final URI uri) {
            super();
            setURI(uri);
        }
        public DeleteRequest(final String uri) {
            super();
            setURI(URI.create(uri));
        }

        public DeleteRequest() {
            super();
        }

        public String getMethod() {
            return METHOD_NAME;
        }
    }

	private class RequestTask implements Runnable {
		private RequestHolder request = null;
		protected RequestTask(String url, Params params, String body, Class<?> responseType, int method, Callback callback,ProgressHttpEntityWrapper.ProgressCallback progressCallback) {
			request = new RequestHolder(url, params, body, responseType, method, callback, progressCallback);
		}

		/**
		 * Runs on a pool thread. Success is reported inside the try, right after parsing. Every
		 * other path leaves success false and reports failure once, after the finally block.
		 */
		private void performRequest(RequestHolder request) {
			if (request == null) {
				return;
			}
			DefaultHttpClient client = null;
			HttpResponse response = null;
			boolean success = false;
			try {
				HttpParams httpParameters = new BasicHttpParams();
				// 设置连接超时和 Socket 超时
				HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);
				HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT);
				// Redirects are not followed, so a 3xx response is parsed like any other.
				HttpClientParams.setRedirecting(httpParameters, false);
				client = new DefaultHttpClient(httpParameters);
				// HttpClient counts attempts from 1, so this refuses every retry and a failed
				// request is sent once.
				client.setHttpRequestRetryHandler(new HttpRequestRetryHandler() {
					@Override
					public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
						if (executionCount >= 1) {
							return false;
						}
						return true;
					}
				});

                // only DELETE requests are sent by this executor
                if (request.method == METHOD_DELETE) {
                    response = client.execute(buildRequest(request));
                }

                //analysis response
                if (response != null) {
                    if (response.getEntity() == null) {
                        // Thrown so the generic handler records the HTTP status as the error code;
                        // for example, a 204 with no entity gives code 204.
                        throw new Exception("response entry is null");
                    }
                    InputStream data = response.getEntity().getContent();
                    try {
                        String responseBody;
                        StringBuilder sb = new StringBuilder();
                        // Every line, the last included, gets the platform separator appended, so
                        // the text ends with one extra line break.
                        String separator = System.getProperty("line.separator");
                        BufferedReader br = new BufferedReader(new InputStreamReader(data));
                        String line = null;
                        while ((line = br.readLine()) != null) {
                            sb.append(line).append(separator);
                        }
                        responseBody = sb.toString();
                        // The cast needs responseType to be Result or a subclass. An empty body
                        // makes Gson return null, so result.success() throws and the generic
                        // handler records the HTTP status.
                        Result result = (Result) new Gson().fromJson(responseBody, request.responseType);
                        request.setResult(result);
                        if (result.success()) {
                            notifyResult(true, request);
                            success = true;
                        } else {
                            Debug.error( "request failure: "+result.getErrMsg()+"("+result.getErrCode()+")");
                        }
                    } finally {
                        // Closed on every path, even when parsing throws.
                        if (data != null) {
                            data.close();
                        }
                    }
				}
			} catch (IOException ex) {
				// Network errors such as timeouts become an ErrorResult with code 0 and the
				// exception message, or an empty string when there is no message.
				String error = ex.getMessage();
				error = (error != null)?error:"";
				request.result = new Api.ErrorResult();
				request.result.setError(0,error);
                Debug.error(error);
				ex.printStackTrace();
			} catch (Exception ex) {
				String error = ex.getMessage();
				error = (error != null)?error:"";
				request.result = new Api.ErrorResult();
				// Uses the HTTP status as the code when a response with a status line exists, else
				// 1. For example, a 500 whose body is not JSON gives code 500.
				int statues = (response != null && response.getStatusLine() != null)?response.getStatusLine().getStatusCode():-1;
				if (statues != -1) {
					request.result.setError(statues,error);
				}
				else {
					request.result.setError(1,error);
				}
                Debug.error(error);
				ex.printStackTrace();
			} finally {
				// A new client is built per request, so its connection manager is shut down here
				// to free its connections.
				if (client != null) {
					client.getConnectionManager().shutdown();
				}
			}
			if (!success) {
				notifyResult(false, request);
			}
		}

		/**
		 * Posts to the main-thread handler, or calls the callback directly on the pool thread when
		 * notifyOnMain is false.
		 */
		private void notifyResult(boolean success, RequestHolder request) {
			if (request.notifyOnMain) {
				handler.obtainMessage((success)?MSG_SUCCESS:MSG_FAILURE, request).sendToTarget();
			} else {
				if (request.callback != null) {
					request.callback.onResult(success, request.result);
				}
			}
		}

		/**
		 * Always builds a DeleteRequest for the URL, adding an x-access-token header when the
		 * saved token is non-empty. Non-empty params become a UTF-8 form entity. A non-null body
		 * then replaces it with a UTF-8 JSON entity, so when both are given only the body is sent.
		 */
		public HttpEntityEnclosingRequestBase buildRequest(RequestHolder request) throws Exception {
			String url = request.url;
			Params params = request.params;
            HttpEntityEnclosingRequestBase result = null;
			ArrayList<NameValuePair> pairs = ((params != null)?params.items():null);
			result = new DeleteRequest(url);
            String token = PreferenceUtil.getInstance(App.context()).getToken();
            if (token.length() > 0) {
                result.addHeader("x-access-token", token);
            }
            
            if (request.params != null) {
                // The charset is set whenever params is non-null, even with no pairs, in which
                // case no form entity is attached.
                HttpParams parameters = new BasicHttpParams();
                HttpProtocolParams.setContentCharset(parameters, "UTF-8");
                
                result.setParams(parameters);
                if (pairs != null && pairs.size() > 0) {
                    result.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
                }
            }
            
            if (request.body != null) {
                StringEntity entity = new StringEntity(request.body, "UTF-8");
                entity.setContentType("application/json");
                result.setEntity(entity);
            }   
            
			return result;
		}
		@Override
		public void run() {
			try {
				performRequest(request);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
