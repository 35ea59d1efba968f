/*
 * Assigns one reflected field of an object from a JSONObject key that the caller has already
 * resolved. fillListField builds a List from an array value: it converts basic element types
 * directly and parses object elements through JsonMapper.fromJson. fillScalarField assigns a
 * single primitive or string. Parse problems are printed or logged, and in those cases the field
 * keeps its previous value.
 */
package unnamed;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonFieldSetter {
	public static <T> void fillListField(JSONObject json,T t,Class<?> clazz,Class<?> genericType, Field field,String key,String entityName,JsonStyle style)
			throws InstantiationException, IllegalAccessException{
		JSONArray array = null;
		List list = new ArrayList();
		// optString yields "" when the key is absent, so a missing key falls to the logging branch
		// and leaves the field untouched.
		String arrayStr = json.optString(key);
		if(!TextUtils.isEmpty(arrayStr)) {
            try {
                array = json.getJSONArray(key);
            } catch (Exception e) {
                // This fallback covers an array stored as a string value, for example the string
                // "[1,2]".
                if (arrayStr.startsWith("[") && arrayStr.endsWith("]")) {
                    try {
                        array = new JSONArray(arrayStr);
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                }
            }
            if(array == null){
                Logger.error("json解析异常, 字段"+key+ "-->" + json);
            }else{
                for (int i = 0; i < array.length(); i++) {
                    // Each type has a default for elements that can't be converted, so an Integer
                    // list read from ["3","x"] becomes [3, 0].
                    if(FileUtil.isBasicType(genericType)){
                        if(genericType == int.class || genericType == Integer.class){
                            list.add(array.optInt(i, 0));
                        }else if(genericType == float.class || genericType == Float.class){
                            list.add((float) array.optDouble(i, 0));
                        }else if(genericType == double.class || genericType == Double.class){
                            list.add(array.optDouble(i, 0));
                        }else if(genericType == String.class || genericType == char.class){
                            list.add(array.optString(i, ""));
                        }else if(genericType == long.class || genericType ==Long.class){
                            list.add(array.optLong(i, 0));
                        }else if(genericType == boolean.class || genericType == Boolean.class){
                            try{
                                // 1 counts as true and any other integer as false. A non-numeric
                                // element falls back to optBoolean, which reads true as true.
                                list.add(array.getInt(i) == 1);
                            }catch(Exception e){
                                e.printStackTrace();
                                list.add(array.optBoolean(i, false));
                            }
                        }
                    }else {
                        // genericType needs a no-arg constructor. The instance is replaced by the
                        // parsed result below.
                        Object listItem = genericType.newInstance();
                        // 未指定实体名时，由复数形式的键名推导
                        if (entityName == null || entityName.equals("")) {
                            // The singular name is derived from the plural key: "classes" gives
                            // "class", "items" gives "item" and "data" stays "data". Once set,
                            // entityName is reused for every later element.
                            if (key.endsWith("ses")) {
                                entityName = key.substring(0, key.length() - 2);
                            } else if (key.endsWith("s")) {
                                entityName = key.substring(0, key.length() - 1);
                            } else{
                                entityName = key;
                            }
                        }
                        String result = "";
                        // In AII_STYLE each element is an object that wraps the entity under
                        // entityName, such as {"item":{...}}. Other styles take the element
                        // itself.
                        if (style == JsonStyle.AII_STYLE) {
                            result = array.optJSONObject(i).optString(entityName, "");
                        } else {
                            result = array.optString(i, "");
                        }
                        // Empty or missing entries are skipped, so the list can be shorter than
                        // the array.
                        if (TextUtils.isEmpty(result)) {
                            continue;
                        }
                        try {
                            listItem = JsonMapper.fromJson(result, genericType);
                            if (listItem != null) {
                                list.add(listItem);
                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The field is set only after the whole array is processed, and an empty array
                // yields an empty list.
                field.setAccessible(true);
                field.set(t, list);
            }
		}else{
            Logger.error("array的值是\"\", 字段"+key+ "-->" + json);
		}
	}

	public static void fillScalarField(Field field,Class<? extends Object> clazz, JSONObject json, Object t,
									String key) throws IllegalAccessException,
											InvocationTargetException, NoSuchMethodException, IllegalArgumentException {
		// A missing key, or the text "null" or "undefined" in any case, leaves the field
		// unchanged.
		if (json.has(key) && !json.optString(key).equalsIgnoreCase("null") && !json.optString(key).equalsIgnoreCase("undefined")) {
			if(field.getType() == int.class||field.getType() == Integer.class){
				int value = json.optInt(key, 0);

				field.setAccessible(true);
				field.set(t, value);
			}else if(field.getType() == boolean.class){
				// "1" maps to true and "0" maps to false. Other text goes through optBoolean, so
				// "true" gives true.
				String temp = json.optString(key, "2");
				boolean value = false;
				if(temp.equals("1")){
					value = true;
				}else if(temp.equals("0") || temp.equals("2")){
					value = false;
				}else{
					value = json.optBoolean(key, false);
				}
				field.setAccessible(true);
				field.set(t, value);
			}else if(field.getType() == float.class){
				float value = 0;
				value = (float) json.optDouble(key, 0);

				field.setAccessible(true);
				field.set(t, value);
			}else if(field.getType() == double.class){
				double value = 0;
				value = json.optDouble(key, 0);
				field.setAccessible(true);
				field.set(t, value);
			}else if(field.getType() == long.class){
				long value = 0;
				value = json.optLong(key, 0);
				field.setAccessible(true);
				field.set(t, value);
			}else{
				// Any type not matched above receives the value as a string.
				field.setAccessible(true);
				field.set(t, json.optString(key,""));
			}
		}
	}
}
