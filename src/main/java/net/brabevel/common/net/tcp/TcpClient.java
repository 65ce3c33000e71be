/*
 * Runs a framed request/response connection over TCP, TLS by default, and reports events to an
 * Android Handler. open() starts a connect-and-read thread (run) and a writer thread that drains a
 * queue filled by sendPacket. Each packet is a 4-byte request number, a 4-byte big-endian body
 * length and a UTF-8 body. After posting a connect, receive or error message, the posting thread
 * waits on this object's monitor until messageHandled() or close() wakes it. Requests sent with a
 * callback object stay in pendingRequests until a reply with the same number arrives or a
 * 10-second timeout posts a timeout message.
 */
package net.brabevel.common.net.tcp;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

public class TcpClient implements Runnable {
    /**
     * Bookkeeping for one outstanding request: the caller's callback object, handed back with the
     * reply, and the timeout runnable that must be removed from the handler once the reply
     * arrives.
     */
    private class PendingRequest {
        public Object callback;
        public Runnable timeoutTask;

        public PendingRequest() {
            this.callback = null;
            this.timeoutTask = null;
        }
    }

    /**
     * One received packet, as delivered to the handler in a MSG_SOCK_ARG_RECEIVE message. The
     * callback is set only when the request number matched a pending request.
     */
    public class Result {
        private int requestNo;
        private String bodyText;
        private Object callbackObject;

        public Result(int requestNo, String bodyText) {
            this.callbackObject = null;
            this.requestNo = requestNo;
            this.bodyText = bodyText;
        }

        public String body() {
            return this.bodyText;
        }

        public Object callback() {
            return this.callbackObject;
        }

        public int reqNo() {
            return this.requestNo;
        }

        public void setCallback(Object coCallback) {
            this.callbackObject = coCallback;
        }
    }

    /**
     * Byte offsets inside the 8-byte header: the request number is at 0 and the body length at 4.
     */
    private static final int OFFSET_REQ_NO = 0;

    private static final int OFFSET_LENGTH = 4;

    private static final int HEADER_SIZE = 8;

    /**
     * Shared by all instances. getNextReqNo() moves it down from 0, so the numbers it generates
     * are negative.
     */
    private static int reqNoCounter;

    private static final boolean ENABLE_FLAG = true;

    private static final int HEADER_LENGTH = 8;

    private static final int READ_BUFFER_SIZE = 32768;

    /**
     * Delay after which an unanswered request with a callback is dropped and reported as
     * MSG_SOCK_ARG_RESULT_PACKET_TIMEOUT.
     */
    private static final int TIMEOUT_MS = 10000;

    /**
     * The Message.what value for every event from this client; arg1 tells which event, using the
     * MSG_SOCK_ARG_* values below.
     */
    public static final int MSG_SOCK = 1;

    public static final int MSG_SOCK_ARG_CONNECT = 0;

    public static final int MSG_SOCK_ARG_RECEIVE = 1;

    public static final int MSG_SOCK_ARG_ERROR = 2;

    public static final int MSG_SOCK_ARG_CLOSE = 3;

    public static final int MSG_SOCK_ARG_RECEIVE_FILE_PROGRESS = 4;

    public static final int MSG_SOCK_ARG_RESULT_PACKET_TIMEOUT = 10;

    private Handler handler;

    /**
     * True until open(), and true again once close() runs or the reader thread ends. Both worker
     * loops stop when it is set.
     */
    private boolean closed;

    /**
     * Used for header reads and body chunks on the reader thread. The header fields are decoded
     * before readBody overwrites the buffer.
     */
    private byte[] readBuffer;

    /**
     * Not reassigned in this class, so run() always opens an SSLSocket and checks the host name.
     */
    private boolean useSsl = true;

    private boolean connecting = false;

    private boolean open;

    private String host;

    private int port;

    private Thread connectThread = null;

    private Thread writeThread = null;

    /**
     * Holds frames waiting for the writer thread. enqueueWrite adds to it, and writerTask takes
     * from it, blocking while it is empty.
     */
    private BlockingQueue<ByteBuffer> sendQueue = null;

    /**
     * Keyed by request number. Entries are added and removed while holding the TcpClient monitor.
     */
    private Map<Integer, PendingRequest> pendingRequests = null;

