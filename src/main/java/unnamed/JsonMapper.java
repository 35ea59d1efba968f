/*
 * Converts objects to JSON text and back by reflecting over the fields that
 * ReflectUtils.getAllFields returns. toJson sends lists to listToJson and other objects to
 * objectToJson, which lets JsonFieldWriter append each field. fromJson and listFromJson create
 * instances with no-arg constructors and run fillField for every field, and fillField dispatches
 * to JsonFieldSetter or recurses for nested objects. The JsonStyle argument controls how list
 * elements are unwrapped.
 */
package unnamed;

import android.text.TextUtils;

import com.gartenix.openapi.ann.JSONField;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json解析与封装 支持注解类
 */

public class JsonMapper {
	public static boolean enabled = true;

	/**
	 * Used by the one-argument toJson, by the fromJson overloads without a style and by
	 * listFromJson, so changing it affects all of those calls.
	 */
	public static JsonStyle defaultStyle = JsonStyle.AII_STYLE;

	private static String listToJson(List<?> list, JsonStyle style) throws IllegalAccessException, IllegalArgumentException,
			InvocationTargetException, NoSuchMethodException, JSONException {
		StringBuilder sb = new StringBuilder();
		sb.append('[');
		for (int i = 0; i < list.size(); i++) {
			// Numbers are written raw and other basic values are quoted, so a list of 1 and "a"
			// becomes [1,"a"]. Other elements become nested objects.
			if (FileUtil.isBasicType(list.get(i).getClass())) {
				sb.append(list.get(i) instanceof Number ? list.get(i) : JSONObject.quote(list.get(i).toString()));
			} else {
				sb.append(objectToJson(list.get(i).getClass(), list.get(i), style));
			}
			if (i != list.size() - 1){
				sb.append(',');
			}
		}

		sb.append(']');

		return sb.toString();
	}

	public static <T> String toJson(T t) throws IllegalAccessException,
			IllegalArgumentException, InvocationTargetException,
			NoSuchMethodException, JSONException {
		return toJson(t, defaultStyle);
	}

	public static <T> String toJson(T t, JsonStyle style) throws IllegalAccessException,
			IllegalArgumentException, InvocationTargetException,
			NoSuchMethodException, JSONException {
		String json = null;
		// Any List, including ArrayList, is handled here.
		if (t instanceof List) {
			List list = (List) t;
			json = listToJson(list, style);
		} else if (t.getClass().equals(ArrayList.class)) {
			ArrayList list = (ArrayList) t;
			json = listToJson(list, style);
		} else {
			json = objectToJson(t.getClass(), t, style);
		}
		return json;
	}

	private static <T> String objectToJson(Class<?> clazz, T t, JsonStyle style)
			throws IllegalAccessException, IllegalArgumentException,
			InvocationTargetException, NoSuchMethodException, JSONException {
		StringBuilder sb = new StringBuilder();
		sb.append('{');
		// A null, basic or enum class produces "{}".
		if (clazz == null || FileUtil.isBasicType(clazz) || Enum.class.isAssignableFrom(clazz)) {
			return sb.append('}').toString();
		}

		List<Field> fields = ReflectUtils.getAllFields(clazz);
		for (Field field : fields) {
			JsonFieldWriter.appendField(t, clazz, field, sb, style);
		}

		// Drops the comma left after the last appended field, so {"a":1, becomes {"a":1}.
		if (sb.toString().endsWith(",")) {
			sb.deleteCharAt(sb.length() - 1);
		}
		sb.append('}');

		return sb.toString();
	}

