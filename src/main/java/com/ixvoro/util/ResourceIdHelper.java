/*
 * Finds a resource ID by reflection on the app's generated R class. For example, type layout and
 * id main read <package>.R$layout.main. It returns 0 and logs the message when the class or field
 * is missing.
 */
package com.ixvoro.util;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Field;

public final class ResourceIdHelper {

	/**
	 * get the resource id by the reflection. type is "layout","id","string"
	 * or...
	 */
	public static int getResourceId(Context context, final String type,
			final String id) {
		int val = 0;
		try {
			Field field = Class.forName(
					context.getPackageName() + ".R$" + type).getField(id);
			String fieldname = field.getName();
			// For a static field, get ignores its argument, so passing the name string still reads
			// the constant.
			val = Integer.parseInt(field.get(fieldname).toString());
		} catch (Exception ex) {
			Log.e("getIdByReflection error", ex.getMessage());
		}
		return val;
	}
}
