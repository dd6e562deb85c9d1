// Stand-in for the xUtils library (com.lidroid.xutils): the method annotation that ViewUtils.inject
// turns into a View.OnClickListener on each view id given, calling the method with the view.
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
	int[] value();
}
