/*
 * Keeps, for each protocol value, the listeners that receive socket answers, and fans each answer
 * out to them. Each protocol gets an Interfaces group of three lists (front, middle and last),
 * which notifyOnAnswered walks in that order. Every listener gets showResultsInBackground on the
 * calling thread, and then showResults is posted to the main looper. Groups are created on first
 * use and kept in a ConcurrentHashMap, and the lists are copy-on-write, so listeners can be added
 * or removed while an answer is being delivered. A SocketClientActions callback is held alongside
 * for callers.
 */
package com.prilevel.androidtools.network;

import android.os.Handler;
import android.os.Looper;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SocketClientInterfaces<Protocol> {
    /**
     * Key order sets delivery order: index 0 is the front list, 1 is the middle list used by
     * addOnAnswered, and 2 is the last list.
     */
    private static final String[] KEYS = new String[]{"front", "", "last"};
    private final ConcurrentHashMap<Protocol, Interfaces> onAnswered = new ConcurrentHashMap<>();
    private SocketClientActions socketClientActions;

    public SocketClientActions getSocketClientActions() {
        return socketClientActions;
    }

    public void setSocketClientActions(SocketClientActions socketClientActions) {
        this.socketClientActions = socketClientActions;
    }

    public void addOnAnswered(Protocol protocol, OnSocketClientAnswered<?> onAnswered) {
        getOnAnswered(protocol).put(KEYS[1], onAnswered);
    }

    public void addOnAnsweredFront(Protocol protocol, OnSocketClientAnswered<?> onAnswered) {
        getOnAnswered(protocol).put(KEYS[0], onAnswered);
    }

    public void addOnAnsweredLast(Protocol protocol, OnSocketClientAnswered<?> onAnswered) {
        getOnAnswered(protocol).put(KEYS[2], onAnswered);
    }

    /**
     * Removes the listener from all three lists of the protocol, whichever one it was added to.
     */
    public void removeOnAnswered(Protocol protocol, OnSocketClientAnswered<?> onAnswered) {
        getOnAnswered(protocol).remove(onAnswered);
    }

    public void notifyOnAnswered(Protocol protocol, Answer<?> answer) {
        getOnAnswered(protocol).notifyOnAnswered(answer);
    }

    public void notifyOnAnswered(Protocol protocol, int errorCode, Object result) {
        notifyOnAnswered(protocol, new Answer<>(errorCode, result));
    }

    /**
     * This overload reports error code 0, while the single-argument Answer constructor uses -1.
     */
    public void notifyOnAnswered(Protocol protocol, Object result) {
        notifyOnAnswered(protocol, 0, result);
    }

    public void notifyOnAnswered(Protocol protocol) {
        // The cast picks the plain-result overload: code 0 with a null result, not a null Answer.
        notifyOnAnswered(protocol, (Object) null);
    }

    public void clearOnAnswered(Protocol protocol) {
        getOnAnswered(protocol).clear();
    }

    /**
     * Never returns null: a missing group is created with three empty lists, even for a remove or
     * clear call. A null protocol is rejected, as ConcurrentHashMap allows no null keys.
     */
    public Interfaces getOnAnswered(Protocol protocol) {
        Interfaces interfaces = onAnswered.get(protocol);
        if (interfaces == null) {
            interfaces = new Interfaces();
            // A group another thread added meanwhile is kept, with its listeners.
            Interfaces added = onAnswered.putIfAbsent(protocol, interfaces);
            if (added != null) interfaces = added;
        }
        return interfaces;
    }

    public interface OnSocketClientAnswered<T> {
        void showResultsInBackground(Answer<T> result);

        void showResults(Answer<T> result);
    }

    public interface SocketClientActions {
        void onPositiveResult();

        void onNegativeResult(int errorCode);

        void onConnected();
    }

    @SuppressWarnings("unused")
    public static class InterfacesList extends CopyOnWriteArrayList<OnSocketClientAnswered<?>> {
        /**
         * Each listener's background call runs at once on the caller's thread and its showResults
         * is posted to the main looper, so the main-thread calls keep list order. Iterating a
         * copy-on-write snapshot lets a listener remove itself during delivery.
         */
        void notifyOnAnswered(Answer result) {
            for (OnSocketClientAnswered onAnswered : this) {
                onAnswered.showResultsInBackground(result);
                new Handler(Looper.getMainLooper()).post(() -> onAnswered.showResults(result));
            }
        }
    }

    @SuppressWarnings({"UnusedReturnValue", "unused"})
    public static class Interfaces {
        // Filled only in the constructor, and LinkedHashMap keeps the KEYS order that notification
        // follows; later changes touch the lists, not this map.
        private Map<String, InterfacesList> interfaces = new LinkedHashMap<>();

        Interfaces() {
            for (String key : KEYS) {
                put(key, new InterfacesList());
            }
        }

        private InterfacesList get(String key) {
            return interfaces.get(key);
        }

        private InterfacesList put(String key, InterfacesList value) {
            return interfaces.put(key, value);
        }

        public void clear() {
            for (InterfacesList onAnswereds : values()) {
                onAnswereds.clear();
            }
        }

        // Counts listeners across all three lists; a listener that sits in two lists counts twice.
        public int size() {
            int size = 0;
            for (InterfacesList onAnswereds : values()) {
                size += onAnswereds.size();
            }
            return size;
        }

        private Collection<InterfacesList> values() {
            return interfaces.values();
        }

        void put(String key, OnSocketClientAnswered<?> onAnswered) {
            InterfacesList interfacesList = get(key);
            // Unknown keys are ignored, and a listener already in this list is not added again,
            // though it may also sit in another list.
            if (interfacesList != null && !interfacesList.contains(onAnswered)) {
                interfacesList.add(onAnswered);
            }
        }

        void remove(OnSocketClientAnswered<?> onAnswered) {
            for (InterfacesList onAnswereds : values()) {
                onAnswereds.remove(onAnswered);
            }
        }

        void notifyOnAnswered(Answer<?> result) {
            for (InterfacesList onAnswereds : values()) {
                onAnswereds.notifyOnAnswered(result);
            }
        }
    }

    /**
     * Error code and result are taken as given, except that the single-argument constructor sets
     * the code to -1.
     */
    public static class Answer<T> {
        private int errorCode;
        private final T result;

        public Answer(int errorCode, T result) {
            this.errorCode = errorCode;
            this.result = result;
        }

        public Answer(T result) {
            this.errorCode = -1;
            this.result = result;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public T getResult() {
            return result;
        }
    }
}
