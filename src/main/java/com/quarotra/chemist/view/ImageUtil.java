/*
 * Picks an image size path segment from the screen width and a style value.
 */
package com.quarotra.chemist.view;

import android.app.Activity;

public class ImageUtil {

	private static ImageUtil instance = null;
	
	public static ImageUtil getInstance(){
		if(instance == null){
			instance = new ImageUtil();
		}
		return instance ;
	}
	
	public static String getDrugImageSize(Activity act, int style){
		String size = "";
		int width = act.getWindowManager().getDefaultDisplay().getWidth();
		// Example: style 1 on a 1080-pixel-wide screen gives "175x175/"; style 0 or less gives
		// "original/".
		if(style > 0){
			if(width<720){
				size = "135x135";
			}else{
				size = "175x175";
			}	
		}else{
			size = "original";
		}
		return size+"/";
	}
	
}
