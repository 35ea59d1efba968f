package com.gartenix.openapi.view.annatation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Layout of an activity or fragment. BaseActivity (through ActivityHelper.init) sets it as the
 * content view; BaseFragment inflates it in onCreateView.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ContentView {
    int value();
}
