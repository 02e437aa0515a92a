/*
 * Resolves a weather city code and its list positions from a bundled SQLite table named citys.
 * Each lookup opens the database read-only; if that fails, it copies the database out of assets
 * and tries once more. getCityCode prefers a stored preference, then an IP-based location lookup,
 * then a default code. Both lookups turn a row's province_id and _id into zero-based positions for
 * the province and city lists.
 */
package com.valtedor.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import tool.httpURL;

public class WeatherBiz {

	public final static String WeatherDataBase_FileName = "weather.db";
	public final static String DEFAULT_CITYCODE = "101010100";
	
	
	/**
	 * Builds /data/data/<package>/database, the folder that holds the copied weather database.
	 */
	private static String GetDirPath(Context pContext) {

		return "/data/data/" + pContext.getPackageName()
				+ "/database";
	}
    private final static String WeatherDataBase_Path = "Weather/CityCode";
    public  static int ClimesList_Country_P =0;//天气列表 指向list position
    public  static int ClimesList_Province_P =0;
    public  static int ClimesList_City_P =0;
    public  static int ClimesList_District_P = 0;
    
    /**从assets拷贝天气数据*/
    public static void copyWeatherData(Context pContext) {

        byte[] buf = new byte[1024 * 30];
        File file;
        try {
            File Path = new File(GetDirPath(pContext));
            if(!Path.exists())
            	Path.mkdirs();
            file = pContext.getDatabasePath(GetDirPath(pContext)+ "/" + WeatherDataBase_FileName);
            if(!file.exists()){file.createNewFile();}
            // Opening the stream truncates any existing file, so each call replaces the database
            // whole with the asset copy.
            FileOutputStream os = new FileOutputStream(file);
            InputStream is = pContext.getAssets().open( WeatherDataBase_Path + "/"+ WeatherDataBase_FileName);
            int count = 0;
            while((count = is.read(buf))!=-1){
                os.write(buf,0,count);
            }
            is.close();
            os.close();
            System.out.println("copy sucess");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
            buf = null;
        }
    }
    
    //设置天气列表上次聚焦定位
    public static boolean SetClimeListFocus(String pFocusData) {

        // The focus data is written only when the focus file does not exist yet, and true is
        // returned then. An existing file is left untouched and false is returned, as it is on any
        // write failure.
        boolean Set_Flag = false;

        String DirPath = WeatherInfo.GetDirPath();
        File Path = new File(DirPath);
        if (!Path.exists())
            Path.mkdirs();

        File file = new File(DirPath + "/"
                + WeatherInfo.Focus_File);

        if (!file.exists()) {
            try {
                file.createNewFile();
                FileOutputStream FOStream = new FileOutputStream(file);
                FOStream.write(pFocusData.getBytes());
                FOStream.getFD().sync();
                FOStream.close();
                Set_Flag = true;
            } catch (Exception e) {
                e.printStackTrace();
                Set_Flag = false;
            }
        }
        else {
            return Set_Flag;
        } 
        return Set_Flag;
    }
    
    /**取得citycode*/
    public static String getCityCode(Context context){		
		// The value "0" marks that no city is stored; a code found by lookup, or the default, is
		// returned but not saved back.
		SharedPreferences preferences = context.getSharedPreferences("settingSPF", Context.MODE_PRIVATE);
		String weather_city_code  = preferences.getString("weather_city_code", "0");
		if(weather_city_code.equals("0")) {			
			weather_city_code = getRoughlyLocation(context);//无地区信息
			if(weather_city_code==null) weather_city_code = DEFAULT_CITYCODE;
		}
		return weather_city_code;	
	}
	
