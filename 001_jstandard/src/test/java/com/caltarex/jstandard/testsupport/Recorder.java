package com.caltarex.jstandard.testsupport;

import static org.junit.Assert.fail;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Records every callback of the listener interfaces it stands for, in the order they arrive, so a
 * test can wait for them.
 */
public final class Recorder implements InvocationHandler {

    /** One callback: the method's name and its arguments. */
    public static final class Call {
        public final String method;
        public final Object[] args;

        Call(String method, Object[] args) {
            this.method = method;
            this.args = args == null ? new Object[0] : args;
        }

        @SuppressWarnings("unchecked")
        public <T> T arg(int index) {
            return (T) args[index];
        }

        @Override
        public String toString() {
            return method + java.util.Arrays.toString(args);
        }
    }

    private static final long TIMEOUT_MS = 10000;
    private final BlockingQueue<Call> arrived = new LinkedBlockingQueue<>();
    private final List<Call> taken = new ArrayList<>();

    /** A listener of the given type whose callbacks this recorder keeps. */
    public <T> T listener(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, this));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        if (method.getDeclaringClass() == Object.class) {
            switch (method.getName()) {
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                default:
                    return "Recorder@" + Integer.toHexString(System.identityHashCode(proxy));
            }
        }
        arrived.add(new Call(method.getName(), args));
        return null;
    }

    /** The next callback, whatever it is; fails when none comes in time. */
    public Call next() throws InterruptedException {
        Call call = arrived.poll(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        if (call == null) {
            fail("no callback after " + taken);
        }
        taken.add(call);
        return call;
    }

    /** Skips callbacks until one of the named method arrives, and returns it. */
    public Call await(String method) throws InterruptedException {
        Call call;
        do {
            call = next();
        } while (!call.method.equals(method));
        return call;
    }

    /** The callbacks that arrive within the given time, without failing. */
    public List<Call> drain(long millis) throws InterruptedException {
        List<Call> calls = new ArrayList<>();
        Call call;
        while ((call = arrived.poll(millis, TimeUnit.MILLISECONDS)) != null) {
            taken.add(call);
            calls.add(call);
        }
        return calls;
    }
}
