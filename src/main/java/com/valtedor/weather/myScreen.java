/*
 * Full-screen RelativeLayout that records display density at construction and converts values from
 * an ideal width and height to its measured size.
 */
package com.valtedor.weather;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

public class myScreen extends RelativeLayout{

	int IdealWidth;
	int IdealHeight;
	public float Density;
	public int densityDPI;
	public float xdpi;
	public float ydpi;
	
	public myScreen(Context pContext, int pIdealWidth, int pIdealHeight) {
		super(pContext);
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		setBackgroundColor(Color.TRANSPARENT);
		IdealWidth = pIdealWidth;
		IdealHeight = pIdealHeight;
		
		DisplayMetrics DM = getResources().getDisplayMetrics();
		Density = DM.density;
		densityDPI = DM.densityDpi;   
		xdpi=DM.xdpi;   
		ydpi=DM.ydpi;
	}
	
	public int GetHorizontalValue(int Value)  
	{  
	        // Integer math, truncated: width 1920, ideal 1280, value 20 gives 30; 0 before layout.
	        return getWidth()*Value/IdealWidth;  
	}  
	  
	public int GetVerticalValue(int Value)  
	{     
	        return getHeight()*Value/IdealHeight;  
	} 
	
	public float GetTextSize(float Size){
		// Text scale grows with height and shrinks with density.
		return (float)(Size*((this.getHeight()*1.5)/Density)/480);
	}

}
