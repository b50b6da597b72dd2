/*
 * Reflection helpers for the request layer. execute calls a public method by name and returns
 * every failure as an EdgException value instead of throwing it. getFiledsInfo flattens a request
 * object into AjaxParams, and createInstance builds an object from a class name. Callers of
 * execute must check whether the returned Object is an EdgException.
 */
package cn.selrilor.applib.utils;

import cn.selrilor.applib.exception.EdgException;
import cn.selrilor.applib.exception.ErrorHandler;
import cn.selrilor.applib.https.AjaxParams;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 反射工具：按名调用服务方法、把请求对象转成请求参数、按类名建对象。
 */
public class ReflexHelper {

	/**
	 * 按方法名和参数个数（及参数类型是否相容）找到 target 的公有方法并调用，返回其结果；
	 * 任何失败都以 EdgException 作为结果返回，不抛出。
	 */
	public static Object execute(Object target, String methodName, Object[] args) {
		// A null args array becomes an empty one, so both the parameter-count check and invoke see
		// zero arguments.
		Object[] params = args == null ? new Object[0] : args;
		try {
			// The first match in getMethods order wins; that order is unspecified, so overloads
			// that accept the same arguments may resolve either way.
			Method method = findMethod(target.getClass(), methodName, params);
			if (method == null) {
				return new EdgException("找不到方法: " + methodName);
			}
			return method.invoke(target, params);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof EdgException) {
				return cause;
			}
			if (cause instanceof IOException) {
				cause.printStackTrace();
				// An IOException from the method is replaced by the shared error from
				// ErrorHandler, with the original attached as its cause.
				EdgException io = ErrorHandler.getIOException();
				io.initCause(cause);
				return io;
			}
			// Any other exception thrown inside the method is wrapped together with its message.
			return new EdgException("请求失败: " + cause, cause);
		} catch (Exception e) {
			// Catches reflection failures such as IllegalAccessException, and a null target, whose
			// getClass throws NullPointerException.
			return new EdgException("调用失败: " + methodName + " " + e, e);
		}
	}

	private static Method findMethod(Class<?> cls, String name, Object[] args) {
		for (Method method : cls.getMethods()) {
			if (!method.getName().equals(name)) {
				continue;
			}
			Class<?>[] types = method.getParameterTypes();
			if (types.length != args.length) {
				continue;
			}
			boolean match = true;
			for (int i = 0; i < types.length && match; i++) {
				// The loop stops at the first argument that does not fit.
				match = accepts(types[i], args[i]);
			}
			if (match) {
				return method;
			}
		}
		return null;
	}

	private static boolean accepts(Class<?> type, Object arg) {
		if (arg == null) {
			// null fits any reference parameter but no primitive one, because invoke could not
			// unbox it.
			return !type.isPrimitive();
		}
		if (type.isPrimitive()) {
			// A boxed value matches only its own primitive, with no widening, so an Integer
			// argument does not match a long parameter.
			return (type == int.class && arg instanceof Integer) || (type == long.class && arg instanceof Long)
					|| (type == boolean.class && arg instanceof Boolean) || (type == double.class && arg instanceof Double)
					|| (type == float.class && arg instanceof Float) || (type == short.class && arg instanceof Short)
					|| (type == byte.class && arg instanceof Byte) || (type == char.class && arg instanceof Character);
		}
		// Reference parameters accept subclasses and implementations of their type.
		return type.isInstance(arg);
	}

	/**
	 * 请求对象转成请求参数：null 为空参数，AjaxParams 原样返回，Map 与 NameValuePair 列表按项转换，
	 * 其他对象取本类及父类的非静态字段（有 @JsonProperty 时用其名字），值为 null 的不放。
	 */
	public static AjaxParams getFiledsInfo(Object request) {
		// Checked before null, so an AjaxParams passes through as the same object.
		if (request instanceof AjaxParams) {
			return (AjaxParams) request;
		}
		AjaxParams params = new AjaxParams();
		if (request == null) {
			return params;
		}
		if (request instanceof Map) {
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) request).entrySet()) {
				if (entry.getValue() != null) {
					// Keys and values go through String.valueOf; null values are skipped, and a
					// null key becomes "null".
					params.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
				}
			}
			return params;
		}
		if (request instanceof List) {
			for (Object item : (List<?>) request) {
				if (item instanceof NameValuePair) {
					// List items that are not NameValuePair are ignored.
					params.put(((NameValuePair) item).getName(), ((NameValuePair) item).getValue());
				}
			}
			return params;
		}
		// 父类在前，子类同名字段后放入而覆盖
		List<Class<?>> classes = new ArrayList<Class<?>>();
		// Walks from the concrete class up to, but not including, Object; inserting at index 0
		// puts the topmost superclass first.
		for (Class<?> cls = request.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
			classes.add(0, cls);
		}
		for (Class<?> cls : classes) {
			for (Field field : cls.getDeclaredFields()) {
				// Static and synthetic fields are skipped.
				if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
					continue;
				}
				try {
					// setAccessible allows private fields to be read; if one field cannot be read,
					// it is printed and the rest continue.
					field.setAccessible(true);
					Object value = field.get(request);
					if (value != null) {
						params.put(getFieldName(field), String.valueOf(value));
					}
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
		return params;
	}

	private static String getFieldName(Field field) {
		JsonProperty property = field.getAnnotation(JsonProperty.class);
		// An empty @JsonProperty value falls back to the Java field name.
		if (property != null && property.value().length() > 0) {
			return property.value();
		}
		return field.getName();
	}

	/**
	 * 按类名建对象（需无参构造），失败返回 null。
	 */
	public static Object createInstance(String className) {
		try {
			// newInstance needs an accessible no-argument constructor; any failure, including an
			// unknown class, returns null.
			return Class.forName(className).newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
