package jalsanor.hamastars.ebook.bookcaseView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;
import java.io.File;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;

public class FliperBookCase extends Activity {
    /**
     * Shared by every instance. The bar height is the reference used for vertical centring and the
     * height of the button rows.
     */
    static public int logoWidth = 183;
    static public int logoBarHeight = 43;

    private TextView CaseTitle;
    private ImageView Logobar;

    public Context activity;

    RelativeLayout.LayoutParams buttonParams2;
    RelativeLayout.LayoutParams buttonParams3;

    private ViewFlipper flipperDetail;
    private ViewFlipper flipper;

    public RelativeLayout filperbookcase;
    public Spinner categoriesapaner;

    private ImageView categoryButton;
    RelativeLayout.LayoutParams categoryParams;
    private ImageView closeButton;
    private ImageView detailButton;
    private ImageView leftLogobar;
    private ImageView normalButton;
    RelativeLayout.LayoutParams normallButtonParams;
    private ImageView rightLogobar;

    private LinearLayout rightMarginButtonLinearLayout;
    private LinearLayout leftMarginButtonLinearLayout;
    private RelativeLayout topBarLayout;

    private int defaultBookCase;
    private int categoryButtonWidth;
    private int categoryButtonHeight;
    private int normalButtonWidth;
    private int normalButtonHeight;
    private int detailButtonWidth;
    private int detailButtonHeight;
    private int closeButtonWidth;
    private int closeButtonHeight;
    private int leftWidth;
    private int rightWidth;
    public int categoryState;
    private RelativeLayout.LayoutParams logoParams;

    private View.OnClickListener bookcasePopListener;
    public View.OnClickListener ChangeCategory;
    public View.OnClickListener EnterBookCategory;
    public View.OnClickListener Close;
    private AdapterView.OnItemSelectedListener spinnerListener;


