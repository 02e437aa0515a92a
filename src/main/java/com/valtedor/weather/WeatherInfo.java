/*
 * Keeps weather data current for the city whose feed URL is stored in a config file on external
 * storage, and holds fetches back while the device is offline. GetURL_WeatherInfo reads that file
 * and picks the URL. Update and SetUpdate_Update pass the URL to the shared WeatherInformation
 * object when NetworkDetector reports a connection; otherwise they arm the network-state listener
 * to retry once connected. SetUpdate runs SetUpdate_Update on a daemon Timer after a delay and
 * then every period, and UpdateWithSet restarts that schedule from the stored parameters. The
 * WeatherInformation object, the timer, its task and the read buffer are static, so all instances
 * share them and one schedule runs at a time.
 */
package com.valtedor.weather;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import tool.NetworkDetector;

/*----------------------------------------------------------------------
* 天气信息(WeatherInfo)
* WeatherInfo : 基于 WeatherInformation 类,提供一个自动更新信息模块
* 
* 全局功能 : 判断并监视联网状态
*/
public class WeatherInfo
{
	public static class WeatherInfo_Update_State
	{
		public static final String NOTHING = "Nothing";
		public static final String UPDATING = "Infomation_Updating";
		public static final String UPDATED = "Infomation_Updated";
	}
	
	public WeatherInformation.Information info;								// 信息
	
	public String WeatherInfo_UpdateState;								// 天气信息更新状态
	
	public static final String Focus_File = "WeatherInfo_Config.txt";	// 关注城市信息文件[默认]
	public static final String Focus_File_SEPARATOR = "\r\n";			// 关注城市信息文件 表项分隔符

	public static String WeatherInfoURL;								// 天气信息URL
	NetworkDetector.StateListener NetworkStateListener;					// 联网状态监听器
	Context context;
	 
	public WeatherInfo(Context pContext)
	{
		context = pContext;
		this.NetworkStateListener = new NetworkDetector.StateListener(context);
		WeatherInfoURL = GetURL_WeatherInfo();
		
		// A zero period means UpdateWithSet schedules nothing until SetUpdate has been given a
		// positive period.
		TheDay_Num = 0;
		Update_RepeatNum = 0;
		Update_Period = 0;
		Update_Delay = 0;
		
		Information = new WeatherInformation(context, WeatherInfoURL);
		// The URL is read again here; if the file is missing or has fewer than five entries it is
		// null, and this first Update does nothing.
		Update(WeatherInfoURL = GetURL_WeatherInfo());
	    
		this.info = Information.info;
	}
	void Close()
	{
		Update_Close();
		NetworkStateListener.Close();
	}
	
	public static String GetURLOfCityWeatherInfo(String CityCode)
	{
		return WeatherInformation.GetURLOfCityWeatherInfo(CityCode);
	}
	
	/* *************************************************************
	 *  	自动更新天气信息
	 *  Update		: 更新指定URL的数据信息
	 *  
	 *  UpdateWithSet	: 以设置天气信息更新方式更新数据信息
	 *  SetUpdate	: 设置天气信息更新方式及参数:   	
	 *  						Delay延时后，每间隔Period更新一次，共更新RepeatNum次
	 *  SetUpdate_Update	: 定时器超时处理函数定义
	 *  Update_Close	: 停止定时器
	 */
	public void Update(String URL)
	{
		// A null or empty URL leaves everything untouched, including the stored WeatherInfoURL.
		if (URL != null && !"".equals(URL))
		{
			WeatherInfoURL = URL;
			if (NetworkDetector.IsConnect(context))
			{
				// A listener armed by an earlier offline call is closed first, so its pending
				// retry does not fetch a second time.
				NetworkStateListener.Close();
				Information.Update(WeatherInfoURL);
			}
			else // NetworkDetector.IsConnect() == false
			{
				NetworkStateListener.Open();
				// The callback runs on every state change but fetches only once connected, then
				// closes the listener, so one reconnect gives one fetch. It reads WeatherInfoURL
				// when it fires, so a URL passed to a later Update wins.
				NetworkStateListener.SetOnStateChangeListener(
			       		new NetworkDetector.StateListener.OnStateChangeListener()
			       		{
			       			public void OnStateChange( )
			       			{
			       				if(NetworkDetector.IsConnect(context) )
			       				{
			    	   				NetworkStateListener.Close();
			       					Information.Update(WeatherInfoURL);
			       				}
			       			}
			       		} 
			       		);
			}
		}
	}
	public void UpdateWithSet()
	{
		SetUpdate(Update_Delay, Update_Period, Update_RepeatNum);
	}
	public void SetUpdate(long Delay, long Period, long RepeatNum)
	{
		// The parameters are stored before anything else so that UpdateWithSet can replay them
		// after an offline gap.
		this.Update_Delay = Delay;
		this.Update_Period = Period;
		this.Update_RepeatNum = RepeatNum;
		
		// Any previous schedule is cancelled first, so at most one timer runs, across all
		// instances, since the timer fields are static.
		Update_Close();
		// A period of zero or less only stops updates and starts no new timer.
		if (Period > 0)
		{
			// The timer is a daemon thread, so the runs below happen off the UI thread.
			WeatherInfoUpdate_Timer = new Timer(true);	
			if (RepeatNum > 0)
			{
				// Runs are counted per task. With RepeatNum 3, runs 0, 1 and 2 update, and run 3
				// closes the timer, giving three updates.
				WeatherInfoUpdate_TimerTask = new TimerTask() 
				{
					int RepeatNumber = 0;
					public void run()
					{
						System.out.println("(" + this.RepeatNumber + ") ===========================================");
						System.out.println("WeatherInfoUpdate_TimerTask = " + WeatherInfoUpdate_TimerTask);
						if (this.RepeatNumber < RepeatNum)
						{
							SetUpdate_Update();
						}
						else
						{
							Update_Close();
						}
						this.RepeatNumber++;
					}
				};
			}
			else
			{
				// When RepeatNum is zero or less, every tick updates until Update_Close is called.
				WeatherInfoUpdate_TimerTask = new TimerTask() 
				{
					int RepeatNumber = 0;
					public void run()
					{
						System.out.println("(" + this.RepeatNumber + ") ===========================================");
						System.out.println("WeatherInfoUpdate_TimerTask = " + WeatherInfoUpdate_TimerTask);
						SetUpdate_Update();
						this.RepeatNumber++;
					}
				};
			}
			System.out.println("WeatherInfoUpdate_Timer schedule WeatherInfoUpdate_TimerTask");
			// The first run comes after Delay ms, and each later run is scheduled Period ms after
			// the previous one actually ran.
			WeatherInfoUpdate_Timer.schedule(WeatherInfoUpdate_TimerTask, Delay, Period);
		}
	}
	
