/*
 * Runs one background listener thread per client for a socket connection, built by a subclass
 * through getTcpListener and guarded by lock. startListener creates it, setInitialized marks it
 * ready and may start a repeating ping, and send hands each request to a RequestSender thread that
 * drains a queue into the listener's output. All timed work shares one java.util.Timer: a ping
 * task that re-arms itself every pingDelay, and a one-shot ping-timeout task that closes the
 * socket. closeSocket clears the state flags and stops both tasks, and reset clears the listener
 * so startListener can build a new one.
 */
package com.prilevel.androidtools.network;

import android.content.Context;

import com.prilevel.androidtools.Logger;
import com.prilevel.androidtools.R;
import com.prilevel.androidtools.tools.Functions;

import java.io.IOException;
import java.net.Socket;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Subclasses supply the listener, while Sender fixes the concrete RequestSender type the listener
 * keeps.
 */
public abstract class TCPClient<Protocol, Request, Sender extends TCPClient.TCPListener.RequestSender> {
    /**
     * Guards every read and write of tcpListener, so starting, stopping, sending and resetting
     * never race on the reference.
     */
    private final Object lock = new Object[0];
    /**
     * Guards only the two ping TimerTask fields, kept apart from lock so Timer threads never wait
     * on listener lifecycle calls.
     */
    private final Object lockPing = new Object();
    private TCPListener<?, ?> tcpListener;
    private Context context;
    private SocketClientInterfaces<Protocol> interfaces;
    /**
     * Created once per client and shared by every listener it ever builds, so ping tasks from an
     * old listener run on the same Timer thread.
     */
    private Timer timer;
    private boolean isEnablePing;
    private int pingDelay;
    private int pingTimeout;
    private boolean showError;

    protected Context getContext() {
        return context;
    }

    public SocketClientInterfaces<Protocol> getInterfaces() {
        return interfaces;
    }

    public void setInterfaces(SocketClientInterfaces<Protocol> interfaces) {
        this.interfaces = interfaces;
    }

    public boolean isShowError() {
        return showError;
    }

    public void setShowError(boolean showError) {
        this.showError = showError;
    }

    public TCPClient(final Context context, final SocketClientInterfaces<Protocol> interfaces, boolean showError, boolean isEnablePing) {
        this.context = context;
        this.interfaces = interfaces;
        this.timer = new Timer();
        this.showError = showError;
        this.isEnablePing = isEnablePing;
        // Both values come from integer resources and are passed straight to Timer.schedule, so
        // they are read as milliseconds.
        this.pingDelay = this.context.getResources().getInteger(R.integer.ping_delay);
        this.pingTimeout = this.context.getResources().getInteger(R.integer.ping_timeout);
    }

    /**
     * Builds and starts a listener only when none is held; once one exists this returns false,
     * even after it has terminated, until reset clears the field.
     */
    public boolean startListener() {
        synchronized (lock) {
            if (tcpListener == null) {
                tcpListener = getTcpListener();
                tcpListener.start();
                return true;
            }
        }
        return false;
    }

    /**
     * Stops the connection but keeps the listener reference, so isTerminated later reports true
     * and startListener keeps refusing until reset.
     */
    public void stopListener() {
        synchronized (lock) {
            if (tcpListener != null && !tcpListener.isTerminated()) {
                tcpListener.terminate();
            }
        }
    }

    public boolean isConnected() {
        synchronized (lock) {
            return tcpListener != null && tcpListener.isConnected();
        }
    }

    public boolean isInitialized() {
        synchronized (lock) {
            return tcpListener != null && tcpListener.isInitialized();
        }
    }

    public boolean isTerminated() {
        synchronized (lock) {
            return tcpListener != null && tcpListener.isTerminated();
        }
    }

    public boolean send(Request request) {
        return send(request, true);
    }

    public boolean send(Request request, boolean wait) {
        return send(request, wait, false);
    }

    /**
     * Returns false when no listener exists; with force true a request may go out before
     * setInitialized, for example during a handshake.
     */
    public boolean send(Request request, boolean wait, boolean force) {
        synchronized (lock) {
            return tcpListener != null && tcpListener.sendData(request, wait, force);
        }
    }

    /**
     * The flag must be set before schedulePing, because schedulePing does nothing while the
     * listener is not initialized.
     */
    public void setInitialized() {
        synchronized (lock) {
            if (tcpListener != null) {
                tcpListener.setInitialized(true);
                if (isEnablePing)
                    tcpListener.schedulePing();
            }
        }
    }

    /**
     * Drops the listener reference without closing it, so callers stop or close it first if the
     * socket must not stay open.
     */
    protected void reset() {
        synchronized (lock) {
            tcpListener = null;
        }
    }

    protected abstract TCPListener<?, ?> getTcpListener();

    public abstract class TCPListener<Input, Output> extends Thread {
        protected Socket socket;
        protected boolean isInitialized = false;
        protected boolean wait = true;
        protected boolean isConnected = false;
        protected boolean isTerminated = false;
        protected Sender requestSender;
        protected Input in;
        protected Output out;
        private TimerTask taskPingTimeout;
        private TimerTask taskStartPing;

        public boolean isInitialized() {
            return isInitialized;
        }

