package com.gartenix.openapi.view.annatation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * TextWatcher method for the TextViews with these ids, chosen by its parameters: (Editable) is
 * afterTextChanged; (CharSequence, int, int, int) is onTextChanged, or beforeTextChanged when the
 * method name starts with "before".
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnTextChanged {
    int[] value() default {};
}
