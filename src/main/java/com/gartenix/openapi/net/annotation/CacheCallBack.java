package com.gartenix.openapi.net.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import unnamed.JsonStyle;

/**
 * On a target's onCache(Response, int): the JSON style used to parse the cached response.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CacheCallBack {
	JsonStyle combinationType() default JsonStyle.AII_STYLE;
}
