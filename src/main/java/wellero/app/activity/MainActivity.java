/*
 * Builds the app's main screen in code: a top bar with a logo, a greeting and a horizontally
 * scrollable row of buttons, above a web view that shows the store, news and login pages. onCreate
 * records the screen size and, on API 23 and later, requests any missing runtime permissions;
 * initial() then runs either at once or from onRequestPermissionsResult after the user answers.
 * initial() fills the shared static state in Config, GlobalSetting and DownloadQueue, creates the
 * storage folders, opens the SQLite database, computes the scale values, builds the views and
 * loads the store page. While a user is logged in, a background thread checks the news endpoint,
 * waits ten seconds between checks, and swaps the news icon on the UI thread.
 */
package wellero.app.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import wellero.app.view.MainButton;
import wellero.app.view.WebPageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Web.DownloadQueue;
import jalsanor.hamastars.ebook.Web.HttpClient;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.UnitOperation;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.GuideView;
import jalsanor.hamastars.ebook.view.LoginView;

public class MainActivity extends Activity {
    private final String TAG = "MainActivity";
    /**
     * Set in initial() as the DPI ratio times the device size divided by 10, so a DPI ratio of 2.0
     * and a device size of 7 give 1.4; most pixel sizes on this screen are multiplied by it.
     */
    public static float scaledRatio=1f;//尺寸比例
    /**
     * Recomputed in initial() as pixel2Sp of 24 * scaledRatio, which is 33.6 px when scaledRatio
     * is 1.4; the greeting uses 0.8 of it.
     */
    public static float textSize=14f;//字體大小

    public static String topbarTextColor="#323232";
    /**
     * Holds this activity for the anonymous listeners and runnables below, where `this` would
     * refer to the listener object instead.
     */
    private MainActivity mainActivity=null;

    private RelativeLayout mainLayout=null;
    private LinearLayout topBarView=null;
    private RelativeLayout logoView=null;

    private TextView userText=null;
    private  MainButton bookStoreButton=null;
    private  MainButton bookcaseButton=null;
    private  MainButton newsButton=null;
    private  MainButton guideButton=null;
    public MainButton logoutButton=null;
    public MainButton registerButton=null;

    private Drawable noNewsIcon=null;
    private Drawable hasNewsIcon=null;

    /**
     * A new client is created for each news request, on the polling thread or a click thread, and
     * stored here.
     */
    private HttpClient newsHttpClient=null;
    /**
     * Built on first use with the login token held at that moment, then reused by both the click
     * handler and the polling loop.
     */
    private HashMap<String,String> getNewsStateParams=null;

    private LoginView loginView=null;
    private WebPageView webPageView=null;

    /**
     * Created lazily on the first guide click and then reused, so it is added to mainLayout only
     * once.
     */
    private GuideView guideView = null;

    //main button width
    private int buttonWidth = 170;

    //topbar setting
    private String topbarBgColor="#eff6f9";
    /**
     * Colour of the thin line drawn under the top bar, parsed with Color.parseColor like the other
     * hex strings.
     */
    private String topbarBottomLineBgColor="#adb5b8";

