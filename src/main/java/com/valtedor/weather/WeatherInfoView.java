/*
 * Shows one city's weather as text lines, plus an icon, placed inside a RelativeLayout. The
 * children are added in the constructor, but their sizes and positions are set only once, after
 * the first layout pass, from this view's measured width and height. Each setter stores a value in
 * the view's Info object and posts a message to a Handler. The handler then copies that field into
 * the matching child on the thread whose looper it was bound to. This lets values be set from
 * other threads, such as timer callbacks. Update pushes all six fields in one call.
 */
package com.valtedor.weather;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class WeatherInfoView extends RelativeLayout
{
	/**
	 * The handler reads these fields when a message is handled, so several sets of one field
	 * before handling show only the latest value. Wind, FL and ImgTitle start as "".
	 */
	public class Info
	{
		public String City;
		public String Temp;
		public String Weather;
		Drawable Img;
		String ImgTitle = "";
		String Wind = "";
		String FL = "";
	}
	Info info;
	
	Context context;
	myScreen screen;     
	int TheDay_Num;
	
	TextView CityView;
	int CityView_WIDTH = 100;
	int CityView_HEIGHT = 60;
	int CityView_X = 100;
	int CityView_Y = 0;
	int CityView_TextSIZE = 10;
	
	
	
	TextView TempView;
	int TempView_WIDTH = 100;
	int TempView_HEIGHT = 60;
	int TempView_X = 100;
	int TempView_Y = 0;
	int TempView_TextSIZE = 10;
	
	
	TextView WeatherView;
	int WeatherView_WIDTH = 100;
	int WeatherView_HEIGHT = 60;
	int WeatherView_X = 100;
	int WeatherView_Y = 0;
	int WeatherView_TextSIZE = 10;
	
	
	ImageView ImgView;
	int ImgView_WIDTH = 100;
	int ImgView_HEIGHT = 60;
	int ImgView_X = 100;
	int ImgView_Y = 0;
	int ImgView_TextSIZE = 10;


	TextView ImgTitleView;
	int ImgTitleView_WIDTH = 100;
	int ImgTitleView_HEIGHT = 60;
	int ImgTitleView_X = 100;
	int ImgTitleView_Y = 0;
	int ImgTitleView_TextSIZE = 10;
	
	
	TextView WindView;
	int WindView_WIDTH = 100;
	int WindView_HEIGHT = 60;
	int WindView_X = 100;
	int WindView_Y = 0;
	int WindView_TextSIZE = 10;
	
	
	TextView FLView;
	int FLView_WIDTH = 100;
	int FLView_HEIGHT = 60;
	int FLView_X = 100;
	int FLView_Y = 0;
	int FLView_TextSIZE = 10;
	
	
	float UI_HScale;
	float UI_VScale;
	
	public WeatherInfoView(Context pContext, float HScale, float VScale, myScreen pScreen)
	{
		super(pContext);
		
		context = pContext;
		screen = pScreen;
		
		// Update copies each field out of the caller's Info into this one, so later changes to the
		// caller's object do not appear until Update is called again.
		info = new Info();
		UI_HScale = HScale;
		UI_VScale = VScale;
		
		// Children draw in the order they are added, so Wind and FL draw over the black ImgView
		// area where they overlap.
		addView(CityView = new TextView(pContext));
		addView(TempView = new TextView(pContext));
		addView(WeatherView = new TextView(pContext));
		addView(ImgView = new ImageView(pContext));
		addView(WindView = new TextView(pContext));
		addView(FLView = new TextView(pContext));
		
		// 布局完成后按实际尺寸初始化各子视图
		getViewTreeObserver().addOnGlobalLayoutListener
		(
			new ViewTreeObserver.OnGlobalLayoutListener()
			{
				@Override
				public void onGlobalLayout()
				{
					// The listener is removed first so that the init code runs once. Each Init
					// calls setLayoutParams, which requests another layout and would otherwise
					// rerun the init on every pass.
					getViewTreeObserver().removeGlobalOnLayoutListener(this);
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
	
	
	/**
	 * Data must not be null. Each field goes through its own setter, so six messages are posted.
	 */
	public void Update(Info Data)
	{
		SetCity(Data.City);
		SetTemp(Data.Temp);
		SetWeather(Data.Weather);
		SetImg(Data.Img);
		SetWind(Data.Wind);
		SetFL(Data.FL);
	}
	
	/**
	 * Built while the view is constructed, so the handler binds to the looper of the constructing
	 * thread, which for a view is the UI thread.
	 */
	SetInfo_Handler SetInfo = new SetInfo_Handler();	// 信息 设置 处理器
	class SetInfo_Handler extends Handler
	{
		public final int NOTHING = 0;
		public final int CITY = 1;
		public final int TEMP = 2;
		public final int WEATHER = 3;
		public final int IMG = 4;
		public final int WIND = 5;
		public final int FL = 6;
		
		/**
		 * Only msg.what is used; the value comes from info at handling time. NOTHING and unknown
		 * codes are ignored.
		 */
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
				case CITY:	CityView.setText(info.City);	break;		// 显示设置的文本
				case TEMP:	TempView.setText(info.Temp);	break;		// 显示设置的文本
				case WEATHER:	WeatherView.setText(info.Weather);	break;		// 显示设置的文本
				case IMG:	ImgView.setImageDrawable(info.Img);	break;		// 显示设置的图像 
				case WIND:	WindView.setText(info.Wind);	break;		// 显示设置的文本
				case FL:	FLView.setText(info.FL);	break;		// 显示设置的文本
				case NOTHING:		break;
				default:		break;
			}
		}
	}
	
	boolean IsUpdate = false;									// 是否更新信息 
	
	
	
	View CityView_Init(Context pContext, float HScale, float VScale)
	{
		// The box spans the full width with a 10 px top margin, and text size 20 goes through
		// screen.GetTextSize.
		CityView_WIDTH = this.getWidth();
		CityView_HEIGHT = this.getHeight()*2 / 9;
		CityView_X = 0;
		CityView_Y = 10;
		CityView_TextSIZE = 20;
		
		// Full parent width; the height follows the text.
		LayoutParams RL_LayoutParams = new LayoutParams(CityView_WIDTH, LayoutParams.WRAP_CONTENT);
		RL_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		RL_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		RL_LayoutParams.setMargins(CityView_X, CityView_Y, 0, 0);
		CityView.setLayoutParams(RL_LayoutParams); 
		CityView.setTextSize(screen.GetTextSize(CityView_TextSIZE)); // 字号
		CityView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL); // 字中心
		CityView.setTextColor(Color.WHITE);
		CityView.setBackgroundColor(Color.TRANSPARENT);
		
		return CityView;
	}
	void SetCity(String CityInfo)
	{
		info.City = CityInfo;
		
		// The object argument 0 is never read by the handler; only the CITY code matters.
		SetInfo.sendMessage(SetInfo.obtainMessage(SetInfo.CITY, 0, 0, 0));
		
	}
	/**
	 * Getters return the stored value, which may not be on screen yet if its message is still
	 * queued.
	 */
	String GetCityInfo()	{  return info.City;	}
	
	
	
	View TempView_Init(Context pContext, float HScale, float VScale)
	{
		TempView_WIDTH = this.getWidth();
		TempView_HEIGHT = this.getHeight() *3/ 8;
		TempView_X = 0;
		// The multiply comes first so 3/9 is not cut to zero by integer division. For a height of
		// 360: 360*3/9 - 15 = 105.
		TempView_Y = this.getHeight() *3/ 9-15;
		TempView_TextSIZE = 22;
		
		LayoutParams RL_LayoutParams = new LayoutParams(TempView_WIDTH, LayoutParams.WRAP_CONTENT);
		RL_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		RL_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		RL_LayoutParams.setMargins(TempView_X, TempView_Y, 0, 0);
		TempView.setLayoutParams(RL_LayoutParams); 
		TempView.setTextSize(screen.GetTextSize(TempView_TextSIZE)); // 字号
		TempView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL); // 字中心
		TempView.setTextColor(Color.WHITE);
		TempView.setBackgroundColor(Color.TRANSPARENT);
		
		return TempView;
	}
	void SetTemp(String TempInfo)
	{
		info.Temp = TempInfo;
		
		SetInfo.sendMessage(SetInfo.obtainMessage(SetInfo.TEMP, 0, 0, 0));
		
	}
	String GetTempInfo()	{  return info.Temp;	}
	
	
	
	View WeatherView_Init(Context pContext, float HScale, float VScale)
	{
		WeatherView_WIDTH = this.getWidth();
		WeatherView_HEIGHT = this.getHeight() *1/ 8;
		WeatherView_X = 0;
		// For a height of 360: 360*5/9 - 3 = 197, which puts this line below the temperature.
		WeatherView_Y = this.getHeight() *5/ 9-3;
		WeatherView_TextSIZE = 15;
		
		LayoutParams RL_LayoutParams = new LayoutParams(WeatherView_WIDTH, LayoutParams.WRAP_CONTENT);
		RL_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		RL_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		RL_LayoutParams.setMargins(WeatherView_X, WeatherView_Y, 0, 0);
		WeatherView.setLayoutParams(RL_LayoutParams); 
		WeatherView.setTextSize(screen.GetTextSize(WeatherView_TextSIZE)); // 字号
		WeatherView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL); // 字中心
		WeatherView.setTextColor(Color.WHITE);
		WeatherView.setBackgroundColor(Color.TRANSPARENT);
		
		return WeatherView;
	}
	void SetWeather(String WeatherInfo)
	{
		info.Weather = WeatherInfo;
		
		SetInfo.sendMessage(SetInfo.obtainMessage(SetInfo.WEATHER, 0, 0, 0));
		
	}
	String GetWeatherInfo()	{  return info.Weather;	}
	
	
	
	View ImgView_Init(Context pContext, float HScale, float VScale)
	{
		// The icon box is half the width and the full height, with a top margin of a quarter of
		// the height. Here the divide comes first: 360/4*1 = 90, and 363/4 is also 90.
		ImgView_WIDTH = this.getWidth() /2;
		ImgView_HEIGHT = this.getHeight();
		ImgView_X = 0;
		ImgView_Y = this.getHeight() /4*1;
		ImgView_TextSIZE = 30;
		
		LayoutParams RL_LayoutParams = new LayoutParams(ImgView_WIDTH, ImgView_HEIGHT);
		RL_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		RL_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		RL_LayoutParams.setMargins(ImgView_X, ImgView_Y, 0, 0);
		ImgView.setLayoutParams(RL_LayoutParams); 
		ImgView.setBackgroundColor(Color.BLACK);
		ImgView.setScaleType(ScaleType.CENTER); 
		
		// Init leaves the icon GONE, so it takes no space, and SetImg alone does not show it.
		ImgView.setVisibility(View.GONE);
		
		return ImgView;
	}
	void SetImg(Drawable ImgInfo)
	{
		info.Img = ImgInfo;
		
		SetInfo.sendMessage(SetInfo.obtainMessage(SetInfo.IMG, 0, 0, 0));
		
	}
	Drawable GetImgInfo()	{  return info.Img;	}
	
	
	

	
	View WindView_Init(Context pContext, float HScale, float VScale)
	{
		WindView_WIDTH = this.getWidth();
		WindView_HEIGHT = this.getHeight()*1 / 8;
		WindView_X = 0;
		// For a height of 360: 360*7/9 - 15 = 265.
		WindView_Y = this.getHeight() *7/ 9-15;
		WindView_TextSIZE = 15;
		
		LayoutParams RL_LayoutParams = new LayoutParams(WindView_WIDTH, LayoutParams.WRAP_CONTENT);
		RL_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		RL_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		RL_LayoutParams.setMargins(WindView_X, WindView_Y, 0, 0);
		WindView.setLayoutParams(RL_LayoutParams); 
		WindView.setTextSize(screen.GetTextSize(WindView_TextSIZE)); // 字号
		WindView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL); // 字中心
		WindView.setTextColor(Color.WHITE);
		WindView.setBackgroundColor(Color.TRANSPARENT);
		
		return WindView;
	}
	void SetWind(String WindInfo)
	{
		info.Wind = WindInfo;
		
		SetInfo.sendMessage(SetInfo.obtainMessage(SetInfo.WIND, 0, 0, 0));
		
	}
	String GetWindInfo()	{  return info.Wind;	}
	
	
	
	View FLView_Init(Context pContext, float HScale, float VScale)
	{
		FLView_WIDTH = this.getWidth() /2;
		FLView_HEIGHT = this.getHeight() /4;
		// For a width of 301: FL width is 301/2 = 150 and X is 301 - 150 = 151, so the right edge
		// lands exactly on 301. For a height of 360, Y = 360/4*3 = 270.
		FLView_X = this.getWidth() - FLView_WIDTH ;
		FLView_Y = this.getHeight() /4*3;
		FLView_TextSIZE = 15;
		
		LayoutParams RL_LayoutParams = new LayoutParams(FLView_WIDTH, LayoutParams.WRAP_CONTENT);
		RL_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		RL_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		RL_LayoutParams.setMargins(FLView_X, FLView_Y, 0, 0);		// 靠右下方放置
		FLView.setLayoutParams(RL_LayoutParams); 
		FLView.setTextSize(screen.GetTextSize(FLView_TextSIZE)); // 字号
		FLView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL); // 字中心
		FLView.setTextColor(Color.WHITE);
		FLView.setBackgroundColor(Color.TRANSPARENT);
		
		// Like the icon, FL is left GONE after init, so SetFL updates text that is not shown.
		FLView.setVisibility(View.GONE);
		
		return FLView;
	}
	void SetFL(String FLInfo)
	{
		info.FL = FLInfo;
		
		SetInfo.sendMessage(SetInfo.obtainMessage(SetInfo.FL, 0, 0, 0));
		
	}
	String GetFLInfo()	{  return info.FL;	}
}