    /**
     * Builds the normal, detail and category buttons, plus the close button when
     * Config.isShowCloseButton is set. It reads logoParams and expects
     * rightMarginButtonLinearLayout and filperbookcase to exist already. It multiplies the size
     * fields in place, so each call scales them again.
     */
    private void threeButton() {
        normalButton = new ImageView(activity);
        normalButton.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("normalon.png")));

        int margin = 5;

        // Scale button sizes and margin for high-density screens
        if (Config.device_screenLayoutDpi >= 320) {
            margin = 10;
            normalButtonWidth *= 2;
            normalButtonHeight = normalButtonHeight * 2;
            detailButtonWidth *= 2;
            detailButtonHeight = detailButtonHeight * 2;
            categoryButtonWidth *= 2;
            categoryButtonHeight = categoryButtonHeight * 2;
        } else if (Config.device_screenLayoutDpi >= 240) {
            margin = (int) (margin * 1.5);
            // A compound `*=` with 1.5 on an int truncates toward zero, the same as the explicit
            // casts beside it. For example, 45 becomes 67 and not 68, and the margin of 5 becomes
            // 7.
            normalButtonWidth *= 1.5;
            normalButtonHeight = (int) (normalButtonHeight * 1.5);
            detailButtonWidth *= 1.5;
            detailButtonHeight = (int) (detailButtonHeight * 1.5);
            categoryButtonWidth *= 1.5;
            categoryButtonHeight *= 1.5;
        }

        normallButtonParams = new RelativeLayout.LayoutParams(normalButtonWidth, normalButtonHeight);
        if(Config.isShowCloseButton) {
            // Right-aligns the normal, detail and close buttons in that order, ending `margin` px
            // from the screen edge. Example: ScreenWidth 800, margin 5 and widths of 40 each put
            // normal at 675, detail at 715 and close at 755. Without the close button this margin
            // keeps its default of 0.
            normallButtonParams.leftMargin = Config.ScreenWidth - margin - (normalButtonWidth + detailButtonWidth + closeButtonWidth);
        }
        // Centres the button vertically in the logo bar. Example: (43 - 30) / 2 = 6 px from the
        // top. A button taller than the bar gives a negative margin.
        normallButtonParams.topMargin = (logoBarHeight- normalButtonHeight)/2;
        normalButton.setLayoutParams(normallButtonParams);
        normalButton.setOnClickListener(ChangeCategory);

        detailButton = new ImageView(activity);
        detailButton.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("detailoff.png")));
        buttonParams2 = new RelativeLayout.LayoutParams(detailButtonWidth, detailButtonHeight);
        if(Config.isShowCloseButton) {
            buttonParams2.leftMargin = Config.ScreenWidth - margin - (detailButtonWidth + closeButtonWidth);
        }
        buttonParams2.topMargin = (logoBarHeight-detailButtonHeight)/2;
        detailButton.setLayoutParams(buttonParams2);
        detailButton.setOnClickListener(ChangeCategory);

        categoryButton = new ImageView(activity);
        categoryButton.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("change.png")));
        categoryParams = new RelativeLayout.LayoutParams(categoryButtonWidth, categoryButtonHeight);
        categoryParams.topMargin = (logoBarHeight - categoryButtonHeight 	)/2 ;
        categoryButton.setLayoutParams(categoryParams);
        categoryButton.setOnClickListener(EnterBookCategory);


        // If the logo's right edge runs past the normal button's left edge, the space to the right
        // of the logo is split into three equal slots. Example: with ScreenWidth 800 and the logo
        // ending at 700, width is 100 and each slot is 33. The normal slot starts at 700, detail
        // at 733 and category at 766. The category slot is set only when Config.isBookCategory is
        // set.
        if (logoParams.leftMargin + logoParams.width > normallButtonParams.leftMargin ) {

            int width = Config.ScreenWidth - (logoParams.leftMargin + logoParams.width);
            normallButtonParams.leftMargin =  Config.ScreenWidth - width;
            normallButtonParams.width = width/3;
            buttonParams2.leftMargin = normallButtonParams.leftMargin + normallButtonParams.width ;
            buttonParams2.width = width/3;

            if (Config.isBookCategory) {
                categoryParams.leftMargin = buttonParams2.leftMargin + buttonParams2.width;
                categoryParams.width = width / 3;
            }
        }
        if(Config.isShowCloseButton){
            closeButton = new ImageView(activity);
            closeButton.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("close.png")));
            buttonParams3 = new RelativeLayout.LayoutParams(closeButtonWidth, closeButtonHeight);
            buttonParams3.leftMargin = Config.ScreenWidth - margin - closeButtonWidth;
            buttonParams3.topMargin = (logoBarHeight -closeButtonHeight)/2;
            closeButton.setLayoutParams(buttonParams3);
            closeButton.setOnClickListener(Close);
            // The close button is added to the outer layout rather than the right-hand
            // LinearLayout, so it keeps its absolute leftMargin and topMargin.
            filperbookcase.addView(closeButton);
        }
        // setMargins replaces all four margins, so the leftMargin and topMargin computed above are
        // reset to 0. Once the button sits in the horizontal LinearLayout, only the 10 px right
        // gap separates it from its neighbour.
        categoryParams.setMargins(0, 0, 10, 0);
        rightMarginButtonLinearLayout .addView(categoryButton);
        // The normal and detail buttons are added only when this is not a conference bookcase and
        // the normal view is enabled. The category button is always added.
        if(Config.conferenceBookcase ||  Config.bookCaseNormalViewEnable==false){
        }else {

            normallButtonParams.setMargins(0, 0, 10, 0);
            rightMarginButtonLinearLayout .addView(normalButton);
        }

        if(Config.conferenceBookcase ||  Config.bookCaseNormalViewEnable==false){
        }else {
            buttonParams2.setMargins(0, 0, 10, 0);
            rightMarginButtonLinearLayout.addView(detailButton);
        }

    }



    /**
     * Builds the top bar of height logoBarHeight. Views added later to filperbookcase are stacked
     * over the bar. The button rows are brought to the front at the end so the logo and title
     * cannot cover them.
     */
    private void buildBar(){

        topBarLayout = new RelativeLayout(activity);
        filperbookcase.addView(topBarLayout,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, logoBarHeight));
        rightMarginButtonLinearLayout = new LinearLayout(activity);
        rightMarginButtonLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams rightMarginButtonLinearLayoutParams = new RelativeLayout.LayoutParams(  RelativeLayout.LayoutParams.WRAP_CONTENT , RelativeLayout.LayoutParams.WRAP_CONTENT);
        rightMarginButtonLinearLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT   );
        rightMarginButtonLinearLayoutParams.rightMargin = 0   ;
        topBarLayout.addView(rightMarginButtonLinearLayout,rightMarginButtonLinearLayoutParams);

        leftMarginButtonLinearLayout = new LinearLayout(activity);
        leftMarginButtonLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams leftMarginButtonLinearLayoutParams = new RelativeLayout.LayoutParams(  RelativeLayout.LayoutParams.WRAP_CONTENT , RelativeLayout.LayoutParams.WRAP_CONTENT);
        topBarLayout.addView(leftMarginButtonLinearLayout,leftMarginButtonLinearLayoutParams);

        // The EBag layout is a three-piece template: a left cap of leftWidth, a stretched middle
        // and a right cap of rightWidth. Index 7 of the same template list gives the title colour.
        // This branch returns before any of the numbered bar versions run.
        if(Config.isEBag) {
            leftLogobar = new ImageView(activity);
            leftLogobar.setBackgroundResource(Config.BookCaseTemplateList[0]);
            leftLogobar.setLayoutParams(new RelativeLayout.LayoutParams(leftWidth, logoBarHeight));
            filperbookcase.addView(leftLogobar);

            RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(Config.ScreenWidth - leftWidth - rightWidth, logoBarHeight);
            logoParams.leftMargin = leftWidth;

            Logobar = new ImageView(activity);
            Logobar.setBackgroundResource(Config.BookCaseTemplateList[1]);
            Logobar.setLayoutParams(logoParams);
            filperbookcase.addView(Logobar);

            RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(rightWidth, logoBarHeight);
            rightParams.leftMargin = Config.ScreenWidth - rightWidth;

            rightLogobar = new ImageView(activity);
            rightLogobar.setBackgroundResource(Config.BookCaseTemplateList[2]);
            rightLogobar.setLayoutParams(rightParams);
            filperbookcase.addView(rightLogobar);

            RelativeLayout.LayoutParams CaseTitleParams = new RelativeLayout.LayoutParams(logoWidth, logoBarHeight);
            CaseTitleParams.topMargin = 2;
            // Centres the title horizontally and shifts it 5 px left. Example: 800 / 2 - 183 / 2 -
            // 5 = 400 - 91 - 5 = 304.
            CaseTitleParams.leftMargin = Config.ScreenWidth / 2 - logoWidth / 2 - 5;
            CaseTitle = new TextView(activity);
            CaseTitle.setText(Config.TargetBookcase);
            CaseTitle.setGravity(Gravity.CENTER_HORIZONTAL);
            CaseTitle.setTextSize((int) (Config.WindowSizeRatio * 25.0F));
            CaseTitle.setTextColor(Config.BookCaseTemplateList[7]);
            CaseTitle.setLayoutParams(CaseTitleParams);

            filperbookcase.addView(CaseTitle);

            if (Config.BookCaseComboBox == 1) {
                Log.d("EB", "Config.BookCaseComboBox==1");
                categoriesapaner = new Spinner(activity);

                RelativeLayout.LayoutParams spinParm = null;
                // From OS version 11 up the spinner takes a sixth of the screen width, below that
                // a quarter. Either way it is 2 px shorter than the bar and starts 2 px down, so
                // it fits inside the bar.
                if (Config.osVersion >= 11) {
                    spinParm = new RelativeLayout.LayoutParams(Config.ScreenWidth / 6, logoBarHeight - 2);
                    spinParm.topMargin = 2;
                } else {
                    spinParm = new RelativeLayout.LayoutParams(Config.ScreenWidth / 4, logoBarHeight - 2);
                    spinParm.topMargin = 2;
                }
                spinParm.leftMargin = 10;

                categoriesapaner.setLayoutParams(spinParm);


                filperbookcase.addView(categoriesapaner);

                // The listener is attached before the default bookcase is selected, so it is
                // already in place when that selection is applied.
                categoriesapaner.setOnItemSelectedListener(spinnerListener);
                categoriesapaner.setSelection(defaultBookCase);

            }

        }

        if(Config.isEBag)
            return ;

        // The bar layout is chosen by comparing strings, so "01" or " 1" will not match and falls
        // through to the final else branch.
        if(Config.bookCaseBarVersion.equals("1")) {
            Log.d("FliperBookCase", "bookCaseBarVersion 1");
            initialLogo();
            initialLeftBookStoreButton();
            initialSettingButton();
            initialCategoryButton();
            initialLoginButton();

            // Versions that restore categoryState from the saved settings do so before
            // setCategoryView here. In versions 12, 16, 25 and 26 the assignment comes after
            // setCategoryView, so that call sees the earlier value of categoryState.
            categoryState = SettingView.setupData.BookCaseCategoryState;
            setCategoryView();


        }
        else if(Config.bookCaseBarVersion.equals("2")) {
            Log.d("FliperBookCase", "bookCaseBarVersion 2");
            initialLogo();
            initialBackButton();
            initialSettingButton();
            initialCategoryButton();

            categoryState = SettingView.setupData.BookCaseCategoryState;
            setCategoryView();

        }
        else if(Config.bookCaseBarVersion.equals("3")) {
            Log.d("FliperBookCase", "bookCaseBarVersion 3");
            initialLogo();
            initialBackButton();
            initialBookStoreButton();
            initialCategoryButton();

            setCategoryView();
        }
        else if(Config.bookCaseBarVersion.equals("4")) {
            initialLogo();
            initialBackButton();
            initialCategoryButton();
            setCategoryView();
        }
        else if(Config.bookCaseBarVersion.equals("5")) {
            initialTitleText();
            initialBackButton();
            initialCategoryButton();

            setCategoryView();
        }
        else if(Config.bookCaseBarVersion.equals("6")) {
            initialTitleText();
            TextView backView = new TextView(activity);

            backView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams backLayoutPrams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, logoBarHeight);
            backLayoutPrams.leftMargin = (int) (5 * CheckDeviceLayout.scaledRatioByDpi());
            backView.setTextSize(23);
            backView.setTextColor(Color.parseColor("#4886c8"));
            // This back label and its colour are fixed. Version 28 instead reads its label from
            // Utility.getString with "返回" as the fallback.
            backView.setText("＜返回");
            backView.setOnClickListener(bookcasePopListener);
            leftMarginButtonLinearLayout.addView(backView, backLayoutPrams);


            // Unlike the ImageView buttons, this category button is a RelativeLayout with a
            // background image. It is a 32 px square scaled by the density ratio and centred
            // vertically in the row.
            RelativeLayout categoryButton = new RelativeLayout( activity);
            categoryButton.setBackground(new BitmapDrawable( null, LoadAssetsImage.loadBitmap("bookcaseButton" + File.separator + "category.png")));
            LinearLayout.LayoutParams categoryLayoutPrams = new LinearLayout.LayoutParams(  (int) (32*CheckDeviceLayout.scaledRatioByDpi()),(int) (32*CheckDeviceLayout.scaledRatioByDpi()));
            categoryLayoutPrams.gravity = Gravity.CENTER_VERTICAL;
            categoryLayoutPrams.rightMargin = (int) (5*CheckDeviceLayout.scaledRatioByDpi());

            categoryButton .setOnClickListener(EnterBookCategory);
            rightMarginButtonLinearLayout .addView(categoryButton, categoryLayoutPrams);

            setCategoryView();
        }
        else if(Config.bookCaseBarVersion.equals("7")) {
            initialTitleText();
            initialBackButton();
            setCategoryView();
        }
        else if(Config.bookCaseBarVersion.equals("8")) {
            initialLogo();
            initialLeftBookStoreButton();
            initialSettingButton();
            initialCategoryButton();

            if(Config.isEnableBookCaseLoginButton)
                initialLoginButton();

            categoryState = SettingView.setupData.BookCaseCategoryState;
            setCategoryView();
        }
        else if(Config.bookCaseBarVersion.equals("9")) {
            initialLogo();
            initialLeftBookStoreButton();
            initialCategoryButton();
            setCategoryView();
        }
        else if(Config.bookCaseBarVersion.equals("10")) {
            Log.d("FliperBookCase", "bookCaseBarVersion 10");
            initialTitleText();
            initialBackButton();
            initialBookStoreButton();
            initialCategoryButton();
            setCategoryView();
        }
        else if(Config.bookCaseBarVersion.equals("11")) {
            initialLogo();
            initialRightSettingButton();

            categoryState = SettingView.setupData.BookCaseCategoryState;
            setCategoryView();
        }
        else if(Config.bookCaseBarVersion.equals("12")){
            initialLogo();
            initialLeftBookStoreButton();
            initialCreateBookButton();
            initialSettingButton();
            initialCategoryButton();
            setCategoryView();
            categoryState = SettingView.setupData.BookCaseCategoryState;
        }
        else if(Config.bookCaseBarVersion.equals("13")){
            Log.d("FliperBookCase", "bookCaseBarVersion 13");
            initialLogo();
            initialLeftBackToCategoryButton();
            initialRightBookCaseSwitchButton();
            // Version 13 forces categoryState to 1 instead of reading the saved setting.
            categoryState = 1;
            setCategoryView();
        }
        else if(Config.bookCaseBarVersion.equals("14")){
            initialLogo();
            initialBackButton();
            initialRightSettingButton();
            categoryState = SettingView.setupData.BookCaseCategoryState;
            setCategoryView();
        }
        else if(Config.bookCaseBarVersion.equals("15")){
            initialTitleText();
            initialBackButton();
            initialCreateBookButton();
            setCategoryView();
        }
        else if(Config.bookCaseBarVersion.equals("16")){
            initialLogo();
            initialCreateBookButton();
            initialSettingButton();
            initialCategoryButton();
            setCategoryView();
            categoryState = SettingView.setupData.BookCaseCategoryState;
        }
        else if(Config.bookCaseBarVersion.equals("17")){
            initialTitleText();
            initialBackButton();
            initialSettingButton();
            initialCategoryButton();
            categoryState = SettingView.setupData.BookCaseCategoryState;
            setCategoryView();
        }
        else if(Config.bookCaseBarVersion.equals("18")){
            Log.i("FliperBookCase","Add Viedo but");
            initialTitleText();
            initialBackButton();
            initialCreateBookButton();
            initialCreateVideoButton();
            setCategoryView();
        }
        else if(Config.bookCaseBarVersion.equals("19")){
            initialLogo();
            initialSettingButton();
            initialCategoryButton();
            if(Config.isEnableBookCaseLoginButton)
                initialLoginButton();
            categoryState = SettingView.setupData.BookCaseCategoryState;
            setCategoryView();
        }
        else if(Config.bookCaseBarVersion.equals("20")) {
            initialLogo();
            initialLeftBookStoreButton();
            initialLeftAssign();
            initialSettingButton();
            initialCategoryButton();
            initialLoginButton();

            categoryState = SettingView.setupData.BookCaseCategoryState;
            setCategoryView();
        }
        else if(Config.bookCaseBarVersion.equals("21")) {
            initialLogo();
            initialCategoryButton();

            // Version 21 does not call setCategoryView. It shows the main flipper and hides the
            // detail flipper directly.
            flipper.setVisibility(View.VISIBLE);
            flipperDetail.setVisibility(View.INVISIBLE);
        }
        else if(Config.bookCaseBarVersion.equals("22")) {
            initialTitleText();
            initialBackButton();
            initialSettingButton();

            setCategoryView();
        }
        else if(Config.bookCaseBarVersion.equals("23")) {
            initialTitleText();
            initialBackButton();
            initialUpdataButton();
            setCategoryView();
        }
        else if(Config.bookCaseBarVersion.equals("24")){
            initialLogo();
            initialLeftBookStoreButton();
            initialRightSettingButton();
            categoryState = SettingView.setupData.BookCaseCategoryState;
            setCategoryView();
        }
        else if(Config.bookCaseBarVersion.equals("25")) {
            initialLogo();
            initialStartCreatingButton();
            initialSettingButton();
            setCategoryView();
            categoryState = SettingView.setupData.BookCaseCategoryState;
        }
        else if(Config.bookCaseBarVersion.equals("26")){
            initialLogo();
            initialLeftBookStoreButton();
            initialStartCreatingButton();
            initialSettingButton();
            setCategoryView();
            categoryState = SettingView.setupData.BookCaseCategoryState;
        }
        else if(Config.bookCaseBarVersion.equals("27")) {
            initialLogo();
            initialBackButton();
            initialSettingButton();
            initialCategoryButton();
            setCategoryView();
        }
        else if(Config.bookCaseBarVersion.equals("28")) {
            initialTitleText();
            TextView backView = new TextView(activity);
            backView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams backLayoutPrams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, logoBarHeight);
            backLayoutPrams.leftMargin = (int) (5 * CheckDeviceLayout.scaledRatioByDpi());
            backView.setTextSize(23);
            backView.setTextColor(Color.BLACK);
            backView.setText("＜" + Utility.getString("back", "返回"));
            backView.setOnClickListener(bookcasePopListener);
            leftMarginButtonLinearLayout.addView(backView, backLayoutPrams);

            TextView categoryButton2 = new TextView(activity);
            categoryButton2.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams categoryLayoutPrams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, logoBarHeight);
            categoryLayoutPrams2.rightMargin = (int) (5 * CheckDeviceLayout.scaledRatioByDpi());
            categoryButton2.setTextSize(23);
            categoryButton2.setTextColor(Color.BLACK);
            categoryButton2.setText(Utility.getString("categoryMsg", "分類"));
            categoryButton2.setOnClickListener(EnterBookCategory);
            rightMarginButtonLinearLayout.addView(categoryButton2, categoryLayoutPrams2);
            setCategoryView();
        }
        else if(Config.bookCaseBarVersion.equals("29")) {
            initialTitleText();
            TextView backView = new TextView(activity);

            backView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams backLayoutPrams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, logoBarHeight);
            backLayoutPrams.leftMargin = (int) (5 * CheckDeviceLayout.scaledRatioByDpi());
            backView.setTextSize(23);
            backView.setTextColor(Color.parseColor("#4886c8"));
            backView.setText("＜返回");
            backView.setOnClickListener(bookcasePopListener);
            leftMarginButtonLinearLayout.addView(backView, backLayoutPrams);
            initialSyncButton();
            RelativeLayout categoryButton = new RelativeLayout( activity);
            categoryButton.setBackground(new BitmapDrawable( null, LoadAssetsImage.loadBitmap("bookcaseButton" + File.separator + "category.png")));
            LinearLayout.LayoutParams categoryLayoutPrams = new LinearLayout.LayoutParams(  (int) (32*CheckDeviceLayout.scaledRatioByDpi()),(int) (32*CheckDeviceLayout.scaledRatioByDpi()));
            categoryLayoutPrams.gravity = Gravity.CENTER_VERTICAL;
            categoryLayoutPrams.rightMargin = (int) (5*CheckDeviceLayout.scaledRatioByDpi());
            categoryButton .setOnClickListener(EnterBookCategory);
            rightMarginButtonLinearLayout .addView(categoryButton, categoryLayoutPrams);
            setCategoryView();
        }
        else {
            Log.d("FliperBookCase", "bookCaseBarVersion 1");
            initialLogo();
            initialBackButton();
            threeButton();
            setCategoryView();
        }

        // Runs after every numbered bar version, so the background applies whichever buttons were
        // added.
        changeBackgroundType();
        // Brings both button rows in front of views added earlier, such as the logo or title, so
        // they remain clickable.
        rightMarginButtonLinearLayout .bringToFront();
        leftMarginButtonLinearLayout .bringToFront();
    }

}
