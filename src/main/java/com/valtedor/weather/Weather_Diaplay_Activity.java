/*
 * Shows one weather panel in landscape: Init creates a WeatherInfo source and registers a
 * listener, then UI_Init installs a full-screen myScreen and waits for its first layout to size
 * and add a WeatherInfoView scaled from a 1280x960 design grid. When the source reports an update
 * with non-empty temp and weather and a non-null img, the listener copies the values and a
 * drawable looked up by name into the panel's Info and calls Update; otherwise the screen turns
 * red. Update stores each value and posts one Handler message per field, and the views are written
 * when those messages are handled. Polling settings on the source are changed in onResume and
 * onPause, tapping the panel opens Weather_SetClime_Activity, and Back ends the process. Inside
 * this class, myScreen names the nested class, not the top-level one.
 */
package com.valtedor.weather;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Weather_Diaplay_Activity extends Activity {

	/**
	 * Set only by Exit; onKeyDown calls Exit on Back only while this is false.
	 */
	boolean PageCloseFlag = false;
	//Screen UI
	
	//Size
	final int UI_WIDTH = 1280;
	final int UI_HEIGHT = 960;
	/**
	 * Root set as the content view in UI_Init; its type is the nested myScreen below, which hides
	 * the top-level class of the same name here.
	 */
	myScreen screen;
	//天气信息显示控件
	WeatherInfoView weatherInfoView;
	/**
	 * Panel position and size in design units, multiplied by the scale factors in
	 * WeatherInfoView_Init.
	 */
	final int weatherInfoView_X = 20;
	final int weatherInfoView_Y = 5;
	final int weatherInfoView_WIDTH = 300;
	final int weatherInfoView_HEIGHT = 200;
	//天气信息
	WeatherInfo weatherInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置横屏
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		Main();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Passes 120000 as the middle argument while visible; onPause passes 0 for all three.
		weatherInfo.SetUpdate(0, 120000, 0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		weatherInfo.SetUpdate(0, 0, 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Starts true, so Back and the listed keys report as handled; only other keys fall through
		// to super.
		boolean bRegister = true;        
        switch (keyCode) {        
        case KeyEvent.KEYCODE_BACK:
        	if (!PageCloseFlag) {
        		Exit();
			}
            break;        
        // These keys are consumed with no action.
        case KeyEvent.KEYCODE_HOME:
        case KeyEvent.KEYCODE_STAR:
        case KeyEvent.KEYCODE_SYM:
        case KeyEvent.KEYCODE_CALL:
            break;        
        default:        
            bRegister = super.onKeyDown(keyCode, event);        
            break;        
        }   
        return bRegister;  
	}
	//整个页面打开的入口（函数）
	void Main(){
		PageCloseFlag = false;
		
		//初始化
		Init();
		
	}
	//初始化
	void Init(){
		// Must exist before onResume, which calls SetUpdate on it.
		weatherInfo = new WeatherInfo(this);
		weatherInfo.setOnUpdatedListener(new WeatherInfo.OnInfoUpdateListener(){
			@Override
			public void OnInfoUpdated(String Info1) {
				
				// weatherInfoView stays null until the root's first layout pass adds it, so an
				// update arriving earlier changes nothing on screen.
				if (weatherInfoView!=null) {
					// Temp, weather and img must all be present; city is copied without a check.
					if (weatherInfo.info.temp!=null&&!weatherInfo.info.temp.equals("")
							&&weatherInfo.info.weather!=null&&!weatherInfo.info.weather.equals("")
							&&weatherInfo.info.img!=null) {
						// Clears the red set by an earlier incomplete update.
						screen.setBackgroundColor(Color.TRANSPARENT);
						weatherInfoView.info.City = weatherInfo.info.city;
						weatherInfoView.info.Temp = weatherInfo.info.temp;
						weatherInfoView.info.Weather = weatherInfo.info.weather;
						Resources res = getResources();
						// getIdentifier returns 0 when no drawable is named "weatherinfo_img_"
						// plus img; the page then shows no picture.
						int ImgId = res.getIdentifier("weatherinfo_img_"+weatherInfo.info.img, "drawable", getPackageName());
						weatherInfoView.info.Img = ImgId != 0 ? res.getDrawable(ImgId) : null;
						// Update re-sets the same Info object it is given and posts one message
						// per field.
						weatherInfoView.Update(weatherInfoView.info);
					}else {
						// Marks an incomplete update; the panel keeps its previous values.
						screen.setBackgroundColor(Color.RED);
					}
					
				}
			}
			@Override
			public void OnInfoPreUpdate() {
				
			}
		});
		//UI初始化
		UI_Init(this);
	}
	//退出
	void Exit(){
		// System.exit(0) after finish ends the whole process, not only this activity.
		finish();
		 System.exit(0);
		PageCloseFlag = true;
	}
	
	//UI初始化
	void UI_Init(final Context pContext){
		setContentView(screen = new myScreen(pContext, UI_WIDTH, UI_HEIGHT));
		// Real width and height are zero until layout, so the panel is built in the first global
		// layout callback.
		screen.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener () {
			@Override
			public void onGlobalLayout() {
				// Removed first so later layout passes, including the one caused by addView below,
				// do not add a second panel.
				screen.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int Screen_Width = screen.getWidth();
				int Screen_Height = screen.getHeight();
				// For example, a 1920x1080 screen gives scales 1.5 and 1.125.
				float UI_X_Scale = (float)Screen_Width/UI_WIDTH;
				float UI_Y_Scale = (float)Screen_Height/UI_HEIGHT;
				screen.addView(WeatherInfoView_Init(pContext, UI_X_Scale, UI_Y_Scale));
			}
			
		} 
		);
	}
	//天气控件初始化
	View WeatherInfoView_Init(Context pContext, float HScale, float VScale){
		weatherInfoView = new WeatherInfoView(pContext, HScale, VScale);
		weatherInfoView.setBackgroundColor(Color.WHITE);
		// With those scales the panel is 450x225 px with margins 30 and 5 (5*1.125=5.625,
		// truncated).
		RelativeLayout.LayoutParams RL_LayoutParams = new RelativeLayout.LayoutParams((int)(weatherInfoView_WIDTH*HScale), (int)(weatherInfoView_HEIGHT*VScale));
		RL_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		RL_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		RL_LayoutParams.setMargins((int)(weatherInfoView_X*HScale), (int)(weatherInfoView_Y*VScale), 0, 0);
		weatherInfoView.setLayoutParams(RL_LayoutParams);
		weatherInfoView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();      
	            intent.setClass(Weather_Diaplay_Activity.this,Weather_SetClime_Activity.class);      
	            startActivity(intent);
			}
			
		});
		return weatherInfoView; 
	}
	
	//天气信息显示控件
	class WeatherInfoView extends RelativeLayout{
		int TheDay_Num;
		String CityCode;
		
		/**
		 * These starting values are overwritten by the matching _Init method before they are used.
		 */
		int CityView_WIDTH = 100;
		int CityView_HEIGHT = 60;
		int CityView_X = 100;
		int CityView_Y = 0;
		int CityView_TextSIZE = 10;
		TextView CityView;
		
		int TempView_WIDTH = 100;
		int TempView_HEIGHT = 60;
		int TempView_X = 100;
		int TempView_Y = 0;
		int TempView_TextSIZE = 10;
		TextView TempView;
		
		int WeatherView_WIDTH = 100;
		int WeatherView_HEIGHT = 60;
		int WeatherView_X = 100;
		int WeatherView_Y = 0;
		int WeatherView_TextSIZE = 10;
		TextView WeatherView;
		
		int ImgView_WIDTH = 100;
		int ImgView_HEIGHT = 60;
		int ImgView_X = 100;
		int ImgView_Y = 0;
		int ImgView_TextSIZE = 10;
		ImageView ImgView;
		
		int WindView_WIDTH = 100;
		int WindView_HEIGHT = 60;
		int WindView_X = 100;
		int WindView_Y = 0;
		int WindView_TextSIZE = 10;
		TextView WindView;
		
		int FLView_WIDTH = 100;
		int FLView_HEIGHT = 60;
		int FLView_X = 100;
		int FLView_Y = 0;
		int FLView_TextSIZE = 10;
		TextView FLView;
		
		float UI_HScale;
		float UI_VScale;
		
		/**
		 * Created as a field while the panel is built inside the activity's layout callback, so it
		 * is bound to that thread's looper; handleMessage reads info when each message runs, so if
		 * several updates queue up the latest values are shown.
		 */
		class SetInfo_Handler extends Handler{
			public final int NOTHING = 0;
			public final int CITY = 1;
			public final int TEMP = 2;
			public final int WEATHER = 3;
			public final int IMG = 4;
			public final int WIND = 5;
			public final int FL = 6;
			@Override
	        public void handleMessage(Message msg) {
				switch (msg.what) {
				case CITY:
					 CityView.setText(info.City);
					break;
				case TEMP:
					TempView.setText(info.Temp);
					break;
				case WEATHER:
					WeatherView.setText(info.Weather);
					break;
				case IMG:
					ImgView.setImageDrawable(info.Img);
					break;
				// Wind, FL and NOTHING messages change nothing.
				case WIND:
					break;
				case FL:
					break;
				case NOTHING:
					break;
				}
			}
		}	//数据更新
		
		/**
		 * Holds the last set values; the activity's listener writes into this same object before
		 * calling Update.
		 */
		public class Info{
			public String City;
			public String Temp;
			public String Weather;
			Drawable Img;
		}
		Context context;
		Info info;
		SetInfo_Handler SetInfo = new SetInfo_Handler();
		/**
		 * Children are created here, but their layout params are set only in the first layout
		 * pass, once getWidth and getHeight are known.
		 */
		public WeatherInfoView(final Context pContext, final float HScale, final float VScale) {
			super(pContext);
			context = pContext;
			
			info = new Info();
			
			UI_HScale = HScale;
			UI_VScale = VScale;
				
			addView(CityView = new TextView(pContext));
			addView(TempView = new TextView(pContext));
			addView(WeatherView = new TextView(pContext));
			addView(ImgView = new ImageView(pContext));
			addView(WindView = new TextView(pContext));
			FLView = new TextView(pContext);
			this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener () {
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					// Removed first so the layout changes made by the _Init calls do not run them
					// again.
					WeatherInfoView.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					
					CityView_Init(context, UI_HScale, UI_VScale);
					TempView_Init(context, UI_HScale, UI_VScale);
					WeatherView_Init(context, UI_HScale, UI_VScale);
					ImgView_Init(context, UI_HScale, UI_VScale);
					WindView_Init(context, UI_HScale, UI_VScale);
					FLView_Init(context, UI_HScale, UI_VScale);
				}
			}
			);
		}
		
		boolean IsUpdate = false;
		/**
		 * Call order fixes the message order: city, temp, weather, image.
		 */
		public void Update(Info Data){
			SetCity(Data.City);
			SetTemp(Data.Temp);
			SetWeather(Data.Weather);
			SetImg(Data.Img);
		}
		//城市显示控件初始化
		View CityView_Init(Context pContext, float HScale, float VScale){
			
			// Full width, top quarter: for a 300x200 panel, 300x50 at (0,0).
			CityView_WIDTH = this.getWidth();
			CityView_HEIGHT = this.getHeight()/4;
			CityView_X = 0;
			CityView_Y = 0;
			CityView_TextSIZE = 12;
			RelativeLayout.LayoutParams RL_LayoutParams = new RelativeLayout.LayoutParams(CityView_WIDTH, CityView_HEIGHT);
			RL_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			RL_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			RL_LayoutParams.setMargins(CityView_X, CityView_Y, 0, 0);
			CityView.setLayoutParams(RL_LayoutParams);
			
			// Text size follows the root screen's height, not this panel's.
			CityView.setTextSize(screen.GetTextSize(CityView_TextSIZE));
			CityView.setGravity(Gravity.CENTER);
			CityView.setTextColor(Color.BLACK);
			CityView.setBackgroundColor(Color.GREEN);
			return CityView;
		}
		//设置城市
		void SetCity(String CityInfo){
			info.City = CityInfo;
			SetInfo.sendMessage(SetInfo.obtainMessage(SetInfo.CITY, 0, 0, 0));
		}
		//获取城市
		String GetCityInfo(){
			return info.City;
		}
		
		//气温显示控件初始化
		View TempView_Init(Context pContext, float HScale, float VScale){
			
			// Right half, second quarter: for 300x200, 150x50 at (150,50).
			TempView_WIDTH = this.getWidth()/2;
			TempView_HEIGHT = this.getHeight()/4;
			TempView_X = this.getWidth()-TempView_WIDTH;
			// Divides before multiplying, so a height not divisible by 4 is rounded down first.
			TempView_Y = this.getHeight()/4*1;
			TempView_TextSIZE = 12;
			RelativeLayout.LayoutParams RL_LayoutParams = new RelativeLayout.LayoutParams(TempView_WIDTH, TempView_HEIGHT);
			RL_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			RL_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			RL_LayoutParams.setMargins(TempView_X, TempView_Y, 0, 0);
			TempView.setLayoutParams(RL_LayoutParams);
			
			TempView.setTextSize(screen.GetTextSize(TempView_TextSIZE));
			TempView.setGravity(Gravity.CENTER);
			TempView.setTextColor(Color.BLACK);
			TempView.setBackgroundColor(Color.CYAN);
			return TempView;
		}
		//设置气温
		void SetTemp(String TempInfo){
			info.Temp = TempInfo;
			SetInfo.sendMessage(SetInfo.obtainMessage(SetInfo.TEMP, 0, 0, 0));
		}
		//获取温度
		String GetTempInfo(){
			return info.Temp;
		}
		
		//天气类型显示控件初始化
		View WeatherView_Init(Context pContext, float HScale, float VScale){
			
			// For 300x200: 150x50 at (150,100).
			WeatherView_WIDTH = this.getWidth()/2;
			WeatherView_HEIGHT = this.getHeight()/4;
			WeatherView_X = this.getWidth()-WeatherView_WIDTH;
			WeatherView_Y = this.getHeight()/4*2;
			WeatherView_TextSIZE = 12;
			RelativeLayout.LayoutParams RL_LayoutParams = new RelativeLayout.LayoutParams(WeatherView_WIDTH, WeatherView_HEIGHT);
			RL_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			RL_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			RL_LayoutParams.setMargins(WeatherView_X, WeatherView_Y, 0, 0);
			WeatherView.setLayoutParams(RL_LayoutParams);
			
			WeatherView.setTextSize(screen.GetTextSize(WeatherView_TextSIZE));
			WeatherView.setGravity(Gravity.CENTER);
			WeatherView.setTextColor(Color.BLACK);
			WeatherView.setBackgroundColor(Color.DKGRAY);
			return WeatherView;
		}
		//设置天气类型
		void SetWeather(String WeatherInfo){
			info.Weather = WeatherInfo;
			SetInfo.sendMessage(SetInfo.obtainMessage(SetInfo.WEATHER, 0, 0, 0));
		}
		//获取天气类型
		String GetWeatherInfo(){
			return info.Weather;
		}
		
		//天气图片显示控件初始化
		View ImgView_Init(Context pContext, float HScale, float VScale){
			// For 300x200: 150x200 at (0,50).
			ImgView_WIDTH = this.getWidth()/2;
			ImgView_HEIGHT = this.getHeight();
			ImgView_X = 0;
			ImgView_Y = this.getHeight()/4*1;
			ImgView_TextSIZE = 30;
			RelativeLayout.LayoutParams RL_LayoutParams = new RelativeLayout.LayoutParams(ImgView_WIDTH, ImgView_HEIGHT);
			RL_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			RL_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			RL_LayoutParams.setMargins(ImgView_X, ImgView_Y, 0, 0);
			ImgView.setLayoutParams(RL_LayoutParams);
			ImgView.setBackgroundColor(Color.BLACK);
			// CENTER draws the image unscaled in the middle of the view.
			ImgView.setScaleType(ImageView.ScaleType.CENTER);
			return ImgView;
		}
		//设置天气图片
		void SetImg(Drawable ImgInfo){
			info.Img = ImgInfo;
			SetInfo.sendMessage(SetInfo.obtainMessage(SetInfo.IMG, 0, 0, 0));
		}
		//获取天气图片
		Drawable GetImgInfo(){
			return info.Img;
		}
		
		//风级显示控件初始化
		View WindView_Init(Context pContext, float HScale, float VScale){
			// For 300x200: 150x200 at (150,150).
			WindView_WIDTH = this.getWidth()/2;
			WindView_HEIGHT = this.getHeight();
			WindView_X = this.getWidth()-WindView_WIDTH;
			WindView_Y = this.getHeight()/4*3;
			WindView_TextSIZE = 10;
			RelativeLayout.LayoutParams RL_LayoutParams = new RelativeLayout.LayoutParams(WindView_WIDTH, WindView_HEIGHT);
			RL_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			RL_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			RL_LayoutParams.setMargins(WindView_X, WindView_Y, 0, 0);
			WindView.setLayoutParams(RL_LayoutParams);
			
			WindView.setTextSize(screen.GetTextSize(WindView_TextSIZE));
			WindView.setGravity(Gravity.CENTER);
			WindView.setTextColor(Color.BLACK);
			WindView.setBackgroundColor(Color.GRAY);
			return WindView;
		}
		
		//FL显示控件初始化（未加入布局）
		View FLView_Init(Context pContext, float HScale, float VScale){
			FLView_WIDTH = this.getWidth()/2;
			FLView_HEIGHT = this.getHeight();
			FLView_X = this.getWidth()-FLView_WIDTH;
			FLView_Y = this.getHeight()/4*3;
			FLView_TextSIZE = 10;
			RelativeLayout.LayoutParams RL_LayoutParams = new RelativeLayout.LayoutParams(FLView_WIDTH, FLView_HEIGHT);
			RL_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			RL_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			RL_LayoutParams.setMargins(FLView_X, FLView_Y, 0, 0);
			FLView.setLayoutParams(RL_LayoutParams);
			
			FLView.setTextSize(screen.GetTextSize(FLView_TextSIZE));
			FLView.setGravity(Gravity.CENTER);
			FLView.setTextColor(Color.BLACK);
			FLView.setBackgroundColor(Color.GREEN);
			return FLView;
		}
	}
	//屏幕
	class myScreen extends RelativeLayout{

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
		        return getWidth()*Value/IdealWidth;  
		}  
		  
		public int GetVerticalValue(int Value)  
		{     
		        return getHeight()*Value/IdealHeight;  
		} 
		
		public float GetTextSize(float Size){
			// Example: height 720 and density 1.5 give 720*1.5/1.5/480 = 1.5, so size 12 becomes
			// 18; the result is 0 before layout.
			return (float)(Size*((this.getHeight()*1.5)/Density)/480);
		}

	}
}
