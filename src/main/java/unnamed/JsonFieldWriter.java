/*
 * Writes one field at a time as raw text onto the caller's StringBuilder. appendField filters the
 * field, reads its value by reflection and passes it to valueToJson, which dispatches on the
 * runtime type. Nested objects and list elements go back through JsonMapper.toJson, so the two
 * classes recurse into each other. Each pair that gets written ends with a comma.
 */
package unnamed;

import com.gartenix.openapi.ann.JSONField;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writer half of JsonMapper: appends one field as "key":value, (JsonMapper strips the last
 * comma). Null values, static fields and @JSONField(notCombination = true) fields are skipped.
 * Booleans are written as 1/0, QueryAction as its value, lists of objects in AII_STYLE with each
 * element wrapped by its entity name: "users":[{"user":{...}}].
 */
public class JsonFieldWriter {

	public static <T> void appendField(T t, Class<?> clazz, Field field, StringBuilder sb, JsonStyle style)
			throws IllegalAccessException, IllegalArgumentException, InvocationTargetException,
			NoSuchMethodException, JSONException {
		// Static and synthetic fields are left out of the instance's JSON.
		if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
			return;
		}
		JSONField annotation = field.getAnnotation(JSONField.class);
		if (annotation != null && annotation.notCombination()) {
			return;
		}
		// Without this, field.get on a private field throws IllegalAccessException.
		field.setAccessible(true);
		Object value = field.get(t);
		if (value == null) {
			return;
		}
		String key = ReflectUtils.jsonKey(field);
		String entityName = annotation != null ? annotation.entityName() : null;
		String json = valueToJson(value, key, entityName, style);
		// A null result, such as from a NaN float, drops the whole pair, key included.
		if (json == null) {
			return;
		}
		// JSONObject.quote escapes the key. The trailing comma is added every time, which is why
		// JsonMapper strips the last one.
		sb.append(JSONObject.quote(key)).append(':').append(json).append(',');
	}

	/** JSON text of one value; null when the value cannot be written. */
	private static String valueToJson(Object value, String key, String entityName, JsonStyle style)
			throws IllegalAccessException, IllegalArgumentException, InvocationTargetException,
			NoSuchMethodException, JSONException {
		if (value instanceof String || value instanceof Character) {
			return JSONObject.quote(value.toString());
		}
		if (value instanceof Boolean) {
			return ((Boolean) value) ? "1" : "0";
		}
		if (value instanceof Float || value instanceof Double) {
			double d = ((Number) value).doubleValue();
			// JSON has no NaN or Infinity, and numberToString would throw JSONException for them,
			// so such values are left out.
			if (Double.isNaN(d) || Double.isInfinite(d)) {
				return null;
			}
			// Whole values lose their fraction here: 2.0 is written as "2".
			return JSONObject.numberToString((Number) value);
		}
		if (value instanceof Number) {
			// Integer, Long, Short, Byte and any other Number are written with their toString.
			return value.toString();
		}
		if (value instanceof QueryAction) {
			// This check comes before the Enum branch, so a QueryAction that is also an enum is
			// written unquoted by getValue(), not by its name.
			return String.valueOf(((QueryAction) value).getValue());
		}
		if (value instanceof Enum) {
			return JSONObject.quote(((Enum<?>) value).name());
		}
		if (value instanceof List) {
			// Only java.util.List is handled as an array. Any other value, a Set or an array
			// included, goes to JsonMapper.toJson as an object.
			return listToJson((List<?>) value, key, entityName, style);
		}
		return JsonMapper.toJson(value, style);
	}

	private static String listToJson(List<?> list, String key, String entityName, JsonStyle style)
			throws IllegalAccessException, IllegalArgumentException, InvocationTargetException,
			NoSuchMethodException, JSONException {
		// The entity name comes from the key: "classes" gives "class", "users" gives "user", and
		// "data" stays "data".
		if (entityName == null || entityName.equals("")) {
			// same derivation as JsonFieldSetter.fillListField
			if (key.endsWith("ses")) {
				entityName = key.substring(0, key.length() - 2);
			} else if (key.endsWith("s")) {
				entityName = key.substring(0, key.length() - 1);
			} else {
				entityName = key;
			}
		}
		StringBuilder sb = new StringBuilder();
		sb.append('[');
		boolean first = true;
		for (Object item : list) {
			// Null elements are skipped with no placeholder, so later elements move up one place.
			if (item == null) {
				continue;
			}
			String json;
			// Basic values and QueryActions are written bare even in AII_STYLE; only objects get
			// the entity wrapper.
			if (FileUtil.isBasicType(item.getClass()) || item instanceof QueryAction) {
				json = valueToJson(item, key, null, style);
			} else if (style == JsonStyle.AII_STYLE) {
				// For example, the key "users" gives [{"user":{...}},{"user":{...}}].
				json = "{" + JSONObject.quote(entityName) + ":" + JsonMapper.toJson(item, style) + "}";
			} else {
				json = JsonMapper.toJson(item, style);
			}
			if (json == null) {
				continue;
			}
			// The first flag puts commas only between elements that were written, so a skipped
			// element leaves no empty slot.
			if (!first) {
				sb.append(',');
			}
			sb.append(json);
			first = false;
		}
		sb.append(']');
		// An empty list, or one with only nulls, still gives "[]", unlike a null field, which is
		// omitted.
		return sb.toString();
	}
}