    /**
     * Writer loop: takes one frame at a time from sendQueue and writes it to the socket. A frame
     * taken while outputStream is null is discarded.
     */
    private Runnable writerTask = new Runnable() {
        public void run() {
            byte[] data;
            int lastReqNo = 1;
            try {
                while (!TcpClient.this.closed) {
                    if (TcpClient.this.writeThread.isInterrupted())
                        return;
                    // Blocks until a frame is queued. close() interrupts this thread, which makes
                    // take() throw and ends the loop through the catch.
                    ByteBuffer byteBuffer = TcpClient.this.sendQueue.take();
                    if (byteBuffer != null) {
                        data = new byte[byteBuffer.limit()];
                        byteBuffer.get(data, 0, data.length);
                        if (TcpClient.this.outputStream != null) {
                            int nextReqNo = TcpClient.readInt(data, OFFSET_REQ_NO);
                            // Numbers from getNextReqNo decrease, so each frame should carry a
                            // number no greater than the one before; -3 after -2 passes. A larger
                            // number, such as 5 after -2, is only logged, and the frame is still
                            // written.
                            if (nextReqNo <= lastReqNo) {
                                lastReqNo = nextReqNo;
                            } else {
                                Debug.error("ReqNo ERROR: last=" + lastReqNo);
                                lastReqNo = nextReqNo;
                            }
                            TcpClient.this.outputStream.write(data, 0, data.length);
                        }
                        byteBuffer.clear();
                    }
                }
            } catch (Exception ex) {
                // A failure after close() ends quietly. Otherwise the error text is posted, and
                // the thread waits until messageHandled() or close() wakes it, then exits.
                synchronized (TcpClient.this) {
                    if (TcpClient.this.closed)
                        return;
                    Message message = Message.obtain();
                    message.what = MSG_SOCK;
                    message.arg1 = MSG_SOCK_ARG_ERROR;
                    message.obj = ex.getMessage();
                    TcpClient.this.handler.sendMessage(message);
                    try {
                        TcpClient.this.wait();
                    } catch (Exception e) {
                        return;
                    }
                }
            }
            return;
        }
    };

    /**
     * Yields -1, -2, -3 ... starting from the initial 0. If the counter is zero or positive after
     * the decrement, as when it wraps below Integer.MIN_VALUE, it restarts at -1.
     */
    public static int getNextReqNo() {
        reqNoCounter--;
        if (reqNoCounter >= 0)
            reqNoCounter = -1;
        return reqNoCounter;
    }

    /**
     * Drops the frame when there is no output stream, which is the case before connecting and
     * after close. Otherwise it copies the bytes and flips the buffer, so the writer reads from
     * position 0 up to limit = length.
     */
    private void enqueueWrite(byte[] buffer, int length) {
        if (this.outputStream == null)
            return;
        ByteBuffer writeBuf = ByteBuffer.allocate(length);
        writeBuf.put(buffer, 0, length);
        writeBuf.flip();
        this.sendQueue.add(writeBuf);
    }

    /**
     * Decodes four bytes big-endian: 00 00 01 02 gives 258, and FF FF FF FF gives -1.
     */
    private static int readInt(byte[] buffer, int pos) {
        int val = 0;
        val |= (buffer[pos++] & 0xFF) << 24;
        val |= (buffer[pos++] & 0xFF) << 16;
        val |= (buffer[pos++] & 0xFF) << 8;
        val |= (buffer[pos] & 0xFF);
        return val;
    }

    /**
     * Inverse of readInt; for example, -2 is stored as FF FF FF FE.
     */
    private static void writeInt(byte[] buffer, int pos, int val) {
        buffer[pos++] = (byte) (val >>> 24);
        buffer[pos++] = (byte) (val >>> 16);
        buffer[pos++] = (byte) (val >>> 8);
        buffer[pos] = (byte) (val & 0xff);
    }

    /**
     * Loops until len bytes arrive. It returns -1 only when the stream ends before any byte was
     * read, which is a clean end between packets. An end partway through throws; otherwise it
     * returns the full count.
     */
    private int readFully(InputStream in, byte[] buffer, int off, int len) throws IOException {
        int lenBackup = len;
        while (len > 0) {
            int nBytes = in.read(buffer, off, len);
            if (nBytes == -1)
                if (len == lenBackup)
                    return -1;
                else
                    throw new IOException("Socket closed");
            off += nBytes;
            len -= nBytes;
        }
        return lenBackup;
    }

