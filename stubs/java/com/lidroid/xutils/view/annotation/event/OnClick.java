// Stand-in for the xUtils 2 library (not served by any registry): @OnClick marks a method that
// ViewUtils.inject sets as the click listener of the views with the given ids.
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
    /** One id or several, e.g. @OnClick(R.id.back) or @OnClick({R.id.a, R.id.b}). */
    int[] value();
}
