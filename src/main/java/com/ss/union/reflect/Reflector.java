/*
 * Wraps a class and a target so methods can be called by name and the calls chained. The target is
 * the `Class` itself for static access, or an object. `call` builds parameter types from the
 * arguments' runtime classes. It first tries an exact lookup, then a compatible one that allows
 * boxing and null arguments. It invokes the method it finds after making it accessible, and wraps
 * the result in a new `Reflector`; `get` unwraps it. Lookup and invocation failures in `forName`
 * and `call` come out as `ReflectionException`.
 */
package com.ss.union.reflect;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Objects;

public class Reflector {
    //需要被操作的类
    private final Class<?> type;
    //被操作的对象
    private final Object target;

    /**
     * Stands in for the type of a null argument. Exact lookup never matches it, and `isCompatible`
     * lets it fit any parameter.
     */
    private static class NullArgType {}

    private Reflector(Class<?> type) {
        // The `Class` object is also the target, so static methods can be invoked through it;
        // `Method.invoke` ignores the receiver for static methods.
        this(type, type);
    }

    private Reflector(Class<?> type, Object target) {
        this.type = type;
        this.target = target;
    }

    public static Reflector forName(String className) throws ReflectionException {
        return forClass(loadClass(className));
    }

    public static Reflector forClass(Class<?> clazz) {
        return new Reflector(clazz);
    }

    public static Reflector forObject(Object object) {
        // A null object gives a reflector over `Object` with a null target, so only static calls
        // can succeed on it.
        return new Reflector(object == null ? Object.class : object.getClass(), object);
    }

    public <T> T get() {
        // The cast is unchecked; a wrong `T` fails with `ClassCastException` at the caller's
        // assignment.
        return (T) target;
    }

    /**
     * 获取被操作的类.
     *
     * @return type
     */
    public Class<?> getType() {
        return type;
    }

    public static <T extends AccessibleObject> T makeAccessible(T accessible) {
        // A public member of a public class is returned untouched; anything else is forced
        // accessible.
        if (accessible == null) {
            return null;
        } else if (accessible instanceof Member
                && Modifier.isPublic(((Member) accessible).getModifiers())
                && Modifier.isPublic(((Member) accessible).getDeclaringClass().getModifiers())) {

            return accessible;
        } else {
            if (!accessible.isAccessible()) {
                accessible.setAccessible(true);
            }
            return accessible;
        }
    }

    private static Class<?> loadClass(String className) throws ReflectionException {
        try {
            // Any failure, such as a class that is not found, is rethrown wrapped in
            // `ReflectionException`.
            return Class.forName(className);
        } catch (Exception e) {
            throw new ReflectionException(e);
        }
    }

    public static Class<?> boxed(Class<?> cls) {
        if (cls == null)
            return null;
        // Maps a primitive to its wrapper so that both sides of `isAssignableFrom` compare as
        // objects; `boxed(int.class)` gives `Integer.class`. Other classes are returned as they
        // are.
        if (cls.isPrimitive()) {
            if (boolean.class == cls)
                return Boolean.class;
            if (int.class == cls)
                return Integer.class;
            if (long.class == cls)
                return Long.class;
            if (short.class == cls)
                return Short.class;
            if (byte.class == cls)
                return Byte.class;
            if (double.class == cls)
                return Double.class;
            if (float.class == cls)
                return Float.class;
            if (char.class == cls)
                return Character.class;
            if (void.class == cls)
                return Void.class;
        }
        return cls;
    }

    public Reflector call(String name, Object... args) throws ReflectionException {
        // For example, `call("setX", 5)` yields `Integer.class`. Exact lookup misses `setX(int)`,
        // and `findMethod` then matches it because `boxed(int)` is `Integer`.
        Class<?>[] parameterTypes = typesOf(args);
        try {
            Method method = getExactMethod(name, parameterTypes);
            return invokeMethod(method, target, args);
        } catch (NoSuchMethodException e) {
            try {
                return invokeMethod(findMethod(name, parameterTypes), target, args);
            } catch (NoSuchMethodException e1) {
                throw new ReflectionException(e1);
            }
        }
    }

    private Method getExactMethod(String name, Class<?>[] parameterTypes) throws NoSuchMethodException {
        Class clazz = getType();
        try {
            // Public methods, inherited ones included, are tried first. Then the declared methods
            // of each class up the superclass chain are tried, which also reaches private methods
            // of superclasses.
            return clazz.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            do {
                try {
                    return clazz.getDeclaredMethod(name, parameterTypes);
                } catch (NoSuchMethodException e1) {
                    clazz = clazz.getSuperclass();
                }
            } while (clazz != null);
            throw new NoSuchMethodException();
        }
    }

    private Method findMethod(String name, Class<?>[] parameterTypes) throws NoSuchMethodException {

        Class clazz = getType();
        // Returns the first compatible method. `getMethods` has no set order, so which overload
        // wins among several compatible ones is not fixed.
        for (Method method : clazz.getMethods()) {
            if (matches(method, name, parameterTypes)) {
                return method;
            }
        }
        do {
            for (Method method : clazz.getDeclaredMethods()) {
                if (matches(method, name, parameterTypes)) {
                    return method;
                }
            }
            clazz = clazz.getSuperclass();
        } while (clazz != null);
        throw new NoSuchMethodException(
                "No similar method " + name + " with params " + Arrays.toString(parameterTypes) + " could be found on type " + getType() + ".");
    }

    private boolean matches(Method method, String name, Class<?>[] parameterTypes) {
        return method.getName().equals(name) && isCompatible(method.getParameterTypes(), parameterTypes);
    }

    private boolean isCompatible(Class<?>[] params, Class<?>[] args) {
        // Arity must match exactly; a variable-argument method is found only if its array argument
        // is passed as a single value.
        if (params.length != args.length) {
            return false;
        } else {
            for (int i = 0; i < args.length; i++) {
                // A null argument fits any parameter, including a primitive one, which then fails
                // at invoke time.
                if (args[i] != NullArgType.class && !boxed(params[i]).isAssignableFrom(boxed(args[i]))) {
                    return false;
                }
            }
            return true;
        }
    }

    private static Reflector invokeMethod(Method method, Object target, Object... args) throws ReflectionException {
        try {
            // Accessibility is set before invoking; errors thrown during invocation are wrapped
            // too.
            makeAccessible(method);
            // A void method keeps the same target for further chained calls; a static one called
            // through a class-only Reflector keeps that class.
            if (method.getReturnType() == void.class) {
                method.invoke(target, args);
                return target instanceof Class && Modifier.isStatic(method.getModifiers())
                        ? forClass((Class<?>) target) : forObject(target);
            } else {
                // A null return value wraps as an `Object`-typed reflector with a null target.
                return forObject(method.invoke(target, args));
            }
        } catch (Exception e) {
            throw new ReflectionException(e);
        }
    }

    private static Class<?>[] typesOf(Object... args) {
        // A null array, as in `call(name, (Object[]) null)`, is treated as no arguments.
        if (args == null) {
            return new Class[0];
        }
        int paramsLength = args.length;
        Class<?>[] result = new Class[paramsLength];
        for (int i = 0; i < paramsLength; i++) {
            Object value = args[i];
            // Runtime classes are used, so an argument declared as `Object` but holding a `String`
            // is looked up as `String`.
            result[i] = value == null ? NullArgType.class : value.getClass();
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality depends only on the target, so two class-only reflectors are equal when they
        // hold the same class.
        return (obj instanceof Reflector) && Objects.equals(target, ((Reflector) obj).get());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(target);
    }

    @Override
    public String toString() {
        return String.valueOf(target);
    }
}
