/*
 * Base for web service requests. Subclass constructors fix the path and HTTP verb, and toMap turns
 * the subclass fields into string parameters by reflection. getHeaderMap adds the stored session
 * id to every call. Requests are Serializable, so a built request can be passed between screens.
 */
package com.jalvitix.carcar.webservice;

import com.jalvitix.carcar.CarApplication;
import com.jalvitix.carcar.util.SharedPreferencesUtil;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of every web service request. Subclasses set the method (the path after BASE_URL) and the
 * request type ("get" or "post"); their own declared fields are the parameters sent.
 */
public class BaseRequest implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * This stays null until a subclass sets it.
	 */
	private String method;
	/**
	 * This stays "get" unless a subclass calls setRequestType.
	 */
	private String requestType = "get";

	public BaseRequest() {
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getRequestType() {
		return requestType;
	}

	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}

	/**
	 * The form or query parameters: every non-static field with a simple value declared by the
	 * subclasses, by field name. Null fields are left out; a field redeclared in a subclass
	 * (CarPoolCarRequest.luggage_limits) wins over the one it hides.
	 */
	public Map<String, String> toMap() {
		// LinkedHashMap keeps the parameters in the order the fields are read, nearest subclass
		// first.
		Map<String, String> map = new LinkedHashMap<String, String>();
		// The walk starts at the concrete class and stops before BaseRequest, so method and
		// requestType never become parameters.
		for (Class<?> c = getClass(); c != null && c != BaseRequest.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				Class<?> type = field.getType();
				// This skips statics such as serialVersionUID, synthetic fields, names already
				// taken by a nearer class, and any type that is not a primitive, String, Boolean
				// or Number.
				if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()
						|| map.containsKey(field.getName())
						|| !(type.isPrimitive() || type == String.class || type == Boolean.class
								|| Number.class.isAssignableFrom(type))) {
					continue;
				}
				try {
					// This is needed because the fields are private.
					field.setAccessible(true);
					Object value = field.get(this);
					// Primitives are never null, so an unset int or double is still sent as 0 or
					// 0.0; only unset object fields, such as a null Long, are left out.
					if (value != null) {
						// String.valueOf gives, for example, "12.5" for a double and "true" for a
						// boolean.
						map.put(field.getName(), String.valueOf(value));
					}
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
		return map;
	}

	/**
	 * Sends the session id saved at sign-in, once there is one.
	 */
	public Map<String, String> getHeaderMap() {
		Map<String, String> map = new HashMap<String, String>();
		// The value is read fresh on every call, so a session saved or cleared after the request
		// was built still counts.
		String sessionId = SharedPreferencesUtil.readPreferenceByKey("session_id",
				CarApplication.getApplication());
		// An empty stored value counts as no session, and no header is sent.
		if (sessionId != null && sessionId.length() > 0) {
			map.put("session_id", sessionId);
		}
		return map;
	}
}
