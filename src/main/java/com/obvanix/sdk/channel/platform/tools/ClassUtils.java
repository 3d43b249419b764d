/*
 * Calls optional classes by name through reflection, so code can use modules that may be absent
 * from the build. Every method catches Throwable, which covers a missing class or method, linkage
 * errors and exceptions thrown by the called method itself; it logs the failure and returns null,
 * or false for findMethod. A null result cannot be told apart from a method that returned null or
 * is void.
 */
package com.obvanix.sdk.channel.platform.tools;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * 反射工具：通过类名调用可选模块，类或方法不存在时只记录日志并返回 null/false
 */
public class ClassUtils {

    /**
     * 调用静态方法 className.methodName(types)
     */
    public static Object invokeStaticMethod(String className, String methodName, Object[] args, Class<?>... types) {
        try {
            // getMethod finds public methods only, declared or inherited, with exactly these
            // parameter types.
            Method method = Class.forName(className).getMethod(methodName, types);
            // A null target works only for static methods; for an instance method invoke throws,
            // which ends in the catch and null.
            return method.invoke(null, args);
        } catch (Throwable e) {
            PlatformLog.e("invokeStaticMethod " + className + "." + methodName + " failed: " + reason(e));
        }
        return null;
    }

    /**
     * 类与方法是否存在
     */
    public static boolean findMethod(String className, String methodName, Object[] args, Class<?>... types) {
        try {
            Class.forName(className).getMethod(methodName, types);
            return true;
        } catch (Throwable e) {
            PlatformLog.d("findMethod " + className + "." + methodName + " not found: " + e);
        }
        return false;
    }

    /**
     * 在已有对象上调用 className 中声明的方法
     */
    public static Object invokeMethodOnExistObject(Object target, String className, String methodName, Object[] args, Class<?>... types) {
        try {
            Method method = Class.forName(className).getMethod(methodName, types);
            return method.invoke(target, args);
        } catch (Throwable e) {
            PlatformLog.e("invokeMethodOnExistObject " + className + "." + methodName + " failed: " + reason(e));
        }
        return null;
    }

    /**
     * 按类名调用方法：静态方法直接调用，实例方法在新建的对象上调用
     */
    public static Object invokeMethod(String className, String methodName, Object[] args, Class<?>... types) {
        try {
            Class<?> clazz = Class.forName(className);
            Method method = clazz.getMethod(methodName, types);
            // Instance methods get a fresh object from the public no-argument constructor on every
            // call, so no state carries over between calls.
            Object target = Modifier.isStatic(method.getModifiers()) ? null : clazz.newInstance();
            return method.invoke(target, args);
        } catch (Throwable e) {
            PlatformLog.e("invokeMethod " + className + "." + methodName + " failed: " + reason(e));
        }
        return null;
    }

    /**
     * 读取静态字段
     */
    public static Object getStaticField(String className, String fieldName) {
        try {
            // Public fields only; a non-static field fails on the null target and returns null.
            Field field = Class.forName(className).getField(fieldName);
            return field.get(null);
        } catch (Throwable e) {
            PlatformLog.d("getStaticField " + className + "." + fieldName + " not found: " + e);
        }
        return null;
    }

    /**
     * 创建 implBase.plugName 的实例，不存在时创建空实现 emptyImplName
     */
    public static Object createNewInstance(String implBase, String emptyImplName, String plugName) {
        try {
            // Example: implBase "a.b" and plugName "C" try class a.b.C; emptyImplName must be a
            // full class name, and null comes back only when both attempts fail.
            return Class.forName(implBase + "." + plugName).newInstance();
        } catch (Throwable e) {
            PlatformLog.d("createNewInstance " + implBase + "." + plugName + " not found, use " + emptyImplName);
        }
        try {
            return Class.forName(emptyImplName).newInstance();
        } catch (Throwable e) {
            PlatformLog.e("createNewInstance " + emptyImplName + " failed: " + reason(e));
        }
        return null;
    }

    /**
     * 被调用方法自身抛出的异常取其原因
     */
    private static Throwable reason(Throwable e) {
        // Unwraps InvocationTargetException into the called method's own exception, so the log
        // shows the real cause.
        return (e instanceof InvocationTargetException && e.getCause() != null) ? e.getCause() : e;
    }
}
