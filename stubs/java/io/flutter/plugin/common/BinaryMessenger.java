// Stand-in for the Flutter engine's BinaryMessenger (io.flutter.plugin.common), not the real thing.
// There is no Dart VM here: this messenger plays the Dart side. It keeps the handler each channel
// registered, lets a test send a MethodCall "from Dart" to a channel's handler and read the reply,
// keeps every call native code invokes, and lets a test listen on an EventChannel. Objects are
// passed through as they are (no codec).
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BinaryMessenger {

    /** A call native code sent to Dart. */
    public static final class Invocation {
        public final String channel;
        public final String method;
        public final Object arguments;

        Invocation(String channel, String method, Object arguments) {
            this.channel = channel;
            this.method = method;
            this.arguments = arguments;
        }

        @Override
        public String toString() {
            return channel + "#" + method + "(" + arguments + ")";
        }
    }

    /** The answer a native handler gives to a call from Dart; filled when the handler replies. */
    public static final class Reply implements MethodChannel.Result {
        private boolean replied;
        private boolean notImplemented;
        private Object result;
        private String errorCode;
        private String errorMessage;
        private Object errorDetails;

        private void submit() {
            if (replied) {
                throw new IllegalStateException("Reply already submitted");
            }
            replied = true;
        }

        @Override
        public void success(Object result) {
            submit();
            this.result = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            submit();
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
            this.errorDetails = errorDetails;
        }

        @Override
        public void notImplemented() {
            submit();
            notImplemented = true;
        }

        public boolean isReplied() {
            return replied;
        }

        public boolean isNotImplemented() {
            return notImplemented;
        }

        public Object getResult() {
            return result;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public Object getErrorDetails() {
            return errorDetails;
        }
    }

    /** What Dart receives on an event channel it listens to. */
    public static final class EventStream implements EventChannel.EventSink {
        private final List<Object> events = new ArrayList<>();
        private final List<String> errors = new ArrayList<>();
        private boolean ended;

        @Override
        public void success(Object event) {
            events.add(event);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            errors.add(errorCode);
        }

        @Override
        public void endOfStream() {
            ended = true;
        }

        public List<Object> getEvents() {
            return events;
        }

        public List<String> getErrors() {
            return errors;
        }

        public boolean isEnded() {
            return ended;
        }
    }

    private final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new HashMap<>();
    private final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();
    private final List<Invocation> invocations = new ArrayList<>();

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            methodHandlers.remove(channel);
        } else {
            methodHandlers.put(channel, handler);
        }
    }

    void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        if (handler == null) {
            streamHandlers.remove(channel);
        } else {
            streamHandlers.put(channel, handler);
        }
    }

    void invokeMethod(String channel, String method, Object arguments) {
        invocations.add(new Invocation(channel, method, arguments));
    }

    /**
     * Dart calls a method on a channel. With no handler registered the reply is notImplemented,
     * as Dart then gets a MissingPluginException.
     */
    public Reply deliver(String channel, MethodCall call) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = methodHandlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
        } else {
            handler.onMethodCall(call, reply);
        }
        return reply;
    }

    /** Every call native code has invoked on any channel, oldest first. */
    public List<Invocation> getInvocations() {
        return invocations;
    }

    /** Dart starts listening on an event channel; null when nothing native handles the stream. */
    public EventStream listen(String channel, Object arguments) {
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler == null) {
            return null;
        }
        EventStream stream = new EventStream();
        handler.onListen(arguments, stream);
        return stream;
    }

    /** Dart stops listening on an event channel. */
    public void cancel(String channel, Object arguments) {
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler != null) {
            handler.onCancel(arguments);
        }
    }
}
