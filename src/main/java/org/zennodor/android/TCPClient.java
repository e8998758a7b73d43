/*
 * Keeps a TLS socket to the app's server and reads one JSON answer per line, routing each answer
 * by its "event" field to a protocol handler. run looks up SRV entries for the configured host and
 * falls back to the configured host and port when there are none. For each endpoint,
 * connectToServer repeats connect-and-read cycles. The cycles stop when the client is terminated,
 * when wait is cleared, when the retries run out, or when an answer carries a code outside the
 * retryable set. RequestSender writes outgoing requests as lines on the same writer that
 * connectToServer opens. The final result goes to the driver's tag and to the main-thread
 * callbacks in onPostExecute.
 */
package org.zennodor.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.prilevel.androidtools.Logger;
import com.prilevel.androidtools.network.HostAddress;
import com.prilevel.androidtools.network.SocketClientInterfaces;
import com.prilevel.androidtools.tools.JsonFunctions;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.concurrent.TimeoutException;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.zennodor.BuildConfigHelper;
import org.zennodor.ErrorMessages;
import org.zennodor.Functions;
import org.zennodor.R;
import org.zennodor.StatusCodes;
import org.zennodor.android.controller.DNSController;
import org.zennodor.android.holder.AnswerHolder;
import org.zennodor.protocol.AnswerProtocol;
import org.zennodor.protocol.MainProtocol;
import org.zennodor.protocol.QueryProtocol;

public class TCPClient extends com.prilevel.androidtools.network.TCPClient<String, String, TCPClient.TCPListener.RequestSender> {

    private static final String TAG = TCPClient.class.getSimpleName();

    /**
     * Built once per client from build configuration. Its host is both the SRV lookup name and the
     * fallback address.
     */
    private final HostAddress hostAddress = new HostAddress(BuildConfigHelper.getInstance().getSocketHost(), BuildConfigHelper.getInstance().getSocketPort());

    public TCPClient(Context context, SocketClientInterfaces<String> socketClientInterfaces, boolean connectOnCreate, boolean showLoading) {
        super(context, socketClientInterfaces, connectOnCreate, showLoading);
    }

    @Override
    protected com.prilevel.androidtools.network.TCPClient<String, String, TCPClient.TCPListener.RequestSender>.TCPListener<BufferedReader, BufferedWriter> getTcpListener() {
        return new TCPListener();
    }

    public class TCPListener extends com.prilevel.androidtools.network.TCPClient<String, String, TCPListener.RequestSender>.TCPListener<BufferedReader, BufferedWriter> {

