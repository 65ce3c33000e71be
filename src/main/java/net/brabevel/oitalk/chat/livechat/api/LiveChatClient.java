/*
 * Keeps one chat server connection open over a TcpClient, reconnecting with a growing delay, and
 * routes each received packet to the callback of its request or to a protocol handler. TcpClient
 * reports socket events as Messages to a MessageHandler, which forwards them through the static
 * instance field to the client. A connect event resets the retry delay. An error or close event
 * closes the transport and, unless close() was called, schedules connect() again. Outgoing packets
 * are wrapped as JSON with "id" and "val" fields before sending.
 */
package net.brabevel.oitalk.chat.livechat.api;

import android.os.Handler;
import android.os.Message;

import net.brabevel.common.Debug;
import net.brabevel.common.net.tcp.TcpClient;
import net.brabevel.common.util.Callbacks;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveChatClient {
	private static final String TAG = "LiveChatClient";

	/**
	 * Set by each constructor call; the static MessageHandler reaches a client only through this
	 * field, so the client built most recently gets all events.
	 */
	private static LiveChatClient instance = null;
	/**
	 * Cleared by close() and set again by connect(); checked once the transport has closed to
	 * decide whether to retry.
	 */
	private boolean reconnectEnabled = true;
	private LiveChatProtHandler protocolHandler;
	private TcpClient tcpClient;
	private ConnectionCallback connectionCallback = null;
	private String host;
	private int port;

	/**
	 * Receives TcpClient's socket messages and also carries delayed reconnect attempts, so close()
	 * can drop both with one call.
	 */
	private Handler handler;
	private static final int INITIAL_RETRY_DELAY = 1000;
	private static final int RETRY_STEP = 1000;
	private static final int MAX_RETRY_DELAY = 10000;
	/**
	 * Wait in ms before the next reconnect: it starts at 1000, grows by 1000 after each attempt up
	 * to 10000, and goes back to 1000 on connect.
	 */
	private int retryDelay = INITIAL_RETRY_DELAY;

	public LiveChatClient(LiveChatProtHandler protHandler, ConnectionCallback cb) {
		instance = this;

		this.handler = new MessageHandler();

		this.tcpClient = new TcpClient(this.handler);

		this.protocolHandler = protHandler;
		this.connectionCallback = cb;
	}
	
	public TcpClient client() {
		return this.tcpClient;
	}

	public interface ConnectionCallback {
		void onConnect();
		void onReconnect();
		void onClose();
	}

	/**
	 * With no socket the callback runs at once; onClose is reported either way, and any exception
	 * is printed and swallowed.
	 */
	private void closeTransport(final Callbacks.Callback0 cb) {
		try {
			if (tcpClient != null) {
				tcpClient.close(cb);
			} else if (cb != null) {
				cb.onDone();
			}

			if (connectionCallback != null) {
				connectionCallback.onClose();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Serves both socket errors and close events; the retry is scheduled only after the transport
	 * closes, and onReconnect fires when the retry is scheduled, not when it succeeds.
	 */
	private void handleDisconnected() {
		closeTransport(new Callbacks.Callback0() {
			@Override
			public void onDone() {
				if (reconnectEnabled) {
					scheduleReconnect();
					if (connectionCallback != null) {
						connectionCallback.onReconnect();
					}
				}
			}
		});
	}

	private void handleConnected() {
		log(">> onConnected");

		retryDelay = INITIAL_RETRY_DELAY;
		if (connectionCallback != null) {
			connectionCallback.onConnect();
		}
	}

	private void handleError(String msg) {
		handleDisconnected();
	}

	/**
	 * The delay is raised before each connect, so successive waits run 1000, 2000, and so on up to
	 * 10000, then stay at 10000 ms; connect() reuses the last host and port.
	 */
	private void scheduleReconnect() {
		final Handler h = this.handler;

		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				h.removeCallbacks(this);

				retryDelay += RETRY_STEP;
				if (retryDelay > MAX_RETRY_DELAY) {
					retryDelay = MAX_RETRY_DELAY;
				}

				connect(host, port);
			}
		}, retryDelay);
	}

	/**
	 * Reconnection is disabled and pending retries and messages are dropped first, so a close
	 * event arriving later starts no new attempt; the protocol handler cleans up before the socket
	 * closes, and cb runs last.
	 */
	public void close(final Callbacks.Callback0 cb) {
		log(">> close {");
		reconnectEnabled = false;
		this.handler.removeCallbacksAndMessages(null);
		this.protocolHandler.onCleanup(new Callbacks.Callback0() {
			@Override
			public void onDone() {
				closeTransport(new Callbacks.Callback0() {
					@Override
					public void onDone() {
						if (cb != null) {
							cb.onDone();
						}

						log(">> close }");
					}
				});
			}
		});
	}

	/**
	 * Saves host and port for later retries; opening is skipped while a socket is open or
	 * connecting, so repeated calls do not start a second connection.
	 */
	public void connect(String host, int port) {
		log(">> connect...");

		this.host = host;
		this.port = port;

		reconnectEnabled = true;
		if (!tcpClient.isOpen() &&	!tcpClient.isConnecting()) {
			tcpClient.open(host, port);
		}
	}

	public boolean isConnected() {
		return tcpClient.isOpen();
	}

	public boolean isConnecting() {
		return tcpClient.isConnecting();
	}

	/**
	 * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
	 * created the client.
	 */
	static class MessageHandler extends Handler {
		public MessageHandler() {

		}

		@Override
		public void handleMessage(Message msg) {
			TcpClient.Result pr;

			switch(msg.what) {
				case TcpClient.MSG_SOCK: // connection event from TcpClient
					switch(msg.arg1) {
						case TcpClient.MSG_SOCK_ARG_CONNECT: // connected
							if (instance != null) {
								instance.handleConnected();
							}
							break;

						case TcpClient.MSG_SOCK_ARG_ERROR: // error
							if (instance != null) {
								instance.handleError((String)msg.obj);
							}
							break;

						case TcpClient.MSG_SOCK_ARG_CLOSE: // aborted
							if (instance != null) {
								instance.handleDisconnected();
							}
							break;

						// A packet goes to the callback stored with its request if there is one,
						// otherwise to the protocol handler with its request number, id and the
						// val object as text.
						case TcpClient.MSG_SOCK_ARG_RECEIVE: // packet received
							Debug.trace("****** receive 1");
							if (instance.client() == null) {
								break;
							}

                            Debug.trace("****** receive 2");

							// Example: body {"id":"x","val":{"err":"bad"}} gives id x, jsInfo
							// {"err":"bad"} and err bad, so a waiting callback gets
							// onError("bad").
							String id = "", jsInfo = "", err = "";
							JSONObject valObj;
							pr = (TcpClient.Result)msg.obj;

							try {
								JSONObject jsonObject = new JSONObject(pr.body());
								if (jsonObject.has("id")) id = jsonObject.getString("id");
								// If "val" is missing, getJSONObject throws into the catch,
								// leaving jsInfo empty and setting err.
								if ((valObj = jsonObject.getJSONObject("val")) != null) {
									jsInfo = valObj.toString();
									if (valObj.has("err")) err = valObj.getString("err");
								}
							} catch (JSONException e) {
								e.printStackTrace();
								err = "malformed result packet.";
							}

							Object objCb = pr.callback();
							if (objCb != null) {
                                Debug.trace("****** receive 3");
								ResultCallback cb = (ResultCallback)objCb;
								// An empty err, or the literal text "null", counts as success. A
								// body that fails to parse reaches onError.
								if (err == null || err.length() == 0 || err.equalsIgnoreCase("null")) {
                                    cb.onResult(jsInfo);
                                } else {
                                    cb.onError(err);
                                }
							} else {
								if (instance != null) {
									instance.protocolHandler.onPacket(pr.reqNo(), id, jsInfo);
								}
							}
							break;

						// The timeout callback rides in msg.obj, and this case returns without
						// calling messageHandled().
						case TcpClient.MSG_SOCK_ARG_RESULT_PACKET_TIMEOUT: { // result packet timeout
							ResultCallback timeoutCb = (ResultCallback)msg.obj;

							if (timeoutCb != null) {
								timeoutCb.onError("result packet timeout.");
							}
						}

						return;
					}
					// Reached after connect, error, close and receive events, but not after a
					// timeout.
					if (instance.client() != null) {
						instance.client().messageHandled();
					}
					break;
			}
		}
	}
	
	private void log(String log) {
		Debug.trace(log);
	}

	public interface ResultCallback {
		void onResult(String json);
		void onError(String reason);
	}

	/**
	 * Sends {"id":packetID,"val":packetBody}, with a null body sent as {}; the id is inserted
	 * without escaping, so it must not contain quotes or backslashes. When the socket is not open,
	 * nothing is sent and cb gets onError at once.
	 */
	public void sendPacket(int reqNo, String packetID, String packetBody, ResultCallback cb) {
        String reqData = (String.format("{\"id\":\"%s\",\"val\":%s}", packetID, packetBody==null ? "{}" : packetBody));

		if (this.tcpClient.isOpen()) {
			this.tcpClient.sendPacket(reqNo, reqData, cb);
		} else if (cb != null) {
			cb.onError("Not connected to server.");
		}
	}

	/**
	 * Takes a new request number from TcpClient for each call.
	 */
	public void sendPacket(String packetID, String packetBody, ResultCallback cb) {
		sendPacket(TcpClient.getNextReqNo(), packetID, packetBody, cb);
	}
}
