package com.gartenix.openapi.ann;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * JSON mapping of a field (read by JsonMapper/JsonFieldSetter, written by JsonFieldWriter).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JSONField {
	/** JSON key; "" means the field name. */
	String name() default "";

	/** key of the element wrapper in AII_STYLE lists; "" means derived from the plural key. */
	String entityName() default "";

	/** true: the field is never written to JSON. */
	boolean notCombination() default false;
}