    /**取得大概地区信息： 返回citycode*/
	public static String getRoughlyLocation(Context context) {
		String [] location = new String[4];//0国家，1省份，2城市，3区县
		httpURL myHttpUrl = new httpURL();
		String URL = "http://int.dpool.sina.com.cn/iplookup/iplookup.php?format=json&ip="; //sina 用ip解析service
		String URL_Results = myHttpUrl.getResults(URL, 15000);//15秒超时
        // The reply is parsed as a JSON object; a null reply, or one lacking any of the four keys
        // (getString then throws JSONException), makes the method return null.
        if (URL_Results == null) return null;
        try {
			JSONObject jsonObject = new JSONObject(URL_Results);
			location[0]= jsonObject.getString("country");
			location[1]= jsonObject.getString("province");
			location[2]= jsonObject.getString("city");
			location[3]= jsonObject.getString("district");
			
		} catch (JSONException e) {

			e.printStackTrace();
			return null;
		}

        String city_num = null;

   		SQLiteDatabase dataBase;
   		Cursor cursor;
		// A second failed open is not caught and propagates to the caller.
		try{
	   		dataBase = SQLiteDatabase.openDatabase(context.getDatabasePath(GetDirPath(context)+ "/" + WeatherDataBase_FileName).toString(), null,
					SQLiteDatabase.OPEN_READONLY);
		}catch(Exception con){
			con.printStackTrace();
			copyWeatherData(context);
	   		dataBase = SQLiteDatabase.openDatabase(context.getDatabasePath(GetDirPath(context)+ "/" + WeatherDataBase_FileName).toString(), null,
					SQLiteDatabase.OPEN_READONLY);
		}

 		// 条件查询
		if(location[3]!=null&&!location[3].equals("")){//查询县城citycode,可能返回多个
			// With a district, the row name is city and district joined by a dot, so city "A" with
			// district "B" looks up "A.B"; an empty district queries the city name alone.
			cursor = dataBase.query("citys", new String[] {"_id",
					"province_id", "city_num" }, "name=?", new String[] { location[2]+"."+location[3] },
					null, null, null);
		}else{//查询城市citycode,可能返回多个
			cursor = dataBase.query("citys", new String[] { "_id",
					"province_id", "city_num" }, "name=?", new String[] { location[2] },
					null, null, null);
		}

		// Only the first matching row is used. Besides the returned code, it rewrites the shared
		// ClimesList_Province_P and ClimesList_City_P, which keep their old values when nothing
		// matches.
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				city_num = cursor.getString(cursor.getColumnIndex("city_num"));
				
				ClimesList_Province_P = cursor.getInt(cursor.getColumnIndex("province_id")); //获取省代号
				ClimesList_City_P = cursor.getInt(cursor.getColumnIndex("_id")); //获取城市代号
				
				cursor.close();
				// Queries every row of the same province; the first row returned marks where that
				// province starts.
				cursor = dataBase.query("citys", new String[] { "_id",
						"province_id", "city_num" }, "province_id=?", new String[] { ClimesList_Province_P +"" },
						null, null, null);
				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					int  mPosition = cursor.getInt(cursor.getColumnIndex("_id"));//该省份在数据库中的起始位置
					// Turns the table-wide _id into an offset within the province: _id 57 where
					// the province's first row has _id 50 gives 7, and values not above the start
					// clamp to 0.
					ClimesList_City_P = ClimesList_City_P > mPosition ? ClimesList_City_P -mPosition  : 0;
				}
				else{ClimesList_City_P = 0;}
				// province_id counts from 1 and the list from 0, so province 3 becomes position 2;
				// values of 0 or below clamp to 0.
				ClimesList_Province_P = ClimesList_Province_P > 0 ? ClimesList_Province_P-1 : 0;
			}
		}
		// With no matching row city_num stays null.
		cursor.close();
		dataBase.close();
		return city_num;
	}
	
    //天气信息设置-城市列表，焦点定位
    public static int[] GetClimesListP(Context pContext,String CityCode) {
        // Also returns null when no row has this city_num.
        if(CityCode == null || "".equals(CityCode)|| pContext== null) return null;
        SQLiteDatabase dataBase;
        Cursor cursor;
        try{
            dataBase = SQLiteDatabase.openDatabase(pContext.getDatabasePath(GetDirPath(pContext)+ "/" + WeatherDataBase_FileName).toString(), null,
                    SQLiteDatabase.OPEN_READONLY);
        }catch(Exception con){
            con.printStackTrace();
            copyWeatherData(pContext);
            dataBase = SQLiteDatabase.openDatabase(pContext.getDatabasePath(GetDirPath(pContext)+ "/" + WeatherDataBase_FileName).toString(), null,
                    SQLiteDatabase.OPEN_READONLY);
        }
 
        
        cursor = dataBase.query("citys", new String[] { "_id",
                "province_id", "city_num" }, "city_num=?", new String[] { CityCode },
                null, null, null);
        int [] ClimesListP = null;
        
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                // Holds country, province and city positions, with country fixed at 0; unlike
                // getRoughlyLocation, this method leaves the static position fields alone.
                ClimesListP = new int[3] ; // 0国家 1省份 2城市
                ClimesListP[0]=0;//强制设置为0
                ClimesListP[1] = cursor.getInt(cursor.getColumnIndex("province_id"));//省代码
                ClimesListP[2] = cursor.getInt(cursor.getColumnIndex("_id"));//城市代码
                
                cursor.close();
                cursor = dataBase.query("citys", new String[] { "_id",
                        "province_id", "city_num" }, "province_id=?", new String[] { ClimesListP[1] +"" },
                        null, null, null);
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    int  mPosition = cursor.getInt(cursor.getColumnIndex("_id"));//该省份在数据库中的起始位置
                    // Same offset rule as in getRoughlyLocation: _id 57 with a province start of
                    // 50 gives 7.
                    ClimesListP[2] = ClimesListP[2] > mPosition ? ClimesListP[2] -mPosition  : 0;
                }
                else{ClimesListP[2] = 0;}
                ClimesListP[1] = ClimesListP[1] > 0 ? ClimesListP[1] -1 : 0;
            }
        }
        cursor.close();
        dataBase.close();
        
        return ClimesListP;        
    }
}