        public void setInitialized(boolean initialized) {
            isInitialized = initialized;
        }

        public boolean isTerminated() {
            return isTerminated;
        }

        public boolean sendData(Request request, boolean wait, boolean force) {
            // Rejects the request when the socket is missing or unconnected, or when it is not
            // initialized and force is false.
            if (socket == null || !socket.isConnected() || (!isInitialized && !force)) {
                return false;
            }
            // Stored for subclasses to read; the last send call decides the value, since every
            // request shares this one field.
            this.wait = wait;
            // A sender that has closed cannot be restarted, so a new one is built with this
            // request queued first and started as a thread; otherwise the request is appended to
            // the live sender's queue.
            if (requestSender == null || requestSender.isClosed()) {
                requestSender = getRequestSender(request);
                requestSender.start();
            } else {
                requestSender.send(request);
            }
            return true;
        }

        /**
         * Each run arms one task that pings after pingDelay and then calls schedulePing again,
         * which forms a repeating chain. The chain stops once closeSocket clears isInitialized,
         * because the next call then schedules nothing.
         */
        private void schedulePing() {
            if (isInitialized) {
                stopSchedulePing();
                synchronized (lockPing) {
                    taskStartPing = new TimerTask() {
                        @Override
                        public void run() {
                            if (!isTerminated && isConnected) {
                                ping();
                            }
                            schedulePing();
                        }
                    };
                    timer.schedule(taskStartPing, pingDelay);
                }
            }
        }

        private void stopSchedulePing() {
            synchronized (lockPing) {
                if (taskStartPing != null) {
                    taskStartPing.cancel();
                    taskStartPing = null;
                }
            }
        }

        /**
         * Starting it again cancels the countdown still pending, so only the latest countdown can
         * close the socket after pingTimeout.
         */
        protected void schedulePingTimeout() {
            stopSchedulePingTimeout();
            synchronized (lockPing) {
                taskPingTimeout = new TimerTask() {
                    @Override
                    public void run() {
                        Logger.i("SocketClient", "Socket ping timeout");
                        closeSocket();
                    }
                };
                timer.schedule(taskPingTimeout, pingTimeout);
            }
        }

        protected void stopSchedulePingTimeout() {
            synchronized (lockPing) {
                if (taskPingTimeout != null) {
                    taskPingTimeout.cancel();
                    taskPingTimeout = null;
                }
            }
        }

        /**
         * Clearing the flags before the Timer tasks are cancelled means a ping task already
         * running sees isConnected false and skips ping.
         */
        protected void closeSocket() {
            isInitialized = false;
            isConnected = false;
            stopSchedulePingTimeout();
            stopSchedulePing();
            // Passing the current socket and sender captures those objects, so the background
            // close still hits them even if the fields are reassigned later.
            closeSocket(socket, requestSender);
        }

        private void closeSocket(Socket socket, Sender requestSender) {
            // Closing happens on a new thread, so the caller returns at once, whether it is the
            // Timer thread, the listener or a client call.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (requestSender != null)
                            requestSender.close();
                        if (socket != null)
                            socket.close();
                    } catch (IOException e) {
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }
            }).start();
        }

        private void terminate() {
            isTerminated = true;
            closeSocket();
        }

        public boolean isConnected() {
            return isConnected;
        }

        protected abstract void ping();

        protected abstract Sender getRequestSender(Request request);

        public abstract class RequestSender extends Thread {
            /**
             * A copy-on-write list, so send can append from other threads while the loop reads
             * index 0 without locking the list.
             */
            protected List<Request> requests = new CopyOnWriteArrayList<>();
            private final Object lock = new Object();
            private boolean isClosed = false;

            protected RequestSender(Request request) {
                requests.add(request);
            }

            public boolean isClosed() {
                return isClosed;
            }

            @Override
            public void run() {
                sendRequests();
            }

            /**
             * Stops when the sender is closed or the listener has no output yet. The head is
             * passed to sendRequests(Request), but the loop never removes it, so it stays at index
             * 0 until other code removes it.
             */
            private void sendRequests() {
                while (true) {
                    if (isClosed || out == null) {
                        break;
                    }
                    if (!requests.isEmpty()) {
                        sendRequests(requests.get(0));
                        Functions.getInstance().sleep(10);
                    }
                    // Block until a new request arrives or the sender is closed. The check is made
                    // under the lock that send and close notify on, so their wake-up is not lost.
                    synchronized (lock) {
                        if (requests.isEmpty() && !isClosed && out != null) {
                            lock();
                        }
                    }
                }
            }

            /**
             * Sets the flag before notifying, so the woken loop sees it and leaves instead of
             * waiting again.
             */
            public void close() {
                isClosed = true;
                unlock();
            }

            public void send(Request request) {
                requests.add(request);
                unlock();
            }

            /**
             * An interrupt is swallowed, so the loop just checks its exit conditions again.
             */
            private void lock() {
                synchronized (lock) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }

            private void unlock() {
                synchronized (lock) {
                    lock.notifyAll();
                }
            }

            /**
             * Receives the queue head; it must remove that head from requests, or the loop sends
             * it again.
             */
            protected abstract void sendRequests(Request request);

        }
    }
}