        /**
         * SRV entries act as fallbacks in record order. For example, with count 2, if the first
         * entry fails every retry with SERVER, isTerminated stays false and wait stays true, so
         * the second entry is tried. Its answer replaces the first.
         */
        @Override
        public void run() {
            // Starts at NO_ERROR, so if every SRV entry has port 0, no connection is attempted and
            // NO_ERROR is reported.
            AnswerHolder answerHolder = new AnswerHolder(StatusCodes.NO_ERROR);
            Bundle srvRecord = DNSController.getSRVRecord(hostAddress.HOST);
            int count = srvRecord.getInt("count", 0);
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    // Checked before each entry, so a fatal code (which sets isTerminated) or a
                    // cleared wait flag stops the remaining entries from being tried.
                    if (isTerminated || !wait) {
                        break;
                    }
                    String host = srvRecord.getString("name" + i);
                    String ipv4 = srvRecord.getString("ipv4" + i);
                    int port = srvRecord.getInt("port" + i);
                    if (port > 0) {
                        // The record's IPv4 address is used when present; otherwise the target
                        // name is passed on to be resolved.
                        if (ipv4 != null) {
                            Logger.d("dns", "using values from dns " + host + "[" + ipv4 + "]:" + port);
                            answerHolder = connectToServer(ipv4, port);
                        } else {
                            Logger.d("dns", "using values from dns " + host + ":" + port);
                            answerHolder = connectToServer(host, port);
                        }
                    }
                }
            } else {
                Logger.d("dns", "using values from constants " + hostAddress.HOST + ":" + hostAddress.PORT);
                answerHolder = connectToServer(hostAddress.HOST, hostAddress.PORT);
            }
            // Only the result of the last endpoint attempted is reported.
            onPostExecute(answerHolder.getResult());
        }

        /**
         * Exceptions of these types are swallowed without logging; any other exception goes to
         * Logger.e.
         */
        private boolean isIgnoredException(Exception e) {
            return e instanceof TimeoutException || e instanceof IOException || e instanceof InterruptedException;
        }

        /**
         * The retry budget counts consecutive failed connects, because it is refilled after each
         * successful connect. For example, with a budget of 3: two failed connects leave 1; a
         * successful connect refills it to 3; the later drop then leaves 2.
         */
        private AnswerHolder connectToServer(String host, int port) {
            // SERVER (cannot connect) until a connection is made: attempts that all fail report it
            // rather than success.
            AnswerHolder answerHolder = new AnswerHolder(StatusCodes.SERVER);
            int reconnectTries = getContext().getResources().getInteger(R.integer.client_retry_connect);
            while (!isTerminated && !isConnected && wait && reconnectTries > 0) {
                try {
                    InetSocketAddress address = new InetSocketAddress(host, port);
                    socket = getSocketFactory().createSocket();
                    // The read timeout makes readLine throw SocketTimeoutException. That is caught
                    // silently, and the result left at NO_ERROR counts as retryable, so a silent
                    // server leads to a reconnect.
                    socket.setSoTimeout(getContext().getResources().getInteger(R.integer.client_socket_read_timeout));
                    socket.connect(address, getContext().getResources().getInteger(R.integer.client_socket_connect_timeout));
                    if (socket.isConnected()) {
                        in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                        out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
                        reconnectTries = getContext().getResources().getInteger(R.integer.client_retry_connect);
                        isConnected = true;
                        // snapshot of the wait flag, refreshed after every read
                        boolean waiting = wait;
                        // onConnected fires only if the client is still wanted, and only when an
                        // actions listener is registered.
                        if (!isTerminated && wait && getInterfaces().getSocketClientActions() != null) {
                            getInterfaces().getSocketClientActions().onConnected();
                        }
                        while (!isTerminated && waiting) {
                            // Cleared before each read, so end-of-stream or a read exception
                            // leaves NO_ERROR, which counts as retryable.
                            answerHolder.setResult(StatusCodes.NO_ERROR);
                            Logger.d(TAG, "Receiving data");
                            String answer = in.readLine();
                            Logger.d(TAG, "Received: " + answer);
                            waiting = wait;
                            // Any completed read, including end-of-stream, cancels the timeout
                            // that ping() scheduled.
                            stopSchedulePingTimeout();
                            if (answer != null) {
                                JsonObject answerJson = JsonFunctions.getJsonObject(answer);
                                if (answerJson != null) {
                                    answerHolder = formatAnswer(answerJson);
                                }
                                // An unparseable line ends the session with NO_ERROR left in
                                // place. An answer whose handler returns any other code ends the
                                // session with that code.
                                if (answerJson == null || answerHolder.getResult() != StatusCodes.NO_ERROR) {
                                    wait = false;
                                }
                            } else {
                                // The server closing the stream clears wait. That also stops the
                                // outer retry loop and run's loop over SRV entries.
                                wait = false;
                            }
                            // waiting was captured before wait could be cleared above, so this
                            // break is what ends the read loop in the same iteration.
                            if (!wait) {
                                break;
                            }
                        }
                    }
                } catch (SocketTimeoutException ignore) {
                } catch (SocketException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    if (!isIgnoredException(e)) {
                        Logger.e(e);
                    }
                } finally {
                    // Runs after every attempt, whether it failed to connect, timed out or ended
                    // normally, so each retry starts with a new socket.
                    closeSocket();
                }
                // A non-retryable code such as SESSION_EXPIRED sets isTerminated, which also stops
                // run from trying further SRV entries.
                if (!isIgnoredErrors(answerHolder.getResult())) {
                    isTerminated = true;
                    break;
                }
                reconnectTries--;
            }
            return answerHolder;
        }

        /**
         * Parses the app's own first signing certificate as X.509. It returns null if generation
         * throws CertificateException.
         */
        private Certificate getCertificate(){
            PackageInfo packageInfo = Functions.getInstance().getPackageInfo(getContext(), PackageManager.GET_SIGNATURES);
            ByteArrayInputStream bs = new ByteArrayInputStream(packageInfo.signatures[0].toByteArray());
            CertificateFactory cf = null;
            try {
                cf = CertificateFactory.getInstance("X509");
            } catch (CertificateException e) {
            }
            try {
                return cf.generateCertificate(bs);
            } catch (CertificateException e) {
            }
            return null;
        }

        /**
         * The trust store holds only the app's signing certificate under alias "ca", so server
         * certificates are checked against that one certificate. If any of the listed exceptions
         * occurs while building it, the platform default SSL factory with system trust is used
         * instead.
         */
        private SocketFactory getSocketFactory() {
            try {
                KeyStore caKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                caKeyStore.load(null, null);
                caKeyStore.setCertificateEntry("ca", getCertificate());
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(caKeyStore);
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, tmf.getTrustManagers(), null);
                return sslContext.getSocketFactory();
            } catch (IOException | KeyStoreException | NoSuchAlgorithmException | CertificateException | KeyManagementException e) {
                return SSLSocketFactory.getDefault();
            }
        }

        @Override
        protected RequestSender getRequestSender(String request) {
            return new RequestSender(request);
        }

        @Override
        protected void ping() {
            // The timeout is scheduled before the ping is sent, so the next received line cancels
            // it.
            schedulePingTimeout();
            TCPClient.this.send(QueryProtocol.getPingQuery());
        }

        public class RequestSender extends com.prilevel.androidtools.network.TCPClient<String, String, TCPListener.RequestSender>.TCPListener<BufferedReader, BufferedWriter>.RequestSender {

            RequestSender(String request) {
                super(request);
            }

            @Override
            protected void sendRequests(String request) {
                try {
                    Logger.d(TAG, "Sent: " + request);
                    // Each request goes out as one CRLF-terminated line, the same line framing the
                    // reader uses for answers.
                    out.write(request + "\r\n");
                    out.flush();
                    // The head of requests is removed only after the write and flush succeed. If
                    // they throw, the exception is printed and the request stays queued.
                    requests.remove(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Starts from SERVER, so an answer whose event is missing or has no handler in
         * AnswerProtocol's map ends the session as a server error.
         */
        private AnswerHolder formatAnswer(JsonObject answerJson) {
            // SERVER is the result when the event is missing or has no registered handler.
            AnswerHolder answerHolder = new AnswerHolder(StatusCodes.SERVER);
            MainProtocol answerObject = AnswerProtocol.getAnswers().get(getEvent(answerJson));
            if (answerObject != null) {
                answerHolder = answerObject.formatAnswer(getContext(), answerJson, TCPClient.this);
            }
            return answerHolder;
        }

        private String getEvent(JsonObject answer) {
            return JsonFunctions.getString(answer, "event");
        }

        /**
         * This needs setDriver to have run earlier, because the result is stored on the driver's
         * tag here on the calling thread. Callbacks are posted to the main looper, while reset()
         * runs immediately on this thread.
         */
        private void onPostExecute(final int result) {
            StaticVariables.getDriver().setTag(result);
            new Handler(Looper.getMainLooper()).post(() -> {
                getInterfaces().notifyOnAnswered("onSocketStop", result);
                if (result == StatusCodes.NO_ERROR) {
                    if (getInterfaces().getSocketClientActions() != null) {
                        getInterfaces().getSocketClientActions().onPositiveResult();
                    }
                } else {
                    if (isShowError()) {
                        ErrorMessages.showErrorMessage(getContext(), result);
                    }
                    if (getInterfaces().getSocketClientActions() != null) {
                        // Every failure code reaches onNegativeResult as 0; only ErrorMessages
                        // sees the actual result.
                        getInterfaces().getSocketClientActions().onNegativeResult(0);
                    }
                }
            });
            reset();
        }

        /**
         * Returns true for retryable results and false for the eight codes listed. For example,
         * SERVER or NO_ERROR gives true, so connectToServer retries; DRIVER_BLOCKED gives false,
         * so it terminates.
         */
        private boolean isIgnoredErrors(int result) {
            return result != StatusCodes.INITIALIZE && result != StatusCodes.SESSION_EXPIRED && result != StatusCodes.DEVICE_NOT_REGISTERED && result != StatusCodes.DRIVER_CREDITS_TOO_LOW && result != StatusCodes.DRIVER_BLOCKED && result != StatusCodes.VERSION_TOO_OLD && result != StatusCodes.CAR_BLOCKED && result != StatusCodes.CAR_NOT_EXISTS;
        }
    }
}
