/*
 * Serves as the base for entity models: it turns zero-valued numeric fields into -1 when an
 * instance is built, and it offers reflective deep copies. The constructor calls setDefaultNumber.
 * clone replaces nested BaseModel fields and List fields with copies. cloneTo copies same-named
 * fields into another class, and copyValue recurses through nested models and lists. toString
 * delegates to JsonMapper.toJson.
 */
package unnamed;

import com.gartenix.openapi.db.annotation.Unique;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

/**
 * 解析所有entity的基类
 *
 */
public abstract class BaseModel implements Serializable, Cloneable {
	/**
	 * Starts at -1, the same marker that setDefaultNumber gives zero-valued numbers, so -1 rather
	 * than 0 marks an id that was never filled.
	 */
	@Unique
	protected long id = -1;
	protected String name;
	protected String timestamp;

	/**
	 * Java runs this before subclass field initializers, so subclass numeric fields are still zero
	 * here and become -1. Any explicit initializer in a subclass then overwrites that -1.
	 */
	public BaseModel() {
		// 解析时，所有数字json中为0的都默认为-1
		setDefaultNumber();
	}

	/**
	 * 默认数字为-1
	 */
	protected void setDefaultNumber() {
		List<Field> fields = ReflectUtils.getAllFields(this.getClass());
		for (Field field : fields) {
			try {
				// Only these eight numeric types are touched. A boxed wrapper that is still null
				// is skipped, so it stays null.
				if (field.getType().equals(int.class)
						|| field.getType().equals(long.class)
						|| field.getType().equals(float.class)
						|| field.getType().equals(double.class)
						|| field.getType().equals(Integer.class)
						|| field.getType().equals(Long.class)
						|| field.getType().equals(Float.class)
						|| field.getType().equals(Double.class)) {
					field.setAccessible(true);
					if (field.get(this) == null) {
						continue;
					}
					double num = Double.parseDouble(field.get(this).toString());
					if (num == 0) {
						// The value is a boxed Integer. Field.set widens it for primitive long,
						// float and double fields. An assignment the reflection API rejects raises
						// IllegalArgumentException, which the catch below prints before moving on
						// to the next field.
						field.set(this, -1);
					}
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public String toString() {
		// Returns an empty string when JSON serialisation throws.
		String json = "";
		try {
			json = JsonMapper.toJson(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 包括子类属性的复制，集合中是对象的子类复制
	 * */
	@Override
	public Object clone() {
		Object o = null;
		try {
			// super.clone copies shallowly, so the loop below swaps shared references for copies.
			o = super.clone();
			List<Field> fs = ReflectUtils.getAllFields(this.getClass());
			for (Field f : fs) {
				f.setAccessible(true);
				try {
					if (BaseModel.class.isAssignableFrom(f.getType())) {
						Object value = f.get(this);
						if(value != null) {
							Object valueClone = ((BaseModel)value).clone();
							f.set(o, valueClone);
						}
					} else if (List.class.isAssignableFrom(f.getType())) {
						List list = new ArrayList();
						// This reads from the clone, which still shares this object's list, and
						// then installs a fresh ArrayList. BaseModel items are cloned, other items
						// are shared and null items are dropped, so [m, null, "x"] becomes [m',
						// "x"].
						List tempList = (List<?>)f.get(o);
						if(tempList != null) {
							for (Object obj : tempList) {
								if(obj != null){
									if (BaseModel.class.isAssignableFrom(obj.getClass())) {
										if(obj != null) {
											list.add(((BaseModel)obj).clone());
										}
									} else {
										list.add(obj);
									}
								}
							}
							f.set(o, list);
						}
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return o;
	}

	public <T>T cloneTo(Class<T> clazz) throws InstantiationException, IllegalAccessException {
		Object o = null;
		Object objClone = null;
		try {
			o = super.clone();
			// When the target class is this object's own class, the shallow clone is returned with
			// nested models and lists still shared.
			if(!o.getClass().equals(clazz)){
				objClone = clazz.newInstance();
				List<Field> fs = ReflectUtils.getAllFields(this.getClass());
				for (Field f : fs) {
					f.setAccessible(true);
					// Fields are matched by name. Target fields with no source counterpart keep
					// their constructor values, and source fields missing from the target are
					// ignored.
					List<Field> newFields = ReflectUtils.getAllFields(clazz);
					for (Field newField: newFields) {
						if(newField.getName().equals(f.getName())){
							copyValue(f, newField, o, objClone);
						}
					}
				}
				return (T)objClone;
			}
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return (T)o;
	}

	private <T> void copyValue(Field f, Field newField, Object o, T objClone) throws IllegalAccessException,
			IllegalArgumentException, InstantiationException {
		newField.setAccessible(true);
		// A nested model is converted to the target field's declared type through a recursive
		// cloneTo.
		if (BaseModel.class.isAssignableFrom(f.getType())) {
			BaseModel value = (BaseModel) f.get(o);
			if(value != null) {
				Object valueClone = value.cloneTo(newField.getType());
				newField.set(objClone, valueClone);
			}
		} else if (List.class.isAssignableFrom(f.getType())) {
			Class<?> genericClazz = null;
			try {
				// The element type comes from the source field's generic declaration. If that
				// argument is not a Class, the ClassCastException is printed and each element
				// keeps its own class.
				ParameterizedType pt = (ParameterizedType) f.getGenericType();
				if(pt.getActualTypeArguments() != null && pt.getActualTypeArguments().length > 0)
					genericClazz = (Class<?>) pt.getActualTypeArguments()[0];
			} catch (ClassCastException e) {
				e.printStackTrace();
			}

			List list = new ArrayList();
			List tempList = (List<?>)f.get(o);
			// A null or empty source list still leaves an empty list on the target.
			if(tempList != null && tempList.size() > 0) {
				for (Object obj : tempList) {
					if(obj != null){
						if (BaseModel.class.isAssignableFrom(obj.getClass())) {
							list.add(((BaseModel)obj).cloneTo((Class<?>) (genericClazz != null ? genericClazz : obj.getClass())));
						} else {
							list.add(obj);
						}
					}
				}
			}
			newField.set(objClone, list);
		} else{
			Object obj = f.get(o);
			newField.set(objClone, obj);
		}
	}
}