    /**
     * requestWindowFeature has to be called before any content is set; that is safe here because
     * setContentView only happens later, inside initial().
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The screen size is stored in Config before the layout is built, because initial() sizes
        // the scroll area and the web view from Config.ScreenWidth and Config.ScreenHeight.
        int[] ss= Utility.getScreenSize(MainActivity.this);
        Config.ScreenWidth=ss[0];
        Config.ScreenHeight=ss[1];
        mainActivity=this;
        // Runtime permissions exist only from API 23; on older versions they are granted at
        // install time, so initial() runs straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions=new ArrayList();
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED)
                permissions.add(Manifest.permission.ACCESS_NETWORK_STATE);
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED)
                permissions.add(Manifest.permission.INTERNET);
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED)
                permissions.add(Manifest.permission.GET_ACCOUNTS);
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
                permissions.add(Manifest.permission.RECORD_AUDIO);
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                permissions.add(Manifest.permission.CAMERA);

            // Only the permissions not yet granted are requested, with request code 0; when every
            // permission is already granted there is no dialog and initial() runs directly.
            if (permissions.size()>0){
                // requestPermissions takes a String array, so the list is copied into one of the
                // same size.
                String strPermissions[]=new String[permissions.size()];
                for (int i=0;i<permissions.size();i++){
                    strPermissions[i]=permissions.get(i);
                }
                ActivityCompat.requestPermissions(MainActivity.this, strPermissions, 0);
            }else{
                initial();
            }
        }
        else {
            initial();
        }
    }
    /**
     * The application setup runs before the path, database and layout steps, which read the Config
     * fields it fills.
     */
    private void initial(){
        initApplication();
        //set path
        initPath();

        Utility.initSQLite(this,false,Config.dbName);

        // The layout helper is constructed with this activity before its static scaledRatioByDpi
        // and getDeviceSize methods are called.
        new CheckDeviceLayout(this);
        scaledRatio=(float)(CheckDeviceLayout.scaledRatioByDpi()*CheckDeviceLayout.getDeviceSize(this)/10.0);
        textSize= UnitOperation.pixel2Sp(this,24*scaledRatio);
        // The button width is scaled in place: 170 * 1.4 gives 238 px.
        buttonWidth = (int)((float)buttonWidth*scaledRatio);

        //main layout初始化
        mainLayout=new RelativeLayout(this);
        RelativeLayout.LayoutParams fm=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        mainLayout.setLayoutParams(fm);
        setContentView(mainLayout);

        //先加入頂部的bar來放入大項按鈕跟文字
        int topBarHeight=(int)(50*CheckDeviceLayout.scaledRatioByDpi());
        // The top bar height uses only the DPI ratio, not scaledRatio, so a DPI ratio of 2 gives
        // 100 px. This vertical container stacks the coloured bar on top of a thin border line.
        topBarView=new LinearLayout(this);
        topBarView.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams browser_url_bar_lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,topBarHeight);
        topBarView.setLayoutParams(browser_url_bar_lp);
        mainLayout.addView(topBarView);
        LinearLayout topBar=new LinearLayout(this);
        topBar.setOrientation(LinearLayout.HORIZONTAL);
        topBar.setBackgroundColor(Color.parseColor(topbarBgColor));
        // The coloured bar leaves room for the border line below it: with topBarHeight 100 and
        // scaledRatio 1.4, the border is (int)2.8 = 2 px and the bar is 98 px, which adds back up
        // to 100.
        LinearLayout.LayoutParams topBarLP=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,topBarHeight-(int)(2*scaledRatio));
        topBarView.addView(topBar,topBarLP);
        RelativeLayout topBarBrderLine=new RelativeLayout(this);
        topBarBrderLine.setBackgroundColor(Color.parseColor(topbarBottomLineBgColor));
        RelativeLayout.LayoutParams topBarBrderLineLP=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,(int)(2*scaledRatio));
        topBarView.addView(topBarBrderLine,topBarBrderLineLP);

        //logo
        logoView=new RelativeLayout(this);
        // The logo is 185 by 60 units scaled, and its 185 width is part of the 385 subtracted for
        // the scroll area further down.
        LinearLayout.LayoutParams logoLP=new LinearLayout.LayoutParams((int)(185*scaledRatio),(int)(60*scaledRatio));
        logoLP.gravity= Gravity.CENTER_VERTICAL;
        logoView.setLayoutParams(logoLP);
        logoView.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("App"+ File.separator+"logo.png")));
        topBar.addView(logoView);
        //logo 長按開啟系統訊息
        logoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //獲取長按時的APP訊息
                try {
                    String appVersion;

                    PackageManager manager = mainActivity.getPackageManager();
                    PackageInfo info = manager.getPackageInfo(mainActivity.getPackageName(), 0);
                    appVersion = info.versionName; // 版本名
                    AlertDialog.Builder alert = new AlertDialog.Builder(mainActivity);

                    String showMessage="APP Version: " + appVersion;
                    if(GlobalSetting.isLogIn){
                        showMessage+="\n"+"User: "+GlobalSetting.UserName+"\n"+"UserID: "+GlobalSetting.Account;
                    }
                    alert.setMessage(showMessage);
                    alert.setNeutralButton("確定", null);
                    alert.show();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
        });

        //user settings
        userText=new TextView(this);
        userText.setText("訪客, 您好");
        userText.setTextSize(textSize*0.8F);
        userText.setTextColor(Color.parseColor(topbarTextColor));
        // The greeting is 190 wide with a 10 left margin; together with the 185 logo that makes
        // the 385 units the scroll area subtracts from the screen width.
        RelativeLayout.LayoutParams userTextLP=new RelativeLayout.LayoutParams((int)(190*scaledRatio),topBarHeight);
        userTextLP.leftMargin=(int)(10*scaledRatio);
        userText.setLayoutParams(userTextLP);
        userText.setGravity(Gravity.CENTER_VERTICAL);
        topBar.addView(userText);

        //橫向 scroll view
        HorizontalScrollView hscrollView=new HorizontalScrollView(this);
        // The buttons get the width left over after the logo and greeting: with a 1280 px screen
        // and scaledRatio 1.4, 1280 - (int)539 = 741 px, and the buttons scroll sideways if they
        // need more. A height of -1 is MATCH_PARENT.
        RelativeLayout.LayoutParams hscrollViewLP=new RelativeLayout.LayoutParams(Config.ScreenWidth-(int)(385*scaledRatio),-1);
        hscrollViewLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        hscrollView.setLayoutParams(hscrollViewLP);
        topBar.addView(hscrollView);
        //button region
        LinearLayout buttonsBar=new LinearLayout(this);
        buttonsBar.setOrientation(LinearLayout.HORIZONTAL);
        hscrollView.addView(buttonsBar);

        //  book store
        bookStoreButton=new MainButton(this,"App"+File.separator+"mainButton"+File.separator+"bookStore.png","電子書城");
        // These params are shared by the store, bookcase, news, guide and logout buttons, giving
        // each a 40-unit right margin; the register button, added last, gets its own params
        // without a margin.
        LinearLayout.LayoutParams bookStoreButtonLP=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,-1);
        bookStoreButtonLP.rightMargin=(int)(40*scaledRatio);
        bookStoreButton.setLayoutParams(bookStoreButtonLP);
        buttonsBar.addView(bookStoreButton);
        bookStoreButton.setOnClickListener(bookStoreClickEvent);

        //  bookcase
        bookcaseButton=new MainButton(this,"App"+File.separator+"mainButton"+File.separator+"bookcase.png","我的書架");
        bookcaseButton.setLayoutParams(bookStoreButtonLP);
        buttonsBar.addView(bookcaseButton);
        bookcaseButton.setOnClickListener(bookcaseClickEvent);

        //  news
        noNewsIcon=new BitmapDrawable(null,LoadAssetsImage.loadBitmap("App"+File.separator+"mainButton"+File.separator+"news.png"));
        hasNewsIcon=new BitmapDrawable(null,LoadAssetsImage.loadBitmap("App"+File.separator+"mainButton"+File.separator+"newsHasNew.png"));
        newsButton=new MainButton(this,"App"+File.separator+"mainButton"+File.separator+"news.png","最新消息");
        newsButton.setLayoutParams(bookStoreButtonLP);
        buttonsBar.addView(newsButton);
        newsButton.setOnClickListener(newsClickEvent);

        //  guide
        guideButton=new MainButton(this,"App"+File.separator+"mainButton"+File.separator+"guide.png","操作指引");
        guideButton.setLayoutParams(bookStoreButtonLP);

        //  logout
        logoutButton=new MainButton(this,"App"+File.separator+"mainButton"+File.separator+"login.png", Utility.getString("login","登入"));
        logoutButton.setLayoutParams(bookStoreButtonLP);
        buttonsBar.addView(logoutButton);
        logoutButton.setOnClickListener(logoutClickEvent);

        //  register
        registerButton=new MainButton(this,"App"+File.separator+"mainButton"+File.separator+"register.png","註冊");
        registerButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,-1));
        buttonsBar.addView(registerButton);
        registerButton.setOnClickListener(registerClickEvent);

        //web 初始化
        webPageView=new WebPageView(this);
        // The web view is as wide as the screen and as tall as the screen minus the top bar, and
        // it is pinned to the bottom so it sits just below the bar.
        RelativeLayout.LayoutParams browser_webView_lp=new RelativeLayout.LayoutParams(Config.ScreenWidth,Config.ScreenHeight-topBarHeight);
        browser_webView_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        webPageView.setLayoutParams(browser_webView_lp);
        mainLayout.addView(webPageView);
        // The store listener is called directly so the store page is the start page; it ignores
        // its View argument, so null is acceptable here.
        bookStoreClickEvent.onClick(null);

        //取得新消息通知
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(GlobalSetting.isLogIn){
                    updateNewsIcon();
                }
            }
        }).start();
    }

    //按鈕點擊事件
    private View.OnClickListener bookStoreClickEvent = new View.OnClickListener() {
        // Listener fields are initialised when the activity is constructed, before onCreate, so
        // they already exist when initial() assigns them. loadWebPage adds &v=m to this URL
        // because it already contains a '?'.
        public void onClick(View v) {
            loadWebPage(Config.HOST_URL+"phone.html?href=/");
        }
    };
    private View.OnClickListener bookcaseClickEvent = new View.OnClickListener() {
        public void onClick(View v) {
            //開啟書架
            Intent intent=new Intent();
            // Opens the bookcase screen as a separate activity through an explicit intent.
            intent.setClass(mainActivity, FliperBookCase.class);
            mainActivity.startActivity(intent);
        }
    };
    private View.OnClickListener newsClickEvent = new View.OnClickListener() {
        public void onClick(View v) {
            loadWebPage(Config.HOST_URL+"news");
            // The icon is reset to no-news at once when the user opens the news page, without
            // waiting for the request below.
            newsButton.getIconView().setBackground(noNewsIcon);
            //讀取新訊息
            Thread t=new Thread(new Runnable() {
                @Override
                public void run() {
                    if(getNewsStateParams==null){
                        getNewsStateParams=new HashMap<>();
                        getNewsStateParams.put("Authorization", GlobalSetting.loginToken);
                    }
                    newsHttpClient=new HttpClient(Config.HOST_URL+"api/News/new",getNewsStateParams);
                    newsHttpClient.setPost();
                    newsHttpClient.getResult();//有值時變為已讀取的通知
                }
            });
            t.start();
        }
    };
    private View.OnClickListener guideClickEvent = new View.OnClickListener() {
        public void onClick(View v) {
            // The guide is built once with a single image from the assets and added to mainLayout;
            // later clicks only call show() again.
            if (guideView == null) {
                guideView = new GuideView(mainActivity);
                List<String> lst = new ArrayList<String>();
                lst.add("App" + File.separator + "guide" + File.separator + "main" + File.separator + "01.jpg");
                guideView.setImageList(lst);
                mainLayout.addView(guideView);
            }
            guideView.show();
        }
    };
    private View.OnClickListener logoutClickEvent = new View.OnClickListener() {
        public void onClick(View v) {
            // Logging out loads the sign-out anchor directly, bypassing loadWebPage's v=m
            // parameter and network check. It resets the shared login state to the guest account
            // and restores the login label and icon. It also shows the register button again, and
            // since UserName is now empty, showName displays the guest greeting.
            if(GlobalSetting.isLogIn){
                webPageView.loadUrl(Config.HOST_URL+"#signout");
                //登出
                GlobalSetting.isLogIn=false;
                logoutButton.setText(Utility.getString("login","登入"));
                logoutButton.getIconView().setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("App"+File.separator+"mainButton"+File.separator+"login.png")));
                //註冊
                registerButton.setVisibility(View.VISIBLE);//顯示
                GlobalSetting.Account="guest";
                GlobalSetting.UserName="";
                showName();
            }else{
                // When no one is logged in, the same button opens the auth page through
                // loadWebPage instead.
                loadWebPage(Config.HOST_URL+"phone.html?href=/auth");
            }
        }
    };

    private View.OnClickListener registerClickEvent = new View.OnClickListener() {
        public void onClick(View v) {
            // Loads the sign-up anchor directly, without the v=m parameter or the network check
            // that loadWebPage applies.
            webPageView.loadUrl(Config.HOST_URL+"#signup");
        }
    };

    //以最新資訊檢查消息通知一次
    public void updateNewsIcon(){
        // The request is sent only while this activity is the current one. In any other state, the
        // method still sleeps and calls itself again as long as a user is logged in, so polling
        // resumes when this screen comes back.
        if(GlobalSetting.currentActivity instanceof MainActivity){
            if(getNewsStateParams==null){
                getNewsStateParams=new HashMap<>();
                getNewsStateParams.put("Authorization", GlobalSetting.loginToken);
            }
            newsHttpClient=new HttpClient(Config.HOST_URL+"api/News/new",getNewsStateParams);
            String result=newsHttpClient.getResult();//有值時表示未讀消息有新的
            //作出結果
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        if(result.contains("true")){
                            newsButton.getIconView().setBackground(hasNewsIcon);
                        }else{
                            newsButton.getIconView().setBackground(noNewsIcon);
                        }
                    }catch (Exception e)
                    {

                    }
                }
            });
        }
        try{
            //執行週期10s
            Thread.sleep(10000);
        }catch (InterruptedException e){}
        // Each call sleeps ten seconds and then calls itself again, so logging out ends the chain
        // after the current sleep finishes.
        if(GlobalSetting.isLogIn){
            updateNewsIcon();//遞迴式呼叫
        }
    }

    //讀取網頁
    public void loadWebPage(String url){
        //加上手機版網頁參數
        if(url.contains("?"))
            url+="&v=m";
        else
            url+="?v=m";

        // The mobile flag is appended with '&' when the URL already has a query and with '?'
        // otherwise, so HOST_URL + "news" becomes HOST_URL + "news?v=m". Without a connection, a
        // dialog is shown and the web view keeps its current page.
        if(Utility.isConnectingToNetwork(this)){
            webPageView.loadUrl(url);
        }else{
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(Utility.getString("networkFail","無網路連線"));
            builder.setNeutralButton(Utility.getString("okMsg","確定"),null);
            builder.show();
        }
    }

    //使用者名稱
    public void showName(){
        // UserName must not be null, because equals is called on it. An empty name is replaced by
        // the guest label and written back to GlobalSetting, so later readers see that label too.
        if(GlobalSetting.UserName.equals("")){
            GlobalSetting.UserName="訪客";
        }
        userText.setText(GlobalSetting.UserName+", 您好");//顯示登入使用者名稱
    }

    @Override
    public void onRequestPermissionsResult(int permsReqCode,String[] params,int[] grantResults){
        // initial() runs whatever the request code and whichever permissions were granted or
        // denied, so the screen is built even when the user refuses.
        initial();
    }

    @Override
    public void onResume(){
        super.onResume();
        // The news polling in updateNewsIcon() runs only while this screen is the current one.
        GlobalSetting.currentActivity = this;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // This only refreshes the sizes stored in Config; views already built in initial() keep
        // the sizes they were created with.
        super.onConfigurationChanged(newConfig);
        int[] ss= Utility.getScreenSize(MainActivity.this);
        Config.ScreenWidth=ss[0];
        Config.ScreenHeight=ss[1];
    }

    //for application to initial
    private void initApplication(){
        // Fills the static Config used across the app. osVersion is parsed from the string form of
        // the SDK level.
        Config.assetManager = this.getAssets();
        Config.osVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
        Config.PackageName = getPackageName();
        //PlatForm setup
        Config.setPlatForm(Config.osVersion,this);
        //set version
        Config.setVersion(getPackageName(),this);
        Config.setDirectoryPath(getPackageName(),this);
        Config.setStrings(this);
        // The root directory path is the modified root path joined to the default bookcase
        // category with a '/'.
        Config.RootDirectoryPath = Config.ModifyRootDirectoryPath + "/" + Config.defaultBookCaseCategoryType;
        // The app's static state is built now; activities that find it reset restart the app.
        GlobalSetting.valueHasBeenReseted = false;

        //reset download queue
        if (DownloadQueue.downloadURLQueue != null) {
            // Static lists outlive the activity within the same process, so an existing download
            // queue is emptied instead of replaced, and a new one is created only when none
            // exists.
            DownloadQueue.downloadURLQueue.clear();
        }
        else {
            DownloadQueue.downloadURLQueue = new ArrayList();
        }
    }

    private void initPath(){
        // On Android 10 and later, the storage root moves to a subfolder of the app-specific
        // external files directory; on older versions it keeps the value Config.SDCardRoot already
        // holds.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            //Android 10以上 改用App專屬的外部儲存目錄
            String dir=getExternalFilesDir("")+File.separator+"Sanmin"+File.separator;
            Config.SDCardRoot=new File(dir);
        }
        // Three folders sit under the root: the modified root path and its Books and Download
        // subfolders. Each is created with mkdirs, which also creates any missing parent folders;
        // the results are not checked.
        File book = new File(Config.SDCardRoot + File.separator + Config.ModifyRootDirectoryPath);
        File bookCaseRoot = new File(Config.SDCardRoot + File.separator + Config.ModifyRootDirectoryPath+ File.separator + "Books");
        File download = new File(Config.SDCardRoot + File.separator + Config.ModifyRootDirectoryPath+ File.separator + "Download");

        if (!book.exists())
        {
            book.mkdirs();
        }
        if (!bookCaseRoot.exists())
        {
            bookCaseRoot.mkdirs();
        }
        if (!download.exists())
        {
            download.mkdirs();
        }
    }
}