	@SuppressWarnings("rawtypes")
	private static <T> void fillField(Class<?> clazz, Field field, T t,
			JSONObject json, JsonStyle style) throws IllegalAccessException,
			IllegalArgumentException, InvocationTargetException,
			NoSuchMethodException, InstantiationException, JSONException {
		String key = null, entityName = null;
		JSONField annotation = field.getAnnotation(JSONField.class);

		// The annotation's name overrides the field name, and its entityName is passed on for list
		// parsing.
		if (annotation != null) {
			key = annotation.name();
			entityName = annotation.entityName();
		}
		if (key == null || key.equals("")) {
			key = field.getName();
		}

		// An absent key leaves the field at its constructed value, such as -1 from BaseModel.
		if (json.has(key) == false) {
			return;
		}

		if (Enum.class.isAssignableFrom(field.getType())) {
			// Only QueryAction enums are filled, by mapping the int through fromValue. Other enum
			// fields are left unchanged.
			if (field.getType() == QueryAction.class) {
				int value = json.optInt(key, 0);
				field.setAccessible(true);
				field.set(t, QueryAction.fromValue(value));
			}
		} else if (FileUtil.isBasicType(field.getType())) {
			JsonFieldSetter.fillScalarField(field, clazz, json, t, key);
		} else if (List.class.isAssignableFrom(field.getType())) {
			Class genericType = ReflectUtils.getListItemType(field);
			if (genericType == null) {
				return;
			}
			JsonFieldSetter.fillListField(json, t, clazz, genericType, field, key, entityName, style);
		} else {
			if (TextUtils.isEmpty(json.optString(key)) == false) {
				Object object = null;
				try {
					// The nested object is parsed through the two-argument fromJson, so
					// defaultStyle applies rather than the caller's style.
					object = fromJson(json.optString(key), field.getType());
					if(object != null) {
                        field.setAccessible(true);
                        field.set(t, object);
                    }
				} catch (JSONException e) {
					e.printStackTrace();
                    Logger.error("json解析异常 ：字段"+key + "-->" + json + "----" + field.getType());
                }
			}
		}
	}

	private static <T> List<T> parseList(Class<T> clazz, JSONArray array, JsonStyle style) throws JSONException,
			IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException,
			InstantiationException {
		List<T> list = new ArrayList<T>();
		T t = null;
		for (int i = 0; i < array.length(); i++) {
			// Basic and enum elements go through basicItem. Every other element becomes a new
			// instance filled from the element's JSON object.
			if (clazz == null || FileUtil.isBasicType(clazz) || Enum.class.isAssignableFrom(clazz)) {
				list.add((T) basicItem(clazz, array, i));
			} else {
				List<Field> fields = ReflectUtils.getAllFields(clazz);
				try {
					t = clazz.newInstance();
				} catch (Exception e) {
					e.printStackTrace();
					t = null;
				}
				for (Field field : fields) {
					fillField(clazz, field, t, array.getJSONObject(i), style);
				}
				list.add(t);
			}
		}
		return list;
	}

	private static Object basicItem(Class<?> clazz, JSONArray array, int i) throws JSONException {
		// Long, Float and Double elements are coerced. Other classes get the raw value, for
		// example a String or Integer.
		if (clazz == Long.class || clazz == long.class) {
			return array.getLong(i);
		}
		if (clazz == Float.class || clazz == float.class) {
			return (float) array.getDouble(i);
		}
		if (clazz == Double.class || clazz == double.class) {
			return array.getDouble(i);
		}
		return array.get(i);
	}

	private static <T> T fillObject(Class<?> clazz, JSONObject json, T t, JsonStyle style)
			throws IllegalAccessException, IllegalArgumentException,
			InvocationTargetException, NoSuchMethodException, JSONException, InstantiationException {
		List<Field> fields = ReflectUtils.getAllFields(clazz);
		for (Field field : fields) {
			fillField(clazz, field, t, json, style);
		}
		return t;
	}

	public static <T> T fromJson(String jsonstr, Class<T> clazz, JsonStyle style)
			throws JSONException, InstantiationException,
			IllegalAccessException, IllegalArgumentException,
			InvocationTargetException, NoSuchMethodException {
		JSONObject json = new JSONObject(jsonstr);
		return fromJson(json, clazz, style);
	}

	public static <T> T fromJson(JSONObject json, Class<T> clazz, JsonStyle style)
			throws InstantiationException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException,
			NoSuchMethodException, JSONException {
		// clazz needs an accessible no-arg constructor. BaseModel subclasses receive their -1
		// numeric defaults before any field is filled.
		T t = clazz.newInstance();
		return fillObject(clazz, json, t, style);
	}

	public static <T> T fromJson(String jsonstr, Class<T> clazz)
			throws JSONException, InstantiationException,
			IllegalAccessException, IllegalArgumentException,
			InvocationTargetException, NoSuchMethodException {
		JSONObject json = new JSONObject(jsonstr);
		return fromJson(json, clazz, defaultStyle);
	}

	public static <T> T fromJson(JSONObject json, Class<T> clazz)
			throws InstantiationException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException,
			NoSuchMethodException, JSONException {
		T t = clazz.newInstance();
		return fillObject(clazz, json, t, defaultStyle);
	}

	public static <T> List<T> listFromJson(String json, Class<T> clazz)
			throws Exception {
		// The text must be a JSON array.
		JSONArray array = new JSONArray(json);
		return parseList(clazz, array, defaultStyle);
	}
}
