/*
 * Keeps screen size, scale ratios and storage paths in static fields that
 * getDisplayMetrics(Context) fills in and the rest of the app reads. Ratios are measured against a
 * 1280-wide, 768-high reference. The storage paths are set only while the external path is still
 * null.
 */
package com.telvavo.update;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

public final class Utilities {

    public static int screen_width = 1280;
    public static int screen_height = 720;
    public static float herryRatio = 0;
    public static float herryWidthRatio = 0;
    public final static int WXGA_TABLET_HEIGHT = 768;
    public final static int WXGA_SCREEN_WIDTH = 1280;
    /** TVBOX 内置sd 路径 */
    public static String mInternalSDPath = null; 
    /** TVBOX 外置sd 路径 */
    public static String mExternalSDPath = null;
    
    /**
     * 根据屏幕宽高计算相对于1280x768的缩放比例
     * 
     * @param Display_Width
     *            屏幕宽度 为int类型
     * @param Display_Height
     *            屏幕高度 为int类型
     * */
    public static void getDisplayMetrics(int Display_Width, int Display_Height) {

        int temp;
        // The larger side always counts as width: 1920x1080 and 1080x1920 both give herryRatio
        // 1080/768 = 1.40625 and herryWidthRatio 1920/1280 = 1.5.
        if (Display_Height > Display_Width) {
            temp = Display_Height;
            Display_Height = Display_Width;
            Display_Width = temp;
        }

        herryRatio = ((float) Display_Height / WXGA_TABLET_HEIGHT);
        herryWidthRatio = ((float) Display_Width / WXGA_SCREEN_WIDTH);
    }
    
	public static void getDisplayMetrics(Context c){
        try
        {
        	// The Context must be an Activity or the cast throws; a NullPointerException is
        	// swallowed, leaving the previous sizes (1280x720 at first) for the ratio step.
        	screen_width=((Activity) c).getWindowManager().getDefaultDisplay().getWidth();
        	if(Integer.parseInt(Build.VERSION.SDK) <= 17)
                screen_height=((Activity) c).getWindowManager().getDefaultDisplay().getHeight();
            else{
            	// Above SDK level 17 the height loses 48 pixels before the ratios are computed, so
            	// 720 becomes 672.
            	screen_height=((Activity) c).getWindowManager().getDefaultDisplay().getHeight()-48;
            }
        }
        catch(NullPointerException e)
        {
        }  
        getDisplayMetrics(screen_width, screen_height);
        //获取内外置sd路径
        if(mExternalSDPath == null) setExternalPath();
    }
	/**获取内外置sd*/
	public static void setExternalPath(){      
	  mInternalSDPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	  mExternalSDPath = mInternalSDPath;
    
	}
	
    /**
     * Drops everything from the last dot on, so the replacement must carry its own dot:
     * ("app.apk", ".tmp") gives "app.tmp". A name with no dot makes substring throw.
     */
    public static String replaceExtensions(String filename, String replaceExtensions){
        return filename.substring(0, filename.lastIndexOf(".")) + replaceExtensions;
    }
}
