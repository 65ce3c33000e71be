/*
 * Runs one background worker that takes queued POST requests for a group's user list, sends them
 * with Apache HttpClient, and parses the JSON reply with Gson into the caller's result class.
 * init() creates the singleton. send() passes each request to enqueue(), which starts the worker
 * if needed and queues an Item holding the request and its shared Status. run() takes items one at
 * a time and executes them. On an invalid-token error it refreshes the access token and, if that
 * succeeds, retries once. The outcome goes to a main-looper handler, which stores returned group
 * users in the database before invoking the item's Callback. ResponseListener handles the same
 * result through ApiClient, re-authenticating via ReAuthCallback.
 */
package net.brabevel.oitalk.api;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.Consts;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.Result;
import net.brabevel.oitalk.api.volley.ProgressHttpEntityWrapper;
import net.brabevel.oitalk.database.DBManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class GetGroupUser implements Runnable {
	/**
	 * Values for Status.status: PENDING when queued, RUNNING once the worker takes the item,
	 * SUCCESSFUL or FAILED from result.success(), and CANCELED, which is checked before execution.
	 */
	public static final int STATUS_SUCCESSFUL = 1;
	public static final int STATUS_FAILED = 2;
	public static final int STATUS_RUNNING = 3;
	public static final int STATUS_PENDING = 4;
	public static final int STATUS_CANCELED = 5;

	/**
	 * Per-request state written on the worker thread and read by the main-thread handler; result
	 * holds the parsed response or an Api.ErrorResult.
	 */
	public static class Status {
		public int status;
		public float progress;
		public long transferred;
		public Result result;
		
		public boolean isSuccessful() {
			return status == STATUS_SUCCESSFUL;
		}

		public boolean isFailed() {
			return status == STATUS_FAILED;
		}

		public boolean isRunning() {
			return status == STATUS_RUNNING;
		}

		public boolean isPending() {
			return status == STATUS_PENDING;
		}

		public boolean isCanceled() {
			return status == STATUS_CANCELED;
		}
	}
	
	/**
	 * Invoked on the main looper through the handler, never on the worker thread.
	 */
	public static interface Callback {
		public void onSendComplete(Result result);
		public void onSendCanceled();
		public void onSendError(int errorCode, String errorMessage);
		public void onSendProgress(float percent);
	}

	/**
	 * One queued request; group_id is the key under which returned users are written to the
	 * database.
	 */
	public static class Item {
		public String url;
		public String group_id;
		public int method;
		public String requestBody;
		public ApiClient.Params params;
		public Class<?> responseObjClass;
		public Callback callback;
		public Status status;
	}
	
	/**
	 * Every message carries MESSAGE_WHAT, so stop() can drop all undelivered ones with one
	 * removeMessages call; the ARG_ values go in arg1 and select the handler branch.
	 */
	private final static int MESSAGE_WHAT =  1;
	private final static int ARG_COMPLETE = 1;
	private final static int ARG_ERROR =    2;
	private final static int ARG_PROGRESS = 3;
	private final static int ARG_CANCELED = 4;
	
	/**
	 * Worker created on demand by enqueue() and cleared in run()'s finally block; stopRequested is
	 * checked before and after each blocking take().
	 */
	private Thread thread = null;
	private boolean stopRequested = false;
	private static GetGroupUser instance = null;
	/**
	 * Unbounded FIFO queue; take() parks the worker until an item arrives.
	 */
	private BlockingQueue<Item> requestQueue = new LinkedBlockingQueue<Item>();
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == MESSAGE_WHAT) {
				switch(msg.arg1) {
				case ARG_COMPLETE:    
					Item item = (Item)msg.obj;
         	    	if (item != null) {
         	    		// Assumes the request's responseObjClass yields an Api.GroupUsers.
         	    		Api.GroupUsers users = (Api.GroupUsers)item.status.result;
         	    		
         	    		// db insert or update
         	    		if (users != null && users.data != null && users.data.group_users != null && !users.data.group_users.isEmpty()) {
							// Writes only a non-empty user list, so an empty reply leaves stored
							// rows untouched.
							DBManager.getInstance().insertGroupUsers(item.group_id, "", users.data.group_users, "", true);
         	    		}
         	    		if (item.callback != null) {
         	    			item.callback.onSendComplete(item.status.result);
         	    		}
         	    	}					
					break;
				
				case ARG_ERROR:   	   				
					item = (Item)msg.obj;
         	    	if (item != null) {
         	    		if (item.callback != null) {
         	    			String errorMessage = "";
         	    			
         	    			// errorMessage is empty at this point, so the result's own code and
         	    			// message are passed on.
         	    			if (TextUtils.isEmpty(errorMessage))
         	    				item.callback.onSendError(item.status.result.getErrCode(), item.status.result.getErrMsg());
         	    			else
         	    				item.callback.onSendError(item.status.result.getErrCode(), errorMessage);
         	    		}
         	    	}
         	    	break;
         	    	
				case ARG_PROGRESS:
					item = (Item)msg.obj;
         	    	if (item != null) {
         	    		if (item.callback != null) {
         	    			item.callback.onSendProgress(item.status.progress);
         	    		}
         	    	}   	    	
					break;
					
				case ARG_CANCELED:
					item = (Item)msg.obj;
         	    	if (item != null) {
         	    		if (item.callback != null) {
         	    			item.callback.onSendCanceled();
         	    		}
         	    	}
         	    	break;
				}
			}
			return false;
		}
	});

	/**
	 * Does nothing unless init() has already created the instance.
	 */
	public static void send(String url, int method, String group_id, String requestBody, ApiClient.Params params, Class<?> responseObjClass, Callback callback) {
		if (instance != null)
			instance.enqueue(url, method, group_id, requestBody, params, responseObjClass, callback);
	}
	
	public static void cancelSend() {
		
	}

	/**
	 * Sends through ApiClient instead of the worker queue; the listener stores the outcome in
	 * item.status.result and signals callback.onDone(). ReAuthCallback calls this again to resend
	 * the same item.
	 */
	final void sendRequest(final Item item, final Callbacks.Callback0 callback) {
		ApiClient.getInstance().postRequest(item.url, item.responseObjClass, item.requestBody, new ResponseListener(this, item, callback));
	}

	private void dispatch(Item item, Callbacks.Callback0 callback) {
		sendRequest(item, callback);	
	}
	
	class ResponseListener implements ApiClient.OnResponseListener {
		final Item item;
		final Callbacks.Callback0 callback;
		final GetGroupUser owner;
		
		ResponseListener(GetGroupUser owner, Item item, Callbacks.Callback0 callback) {
			this.owner = owner;
			this.item = item;
			this.callback = callback;
		}
		
		@Override
		public void onDone(boolean status, List<?> responses, int errCode, String errMessage) {
			if (status) {
				List<GroupUser> group_users = new ArrayList<GroupUser>();
				Api.GroupUsers.Data temp = null; 
				
				// Keeps only the last element; with two responses, the second one's data is used.
				// Each element must be an Api.GroupUsers.Data.
				for (int i=0; i<responses.size(); ++i) {
					temp = (Api.GroupUsers.Data)responses.get(i);
				}
				
				// An empty response list leaves temp null, so completion is signalled without
				// touching item.status.result.
				if (temp == null) {
					if (callback != null)
						callback.onDone();
										
					return;
				}			

				if (temp.group_users != null && !temp.group_users.isEmpty()) {
					group_users.addAll(temp.group_users);
     	    		
     	    		// db insert or update
					DBManager.getInstance().insertGroupUsers(item.group_id, "", group_users, "", true);
				}

				// Wraps the collected users and sync_dt in a new GroupUsers. An exception while
				// filling users.data is only printed, and the partly filled object is still
				// stored.
				Api.GroupUsers users = new Api.GroupUsers();
				try {
					users.data.group_users = group_users;
					users.data.sync_dt = temp.sync_dt;
				}
				catch(Exception e) {
					e.printStackTrace();
				}
				
				item.status.result = users;
				if (callback != null)
					callback.onDone();				
			}
			else {
				// An invalid-token error starts re-authentication rather than failing; any other
				// error is stored as an ErrorResult.
				if (ApiErrorCode.isErrInvalidToken(errCode)) {
					ApiClient.getInstance().doReAuth(new ReAuthCallback(this, errCode, errMessage));
				}
				else {
					item.status.result = new Api.ErrorResult();
					item.status.result.setError(errCode, errMessage);
			
					if (callback != null)
						callback.onDone();
				}
			}
		}
		
		/**
		 * Holds the original request's error so it can still be reported if re-authentication
		 * fails.
		 */
		class ReAuthCallback implements Callbacks.Callback3 {
			final ResponseListener listener;
			final int errorCode;
			final String errorMessage;
			
			ReAuthCallback(ResponseListener listener, int errorCode, String errorMessage) {
				this.listener = listener;
				this.errorCode = errorCode;
				this.errorMessage = errorMessage;
			}

			@Override
			public void onDone(int errCode, Object param1, Object param2) {
				// Zero means re-authentication succeeded, and the same item and callback are sent
				// again with a fresh ResponseListener.
				if (0 == errCode) {
					listener.owner.sendRequest(listener.item, listener.callback);
				} else {
					// Reports the first request's code and message, not the re-authentication
					// error.
					listener.item.status.result = new Api.ErrorResult();
					listener.item.status.result.setError(errorCode, errorMessage);
					if (listener.callback != null)
						listener.callback.onDone();
				}
			}
			
		}
	}

	/**
	 * Blocking call made on the worker thread. A new client is built per call and its connection
	 * manager is shut down in the finally block. The parsed reply is left in item.status.result.
	 */
	private void executeHttpPost(final Item item) throws Exception {
		// 30000 ms, used for both the connect timeout and the socket read timeout.
		final int TIME_OUT = 30 * 1000;
		final HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIME_OUT);
		HttpConnectionParams.setSoTimeout(params, TIME_OUT);
		HttpClientParams.setRedirecting(params, false);
		DefaultHttpClient httpClient = new DefaultHttpClient(params);

		// 자동으로 재요청
		httpClient.setHttpRequestRetryHandler(new HttpRequestRetryHandler() {
			public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
				if (executionCount <= 1) {
					return true;
				}
				else {
					return false;
				}
			}
		});

		HttpPost httppost = new HttpPost(item.url);
		String accessToken = PreferenceUtil.getInstance(App.context()).getToken();
		// An empty stored token sends the request with no token header.
		if (accessToken.length() > 0) {
			httppost.addHeader("x-access-token", accessToken);
		}

		// 본문 설정
		if (item.requestBody != null) {
			// The body is sent as UTF-8 JSON.
			httppost.setHeader("Content-Type", "application/json");
			httppost.setEntity(new StringEntity(item.requestBody, "UTF-8"));
		}

		// 전송 진행율을 확인
		httppost.setEntity(new ProgressHttpEntityWrapper(httppost.getEntity(), new ProgressHttpEntityWrapper.ProgressCallback() {
			@Override
			public void progress(float progress, long transferred) {
				item.status.progress = progress;
				item.status.transferred = transferred;
				if (item.callback != null)
					postMessage(ARG_PROGRESS, item);
			}
		}));

		try {
			// execute http request
			HttpResponse response = httpClient.execute(httppost);

			HttpEntity entity = response.getEntity();
			// The thrown exception reaches run()'s catch block and becomes an ARG_ERROR with this
			// text.
			if (entity == null) {
				throw new Exception("response entry is null");
			}

			InputStream instream = entity.getContent();
			try {
				StringBuilder sb = new StringBuilder();
				String line = null;
				String newLine = System.getProperty("line.separator");
				// Lines are rejoined with the platform separator, which Gson treats as whitespace.
				BufferedReader reader = new BufferedReader(new InputStreamReader(instream));

				while ((line = reader.readLine()) != null) {
					sb.append(line).append(newLine);
				}

				Gson gson = new Gson();
				// The class must produce a Result subtype or this cast throws.
				item.status.result = (Result)gson.fromJson(sb.toString(), item.responseObjClass);
			} finally {
				if (instream != null) {
					instream.close();
				}
			}
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Synchronously posts the account id, client secret and device info to /auth/refresh. The
	 * temporary item has no callback, so no progress messages are posted. On success it stores the
	 * new token and client secret and returns STATUS_SUCCESSFUL; otherwise it returns
	 * STATUS_FAILED.
	 */
	private int refreshAccessToken() throws Exception {
		String url = Consts.getServerUrl() + "/auth/refresh";
		String uid = App.getAccountId();
		String clientSecret = PreferenceUtil.getInstance(App.context()).getClientSecret();
		JSONObject jsonRequest = new JSONObject();
		try {
			jsonRequest.put("account_id", uid);
			jsonRequest.put("client_secret", clientSecret);
			jsonRequest.put("device", DeviceUtil.getDeviceInfos(App.context()));
		} catch (JSONException e) {
		}

		Item item = new Item();
		item.url = url;
		item.requestBody = jsonRequest.toString();
		item.responseObjClass = Api.AccessTokenInfo.class;
		item.status = new Status();
		item.status.status = STATUS_PENDING;
		item.status.result = null;
		item.status.progress = 0;

		executeHttpPost(item);

		item.status.status = item.status.result.success() ? STATUS_SUCCESSFUL : STATUS_FAILED;
		        	    		
		if (item.status.status == STATUS_SUCCESSFUL) {
			Api.AccessTokenInfo tokenInfo = (Api.AccessTokenInfo)item.status.result;
			if (tokenInfo != null && tokenInfo.data != null) {
         	    PreferenceUtil.getInstance(App.context()).putAccessToken(tokenInfo.data.token, tokenInfo.data.client_secret);
			}
		}

		return item.status.status;
	}

	private void postMessage(int type, Object object) {
		// Takes a message from the platform pool and queues it for the main-looper handler.
		Message msg = Message.obtain();
		msg.what = MESSAGE_WHAT;
		msg.arg1 = type;
		msg.obj = object;
		handler.sendMessage(msg);
	}
	
   @Override
	public void run() {
	   try {
			if (stopRequested)
				return;

			Item item = null;
			
			while(true) {
				if (stopRequested)
					break;
				
				// An interrupt from stop() usually arrives while blocked in take(), which throws
				// InterruptedException and leaves through the outer catch.
				if (thread.isInterrupted())
					break;
			
				// blocking method
				item = requestQueue.take();			

				if (stopRequested)
					break;
				
				try {				
					// A canceled item skips the request; the exception lands in the catch, which
					// sees STATUS_CANCELED and posts ARG_CANCELED.
					if (item.status.status == STATUS_CANCELED)
						throw new Exception();
					
					item.status.status = STATUS_RUNNING;
					item.status.progress = 0;
					item.status.transferred = 0;
					
					executeHttpPost(item);

					// Refreshes once and retries once. If the refresh fails, the original
					// invalid-token result is kept and reported as ARG_ERROR.
					if (!item.status.result.success() && ApiErrorCode.isErrInvalidToken(item.status.result.getErrCode())) {
						int ret = refreshAccessToken();
						if (ret == STATUS_SUCCESSFUL) {
							executeHttpPost(item);
						}
					}
					
					item.status.status = item.status.result.success() ? STATUS_SUCCESSFUL : STATUS_FAILED;
					postMessage(item.status.result.success() ? ARG_COMPLETE : ARG_ERROR, item);
				}
				catch(Exception e) {
					e.printStackTrace();
					
					// Every other failure becomes an ErrorResult with code 0 and the exception
					// message, or "unknown" when there is none.
					if (item.status.status == STATUS_CANCELED) {
						postMessage(ARG_CANCELED, item);
					}
					else {
						item.status.status = STATUS_FAILED;
						item.status.result = new Api.ErrorResult();
						item.status.result.setError(0, e.getMessage() != null ? e.getMessage() : "unknown");
						postMessage(ARG_ERROR, item);
					}
				}
			}
	   }
	   catch(Exception e) {
		   e.printStackTrace();
	   }
	   finally {
		   // Reset so a later enqueue() starts a fresh worker.
		   stopRequested = false;
		   thread = null;
	   }
	}
	
	private GetGroupUser() {
	}
	
	public static void init() {
		if (instance == null)
			instance = new GetGroupUser();
	}
	
	/**
	 * Stops the worker and drops the instance; later send() calls are ignored until init() runs
	 * again.
	 */
	public static void uninit() {
		if (instance != null) {
			instance.stop();
			instance = null;
		}
	}
	
	private void enqueue(String url, int method, String group_id, String requestBody, ApiClient.Params params, Class<?> responseObjClass, Callback callback) {
		// Starts a worker on the first enqueue and again after a previous worker has ended.
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
		
		Item item = new Item();
		item.url = url;
		item.group_id = group_id;
		item.method = method;
		item.requestBody = requestBody;
		item.params = params;
		item.responseObjClass = responseObjClass;
		item.callback = callback;
		item.status = new Status();
		item.status.status = STATUS_PENDING;
		item.status.result = null;
		item.status.progress = 0;
		
		requestQueue.add(item);
	}
	
	/**
	 * Returns at once if a stop is already pending. It drops undelivered messages so no callbacks
	 * fire afterward. The interrupt and a join of up to 10 seconds run on a background thread, so
	 * the caller is not blocked.
	 */
	private void stop() {
		if (stopRequested) {
			return;
		}

		stopRequested = true;
		handler.removeMessages(MESSAGE_WHAT);
		
		ThreadUtil.runOnBackgroundThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (thread != null) {
						thread.interrupt();
						thread.join(10 * 1000);
						thread = null;
					}
				} catch (Exception e) {}
			}
		}, null);		
	}
}
