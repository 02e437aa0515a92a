/*
 * Lets the user pick the town whose weather is shown, and shows the current reading for that town.
 * On create, the saved choice is read from a five-line text file on external storage and checked
 * against the country and town lists in the app's assets. It is then turned into a display name
 * and code, written back, and handed to WeatherServer for an update. The screen is built in two
 * layout passes that scale fixed design sizes to the real view sizes. Picking a town repeats the
 * save-and-update step. Weather results arrive as broadcasts, which WeatherReceiver forwards
 * through WeatherOnReceiverRun_Service to the static listener that fills the weather view.
 */
package com.valtedor.weather;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvavo.update.UpdateSystem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The current choice lives in CountriesListP and ClimesListP. The towns adapter holds the same
 * ClimesListP array rather than a copy, so its highlight follows any write to it.
 */
public class Weather_SetClime_Activity extends Activity {

    /**
     * Folder under the external storage root that holds the config file; DirPath joins the two.
     */
    static final String Focus_Path = "SystemWeatherInfo";

    /* 天气预报城市信息配置文件名字 */
    static final String Focus_File = "WeatherInfo_Config.txt";

    /* 天气预报城市信息配置文件的分隔符 */
    static final String Focus_File_SEPARATOR = "\r\n";

    /* 天气预报城市信息配置文件路径 */
    static String DirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Focus_Path;

    /* 城市代码文件路径 */
    static public final String CityCodePath = "Weather/CityCode";

    /* 城市代码列表文件名 */
    static public final String CityCodeConfigFile = "countylist.txt";

    /**
     * Set to the application context in onCreate before Main runs, so Clime_Init and
     * WeatherInfoView_Close can pass it on.
     */
    static Context context;


    /* 页面关闭的标志 */
    boolean PageCloseFlag = false;

    /* 国家城市列表对象 */
    List<Country> CountriesList = new ArrayList<Country>();

    /* 国家城市列表当前指针 */
    int CountriesListP = 1;

    /* 国家城市列表Listiew指针 */
    int ClimesListView_ExpandGroupPosition;

    /* 省/直辖市/直辖县列表对象 */
    List<myClimesList> ClimesList = new ArrayList<myClimesList>();

    /* 省/直辖市/直辖县列表Listiew指针 */
    int[] ClimesListP = {1, 1};

    /* 当前天气预报的城市对象 */
    static Clime clime;

    /* 界面显示的第一个焦点 */
    View UIStartFocusView;


    /**
     * 城市ID和天气预报配置文件相关对象定义
     */
    /* 天气预报服务器监听器和相关对象 */
    static WeatherInfo.OnInfoUpdateListener WeatherServerListener;
    /**
     * Routes the message codes UPDATED and UPDATING to the same listener the broadcast path uses.
     * It is created during construction, so it is bound to the looper of the thread that builds
     * the activity.
     */
    WeatherInfoUpdate_Handler WeatherInfoUpdateHandler = new WeatherInfoUpdate_Handler();
    /**
     * Started once per forwarded broadcast; it reads the update state from the intent and calls
     * the static WeatherServerListener. Being a static class it holds no link to the activity, so
     * that static field is its only way to reach the page.
     */
    public static class WeatherOnReceiverRun_Service extends Service
    {
        /**
         * Values carried in the WeatherInfo_Update_State extra; they are compared with equals, so
         * the sender must use exactly these texts.
         */
        class WeatherInfo_Update_State
        {
            public static final String UPDATING = "Infomation_Updating";
            public static final String UPDATED = "Infomation_Updated";
        }
        String WeatherInfoUpdateState;

        @Override
        public void onCreate()
        {
            super.onCreate();
        }

        public int onStartCommand(Intent intent, int flags, int startId)
        {
            // The state picks which listener call is made; any other value makes no call and only
            // stops the service.
            WeatherInfoUpdateState = intent.getStringExtra("WeatherInfo_Update_State");

            if(WeatherInfoUpdateState.equals(WeatherInfo_Update_State.UPDATING))
            {
                // The null check covers broadcasts that arrive before WeatherInfoView_Init has
                // created the listener.
                if(WeatherServerListener != null) WeatherServerListener.OnInfoPreUpdate();
            }
            else if(WeatherInfoUpdateState.equals(WeatherInfo_Update_State.UPDATED))
            {
                // The weather text comes in the WeatherInfomation extra, which WeatherReceiver
                // passes along by starting the service with the same intent.
                if(WeatherServerListener != null) WeatherServerListener.OnInfoUpdated(intent.getStringExtra("WeatherInfomation"));
            }

            // stopSelf with this startId stops the service only if no later start has arrived in
            // the meantime, so overlapping broadcasts are each handled before it ends.
            stopSelf(startId);
            return super.onStartCommand(intent, flags, startId);
        }

