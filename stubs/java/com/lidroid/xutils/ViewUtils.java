// Stand-in for the xUtils 2 library (not served by any registry): ViewUtils.inject binds the
// @ViewInject fields and the @OnClick / @OnItemClick methods (private ones too) of an activity,
// of a fragment or custom view with its root view, or of an adapter's view holder.
package com.lidroid.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ViewUtils {

    private static final String TAG = "ViewUtils";

    private ViewUtils() {
    }

    /** Binds the activity's own fields and methods against its content view. */
    public static void inject(Activity activity) {
        injectObject(activity, activity, null);
    }

    /** Binds the handler's (a fragment, a custom view or a holder) fields and methods against view. */
    public static void inject(Object handler, View view) {
        injectObject(handler, null, view);
    }

    private static View find(Activity activity, View root, int id) {
        if (activity != null) {
            return activity.findViewById(id);
        }
        return root == null ? null : root.findViewById(id);
    }

    private static void injectObject(final Object handler, Activity activity, View root) {
        // The handler's class and its app superclasses (not the framework's own classes), the
        // topmost first, so that a subclass's binding of an id replaces its superclass's.
        List<Class<?>> types = new ArrayList<Class<?>>();
        for (Class<?> type = handler.getClass(); type != null && !isFrameworkClass(type); type = type.getSuperclass()) {
            types.add(0, type);
        }
        for (Class<?> type : types) {
            for (Field field : type.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                View view = find(activity, root, inject.value());
                if (view == null) {
                    Log.w(TAG, "no view for @ViewInject " + type.getSimpleName() + "." + field.getName());
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(handler, view);
                } catch (Exception e) {
                    Log.e(TAG, "cannot inject " + type.getSimpleName() + "." + field.getName(), e);
                }
            }
            for (final Method method : type.getDeclaredMethods()) {
                OnClick onClick = method.getAnnotation(OnClick.class);
                if (onClick != null) {
                    method.setAccessible(true);
                    for (int id : onClick.value()) {
                        View view = find(activity, root, id);
                        if (view == null) {
                            Log.w(TAG, "no view for @OnClick " + type.getSimpleName() + "." + method.getName());
                            continue;
                        }
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                invoke(handler, method, v);
                            }
                        });
                    }
                }
                OnItemClick onItemClick = method.getAnnotation(OnItemClick.class);
                if (onItemClick != null) {
                    method.setAccessible(true);
                    for (int id : onItemClick.value()) {
                        View view = find(activity, root, id);
                        if (!(view instanceof AdapterView)) {
                            Log.w(TAG, "no AdapterView for @OnItemClick " + type.getSimpleName() + "." + method.getName());
                            continue;
                        }
                        ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View v, int position, long itemId) {
                                invoke(handler, method, parent, v, position, itemId);
                            }
                        });
                    }
                }
            }
        }
    }

    private static boolean isFrameworkClass(Class<?> type) {
        String name = type.getName();
        return name.startsWith("android.") || name.startsWith("java.") || name.startsWith("javax.");
    }

    /** Calls method with as many of the event's arguments as it declares, in order. */
    private static void invoke(Object handler, Method method, Object... eventArgs) {
        int count = Math.min(method.getParameterTypes().length, eventArgs.length);
        Object[] args = new Object[count];
        System.arraycopy(eventArgs, 0, args, 0, count);
        try {
            method.invoke(handler, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
