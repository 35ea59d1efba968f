package com.gartenix.openapi.view.annatation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Field bound by the injector: a view found by id value, a String[] read from the array value,
 * or, with stringArrayId, a List of that string array's items.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Resource {
    int value() default 0;

    int stringArrayId() default 0;
}
