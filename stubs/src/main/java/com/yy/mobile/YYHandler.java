// Stand-in for the YY SDK's message handler: a Handler on a given looper whose handleMessage hands
// each message to the methods marked @MessageHandler(message = msg.what) that take msg.obj.
package com.yy.mobile;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class YYHandler extends Handler {

    /**
     * Marks a method that receives the SDK event with this message id. The method takes the event
     * object (or nothing).
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface MessageHandler {
        int message();
    }

    public YYHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        for (Method method : handlersOf(msg.what)) {
            Class<?>[] params = method.getParameterTypes();
            try {
                if (params.length == 0) {
                    method.invoke(this);
                } else if (params.length == 1 && (msg.obj == null || params[0].isInstance(msg.obj))) {
                    method.invoke(this, msg.obj);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new IllegalStateException(cause);
            }
        }
    }

    /**
     * The marked methods of this handler's class and its superclasses below YYHandler.
     */
    private List<Method> handlersOf(int what) {
        List<Method> methods = new ArrayList<>();
        for (Class<?> c = getClass(); c != null && c != YYHandler.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                MessageHandler mark = method.getAnnotation(MessageHandler.class);
                if (mark != null && mark.message() == what) {
                    method.setAccessible(true);
                    methods.add(method);
                }
            }
        }
        return methods;
    }
}
