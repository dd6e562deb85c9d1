// Stand-in for the xUtils library (com.lidroid.xutils): view injection by reflection. The fields
// the handler's class declares get the view of their @ViewInject id or the string / string array
// of their @ResInject id; its methods marked @OnClick become the click listeners of those views.
package com.lidroid.xutils;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;

import com.lidroid.xutils.view.ResType;
import com.lidroid.xutils.view.annotation.ResInject;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

	public static void inject(Activity activity) {
		inject(activity, activity.getWindow().getDecorView());
	}

	/**
	 * Looks the ids up under root; a view id that root does not hold is left alone.
	 */
	public static void inject(final Object handler, View root) {
		Resources res = root.getContext().getResources();
		try {
			for (Field field : handler.getClass().getDeclaredFields()) {
				ViewInject viewInject = field.getAnnotation(ViewInject.class);
				ResInject resInject = field.getAnnotation(ResInject.class);
				if (viewInject != null) {
					View view = root.findViewById(viewInject.value());
					if (view != null) {
						field.setAccessible(true);
						field.set(handler, view);
					}
				} else if (resInject != null) {
					field.setAccessible(true);
					if (resInject.type() == ResType.String) {
						field.set(handler, res.getString(resInject.id()));
					} else {
						field.set(handler, res.getStringArray(resInject.id()));
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		for (final Method method : handler.getClass().getDeclaredMethods()) {
			OnClick onClick = method.getAnnotation(OnClick.class);
			if (onClick == null) {
				continue;
			}
			method.setAccessible(true);
			for (int id : onClick.value()) {
				View view = root.findViewById(id);
				if (view != null) {
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								method.invoke(handler, v);
							} catch (IllegalAccessException e) {
								throw new RuntimeException(e);
							} catch (InvocationTargetException e) {
								throw new RuntimeException(e.getCause());
							}
						}
					});
				}
			}
		}
	}
}