    /**
     * Reads exactly length bytes in chunks of at most 32768 through readBuffer, appending them to
     * a separate output stream. Bodies longer than the buffer still arrive whole. An end of stream
     * throws, with a ">>" prefix when no body byte had arrived yet.
     */
    private byte[] readBody(InputStream in, int length) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, this.readBuffer.length));
        int remaining = length;
        while (remaining > 0) {
            int nBytes = in.read(this.readBuffer, 0, Math.min(remaining, this.readBuffer.length));
            if (nBytes == -1)
                throw new IOException((remaining == length) ? ">>Socket closed" : "Socket closed");
            out.write(this.readBuffer, 0, nBytes);
            remaining -= nBytes;
        }
        return out.toByteArray();
    }

    /**
     * Starts closed, so calling close() before open() only runs the callback.
     */
    public TcpClient(Handler handler) {
        this.handler = handler;
        this.closed = true;
        this.readBuffer = new byte[READ_BUFFER_SIZE];
        this.sendQueue = new LinkedBlockingQueue<>();
        this.pendingRequests = new LinkedHashMap<>();
    }

    private Socket socket;

    private InputStream inputStream;

    /**
     * Returns at once, and runs the callback immediately when already closed. Otherwise teardown
     * runs on a background thread, and the callback fires from onTerminate after teardown
     * finishes.
     */
    public void close(final Callbacks.Callback0 _doneCallback) {
        if (this.closed) {
            if (_doneCallback != null)
                _doneCallback.onDone();
            return;
        }
        final Callbacks.Callback0 doneCallback = _doneCallback;
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            public void run() {
                Debug.beginTimeTracking("#### socket close");
                // Sets closed first, under the monitor, so both loops and the post-connect checks
                // in run() see it. The socket and streams are then shut down and closed, and
                // pending messages and timeouts are dropped. Last, notifyAll wakes any thread
                // blocked in wait().
                synchronized (TcpClient.this) {
                    TcpClient.this.closed = true;
                    try {
                        TcpClient.this.socket.shutdownInput();
                        TcpClient.this.socket
                                .shutdownOutput();
                    } catch (Exception ex) {
                    }
                    if (TcpClient.this.inputStream != null) {
                        try {
                            TcpClient.this.inputStream.close();
                        } catch (Exception exception) {
                        }
                        TcpClient.this.inputStream = null;
                    }
                    if (TcpClient.this.outputStream != null) {
                        try {
                            TcpClient.this.outputStream.close();
                        } catch (Exception exception) {
                        }
                        TcpClient.this.outputStream = null;
                    }
                    if (TcpClient.this.socket != null) {
                        try {
                            TcpClient.this.socket.close();
                        } catch (Exception exception) {
                        }
                        TcpClient.this.socket = null;
                    }
                    // 1 is MSG_SOCK, so undelivered connect, receive, error and timeout messages
                    // from this client are discarded.
                    TcpClient.this.handler.removeMessages(1);
                    for (Map.Entry<Integer, TcpClient.PendingRequest> entry : TcpClient.this.pendingRequests.entrySet()) {
                        if ((entry.getValue()).timeoutTask != null)
                            TcpClient.this.handler.removeCallbacks((entry
                                    .getValue()).timeoutTask);
                    }
                    TcpClient.this.pendingRequests.clear();
                    TcpClient.this.notifyAll();
                }
                // Interrupting after notifyAll lets the writer leave sendQueue.take(). Each join
                // waits at most 10 seconds before moving on.
                try {
                    if (TcpClient.this.connectThread != null) {
                        TcpClient.this.connectThread.interrupt();
                        TcpClient.this.connectThread.join(10000L);
                        TcpClient.this.connectThread = null;
                    }
                } catch (Exception ex) {
                }
                try {
                    if (TcpClient.this.writeThread != null) {
                        TcpClient.this.writeThread.interrupt();
                        TcpClient.this.writeThread.join(10000L);
                        TcpClient.this.writeThread = null;
                    }
                } catch (Exception ex) {
                }
            }
        }, new ThreadUtil.ThreadCallback() {
            public void onTerminate() {
                Debug.endTimeTracking("#### socket close");
                TcpClient.this.closed = true;
                if (doneCallback != null)
                    doneCallback.onDone();
            }
        });
    }

    public boolean isConnecting() {
        return this.connecting;
    }

    public boolean isOpen() {
        return this.open;
    }

    /**
     * The handler side calls this after processing a connect, receive or error message. notify
     * wakes one thread waiting on this monitor so it can go on.
     */
    public void messageHandled() {
        synchronized (this) {
            notify();
        }
    }

    /**
     * closed is set to false before the threads start, because both loops exit at once while it is
     * true. connecting is cleared only when run() ends.
     */
    public void open(String host, int port) {
        this.connecting = true;
        this.host = host;
        this.port = port;
        this.closed = false;
        this.connectThread = new Thread(this);
        this.connectThread.start();
        this.writeThread = new Thread(this.writerTask);
        this.writeThread.start();
    }

    private OutputStream outputStream;

    private int lastReadCount;

    /**
     * Connect thread body: connects with a 30-second timeout and verifies the host name against
     * the TLS session. It then publishes the streams and reads packets until closed or a failure.
     * The finally block always leaves the client closed, not open and not connecting.
     */
    public void run() {
        Message msg;
        try {
            if (this.closed)
                return;
            Debug.trace("++++++++++++++++++++++++++++++++++Chat connect++++++++++++++++++++++++++++++++++++++++++++");
            Socket sock;
            if (this.useSsl) {
                SSLSocketFactory sslSocketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
                sock = sslSocketFactory.createSocket();
            } else {
                sock = new Socket();
            }
            sock.connect(new InetSocketAddress(this.host, this.port), 30000);
            // A failed host name check closes the socket and ends run() through the catch, which
            // posts an error message.
            if (this.useSsl && !HttpsURLConnection.getDefaultHostnameVerifier().verify(this.host, ((SSLSocket) sock).getSession())) {
                try {
                    sock.close();
                } catch (IOException e) {
                }
                throw new SSLPeerUnverifiedException("Host name not verified: " + this.host);
            }
            this.host = null;
            if (this.closed) {
                try {
                    sock.close();
                } catch (IOException e) {
                }
                return;
            }
            // closed is checked again under the monitor because close() may run during the
            // connect. The socket is stored only while holding the lock and not closed, so close()
            // cannot miss it.
            synchronized (this) {
                if (this.closed) {
                    try {
                        sock.close();
                    } catch (IOException e) {
                    }
                    return;
                }
                this.socket = sock;
                this.inputStream = sock.getInputStream();
                this.outputStream = this.socket.getOutputStream();
                this.open = true;
                msg = Message.obtain();
                msg.what = MSG_SOCK;
                msg.arg1 = MSG_SOCK_ARG_CONNECT;
                this.handler.sendMessage(msg);
                // Blocks until messageHandled() or close() wakes it, before any packet is read.
                wait();
            }
            // Read loop: each packet is an 8-byte header (request number, body length) followed by a UTF-8 body
            while (!this.closed) {
                if (this.connectThread.isInterrupted())
                    return;
                this.lastReadCount = 0;
                // A -1 here means the stream ended. The reads that follow then either throw or
                // leave lastReadCount at or below zero, and either way the loop ends.
                int nBytes = readFully(this.inputStream, this.readBuffer, 0, HEADER_SIZE);
                if (nBytes < 0)
                    this.lastReadCount = nBytes;
                int reqNoRecvd = readInt(this.readBuffer, OFFSET_REQ_NO);
                int length = readInt(this.readBuffer, OFFSET_LENGTH);
                int nBytes2 = 0;
                String msgRecvd = "";
                // A zero or negative length carries no body and gives an empty string.
                if (length > 0) {
                    byte[] buffer = readBody(this.inputStream, length);
                    nBytes2 = buffer.length;
                    msgRecvd = new String(buffer, 0, length, "UTF-8");
                }
                this.lastReadCount = nBytes + nBytes2;
                if (!this.closed && this.lastReadCount <= 0)
                    throw new IOException("Socket closed by peer.");
                synchronized (this) {
                    if (this.closed)
                        return;
                    TcpClient.Result result = new TcpClient.Result(reqNoRecvd, msgRecvd);
                    // A reply is matched to its request by number. Removing the entry and its
                    // pending timeout here means no timeout message is posted for it later.
                    PendingRequest response = this.pendingRequests.remove(Integer.valueOf(result.reqNo()));
                    if (response != null) {
                        if (response.callback != null)
                            result.setCallback(response.callback);
                        if (response.timeoutTask != null) {
                            this.handler.removeCallbacks(response.timeoutTask);
                            response.timeoutTask = null;
                        }
                    }
                    msg = Message.obtain();
                    msg.what = MSG_SOCK;
                    msg.arg1 = MSG_SOCK_ARG_RECEIVE;
                    msg.obj = result;
                    this.handler.sendMessage(msg);
                    // The reader waits after every packet, so the handler must call
                    // messageHandled() once per received message or reading stops.
                    wait();
                }
            }
            return;
        } catch (Exception ex) {
            // After close(), the failure is reported as MSG_SOCK_ARG_CLOSE with no text. Otherwise
            // it is reported as MSG_SOCK_ARG_ERROR, carrying the exception message or "unknown".
            String msgRecvd = (ex.getMessage() != null) ? ex.getMessage() : "unknown";
            ex.printStackTrace();
            synchronized (this) {
                msg = Message.obtain();
                msg.what = MSG_SOCK;
                if (this.closed) {
                    msg.arg1 = MSG_SOCK_ARG_CLOSE;
                } else {
                    msg.arg1 = MSG_SOCK_ARG_ERROR;
                    msg.obj = msgRecvd;
                }
                this.handler.sendMessage(msg);
                try {
                    wait();
                } catch (Exception exception) {
                }
            }
        } finally {
            this.open = false;
            this.closed = true;
            this.connecting = false;
        }
    }

    /**
     * Builds the frame as the 8-byte header followed by the body. For data "hi" and reqNo -1, the
     * frame is FF FF FF FF 00 00 00 02 followed by the two UTF-8 bytes, 10 bytes in all.
     */
    public void sendPacket(final int reqNo, final String data, final Object callbackObject) {
        byte[] buffer;
        byte[] tmpBuffer = null;
        int length;
        try {
            tmpBuffer = data.getBytes("UTF-8");
            length = tmpBuffer.length;
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
            length = 0;
        }
        int totalLength = HEADER_SIZE + length;
        buffer = new byte[totalLength];
        writeInt(buffer, OFFSET_REQ_NO, reqNo);
        writeInt(buffer, OFFSET_LENGTH, length);
        System.arraycopy(tmpBuffer, 0, buffer, HEADER_SIZE, length);
        // Only requests with a callback object are tracked. The entry is registered before the
        // frame is queued, so a fast reply can still find it.
        if (callbackObject != null) {
            synchronized (this) {
                PendingRequest request = new PendingRequest();
                request.callback = callbackObject;
                // Runs on the handler's thread after TIMEOUT_MS unless a matching reply cancels
                // it. It drops the entry and posts MSG_SOCK_ARG_RESULT_PACKET_TIMEOUT with the
                // callback object.
                request.timeoutTask = new Runnable() {
                    public void run() {
                        synchronized (TcpClient.this) {
                            TcpClient.this.pendingRequests.remove(Integer.valueOf(reqNo));
                        }
                        TcpClient.this.handler.removeCallbacks(this);
                        if (callbackObject != null) {
                            Message msg = Message.obtain();
                            msg.what = MSG_SOCK;
                            msg.arg1 = MSG_SOCK_ARG_RESULT_PACKET_TIMEOUT;
                            msg.obj = callbackObject;
                            TcpClient.this.handler.sendMessage(msg);
                        }
                    }
                };
                this.pendingRequests.put(Integer.valueOf(reqNo), request);
                this.handler.postDelayed(request.timeoutTask, TIMEOUT_MS);
            }
            if (this.pendingRequests.size() > 100) {
                new StringBuilder().append("resultCallbackQueue.size > 100 (size = ").append(this.pendingRequests.size()).append(")");
            }
        }
        // The frame is queued even without a callback. It is dropped when the connection is not
        // open yet or is already closed.
        enqueueWrite(buffer, totalLength);
    }

    /**
     * Assigns the next negative request number from getNextReqNo.
     */
    public void sendPacket(String data, Object callbackObject) {
        sendPacket(getNextReqNo(), data, callbackObject);
    }

    /**
     * Same as close() with no completion callback.
     */
    public void uninit() {
        close(null);
    }
}
