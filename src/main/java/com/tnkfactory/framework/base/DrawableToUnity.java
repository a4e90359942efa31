/*
 * Turns Android drawables into byte arrays for the Unity side. One path looks up an installed
 * app's icon through the PackageManager of the Unity activity. The other finds a drawable resource
 * of this app by name. Both hand the Drawable to FileTool's DrawableToBitmap and then to a byte
 * conversion. The activity is read by reflection from UnityPlayer.currentActivity and cached in
 * _unityActivity.
 */
package com.tnkfactory.framework.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;

public class DrawableToUnity {

	private Activity _unityActivity;	
	
	public byte[] getDrawableIconByPackageName(String packageName) {
		return FileTool.BitmapToBytePng(FileTool.DrawableToBitmap(getAppIcon(packageName)));	
	}
	
	private Drawable getAppIcon(String packageName) {
		// Stays null when the lookup throws, for example when no package with that name is
		// installed; the stack trace is printed and null is returned.
		Drawable appIcon = null;
		
		try {
			PackageManager pm = getActivity().getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
			appIcon = info.loadIcon(pm);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return appIcon;
	}
	
	public byte[] getDrawableIconByName(String name) {
		return FileTool.BitmapToByteJpeg(FileTool.DrawableToBitmap(getDrawableByName(name)));
	}
	
	private Drawable getDrawableByName(String drawableName) {

		Context application = UnityPlayer.currentActivity.getApplicationContext();
		
		// getIdentifier returns 0 when no drawable of this name exists in the app's own package.
		int resourceID = application.getResources().getIdentifier(
				drawableName, "drawable", application.getPackageName());
		

		return application.getResources().getDrawable(resourceID);
	}	
	
	Activity getActivity() {
		// Cached after the first non-null read, so a later change of UnityPlayer.currentActivity
		// is not seen here; a failed lookup leaves it null and is retried on the next call.
		if (_unityActivity == null) {
			Class<?> classType = null;
			try {
				classType = Class.forName("com.unity3d.player.UnityPlayer");
				Field activityField = classType.getDeclaredField("currentActivity");
				_unityActivity = (Activity) activityField.get(classType);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}
		return _unityActivity;
	}	
}