        public IBinder onBind(Intent intent) { return null; }
    }
    /**
     * Registered at runtime by ClientReceiver_Start. It does no work itself: it retargets the
     * received intent at WeatherOnReceiverRun_Service and starts it, so all extras reach the
     * service.
     */
    public class WeatherReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            intent.setClass(context, WeatherOnReceiverRun_Service.class);
            context.startService(intent);
        }
    }
    /**
     * Kept so ClientReceiver_Close unregisters the same instance that was registered.
     */
    WeatherReceiver weatherReceiver;


    /**
     * 广播接收器和天气服务相关对象定义
     */
    WeatherInfo weatherInfo;


    /**
     * 城市选择界面UI相关对象定义
     */
    /* UI相关对象 */
    myScreen screen;
    RelativeLayout WeatherView;
    TextView TitleView;
    Button ExitButton;
    TextView ClimeView;
    ListView CountriesListView;
    ExpandableListView ClimesListView;
    WeatherInfoView weatherInfoView;

    /* 升级对象 */
    UpdateSystem mUpdateSystem;


	/* 城市选择界面UI数据定义 */
    final int Screen_WIDTH = 1280, Screen_HEIGHT = 960;
    /**
     * Every X, Y, width and height below is in a fixed design space: 1280 by 960 for the screen,
     * 1024 by 768 inside WeatherView. Each is multiplied by a scale measured at layout time.
     */
    final int Title_WIDTH = 1280, Title_HEIGHT = 104;
    final int ExitButton_WIDTH = 61, ExitButton_HEIGHT = 61, ExitButton_X = 20, ExitButton_Y = 21;
    final String TitleText = "设置(天气)地区";
    int ExitButton_Width, ExitButton_Height;
    int Title_Width, Title_Height;
    /**
     * WeatherView is centered on the screen; its real size, stored in WeatherView_Width and
     * WeatherView_Height, gives the scale for the four views inside it.
     */
    final int WeatherView_WIDTH = 1024, WeatherView_HEIGHT = 768;
    int WeatherView_Width, WeatherView_Height;
    final int ClimeView_X = 20, ClimeView_Y = 20, ClimeView_WIDTH = 984, ClimeView_HEIGHT = 80;
    /**
     * In the 1024 by 768 space the two lists sit side by side, both from y 110 to 748: countries
     * from x 20 to 502, towns from x 522 to 1004.
     */
    final int CountriesListView_X = 20, CountriesListView_Y = 110, CountriesListView_WIDTH = 482, CountriesListView_HEIGHT = 638;
    final int ClimesListView_WIDTH = 482, ClimesListView_HEIGHT = 638, ClimesListView_X = 522, ClimesListView_Y = 110;
    CountriesList_Adapter CountriesListView_Adapter;
    ClimesList_Adapter ClimesListView_Adapter;
    /**
     * The weather view's box (x 56 to 456, y 259 to 609) lies inside the countries list's area. It
     * is added after that list, so it is drawn on top.
     */
    final int weatherInfoView_WIDTH = 400, weatherInfoView_HEIGHT = 350, weatherInfoView_X = 56, weatherInfoView_Y = 259;
    /**
     * Guards WeatherInfoView_Init and WeatherInfoView_Close, so the receiver is registered and
     * unregistered at most once each.
     */
    boolean WeatherInfoView_StartFlag = false;



    /**
     ****************************************************************************************************
     **/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The static context must be set before Main, because Clime_Init passes it to WeatherBiz.
        super.onCreate(savedInstanceState);

        /* 获取上下文 */
        context = getApplicationContext();

		/* 应用程序开始 */
        Main();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Forwards the resume to the update helper created in Main.
        if(mUpdateSystem != null) mUpdateSystem.onResume();
    }

    @Override
    protected void onDestroy()
    {
        // Exit runs after super.onDestroy. If the back key or the exit button already ran it,
        // PageCloseFlag turns this call into nothing.
        super.onDestroy();

		/* 应用程序结束 */
        Exit();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
        // The result is true (consumed) for the keys handled here; for all others it is whatever
        // the default Activity handling returns.
        boolean IsNeedSuperEvent = true;

		/* 按键处理程式 */
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_CALL:
            case KeyEvent.KEYCODE_STAR:
            case KeyEvent.KEYCODE_SYM:
                // Home, call, star and symbol keys are swallowed: the method returns true without
                // passing them on.
                IsNeedSuperEvent = false;
                break;
            case KeyEvent.KEYCODE_BACK:
                // Back closes through Exit instead of the default handling, so the receiver is
                // unregistered before finish.
                IsNeedSuperEvent = false;
                Exit();
                break;
            default:
                break;
        }
        return IsNeedSuperEvent ? super.onKeyDown(keyCode, keyEvent) : true;
    }



    /**
     * 应用程序开始
     */
    void Main()
    {
        // Created before Init so that onResume has a helper to forward to.
        mUpdateSystem = new UpdateSystem(this);

        Init();
    }

    /**
     * 应用程序初始化
     */
    void Init()
    {
        // Clime_Init must come first: it fills CountriesList, ClimesList, the indices and clime,
        // which the views built later in UI_Init read.
        Clime_Init();
        UI_Init(this);
    }

    /**
     * 应用程序结束
     */
    void Exit()
    {
        // Exit can be reached from the back key, the exit button and onDestroy; the flag lets only
        // the first call close the weather view and finish.
        if(!PageCloseFlag)
        {
            PageCloseFlag = true;

            // Unregisters the broadcast receiver before the activity finishes.
            WeatherInfoView_Close();

            Weather_SetClime_Activity.this.finish();
        }
    }


    /**
     ****************************************************************************************************
     **/
    /* 天气预报城市信息对象 */
    class Clime
    {
        /**
         * SetClime fills the three parts as country, group and town. Any part but the first may be
         * null, and GetClimeFullName skips null parts.
         */
        public String[] Name = new String[3]; /* 依次为:国家或省、直辖市(自治州等等)、...或某个直辖县(区/自治县等等) */

        /**
         * Read from the left side of the chosen town's line in the country file.
         */
        public String Code; /* 某市(如珠海市等等)的代码 */

        public Clime()
        {

        }
    }

    /* 城市信息对象 */
    public class Country
    {
        /**
         * Asset file under CityCodePath that lists this entry's groups and towns; it is the right
         * side of its countylist.txt line.
         */
        String FileName; /* 城市信息数据文件 */

        /**
         * Display name, taken from the left side of the same line.
         */
        String Name; /* 城市的名字 */
    }
    /* 扩展ListView的BaseExpandableListAdapter中的单个选项组的模型(类) */
    class myClimesList
    {
        /**
         * Group title shown as a group row in the expandable list.
         */
        public String Text; /* 选项框的文本 */
        /**
         * Town names of the group, in file order; a child position indexes into this list.
         */
        public List<String> Item; /* 选项框的内容 */

        public myClimesList()
        {
            Item = new ArrayList<String>();
        }
    }

    /**
     * 天气预报城市信息对象的各种操作
     */
    /* 初始化天气预报城市信息对象 */
    void Clime_Init()
    {
        // clime must exist before WeatherListP_Init runs, because that method writes clime.Code.
        clime = new Clime();

        WeatherListP_Init();

        /* 读取城市代码列表(国家或省) */
        CountriesList_Load();

        /* 判断读取的城市信息是否有误 */
        if(CountriesListP < 0 || CountriesList.size() <= CountriesListP)
        {
            // A saved country index out of range falls back to the first country. The group and
            // town are reset too, because they were saved for that country.
            CountriesListP = 0;
            ClimesListP[0] = 0;
            ClimesListP[1] = 0;
        }

        /* 读取城市代码列表(某个市(州?)包含的所有城市) */
        ClimesList_Load(CountriesListP);

         /* 判断读取的城市信息是否有误 */
        if(ClimesListP[0] < 0 || ClimesList.size() <= ClimesListP[0])
        {
            // A group index outside the loaded groups resets both indices. A valid group with a
            // bad town index keeps the group and resets only the town.
            ClimesListP[0] = 0;
            ClimesListP[1] = 0;
        }
        else if(ClimesListP[1] < 0 || ClimesList.get(ClimesListP[0]).Item.size() <= ClimesListP[1])
        {
            // For example, a saved town index of 7 in a group of 5 towns becomes 0, and the saved
            // group stays.
            ClimesListP[1] = 0;
        }

        /* 姑且确定默认的配置文件路径 */
        File DirPathFile = new File(DirPath + "/" + Focus_File);

        /* 判断配置文件路径是否存在 */
        if(!DirPathFile.exists())
        {
            // With no saved config file, the indices are looked up from the stored city id. A null
            // result keeps the indices set above.
            int[] LastClimesListP = null;
            try
            {
                /* 有无当前省已添加的城市信息, 无则返回NULL */
                LastClimesListP = WeatherBiz.GetClimesListP(context, WeatherServer.weatherInfo.info.cityid);
            }
            catch (Exception e)
            {
                // Any exception from the lookup, including one from reaching the city id, is
                // logged and leaves LastClimesListP null.
                System.out.println("WeatherBiz.GetClimesListP Error================");
                e.printStackTrace();
            }
            /* 已存在当前城市信息,则恢复已有信息 */
            if(LastClimesListP != null)
            {
                // The returned array holds the country, group and town index in that order.
                CountriesListP = LastClimesListP[0];
                ClimesListP[0] = LastClimesListP[1];
                ClimesListP[1] = LastClimesListP[2];
            }
        }

        /* 确定画面显示的区域名字 */
        clime = SetClime(CountriesListP, ClimesListP[0], ClimesListP[1]);
    }
    /**
     * Stores the caller's array itself, so later changes to pClime show in clime.Name.
     */
    void Clime_Set(String[] pClime)
    {
        clime.Name = pClime;
    }
    void WeatherListP_Init()
    {
        // A missing file makes GetWeatherInfo return an empty string, which splits into one part
        // and so fails the five-part check below.
        String[] Data = GetWeatherInfo().split(Focus_File_SEPARATOR);

        /* 初始化相关配置项并判断初始化数据是否有效 */
        if( Data.length == 5 && (!Data[0].equals("") && Data[0] != null) && (!Data[1].equals("") && Data[1] != null) && (!Data[2].equals("") && Data[2] != null) && (!Data[3].equals("") && Data[3] != null) && Data[3].length() == 9 )
        {
            // Accepted only with exactly five parts, the first four non-empty and the fourth
            // exactly nine characters long. The fifth part, the URL written by SetClime, is
            // neither checked nor used here.
            try
            {
                // The first three parts are the country, group and town index; a non-number in any
                // of them resets all three to 0.
                CountriesListP = Integer.parseInt(Data[0]);
                ClimesListP[0] = Integer.parseInt(Data[1]);
                ClimesListP[1] = Integer.parseInt(Data[2]);
                // Clime_Init later replaces clime with a new object from SetClime, whose code is
                // read again from the assets.
                clime.Code = Data[3].substring(0, 9);
            }
            catch (NumberFormatException e)
            {
                CountriesListP = 0;
                ClimesListP[0] = 0;
                ClimesListP[1] = 0;
            }
        }
        else
        {
            // Any malformed file starts at the first country, group and town.
            CountriesListP = 0;
            ClimesListP[0] = 0;
            ClimesListP[1] = 0;
        }
    }
    /**
     * Builds a new Clime for the current indices, writes the choice to the config file and asks
     * WeatherServer to refresh; both callers assign the result to the static clime.
     */
    Clime SetClime(int Country, int Clime0, int Clime1)
    {
        // The code lookup and the saved items read the fields CountriesListP and ClimesListP, not
        // the parameters. Both callers pass those same fields.
        Clime clime = new Clime();

        /* 省/自治区 */
        clime.Name[0] = CountriesList.get(Country).Name;

        /* 城镇信息 */
        if(ClimesList == null)
        {
            clime.Name[1] = clime.Name[2] = null;
        }
        else
        {
            /* 区 */
            if(ClimesList.get(Clime0) == null)
            {
                clime.Name[1] = clime.Name[2] = null;
            }
            else
            {
                // The group title at Clime0 becomes the middle name part.
                clime.Name[1] = ClimesList.get(Clime0).Text;

                /* 乡/镇 */
                if(ClimesList.get(Clime0).Item == null || ClimesList.get(Clime0).Item.get(Clime1) == null)
                {
                    clime.Name[2] = null;
                }
                else
                {
                    // The town name at Clime1 in that group becomes the last part.
                    clime.Name[2] = ClimesList.get(Clime0).Item.get(Clime1);
                }
            }
        }

        /* 获取城镇的代码 */
        clime.Code = GetClimeCode(CountriesList.get(Country).FileName, ClimesListP[0], ClimesListP[1]);

        /* 组合城市信息配置项 */
        String Items = CountriesListP + Focus_File_SEPARATOR + ClimesListP[0] + Focus_File_SEPARATOR + ClimesListP[1];
        // Saved layout, one value per line: country index, group index, town index, code, and the
        // URL WeatherInfo builds from the code. For example, indices 2, 0 and 3 start the text as
        // "2", "0", "3" on separate lines. WeatherListP_Init reads back the first four values.
        Items += Focus_File_SEPARATOR + clime.Code + Focus_File_SEPARATOR + WeatherInfo.GetURLOfCityWeatherInfo(clime.Code);

        /* 保存城市信息文件 */
        SetWeatherInfo(Items);

        /* 手动更新天气 */
        WeatherServer.WeatherInfo_UpdateWithSet();

        // The file is written and the update requested before the method returns, so the config
        // already holds the new choice when the caller stores the result.
        return clime;
    }
    /* 返回城市代码 */
    private String GetClimeCode(String PathFileName, String ClimeName)
    {
        InputStreamReader inputReader;
        BufferedReader bufReader;
        String line;
        String[] split;

        // Looks up the code by town name rather than by position. The first line whose right side
        // equals ClimeName gives its left side. The result is null when the name is null or empty,
        // when no line matches, or when reading fails.
        String ClimeCode = null;

        if(ClimeName == null || "".equals(ClimeName))
        {
            return ClimeCode;
        }

        try
        {
            inputReader = new InputStreamReader(getResources().getAssets().open(CityCodePath + "/" + PathFileName));
            bufReader = new BufferedReader(inputReader);

            while(true)
            {
                line = bufReader.readLine();

                if(line == null) break;

                split = line.split("=");

                // The split has no limit, so a line with a second '=' gives more than two parts
                // and is skipped.
                if((split.length == 2) && (split[1] != null) && !"".equals(split[1]) && ClimeName.equals(split[1]))
                {
                    ClimeCode = split[0];
                    break;
                }
            }
            bufReader.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return ClimeCode;
    }
    /* 返回城市代码 */
    private String GetClimeCode(String PathFileName, int Index0, int Index1)
    {
        InputStreamReader inputReader;
        BufferedReader bufReader;
        String line;
        String[] split;

        // Looks up the code by position, walking the country file the same way ClimesList_Load
        // does. A blank line, or one holding only a byte order mark, ends a block; a block's first
        // entry is a group and later lines are towns. The result is null if the position is never
        // reached or reading fails.
        String ClimeCode = null;
        int Climes0_Count = 0;
        int Climes1_Count = 0;

        try
        {
            inputReader = new InputStreamReader(getResources().getAssets().open(CityCodePath + "/" + PathFileName));
            bufReader = new BufferedReader(inputReader);

            while(true)
            {
                line = bufReader.readLine();

                if(line == null) break;

                if(line.equals("") || line.equals("\ufeff"))
                {
                    // Climes1_Count counts the lines since the last blank line, so 0 means the
                    // next entry is a group header.
                    Climes1_Count = 0;

                    continue;
                }

                // The limit of 2 keeps any further '=' inside the right side.
                split = line.split("=", 2);

                if((split.length == 2) && (split[0] != null) && !"".equals(split[0]) && (split[1] != null) && !"".equals(split[1]))
                {
                    if(Climes1_Count == 0)
                    {
                        // Climes0_Count is the 1-based number of the current group.
                        Climes0_Count++;
                    }
                    else
                    {
                        /* 确定当前指针位置 */
                        if(((Climes0_Count - 1) == Index0) && ((Climes1_Count - 1) == Index1))
                        {
                            // Example with Index0 1 and Index1 0: the second block's header makes
                            // Climes0_Count 2, and its next line has Climes1_Count 1. Then 2-1
                            // equals 1 and 1-1 equals 0, so that line's left side is returned.
                            ClimeCode = split[0];
                            break;
                        }
                    }
                }
                // Every non-blank line is counted, including lines without a usable '=' pair.
                Climes1_Count++;
            }
            bufReader.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return ClimeCode;
    }
    /* 返回城市全称 */
    String GetClimeFullName(String[] pClime)
    {
        // Joins the non-null parts with " - "; the first part is taken unconditionally. For
        // example, country A, group B and a null town give "A - B".
        StringBuilder Clime_FullName = new StringBuilder(pClime[0]);

        for(int i=1; i<pClime.length; i++)
        {
            if(pClime[i] != null) Clime_FullName.append(" - " + pClime[i]);
        }
        return Clime_FullName.toString();
    }
    /* 载入城市代码列表 */
    int CountriesList_Load()
    {
        InputStreamReader inputReader;
        BufferedReader bufReader;
        String line;
        String[] split;

        // Number of entries added by this call; the entries are appended to CountriesList.
        int Count = 0;

        try
        {
            inputReader = new InputStreamReader(getResources().getAssets().open(CityCodePath + "/" + CityCodeConfigFile));
            bufReader = new BufferedReader(inputReader);

            while(true)
            {
                line = bufReader.readLine();
                if(line == null) break;
                // Each countylist.txt line is Name=FileName; the limit of 2 keeps any further '='
                // inside the file name.
                split = line.split("=", 2);

                // Lines without '=' or with an empty side are skipped without error.
                if(split.length == 2)
                    if((split[0] != null) && !"".equals(split[0]) && (split[1] != null) && !"".equals(split[1]))
                {
                    Country country = new Country();
                    country.FileName = split[1];
                    country.Name = split[0];
                    CountriesList.add(country);
                    Count++;
                }
            }
            bufReader.close();
        }
        catch (Exception e)
        {
            // A missing asset or a read error is only logged; entries read before it stay in the
            // list.
            e.printStackTrace();
        }

        return Count;
    }
    /* 加载城市代码列表 */
    int ClimesList_Load(int pCountriesListP)
    {
        InputStreamReader inputReader;
        BufferedReader bufReader;
        String line;
        String[] split;

        // Groups are appended to ClimesList. Climes0_Count counts the groups added by this call,
        // and Climes1_Count counts the non-blank lines since the last blank one.
        int Climes0_Count = 0;
        int Climes1_Count = 0;

        try
        {
            // An index outside CountriesList throws inside the try, so the error is logged and no
            // groups are added.
            inputReader = new InputStreamReader(getResources().getAssets().open(CityCodePath + "/" + CountriesList.get(pCountriesListP).FileName));
            bufReader = new BufferedReader(inputReader);

            while(true)
            {
                line = bufReader.readLine();
                if(line == null) break;

                if(line.equals("") || line.equals("\ufeff"))
                {
                    Climes1_Count = 0;

                    continue;
                }

                split = line.split("=", 2);

                if((split.length == 2) && (split[0] != null) && !"".equals(split[0]) && (split[1] != null) && !"".equals(split[1]))
                {
                    if(Climes1_Count == 0)
                    {
                        // The block's first valid line starts a new group titled with its right
                        // side.
                        ClimesList.add(new myClimesList());
                        ClimesList.get(Climes0_Count).Text = split[1];
                        Climes0_Count++;
                    }
                    else
                    {
                        // Each later line adds its right side, the town name, to the latest group;
                        // the left side, the code, is read only by GetClimeCode.
                        ClimesList.get(Climes0_Count - 1).Item.add(split[1]);
                    }
                }
                Climes1_Count++;
            }
            bufReader.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Returns the number of groups read, which is 0 if the file could not be opened.
        return Climes0_Count;
    }


    /**
     ****************************************************************************************************
     **/
    /* 提取未处理的天气预报配置文件信息 */
    String GetWeatherInfo()
    {
        /* 打开天气预报配置文件 */
        File file = new File(DirPath + "/" + Focus_File);
        FileInputStream FIStream;
        // At most the first 1024 bytes of the file are ever turned into text.
        byte[] buffer = new byte[1024]; //定义缓存区大小


        // A missing file throws here and is logged; file.length() then returns 0, so the method
        // returns an empty string.
        try
        {
            FIStream = new FileInputStream(file);

            /* 根据配置文件的大小选择读取的量 */
            if (file.length() < buffer.length) FIStream.read(buffer, 0, (int)file.length());
            else FIStream.read(buffer);

            FIStream.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


        /* 将数据转化为字符串,并返回 */
        String focusInfo;
        // The same length test decides how many buffer bytes are decoded, using the platform
        // default charset.
        if (file.length() < buffer.length)
        {
            focusInfo = new String(buffer, 0, (int)file.length());
            System.out.println(focusInfo);
        }
        else
        {
            focusInfo = new String(buffer, 0, buffer.length);
            System.out.println(focusInfo);
        }

        return focusInfo;
    }
    /* 保存天气预报城市信息配置文件 */
    public static void SetWeatherInfo(String Data)
    {
        // Static, so it needs no activity instance. It creates the folder if needed and replaces
        // the file's whole content with Data.
        File Path = new File(DirPath);

        if(!Path.exists())
        {
            Path.mkdirs();
        }

        File file = new File(DirPath + "/" + Focus_File);
        FileOutputStream FOStream;

        try
        {
            if (!file.exists()) file.createNewFile();

            // Opening without append truncates the file, so the old lines are replaced rather than
            // added to.
            FOStream = new FileOutputStream(file);
            FOStream.write(Data.getBytes());

            /* 确保数据写入存储设备 */
            FOStream.getFD().sync();
            // Errors are only logged; the caller gets no signal that the write failed.
            FOStream.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     ****************************************************************************************************
     **/
    /* UI初始化准备 */
    void UI_Init(Context pContext)
    {
		/* 取消使用带有标题和状态栏的屏幕 */
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Must run before setContentView, because the platform rejects window feature requests
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

		/* 创建屏幕 */
        setContentView(screen = new myScreen(pContext, Screen_WIDTH, Screen_HEIGHT));
        // myScreen gets the 1280 by 960 design size; its real size is known only after layout.
        screen.setBackgroundResource(R.drawable.setting_bg_1080p);


        /**
         * 创建UI对象布局(先获取控件的宽高,再布置所有子部件且不依赖子部件的ID)
         */
        screen.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            // Runs once, after the first layout pass, when the screen's real size is known. The
            // listener removes itself first so that later layouts do not add the views again.
            @Override
            public void onGlobalLayout()
            {
                /* 移除监听 */
                screen.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                /* 获取当前的宽高 */
                int Screen_Width = screen.getWidth();
                // Each scale is real size over design size. For example, a 1920 by 1080 screen
                // gives 1.5 across and 1.125 down, so the 104-high title becomes 117 pixels and
                // the 61-wide exit button becomes 91.
                int Screen_Height = screen.getHeight();

                /* 设置相关比例尺 */
                float UI_X_Scale = Screen_Width / (float) Screen_WIDTH, UI_Y_Scale = Screen_Height / (float) Screen_HEIGHT;


                /**
                 * 计算并布置主要UI部件视图(大控件即一级视图,以便确定主要视图的位置并以此为参照来确定次一级视图)
                 */
                /* 标题栏布局 */
                TitleView = new TextView(pContext);
                // The title spans the full width; only its height is scaled.
                RelativeLayout.LayoutParams RL_LayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(Title_HEIGHT * UI_Y_Scale));
                TitleView.setLayoutParams(RL_LayoutParams);
                TitleView.setGravity(Gravity.CENTER);
                TitleView.setBackgroundResource(R.drawable.title_bar_bg);
                TitleView.setTextColor(Color.WHITE);
                TitleView.setTextSize(screen.GetTextSize(16.0f));
                TitleView.setFocusable(false);
                TitleView.setText(TitleText);
                screen.addView(TitleView);

                /* 退出按钮布局 */
                ExitButton = new Button(pContext);
                RL_LayoutParams = new RelativeLayout.LayoutParams((int)(ExitButton_WIDTH * UI_X_Scale), (int)(ExitButton_HEIGHT * UI_Y_Scale));
                RL_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                RL_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                RL_LayoutParams.setMargins((int)(ExitButton_X * UI_X_Scale), (int)(ExitButton_Y * UI_Y_Scale), 0, 0);
                ExitButton.setLayoutParams(RL_LayoutParams);
                ExitButton.setBackgroundResource(R.drawable.exit_button_normal);
                // Swaps the button image on focus changes, for key navigation.
                ExitButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {                    //焦点切换选中事件监听器
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus)
                            ExitButton.setBackgroundResource(R.drawable.exit_button_focus); //有焦点时的状态颜色
                        else
                            ExitButton.setBackgroundResource(R.drawable.exit_button_normal); //无菜单项时的状态颜色
                    }
                });
                // Shows the focus image while the button is pressed; returning false lets the
                // click listener still fire.
                ExitButton.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event)         //触屏模式事件监听器
                    {
                        if (event.getAction() == MotionEvent.ACTION_DOWN)
                            v.setBackgroundResource(R.drawable.exit_button_focus); //有焦点时的状态颜色
                        else if (event.getAction() == MotionEvent.ACTION_UP)
                            v.setBackgroundResource(R.drawable.exit_button_normal); //无菜单项时的状态颜色
                        return false;
                    }
                });
                ExitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the same close path as the back key.
                        Exit();
                    }
                });
                screen.addView(ExitButton);

                /* 天气预报Activity视图布局 */
                WeatherView = (RelativeLayout)WeatherView_Init(pContext, UI_X_Scale, UI_Y_Scale);
                // WeatherView is added last, over the title and the button; its contents are laid
                // out in a second pass.
                screen.addView(WeatherView);
            }
        });
    }

    /* 创建并布置天气预报设置界面的各个UI部件 */
    View WeatherView_Init(Context pContext, float HScale, float VScale)
    {
        RelativeLayout.LayoutParams RL_LayoutParams;


		/* 计算并布置主要UI部件视图(大控件即一级视图,以便确定主要视图的位置并以此为参照来确定次一级视图) */

        /* 天气预报Activity布局 */
        WeatherView = new RelativeLayout(pContext);
        WeatherView.setBackgroundColor(Color.TRANSPARENT);
        // Sized from the screen scale and centered. For example, 1024 by 768 at scales 1.5 and
        // 1.125 gives 1536 by 864.
        RL_LayoutParams = new RelativeLayout.LayoutParams((int)(WeatherView_WIDTH * HScale), (int)(WeatherView_HEIGHT * VScale));
        RL_LayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        WeatherView.setLayoutParams(RL_LayoutParams);
        WeatherView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            // Second pass: once WeatherView has its real size, the inner views are built with a
            // scale measured against 1024 by 768. Their design positions are therefore relative to
            // WeatherView, not to the screen.
            @Override
            public void onGlobalLayout()
            {
                /* 移除监听 */
                WeatherView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                /* 获取当前的宽高 */
                WeatherView_Width = WeatherView.getWidth();
                WeatherView_Height = WeatherView.getHeight();

                /* 设置相关比例尺 */
                float UI_X_Scale = WeatherView_Width / (float) WeatherView_WIDTH, UI_Y_Scale = WeatherView_Height / (float) WeatherView_HEIGHT;


                // Add order sets drawing order, so the weather view, added last, is drawn over the
                // countries list.
                WeatherView.addView(ClimeView_Init(pContext, UI_X_Scale, UI_Y_Scale));
                WeatherView.addView(CountriesListView_Init(pContext, UI_X_Scale, UI_Y_Scale));
                WeatherView.addView(ClimesListView_Init(pContext, UI_X_Scale, UI_Y_Scale));
                WeatherView.addView(WeatherInfoView_Init(pContext, UI_X_Scale, UI_Y_Scale));
            }
        });

        // Returned empty; its children appear only after its own layout pass.
        return WeatherView;
    }
    /* 创建并布置天气预报设置界面上的城市名部分UI部件 */
    View ClimeView_Init(Context pContext, float HScale, float VScale)
    {
        RelativeLayout.LayoutParams RL_LayoutParams;

        // Shows the full name of the current clime, so clime must already be set by Clime_Init.
        ClimeView = new TextView(pContext);
        RL_LayoutParams = new RelativeLayout.LayoutParams((int)(ClimeView_WIDTH * HScale), (int)(ClimeView_HEIGHT * VScale));
        RL_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        RL_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        RL_LayoutParams.setMargins((int)(ClimeView_X * HScale), (int)(ClimeView_Y * VScale), 0, 0);
        ClimeView.setLayoutParams(RL_LayoutParams);
        ClimeView.setTextSize(screen.GetTextSize(20.0f));
        ClimeView.getPaint().setFakeBoldText(true); //设置字体Bold
        ClimeView.setGravity(Gravity.CENTER);
        ClimeView.setTextColor(Color.WHITE);
        ClimeView.setBackgroundColor(Color.TRANSPARENT);
        ClimeView.setText(GetClimeFullName(clime.Name));

        return ClimeView;
    }
    /* 创建并布置天气预报设置界面上的国家/省列表部分UI部件 */
    View CountriesListView_Init(Context pContext, float HScale, float VScale)
    {
        RelativeLayout.LayoutParams RL_LayoutParams;


        CountriesListView = new ListView(pContext);
        CountriesListView.setCacheColorHint(Color.TRANSPARENT); //不设置该属性则ScrollView中存在不刷新的问题(半透明情况)
        RL_LayoutParams = new RelativeLayout.LayoutParams((int)(CountriesListView_WIDTH * HScale), (int)(CountriesListView_HEIGHT * VScale));
        RL_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        RL_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        RL_LayoutParams.setMargins((int)(CountriesListView_X * HScale), (int)(CountriesListView_Y * VScale), 0, 0);
        CountriesListView.setLayoutParams(RL_LayoutParams);
        CountriesListView.setFocusable(false);
        // Disabled and not focusable, so key focus skips this list and the text color alone marks
        // the current country.
        CountriesListView.setEnabled(false); //设置该列表无效(功能无效,显示无效)
        String[] CountryNames = new String[CountriesList.size()];
        for(int i=0; i<CountriesList.size(); i++)
        {
            CountryNames[i] = CountriesList.get(i).Name;
        }
        // The adapter gets the country names and the current index, which it draws in white.
        CountriesListView.setAdapter(CountriesListView_Adapter = new CountriesList_Adapter(pContext, CountryNames, CountriesListP));
        CountriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Adds the chosen country's groups to ClimesList, moves the highlight, and hands
                // the list to the towns adapter, which redraws.
                ClimesList_Load(position);
                CountriesListView_Adapter.SetPosition(position);
                CountriesListView_Adapter.notifyDataSetChanged();
                ClimesListView_Adapter.Update(ClimesList);
            }
        });


        return CountriesListView;
    }
    View ClimesListView_Init(Context pContext, float HScale, float VScale)
    {
        RelativeLayout.LayoutParams RL_LayoutParams;


        ClimesListView = new ExpandableListView(pContext);
        ClimesListView.setCacheColorHint(Color.TRANSPARENT); //不设置该属性则ScrollView中存在不刷新的问题(半透明情况)
        int ListWidth = (int)((ClimesListView_WIDTH - 10) * HScale);
        RL_LayoutParams = new RelativeLayout.LayoutParams((int)(ClimesListView_WIDTH * HScale), (int)(ClimesListView_HEIGHT * VScale));
        RL_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        RL_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        RL_LayoutParams.setMargins((int)(ClimesListView_X * HScale), (int)(ClimesListView_Y * VScale), 0, 0);
        ClimesListView.setLayoutParams(RL_LayoutParams);
        ClimesListView.setSelector(getResources().getDrawable(R.drawable.climes_list_selector));
        // The adapter gets the ClimesListP array itself, so writes to ClimesListP in the child
        // click handler change its highlight directly.
        ClimesListView.setAdapter(ClimesListView_Adapter = new ClimesList_Adapter(pContext, ClimesList, ClimesListP));
        // Opens the saved group and selects the saved town; ClimesListView_ExpandGroupPosition
        // tracks the one open group.
        ClimesListView.expandGroup(ClimesListView_ExpandGroupPosition = ClimesListP[0]);
        ClimesListView.setSelectedChild(ClimesListView_ExpandGroupPosition, ClimesListP[1], true);
        ClimesListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
        {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
            {
                // Keeps at most one group open. A tap on an open group closes it; otherwise the
                // tracked group is closed before the tapped one opens.
                if(ClimesListView.isGroupExpanded(groupPosition))
                {
                    ClimesListView.collapseGroup(groupPosition);
                }
                else
                {
                    ClimesListView.collapseGroup(ClimesListView_ExpandGroupPosition);
                    ClimesListView.expandGroup(groupPosition);
                    ClimesListView.setSelectedGroup(groupPosition);
                    ClimesListView_ExpandGroupPosition = groupPosition;
                }
                // Returning true stops the list's own expand or collapse, which would undo the
                // handling above.
                return true;
            }
        });
        ClimesListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
        {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
            {
                // Updates the shared indices, which the adapter reads, then rebuilds clime;
                // SetClime also saves the choice and requests new weather.
                ClimesListP[0] = groupPosition;
                ClimesListP[1] = childPosition;

                clime = SetClime(CountriesListP, ClimesListP[0], ClimesListP[1]);

                // Redraws so the old town loses the highlight and the new one gains it.
                ClimesListView_Adapter.notifyDataSetChanged();
                ClimeView.setText(GetClimeFullName(clime.Name));

                return false;
            }
        });
        ClimesListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                /* 移除监听 */
                ClimesListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // Once the towns list is laid out, it takes focus so that key navigation starts
                // there.
                UIStartFocusView = ClimesListView;
                UIStartFocusView.setFocusable(true);
                UIStartFocusView.setFocusableInTouchMode(true);
                UIStartFocusView.requestFocus();
                UIStartFocusView.requestFocusFromTouch();
            }
        });

        return ClimesListView;
    }
    View WeatherInfoView_Init(Context pContext, float HScale, float VScale)
    {
        RelativeLayout.LayoutParams RL_LayoutParams;

        // A repeated call returns the existing view and does not register a second receiver.
        if(WeatherInfoView_StartFlag) return weatherInfoView;
        WeatherInfoView_StartFlag = true;

        weatherInfoView = new WeatherInfoView(pContext, HScale, VScale, screen);
        weatherInfoView.setBackgroundColor(Color.TRANSPARENT);
        RL_LayoutParams = new RelativeLayout.LayoutParams((int)(weatherInfoView_WIDTH * HScale), (int)(weatherInfoView_HEIGHT * VScale));
        RL_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        RL_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        RL_LayoutParams.setMargins((int)(weatherInfoView_X * HScale), (int)(weatherInfoView_Y * VScale), 0, 0);
        weatherInfoView.setLayoutParams(RL_LayoutParams);

        // The listener is stored in a static field so that the service started for each broadcast
        // can reach it.
        WeatherServerListener = new WeatherInfo.OnInfoUpdateListener()
        {
            @Override
            public void OnInfoUpdated(final String information)
            {
                // ParseWeatherInfo returns null for empty text or for any missing key, which leads
                // to the failure texts below.
                WeatherInformation.Information weatherInfo = ParseWeatherInfo(information);
                if(weatherInfoView != null)
                {
                    // Shows the reading only if temperature and weather are non-empty and the
                    // image name is non-null; the image name itself is not passed to the view.
                    if(weatherInfo != null && !weatherInfo.temp.equals("") && weatherInfo.temp != null && !weatherInfo.weather.equals("") && weatherInfo.weather != null && weatherInfo.img != null)
                    {
                        weatherInfoView.info.City = weatherInfo.city;
                        weatherInfoView.info.Temp = weatherInfo.temp;
                        weatherInfoView.info.Weather = weatherInfo.weather;
                        weatherInfoView.info.Wind = weatherInfo.wind;
                        weatherInfoView.info.FL = weatherInfo.fl;
                        weatherInfoView.Update(weatherInfoView.info);
                    }
                    else
                    {
                        // The failure texts fill City, Temp, Weather and Wind; FL keeps its last
                        // value.
                        weatherInfoView.info.City = "天气信息";
                        weatherInfoView.info.Temp = "更新失败！";
                        weatherInfoView.info.Weather = "网络或信息提取有误。";
                        weatherInfoView.info.Wind = "请稍后重试。";
                        weatherInfoView.Update(weatherInfoView.info);
                    }
                }
            }

            @Override
            public void OnInfoPreUpdate()
            {
                // Placeholder texts shown while an update runs.
                weatherInfoView.info.City = "天气信息";
                weatherInfoView.info.Temp = "更新中...";
                weatherInfoView.info.Weather = "请稍后。";
                weatherInfoView.info.Wind = "";
                weatherInfoView.Update(weatherInfoView.info);
            }
        };
        // Priority 0 goes into the filter; priority matters only for ordered broadcasts.
        ClientReceiver_Start(0);


        return weatherInfoView;
    }
    /**
     * Undoes the registration made in WeatherInfoView_Init; the flag makes any second call do
     * nothing.
     */
    public void WeatherInfoView_Close()
    {
        if(WeatherInfoView_StartFlag)
        {
            WeatherInfoView_StartFlag = false;
            ClientReceiver_Close(context);
        }
    }


    /**
     ****************************************************************************************************
     **/
    /* 天气预报Activity布局下的城市列表 */
    private class CountriesList_Adapter extends BaseAdapter
    {
        Context context;

        /**
         * The entry at this index is drawn in white; all others are light gray.
         */
        int ListP;
        String[] List;

        public CountriesList_Adapter(Context pContext, String[] pList, int pPosition)
        {
            context = pContext;
            List = pList;


            SetPosition(pPosition);
        }

        /**
         * Only stores the index; the caller must call notifyDataSetChanged to redraw, as the
         * countries click handler does.
         */
        public int SetPosition(int pPosition)
        {
            ListP = pPosition;

            return ListP;
        }

        @Override
        public int getCount()
        {
            return List.length;
        }

        @Override
        public Object getItem(int position)
        {
            // Returns the position, not the name.
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            final ItemView Item;

            // Rows are reused through the tag. The text and color are set on every call, so a
            // reused row shows the right entry.
            if(convertView == null)
            {
                // Index records the position the row was first made for and is not updated when
                // the row is reused.
                Item = new ItemView(context, position);

                AbsListView.LayoutParams ListView_Params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); //默认为wrap_content
                Item.setLayoutParams(ListView_Params);
                convertView = Item;
                convertView.setTag(Item);
            }
            else
            {
                Item = (ItemView)convertView.getTag();
            }
            Item.Text.setText(List[position]);

            if(ListP == position)
            {
                Item.Text.setTextColor(Color.WHITE);
                Item.setBackgroundColor(Color.TRANSPARENT);
            }
            else
            {
                Item.Text.setTextColor(Color.LTGRAY);
                Item.setBackgroundColor(Color.TRANSPARENT);
            }


            return convertView;
        }

        class ItemView extends RelativeLayout
        {
            Context context;
            public int Index;
            public TextView Text;
            RelativeLayout Layout;

            public ItemView(Context pContext, int pIndex)
            {
                super(pContext);

                context = pContext;
                Index = pIndex;

                addView(Text = new TextView(context));
                RelativeLayout.LayoutParams RL_LayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                Text.setLayoutParams(RL_LayoutParams);
                Text.setGravity(Gravity.CENTER);
                Text.setTextSize(screen.GetTextSize(20.0f));
            }
        }
    }

    /* 天气预报Activity布局下的城市列表的具体城市列表 */
    private class ClimesList_Adapter extends BaseExpandableListAdapter
    {
        Context context;
        /**
         * After construction this is the caller's array, the activity's ClimesListP, shared rather
         * than copied.
         */
        public int[] ListP = new int[2];
        List<myClimesList> List;
        boolean ChildView_Update_Flag = true;


        public ClimesList_Adapter(Context pContext, List<myClimesList> pList, int[] pPosition)
        {
            context = pContext;
            List = pList;
            ListP = pPosition;
        }

        /**
         * Swaps in a group list and redraws; returns the new group count.
         */
        public int Update(List<myClimesList> pList)
        {
            List = pList;
            notifyDataSetChanged();

            return List.size();
        }

        @Override
        public Object getChild(int groupPosition, int childPosition)
        {
            // Null when the list, the group or its town list is null.
            return (List != null) && (List.get(groupPosition) != null) && (List.get(groupPosition).Item != null) ? List.get(groupPosition).Item.get(childPosition) : null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition)
        {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
        {
            final myChildView Item;

            if(convertView == null)
            {
                Item = new myChildView(context, groupPosition, childPosition);
                Item.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                convertView = Item;
                convertView.setTag(Item);
            }
            else
            {
                Item = (myChildView)convertView.getTag();
            }
            // Every call resets the text and both colors, because rows are reused across
            // positions.
            Item.Text.setText(List.get(groupPosition).Item.get(childPosition));

            // Only the town at ClimesListP is highlighted, with white text on a solid fill color.
            if(ListP[0] == groupPosition && ListP[1] == childPosition)
            {
                Item.Text.setTextColor(Color.WHITE);
                Item.Text.setBackgroundColor(0xff4682b4);
            }
            else
            {
                Item.Text.setTextColor(Color.GRAY);
                // Resource 0 removes the fill, which a reused row may still carry from the
                // highlight.
                Item.Text.setBackgroundResource(0);
            }


            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition)
        {
            // 0 when the list, the group or its town list is null.
            return ((List != null) && (List.get(groupPosition) != null) && (List.get(groupPosition).Item != null)) ? List.get(groupPosition).Item.size() : 0;
        }

        @Override
        public Object getGroup(int groupPosition)
        {
            return List != null ? List.get(groupPosition) : null;
        }

        @Override
        public int getGroupCount()
        {
            return List != null ? List.size() : 0;
        }

        @Override
        public long getGroupId(int groupPosition)
        {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
        {
            final myGroupView Item;

            if(convertView == null)
            {
                Item = new myGroupView(context, groupPosition);
                Item.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                convertView = Item;
                convertView.setTag(Item);
            }
            else
            {
                Item = (myGroupView)convertView.getTag();
            }
            // Four leading spaces indent the group title, which is left-aligned.
            Item.Text.setText("    " + List.get(groupPosition).Text);

            // The group holding the chosen town is white; all other groups are gray.
            if(ListP[0] == groupPosition)
            {
                Item.Text.setTextColor(Color.WHITE);
            }
            else
            {
                Item.Text.setTextColor(Color.GRAY);
            }


            return convertView;
        }

        @Override
        public boolean hasStableIds()
        {
            // The ids are positions, which change when the list is swapped, so they are reported
            // as not stable.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition)
        {
            // Every town is clickable, which the child click handler relies on.
            return true;
        }

        /**
         * Row view for one town; Index keeps the child position from creation only.
         */
        class myChildView extends RelativeLayout
        {
            Context context;
            public int Index;
            public TextView Text;
            RelativeLayout Layout;

            public myChildView(Context pContext, int pGroupIndex, int pChildIndex)
            {
                super(pContext);

                context = pContext;
                Index = pChildIndex;

                Text = new TextView(context);
                RelativeLayout.LayoutParams RL_LayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                RL_LayoutParams.addRule(CENTER_IN_PARENT);
                Text.setLayoutParams(RL_LayoutParams);
                Text.setGravity(Gravity.CENTER);
                Text.setTextSize(screen.GetTextSize(20.0f));
                Text.setTextColor(Color.WHITE);
                Text.setBackgroundColor(Color.TRANSPARENT);

                addView(Text);
            }
        }

        /**
         * Row view for one group title, with its text left-aligned.
         */
        class myGroupView extends RelativeLayout
        {
            Context context;
            public int Index;
            public TextView Text;
            RelativeLayout Layout;

            public myGroupView(Context pContext, int pIndex)
            {
                super(pContext);

                context = pContext;
                Index = pIndex;

                Text = new TextView(context);
                RelativeLayout.LayoutParams RL_LayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                RL_LayoutParams.addRule(CENTER_IN_PARENT);
                Text.setLayoutParams(RL_LayoutParams);
                Text.setGravity(Gravity.LEFT);
                Text.setTextSize(screen.GetTextSize(20.0f));
                Text.setTextColor(Color.WHITE);
                Text.setBackgroundColor(Color.TRANSPARENT);

                addView(Text);
            }
        }
    }



    /**
     ****************************************************************************************************
     **/
    // 解析天气信息
    WeatherInformation.Information ParseWeatherInfo(String Data)
    {
        // Returns null for empty input; otherwise a new Information filled from the weatherinfo
        // object.
        WeatherInformation.Information info = null;

        if(Data == null || "".equals(Data)) return info;

        info = new WeatherInformation.Information();

        /* {"weatherinfo": {"city": "深圳", "cityid": "101280601", "temp": "34", "WD": "东南风", "WS": "1级", "SD": "70%", "AP": "1003hPa", "njd": "4km", "WSE": "1", "time": "17:30", "sm": "3.5", "isRadar": "1", "Radar": "JC_RADAR_AZ9010_JB"}}
         * {"weatherinfo": {"city": "珠海", "cityid": "101280701", "temp": "24", "WD": "西风", "WS": "1级", "SD": "71%", "AP": "1010hPa", "njd": "1km", "WSE": "<3", "time": "15:05", "sm": "9.6", "weather": "晴", "weathere": "sunny"}}
         */
        try
        {
            // getString throws if a key is absent, and the catch then returns null, so every key
            // read below must be present.
            JSONObject jsonObject = new JSONObject(Data);
            JSONObject Info_JSON = jsonObject.getJSONObject("weatherinfo");

            info.city = Info_JSON.getString("city");
            System.out.println(info.city);
            info.temp = Info_JSON.getString("temp");
            System.out.println(info.temp);
            info.weather = Info_JSON.getString("weather");
            System.out.println(info.weather);
            info.cityid = Info_JSON.getString("cityid");
            System.out.println(info.cityid);

            // These fields are read here, but the listener in WeatherInfoView_Init does not show
            // them.
            info.date_y = Info_JSON.getString("date_y");
            System.out.println(info.date_y);
            info.week = Info_JSON.getString("week");
            System.out.println(info.week);
            info.fchh = Info_JSON.getString("fchh");
            System.out.println(info.fchh);
            info.img = Info_JSON.getString("img");
            System.out.println(info.img);
            info.img_title = Info_JSON.getString("img_title");
            System.out.println(info.img_title);

            info.wind = Info_JSON.getString("wind");
            System.out.println(info.wind);
            info.fl = Info_JSON.getString("fl");
            System.out.println(info.fl);
            info.index = Info_JSON.getString("index");
            System.out.println(info.index);
            info.index_uv = Info_JSON.getString("index_uv");
            System.out.println(info.index_uv);
            info.index_co = Info_JSON.getString("index_co");
            System.out.println(info.index_co);
        }
        catch (Exception e)
        {
            info = null;
        }

        return info;
    }
    // 注册接收天气预报数据的广播接收器
    Intent ClientReceiver_Start(int Priority)
    {
        // Only broadcasts with this action reach the receiver.
        IntentFilter Filter = new IntentFilter("com.valtedor.weather_client.WEATHER_INFO");
        Filter.setPriority(Priority);
        weatherReceiver = new WeatherReceiver();
        // Returns what registerReceiver returns: the current sticky broadcast matching the filter,
        // or null.
        return registerReceiver(weatherReceiver, Filter);
    }
    void ClientReceiver_Close(Context pContext)
    {
        // Unregisters the receiver created by ClientReceiver_Start.
        unregisterReceiver(weatherReceiver);
    }

    /* 天气信息更新处理器 */
    class WeatherInfoUpdate_Handler extends Handler
    {
        /* 更新完成 */
        public final int UPDATED = 0x00;
        /* 正在更新 */
        public final int UPDATING = UPDATED + 0x02;


        /**
         * Handles UPDATED (0) and UPDATING (2); for UPDATED, mes.obj must be the weather text as a
         * String. Any other code is ignored.
         */
        @Override
        public void handleMessage(Message mes)
        {
            switch (mes.what)
            {
                /* 天气信息已更新 */
                case UPDATED:

                    // Same null guard as in the service: if no listener is set, no call is made.
                    if (WeatherServerListener != null)
                        WeatherServerListener.OnInfoUpdated((String)mes.obj);

                    break;


                /* 天气信息更新中... */
                case UPDATING:

                    if (WeatherServerListener != null)
                        WeatherServerListener.OnInfoPreUpdate();

                    break;


                default:
                    break;
            }
        }
    }
}
