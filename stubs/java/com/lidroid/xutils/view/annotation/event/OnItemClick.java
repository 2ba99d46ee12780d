// Stand-in for the xUtils 2 library (not served by any registry): @OnItemClick marks a method
// (AdapterView<?> parent, View view, int position, long id) that ViewUtils.inject sets as the item
// click listener of the AdapterViews with the given ids.
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnItemClick {
    int[] value();
}