	void SetUpdate_Update()
	{
		// Unlike Update, this rereads the URL from the config file on each tick, so edits to the
		// file take effect on the next run.
		if (NetworkDetector.IsConnect(context))
		{
			NetworkStateListener.Close();
			WeatherInfoURL = GetURL_WeatherInfo();
			Information.Update(WeatherInfoURL);
		}
		else // NetworkDetector.IsConnect() == false
		{
			NetworkStateListener.Open();
			// On reconnect this calls UpdateWithSet instead of fetching directly, which rebuilds
			// the schedule from Update_Delay with its run count back at zero.
			NetworkStateListener.SetOnStateChangeListener(
		       		new NetworkDetector.StateListener.OnStateChangeListener()
		       		{
		       			public void OnStateChange( )
		       			{
		       				if(NetworkDetector.IsConnect(context) )
		       				{
		    	   				NetworkStateListener.Close();
		    	   				UpdateWithSet();
		       				}
		       			}
		       		} 
		       		);
		}
	}
	/**
	 * Cancels the task and the timer, purges cancelled tasks and nulls both fields, so a second
	 * call does nothing.
	 */
	void Update_Close()
	{
		if(WeatherInfoUpdate_TimerTask != null)
		{
			System.out.println("WeatherInfoUpdate_TimerTask Close");
			WeatherInfoUpdate_TimerTask.cancel();
			WeatherInfoUpdate_TimerTask = null; 
		}
		if(WeatherInfoUpdate_Timer != null)
		{
			System.out.println("WeatherInfoUpdate_Timer Close");
			WeatherInfoUpdate_Timer.cancel();
			WeatherInfoUpdate_Timer.purge();
			WeatherInfoUpdate_Timer = null;
		}
	}
	
	int TheDay_Num;											// 当天号数
	long Update_RepeatNum;									// 更新重复次数
	long Update_Period;										// 更新周期
	long Update_Delay;										// 更新延迟
	static WeatherInformation Information;					// 信息类
	static Timer WeatherInfoUpdate_Timer;					// 天气信息更新定时器
	static TimerTask WeatherInfoUpdate_TimerTask;
	
	
	public static interface OnInfoUpdateListener
	{
		void OnInfoPreUpdate();		// 更新前 调用
		void OnInfoUpdated(String Data);	// 更新后 调用
	}
	/**
	 * The listener is forwarded to the static WeatherInformation, which is the one built by the
	 * most recently constructed instance.
	 */
	public void setOnUpdatedListener(OnInfoUpdateListener Listener)
	{
		Information.setOnInfoUpdateListener(Listener);
	}
	
	/*
	 * 获取信息文件目录 
	 */
	public static String GetDirPath()
	{
		// This is the external storage root plus "/SystemWeatherInfo", the folder that holds
		// Focus_File.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "SystemWeatherInfo";
	}

	static File ClimeListFocus_File;										// 默认关注城市列表文件名(包含路径)
	static final int Buffer_SIZE = 1024;									// 读取缓存 容量
	static byte[] buffer = new byte[Buffer_SIZE];									// 读取缓存

	/*
	 * 获取关注城市的气象信息URL
	 */
	static synchronized String GetURL_WeatherInfo()
	{
		String URL = null;
		ClimeListFocus_File = new File(GetDirPath() + "/" + Focus_File);
		String [] Data = GetClimeListFocus().split(Focus_File_SEPARATOR);
		if (Data.length > 4)
		{
			URL = Data[4];
		}
		return URL;
	}	
	/*
	 * 读入城市关注列表文件信息
	 */
	static String GetClimeListFocus()
	{
		FileInputStream FIStream = null;
		try 
		{		
			FIStream = new FileInputStream(ClimeListFocus_File);
			
			if (ClimeListFocus_File.length() < Buffer_SIZE) FIStream.read(buffer, 0, (int)ClimeListFocus_File.length());			
			else FIStream.read(buffer);			
		}
		catch (FileNotFoundException e) // 文件不存在
		{
			FIStream = null;
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		if (FIStream != null)
		{			
			try {
				FIStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (ClimeListFocus_File.length() < Buffer_SIZE) 
		{
			System.out.println(new String(buffer, 0, (int)ClimeListFocus_File.length()));
			return new String(buffer, 0, (int)ClimeListFocus_File.length());
		}
		else			
		{
			System.out.println(new String(buffer, 0, Buffer_SIZE));
			return new String(buffer, 0, Buffer_SIZE);
		}	
	}
}
