package unnamed;

import com.gartenix.openapi.ann.JSONField;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reflection helpers for the JSON mapper and BaseModel.
 */
public class ReflectUtils {

	/**
	 * Instance fields of clazz and its superclasses, the subclass first. A field whose name or
	 * JSON key was already seen in a subclass (a re-declared "query" hiding the base one) is
	 * left out, so each key appears once and belongs to the most-derived field.
	 */
	public static List<Field> getAllFields(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		Set<String> seen = new HashSet<String>();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
					continue;
				}
				String key = jsonKey(field);
				if (seen.contains(field.getName()) || seen.contains(key)) {
					continue;
				}
				seen.add(field.getName());
				seen.add(key);
				fields.add(field);
			}
		}
		return fields;
	}

	/** The JSON key of a field: @JSONField(name) or else the field name. */
	public static String jsonKey(Field field) {
		JSONField annotation = field.getAnnotation(JSONField.class);
		if (annotation != null && annotation.name() != null && !annotation.name().equals("")) {
			return annotation.name();
		}
		return field.getName();
	}

	/** The element class X of a List&lt;X&gt; field; null when it is not known. */
	public static Class<?> getListItemType(Field field) {
		Type type = field.getGenericType();
		if (type instanceof ParameterizedType) {
			Type[] args = ((ParameterizedType) type).getActualTypeArguments();
			if (args.length > 0) {
				if (args[0] instanceof Class) {
					return (Class<?>) args[0];
				}
				if (args[0] instanceof ParameterizedType) {
					return (Class<?>) ((ParameterizedType) args[0]).getRawType();
				}
			}
		}
		return null;
	}
}
