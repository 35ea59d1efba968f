package com.gartenix.openapi.net.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import unnamed.JsonStyle;

/**
 * On a target's onSuccess(Response, int): the JSON style used to parse the response.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SuccessCallBack {
	JsonStyle combinationType() default JsonStyle.AII_STYLE;
}
