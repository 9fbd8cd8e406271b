/*
 * Delivers a named event by reflection. post copies the registered objects under the lock, then
 * walks each object's class and its superclasses, calling every @Subscribe method whose name
 * matches and whose single parameter accepts the value. The accepts, overridden and wrap helpers
 * filter the candidates, and invoke calls them and logs anything a handler throws, so one failing
 * handler does not stop the rest.
 */
package mobi.brisatia.mobile.service.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.brisatia.mobile.logging.Log;

/**
 * Named events. post(name, value) calls, on the posting thread, the @Subscribe(name) method of
 * every registered object whose parameter takes the value.
 */
public class ObserverManager {
    private static final String TAG = "ObserverManager";
    private final List<Object> observers = new ArrayList<>();

    /** Registering the same object twice keeps it once. */
    public synchronized void register(Object observer) {
        // Null is ignored, and the duplicate check uses equals, so two distinct objects that
        // compare equal are kept as one.
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void unregister(Object observer) {
        observers.remove(observer);
    }

    public void post(String name, Object value) {
        // A copy, so handlers may register or unregister while the event is delivered.
        List<Object> targets;
        synchronized (this) {
            targets = new ArrayList<>(observers);
        }
        // Delivery runs outside the lock, so an object unregistered during this post still
        // receives it if it was in the copy.
        for (Object observer : targets) {
            // Holds the methods already called for this observer. The walk starts at the runtime
            // class, so a subclass override is met and called before the superclass method it
            // replaces.
            List<Method> delivered = new ArrayList<>();
            for (Class<?> c = observer.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Method method : c.getDeclaredMethods()) {
                    Subscribe subscribe = method.getAnnotation(Subscribe.class);
                    if (subscribe != null && subscribe.value().equals(name) && accepts(method, value)
                            && !overridden(method, delivered)) {
                        delivered.add(method);
                        invoke(observer, method, value);
                    }
                }
            }
        }
    }

    private static boolean overridden(Method method, List<Method> delivered) {
        int mods = method.getModifiers();
        // Private and static methods cannot be overridden, so a superclass one with the same
        // signature is still called.
        if (Modifier.isPrivate(mods) || Modifier.isStatic(mods)) {
            return false;
        }
        for (Method m : delivered) {
            if (m.getName().equals(method.getName())
                    && Arrays.equals(m.getParameterTypes(), method.getParameterTypes())) {
                return true;
            }
        }
        return false;
    }

    private static boolean accepts(Method method, Object value) {
        Class<?>[] types = method.getParameterTypes();
        if (types.length != 1) {
            return false;
        }
        Class<?> type = wrap(types[0]);
        // A null fits only a reference parameter. Otherwise primitives are matched through their
        // wrapper: an int parameter with the value Integer 5 gives Integer.class.isInstance(5),
        // which is true.
        return value == null ? !types[0].isPrimitive() : type.isInstance(value);
    }

    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == boolean.class) return Boolean.class;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        return Character.class;
    }

    private static void invoke(Object observer, Method method, Object value) {
        try {
            method.setAccessible(true);
            method.invoke(observer, value);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "post to " + observer.getClass().getName() + "." + method.getName(), e.getCause());
        } catch (IllegalAccessException e) {
            Log.e(TAG, "post to " + observer.getClass().getName() + "." + method.getName(), e);
        }
    }
}
