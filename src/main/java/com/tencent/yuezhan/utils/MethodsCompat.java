/*
 * Static wrappers around framework calls, grouped by the API level that introduced them. The level
 * 11 and 14 wrappers check Build.VERSION.SDK_INT first and do nothing on older devices. The level
 * 5 to 8 wrappers run unchecked, so callers depend on the device meeting those levels.
 */
package com.tencent.yuezhan.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;

import java.io.File;

public class MethodsCompat {
	/*******************************************************************
	 * 8以前
	 *******************************************************************/
	@TargetApi(8)
	public static File getExternalCacheDir(final Context context){
		return context.getExternalCacheDir();
	}
	@TargetApi(7)
	public static Bitmap getThumbnail(final ContentResolver cr, final long origId, final int kind, final BitmapFactory.Options options){
		return MediaStore.Images.Thumbnails.getThumbnail(cr, origId, kind, options);
	}
	@TargetApi(5)
	public static void overridePendingTransition(final Activity activity, final int enter_anim, final int exit_anim){
		activity.overridePendingTransition(enter_anim, exit_anim);
	}
	
	/*******************************************************************
	 * 11 以上
	 *******************************************************************/
	@TargetApi(11)
	public static void recreate(final Activity activity){
		// @TargetApi only quiets lint; this runtime check is what keeps recreate() from being
		// called below level 11, where the method does not exist.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			activity.recreate();
		}
	}
	@TargetApi(11)
	public static void setLayerType(final View v, final int layerType, final Paint paint){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			v.setLayerType(layerType, paint);
		}
	}
	/*******************************************************************
	 * 14 及 14以上
	 *******************************************************************/
	@TargetApi(14)
	public static void setUiOptions(final Window window, final int uiOptions){
		// Below level 14 the call is skipped, so the window keeps its default UI options.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			window.setUiOptions(uiOptions);
		}
	}
}
