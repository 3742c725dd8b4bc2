/*
 * Shows a framed table of the users in a screen-sync session, with a title bar of column headings,
 * a scrollable list of user rows, a bottom frame edge and a two-button bar pinned near the screen
 * bottom. The constructor only works out DPI-scaled button sizes, and initial must run next: it
 * rebuilds every child view and layout-params field, sizes them per platform, then builds the
 * header, bottom edge and button bar and centres the empty table. sendInfoRequest asks the server
 * for all user info, and updateContentView turns a user-list string into rows through
 * parseXMLString and the icon helpers. updateContentView then clamps the list height and calls
 * putLayoutCenter, which moves the shared layout-params fields in place. Clicks are handled by
 * listeners taken from a LobbyEventFunction built in the constructor.
 */
package jalsanor.hamastars.ebook.synchronism.lobby;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.socket.MessagePackage;
import jalsanor.hamastars.ebook.socket.MessagePackageController;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BlackTextButton;

public class ConsoleView extends RelativeLayout {

    /**
     * Tag for every Log call in this class.
     */
    final String DEV = "ConsoleView";

    Context context;
    /**
     * Set by initial; every width and the vertical centring in putLayoutCenter are derived from
     * these.
     */
    int parentWidth, parentHeight;
    /**
     * boundaryX is the left and right margin of the whole table; boundaryTop only feeds
     * scrollHeightMax, because putLayoutCenter overwrites the title bar's top margin.
     */
    int boundaryX, boundaryTop;
    RelativeLayout.LayoutParams backButtonParams;
    RelativeLayout.LayoutParams titleTextParams;
    TextView onlineTextView;
    RelativeLayout.LayoutParams onlineTextParams;

    LayoutParams scrollViewParams;
    /**
     * Tallest the row list may grow before it scrolls; updateContentView clamps to it.
     */
    int scrollHeightMax;
    ScrollView scrollView;
    RelativeLayout titleBarLayout;
    LayoutParams titleBarParams;
    LinearLayout contentLayout;
    LayoutParams contentParams;
    RelativeLayout closeButtonLayout;
    LayoutParams closeButtonLayoutParams;
    RelativeLayout bottomBoxLayout;
    LayoutParams bottomBoxParams;
    int titleTextSize;

    /**
     * Pixel sizes of the frame pieces drawn around the title bar and bottom edge; boxTopW is also
     * the inset of the first column in header and rows.
     */
    int boxTopW, boxTopH;
    int boxBottomW, boxBottomH;
    int boxCenterW, contentCenterW;
    /**
     * Height of one user row; updateContentView adds one rowH per user to get the list height.
     */
    int rowH;

    int deviceImageW, deviceImageH;
    int downloadFileBtnW;
    int selfIconW, selfIconH;
    int stateImageSize;

    /**
     * Fractions of the inner width (title bar width minus both side frames) given to each column;
     * the five used rates add up to 1.0 in both the default and the phone setting. The header
     * sizes its second column with column1Rate while rows use column15Rate, so the two must stay
     * equal for columns to line up.
     */
    double column1Rate = 0.2;
    double column15Rate = 0.2;
    double column2Rate = 0.15;
    double column3Rate = 0.15;
    double column4Rate = 0.3;
    double column5Rate = 0.0;

    /**
     * Created in initialCloseButtonLayout; updateContentView also stores the latest parsed user
     * list in its tag, so it must exist before that call.
     */
    private BlackTextButton backBtn = null;

    /**
     * Picks the click listener of the disconnect button in initialCloseButtonLayout when the
     * executive flag is off.
     */
    private boolean isConsoleViewBackToLobby = true;

    /**
     * DPI scale and the button sizes derived from it in the constructor.
     */
    private float scaledRatio = 1.0f;
    private int buttonHeight = 0;
    private int authorityButtonWidth = 0;
    private int disconnectButtonWidth = 0;

    LobbyEventFunction lobbyEventFunction;

    /**
     * Derives button sizes from the DPI ratio, e.g. a ratio of 1.5 gives buttonHeight 57,
     * authorityButtonWidth 97 (97.5 truncated) and disconnectButtonWidth 150. No child views exist
     * yet; initial must be called before updateContentView, which uses titleTextView and backBtn.
     */
    public ConsoleView(Context context, boolean isConsoleViewBackToLobby) {
        super(context);
        this.context = context;
        this.isConsoleViewBackToLobby = isConsoleViewBackToLobby;

        lobbyEventFunction = new LobbyEventFunction(context);

        scaledRatio = CheckDeviceLayout.scaledRatioByDpi();
        buttonHeight = (int) (38 * scaledRatio);
        authorityButtonWidth = (int) (65 * scaledRatio);
        disconnectButtonWidth = (int) (100 * scaledRatio);
    }

    public void initial(int parentWidth, int parentHeight) {
        // Clearing first lets initial run again, e.g. after a size change, without stacking a
        // second copy of every child.
        this.removeAllViews();
        this.parentWidth = parentWidth;
        this.parentHeight = parentHeight;

        titleTextView = new TextView(context);
        onlineTextView = new TextView(context);
        titleBarLayout = new RelativeLayout(context);
        contentLayout = new LinearLayout(context);
        closeButtonLayout = new RelativeLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        bottomBoxLayout = new RelativeLayout(context);
        scrollView = new ScrollView(context);
        // 40 px is the default height of the title and online-count texts; the DPI checks below
        // raise it, and any density under 240 keeps 40.
        titleTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 40);
        onlineTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 40);
        backButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        closeButtonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        bottomBoxParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        scrollViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Tablets and phones use different DPI thresholds: a phone at 400 dpi gets 60 px, a tablet
        // at 400 dpi gets 80 px.
        if (Config.platForm == GlobalSetting.PlatForm.Tablet) {
            if (Config.device_screenLayoutDpiType >= 320) {
                titleTextParams.height = 80;
                onlineTextParams.height = 80;
            } else if (Config.device_screenLayoutDpiType >= 240) {
                titleTextParams.height = 60;
                onlineTextParams.height = 60;
            }
        } else {
            if (Config.device_screenLayoutDpiType >= 480) {
                titleTextParams.height = 80;
                onlineTextParams.height = 80;
            } else if (Config.device_screenLayoutDpiType >= 320) {
                titleTextParams.height = 60;
                onlineTextParams.height = 60;
            } else if (Config.device_screenLayoutDpiType >= 240) {
                titleTextParams.height = 50;
                onlineTextParams.height = 50;
            }
        }

        titleTextView.setLayoutParams(titleTextParams);
        onlineTextView.setLayoutParams(onlineTextParams);
        titleBarLayout.setLayoutParams(titleBarParams);
        contentLayout.setLayoutParams(contentParams);
        closeButtonLayout.setLayoutParams(closeButtonLayoutParams);
        bottomBoxLayout.setLayoutParams(bottomBoxParams);
        scrollView.setLayoutParams(scrollViewParams);
        // Children are added in the order title bar, scroll view, then title and count texts,
        // bottom edge and button bar in the builders, so later ones draw above earlier ones where
        // they overlap.
        this.addView(titleBarLayout);
        this.addView(scrollView);

        // Phone and non-phone branches differ only in text size (16 vs 20), the column rates and
        // boundaryTop (50 vs 100 scaled px); every other size is the same.
        if (Config.platForm == GlobalSetting.PlatForm.Phone) {
            titleTextSize = 16;
            column1Rate = 0.25;
            column15Rate = 0.25;
            column2Rate = 0.15;
            column3Rate = 0.15;
            column4Rate = 0.2;
            boundaryX = (int) (50 * GlobalSetting.scaleWidth);
            boundaryTop = (int) (50 * GlobalSetting.scaleHeight);
            // With parentWidth 1280 and scaleWidth 1, boundaryX is 50 and the title bar, content,
            // bottom edge and button bar are all 1180 wide.
            titleBarParams.width = parentWidth - (boundaryX * 2);
            titleBarParams.height = (int) (80 * GlobalSetting.scaleHeight);
            titleBarParams.leftMargin = boundaryX;
            titleBarParams.topMargin = boundaryTop;
            scrollViewParams.leftMargin = titleBarParams.leftMargin;
            // Places the scroll view directly below the title bar; putLayoutCenter later
            // recomputes this from the centred title position.
            scrollViewParams.topMargin = titleBarParams.topMargin + titleBarParams.height;
            contentParams.width = parentWidth - (boundaryX * 2);

            bottomBoxParams.width = parentWidth - (boundaryX * 2);
            bottomBoxParams.height = (int) (30 * GlobalSetting.scaleHeight);
            bottomBoxParams.leftMargin = boundaryX;
            bottomBoxParams.topMargin = boundaryTop + titleBarParams.height;

            closeButtonLayoutParams.width = parentWidth - (boundaryX * 2);
            closeButtonLayoutParams.height = (int) (70 * GlobalSetting.scaleHeight);
            closeButtonLayoutParams.leftMargin = boundaryX;
            // The button bar sits 5 px above the bottom of Config.ScreenHeight, not parentHeight,
            // and putLayoutCenter keeps it there.
            closeButtonLayoutParams.topMargin = Config.ScreenHeight - closeButtonLayoutParams.height - 5;

            boxTopW = (int) (16 * GlobalSetting.scaleWidth);
            boxTopH = (int) (14 * GlobalSetting.scaleHeight);
            boxBottomW = (int) (16 * GlobalSetting.scaleWidth);
            boxBottomH = (int) (13 * GlobalSetting.scaleHeight);
            boxCenterW = (int) (16 * GlobalSetting.scaleWidth);
            contentCenterW = parentWidth - (boundaryX * 2) - (boxCenterW * 2);
            rowH = (int) (80 * GlobalSetting.scaleHeight);

            stateImageSize = (int) (70 * GlobalSetting.scaleWidth);
            deviceImageW = (int) (48 * GlobalSetting.scaleWidth);
            deviceImageH = (int) (45 * GlobalSetting.scaleHeight);
            downloadFileBtnW = (int) (129 * GlobalSetting.scaleWidth);
            selfIconW = (int) (18 * GlobalSetting.scaleWidth);
            selfIconH = (int) (22 * GlobalSetting.scaleHeight);

            // Room left for rows: parentHeight 800 at scale 1 gives 800 - 50 - 80 - 30 - 70 = 570
            // on a phone, so 7 rows of 80 (560) fit and an 8th makes the list scroll.
            scrollHeightMax = parentHeight - boundaryTop - titleBarParams.height - bottomBoxParams.height
                    - closeButtonLayoutParams.height;
            titleTextParams.leftMargin = boundaryX;
            onlineTextParams.leftMargin = boundaryX;
            onlineTextParams.width = parentWidth - (boundaryX * 2);

        } else {
            titleTextSize = 20;
            boundaryX = (int) (50 * GlobalSetting.scaleWidth);
            boundaryTop = (int) (100 * GlobalSetting.scaleHeight);
            titleBarParams.width = parentWidth - (boundaryX * 2);
            titleBarParams.height = (int) (80 * GlobalSetting.scaleHeight);
            titleBarParams.leftMargin = boundaryX;
            titleBarParams.topMargin = boundaryTop;
            scrollViewParams.leftMargin = titleBarParams.leftMargin;
            scrollViewParams.topMargin = titleBarParams.topMargin + titleBarParams.height;
            contentParams.width = parentWidth - (boundaryX * 2);

            bottomBoxParams.width = parentWidth - (boundaryX * 2);
            bottomBoxParams.height = (int) (30 * GlobalSetting.scaleHeight);
            bottomBoxParams.leftMargin = boundaryX;
            bottomBoxParams.topMargin = boundaryTop + titleBarParams.height;

            closeButtonLayoutParams.width = parentWidth - (boundaryX * 2);
            closeButtonLayoutParams.height = (int) (70 * GlobalSetting.scaleHeight);
            closeButtonLayoutParams.leftMargin = boundaryX;
            closeButtonLayoutParams.topMargin = Config.ScreenHeight - closeButtonLayoutParams.height - 5;

            boxTopW = (int) (16 * GlobalSetting.scaleWidth);
            boxTopH = (int) (14 * GlobalSetting.scaleHeight);
            boxBottomW = (int) (16 * GlobalSetting.scaleWidth);
            boxBottomH = (int) (13 * GlobalSetting.scaleHeight);
            boxCenterW = (int) (16 * GlobalSetting.scaleWidth);
            contentCenterW = parentWidth - (boundaryX * 2) - (boxCenterW * 2);
            rowH = (int) (80 * GlobalSetting.scaleHeight);

            stateImageSize = (int) (70 * GlobalSetting.scaleWidth);
            deviceImageW = (int) (48 * GlobalSetting.scaleWidth);
            deviceImageH = (int) (45 * GlobalSetting.scaleHeight);
            downloadFileBtnW = (int) (129 * GlobalSetting.scaleWidth);
            selfIconW = (int) (18 * GlobalSetting.scaleWidth);
            selfIconH = (int) (22 * GlobalSetting.scaleHeight);

            // With parentHeight 800 at scale 1 this is 800 - 100 - 80 - 30 - 70 = 520, so 6 rows
            // (480) fit and a 7th (560) makes the list scroll.
            scrollHeightMax = parentHeight - boundaryTop - titleBarParams.height - bottomBoxParams.height
                    - closeButtonLayoutParams.height;
            titleTextParams.leftMargin = boundaryX;
            onlineTextParams.leftMargin = boundaryX;
            onlineTextParams.width = parentWidth - (boundaryX * 2);
        }

        // Right-aligns the backButtonParams field inside the table edge; putLayoutCenter gives it
        // a top margin just above the title bar.
        backButtonParams.width = disconnectButtonWidth;
        backButtonParams.height = buttonHeight;
        backButtonParams.leftMargin = parentWidth - boundaryX - backButtonParams.width;

        this.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("bcsettingbg.png")));

        // The builders read titleBarParams, the box sizes and the column rates set above, and add
        // titleTextView and onlineTextView created above, so they must run after the sizing.
        initialTiTleBar();
        initialBottomBoxLayout();
        initialCloseButtonLayout();

        // Centres the table with no rows yet, e.g. parentHeight 800 gives a title top of (800 - 80
        // - 30) / 2 = 345.
        putLayoutCenter(0);
    }

    /**
     * Builds one message with an empty payload and sends it to the server through
     * MessagePackageController.
     */
    public void sendInfoRequest() {

        MessagePackage mp = new MessagePackage();
        // Servers at sync version 1.6 or later take the request as a connection message; older
        // ones take the screen-sync message type.
        if (Config.screenSyncVersion >= 1.6) {
            mp.addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage.connectionMessageGetAllUserInfo, "");
        } else {
            mp.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageGetAllUserInfo, "");
        }

        MessagePackageController.sendMessageToServer(context, mp);
    }

    /**
     * Rebuilds the whole user list from scratch on every call, then resizes the scroll area and
     * re-centres the table. A null xmlText throws in parseXMLString before its try block.
     */
    public void updateContentView(String xmlText) {
        Log.d(DEV, "updateContentView");
        // The title switches to the syncsystem string only while a meeting room name is set;
        // otherwise the text set in initialTiTleBar stays.
        if (GlobalSetting.meetingRoomName != null)
            titleTextView.setText(" " + Utility.getString("syncsystem", "同步系統"));
        // Both are emptied so contentLayout has no parent when it is added back to the scroll view
        // below; adding a view that still has a parent throws.
        contentLayout.removeAllViews();
        scrollView.removeAllViews();
        scrollView.setVerticalFadingEdgeEnabled(false);
        ArrayList<HashMap<String, String>> userInfoList = parseXMLString(xmlText);

        // Shows 0 when parsing found no UserInfoList and returned null.
        onlineTextView.setText(Config.StringsDic.get("onlinecount").toString() + ":"
                + (userInfoList == null ? 0 : userInfoList.size()));

        // The tag may be null when parsing failed, so code that reads it must check.
        backBtn.setTag(userInfoList);

        int totalHeight = 0;
        if (userInfoList != null) {

            for (int i = 0; i < userInfoList.size(); i++) {

                RelativeLayout row = new RelativeLayout(context);
                row.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("sscontentbg.png")));
                // The inner width between the two side frames, matching the header's centerW so
                // row columns sit under their headings: 1180 - 16 - 16 = 1148.
                int centerW = titleBarParams.width - (boxTopW) - (boxTopW);
                TextView firstView = new TextView(context);
                TextView secondView = new TextView(context);
                ImageView forthView = new ImageView(context);
                ImageView fifthView = new ImageView(context);

                // The label given here is replaced at once by the syncstart text below.
                BlackTextButton authBtn = new BlackTextButton(context, Utility.getString("back", "返回"), "blueButton"
                        + File.separator);
                authBtn.setButtonTotalWidth(authorityButtonWidth);
                authBtn.setButtonTotalHeight(buttonHeight);

                forthView.setBackgroundDrawable(getDeviceID(userInfoList.get(i).get("Device")));
                fifthView.setBackgroundDrawable(getDrawableByStateID(userInfoList.get(i).get("State"),
                        userInfoList.get(i).get("IsHost")));

                authBtn.setText(Config.StringsDic.get("syncstart").toString());
                // Non-host users see the button in its on state; its label may still change below
                // by the user's state.
                if (GlobalSetting.screenSynHostState != GlobalSetting.ScreenSynHostState.screenSyncStateHost) {
                    authBtn.setOn();
                    authBtn.setText(Config.StringsDic.get("syncstart").toString());
                }

                // State "1" gets the closeMsg label, states 2, 5 and 6 get syncstart, and any
                // other state keeps the syncstart label set above.
                if (userInfoList.get(i).get("State").equals("1")) {
                    authBtn.setText(Config.StringsDic.get("closeMsg").toString());
                } else if (userInfoList.get(i).get("State").equals("2")
                        || userInfoList.get(i).get("State").equals("6")
                        || userInfoList.get(i).get("State").equals("5")) {
                    authBtn.setText(Config.StringsDic.get("syncstart").toString());
                }

                row.addView(firstView);
                row.addView(secondView);
                row.addView(forthView);
                row.addView(fifthView);
                row.addView(authBtn);

                // Each column starts where the previous ends. With centerW 1148 and phone rates:
                // first 287 wide at 16, second 287 at 303, third 172 at 590, fourth 172 at 762,
                // fifth 229 at 934.
                RelativeLayout.LayoutParams firstViewParams = new RelativeLayout.LayoutParams(
                        (int) (centerW * column1Rate), rowH);
                firstViewParams.leftMargin = boxTopW;
                RelativeLayout.LayoutParams secondViewParams = new RelativeLayout.LayoutParams(
                        (int) (centerW * column15Rate), rowH);
                secondViewParams.leftMargin = firstViewParams.leftMargin + firstViewParams.width;
                // The third column gets no view of its own; its params only position the device
                // icon.
                RelativeLayout.LayoutParams thirdViewParams = new RelativeLayout.LayoutParams(
                        (int) (centerW * column2Rate), rowH);
                thirdViewParams.leftMargin = secondViewParams.leftMargin + secondViewParams.width;
                RelativeLayout.LayoutParams forthViewParams = new RelativeLayout.LayoutParams(
                        (int) (centerW * column3Rate), rowH);
                forthViewParams.leftMargin = thirdViewParams.leftMargin + thirdViewParams.width;
                RelativeLayout.LayoutParams fifthViewParams = new RelativeLayout.LayoutParams(
                        (int) (centerW * column4Rate), rowH);
                fifthViewParams.leftMargin = forthViewParams.leftMargin + forthViewParams.width;

                // device icon centered in the device column
                RelativeLayout.LayoutParams forthViewImageParams = new RelativeLayout.LayoutParams(deviceImageW,
                        deviceImageH);
                // With the third column at 590 and 172 wide and a 48 x 45 icon: left 590 + 62 =
                // 652, top (80 - 45) / 2 = 17.
                forthViewImageParams.leftMargin = thirdViewParams.leftMargin + (thirdViewParams.width - deviceImageW)
                        / 2;
                forthViewImageParams.topMargin = (rowH - deviceImageH) / 2;
                // state icon centered in the state column
                RelativeLayout.LayoutParams fifthViewImageParams = new RelativeLayout.LayoutParams(stateImageSize,
                        stateImageSize);
                // With the fourth column at 762 and 172 wide and a 70 px icon: left 762 + 51 =
                // 813, top (80 - 70) / 2 = 5.
                fifthViewImageParams.leftMargin = forthViewParams.leftMargin
                        + (forthViewParams.width - stateImageSize) / 2;
                fifthViewImageParams.topMargin = (rowH - stateImageSize) / 2;
                RelativeLayout.LayoutParams authBtnParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Centring uses authorityButtonWidth, the width given to the button, not a
                // measured width; a buttonHeight larger than rowH gives a negative top margin.
                authBtnParams.leftMargin = fifthViewParams.leftMargin
                        + (fifthViewParams.width - authorityButtonWidth) / 2;
                authBtnParams.topMargin = (rowH - buttonHeight) / 2;

                firstView.setLayoutParams(firstViewParams);
                secondView.setLayoutParams(secondViewParams);
                forthView.setLayoutParams(forthViewImageParams);
                fifthView.setLayoutParams(fifthViewImageParams);
                authBtn.setLayoutParams(authBtnParams);

                String usernameText = userInfoList.get(i).get("Account");
                // Under one specific application package the account column is left blank.
                if (context.getApplicationContext().getPackageName().equals("jalsanor.conference.taipei")) {
                    usernameText = "";
                }
                firstView.setText(usernameText);
                firstView.setTextColor(Color.BLACK);
                firstView.setTextSize(titleTextSize);
                firstView.setGravity(Gravity.CENTER_VERTICAL);
                secondView.setText(userInfoList.get(i).get("UserName"));
                secondView.setTextColor(Color.BLACK);
                secondView.setTextSize(titleTextSize);
                secondView.setGravity(Gravity.CENTER_VERTICAL);
                // The UID in the tag lets the click listener tell which user's button was pressed.
                authBtn.setTag(userInfoList.get(i).get("UID"));

                // only the host gets listeners to pass or close the sync authority
                if (GlobalSetting.screenSynHostState == GlobalSetting.ScreenSynHostState.screenSyncStateHost) {
                    // State 1 gets the pass-or-close listener and state 2 the pass listener;
                    // states 5 and 6 get a button with no click listener.
                    if (userInfoList.get(i).get("State").equals("1")) { // sender
                        authBtn.setOnClickListener(lobbyEventFunction.passCloseAuthBtnListener);
                        authBtn.setOnTouchListener(lobbyEventFunction.TouchLight);
                    } else if (userInfoList.get(i).get("State").equals("2")) { // receiver
                        authBtn.setOnClickListener(lobbyEventFunction.passAuthBtnListener);
                        authBtn.setOnTouchListener(lobbyEventFunction.TouchLight);
                    }
                }

                // The current user's row gets the self icon scaled by the DPI ratio. Other rows
                // get a transparent image with 48 px padding, the same spacer the first header
                // cell uses, so their names start in line with the heading.
                if (userInfoList.get(i).get("UID").equals(GlobalSetting.UID)) {
                    Bitmap selfBitmap = LoadAssetsImage.loadBitmap("selficon.png");
                    selfBitmap = BitmapOperation.createScaledBitmap(selfBitmap,
                            (int) (selfBitmap.getWidth() * CheckDeviceLayout.scaledRatioByDpi()),
                            (int) (selfBitmap.getHeight() * CheckDeviceLayout.scaledRatioByDpi()), true);

                    firstView.setCompoundDrawablesWithIntrinsicBounds(
                            new BitmapDrawable(context.getResources(), selfBitmap), null, null, null);
                    firstView.setCompoundDrawablePadding((int) (10 * scaledRatio));
                } else {
                    firstView.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(null,
                            LoadAssetsImage.loadBitmap("transparent.png")), null, null, null);
                    firstView.setCompoundDrawablePadding(48);
                }

                contentLayout.addView(row);
                // e.g. 7 users give 560.
                totalHeight += rowH;
            }
        } else {
            totalHeight = 0;
        }

        // Too many rows: the scroll view is capped, e.g. 560 against a 520 limit gives a 520-high
        // scroll view and totalHeight 520 for centring. Otherwise the scroll view's height is left
        // as it was.
        if (totalHeight > scrollHeightMax) {
            scrollViewParams.height = scrollHeightMax;
            // putLayoutCenter below recomputes this margin from the clamped totalHeight and the
            // new title position.
            bottomBoxParams.topMargin = titleBarParams.topMargin + titleBarParams.height + scrollHeightMax;
            totalHeight = scrollHeightMax;
        } else {
            bottomBoxParams.topMargin = titleBarParams.topMargin + titleBarParams.height + totalHeight;
        }

        closeButtonLayoutParams.topMargin = Config.ScreenHeight - closeButtonLayoutParams.height - 5;
        // contentLayout was detached above, so it can be the scroll view's single child again.
        scrollView.addView(contentLayout);
        putLayoutCenter(totalHeight);
        // The params were changed in place without setLayoutParams, so a new layout pass is
        // requested here and on every child for the new sizes to take effect.
        invalidate();
        requestLayout();

        for (int i = 0; i < this.getChildCount(); i++) {
            this.getChildAt(i).invalidate();
            this.getChildAt(i).requestLayout();
        }

        contentLayout.requestLayout();
        contentLayout.invalidate();
        scrollView.invalidate();
        scrollView.requestLayout();

    }

    /**
     * Scans the text with indexOf and substring, not an XML parser, and returns one map per
     * UserInfo with keys Account, UserName (only when present), Device, State, UID and IsHost.
     * Returns null when no UserInfoList tag is found or the text is empty; on an exception it logs
     * and returns whatever was collected so far.
     */
    private ArrayList<HashMap<String, String>> parseXMLString(String xmlString) {
        ArrayList<HashMap<String, String>> userInfoArray = null;

        // Self-closing UserName and Account tags are turned into empty open and close pairs so the
        // extraction below finds them and yields an empty string.
        String remaining = xmlString.replace("<UserName />", "<UserName></UserName>");
        remaining = remaining.replace("<Account />", "<Account></Account>");

        try {
            // Each pass consumes the list start or one UserInfo; the loop stops at the closing
            // list tag or at any other unmatched text, which is logged.
            while (remaining.length() > 0) {
                if (remaining.indexOf("<UserInfoList>") > -1) {
                    // The list is only created on this tag; a UserInfo seen before it throws on
                    // the null list and ends parsing through the catch.
                    userInfoArray = new ArrayList<HashMap<String, String>>();
                    remaining = remaining.substring(remaining.indexOf("<UserInfoList>") + "<UserInfoList>".length(),
                            remaining.length());

                } else if (remaining.indexOf("<UserInfo>") > -1) {

                    HashMap<String, String> userInfo = new HashMap<String, String>();
                    // Value runs from after the opening tag to the index of "/Tag" minus one, the
                    // start of the closing tag, e.g. "<State>1</State>" gives substring(7, 8) =
                    // "1". A missing required tag makes the indexes invalid and throws, ending
                    // parsing.
                    userInfo.put("Account", remaining.substring(remaining.indexOf("<Account>") + "<Account>".length(),
                            remaining.indexOf("/Account") - 1));
                    if (remaining.indexOf("<UserName>") != -1) {
                        userInfo.put("UserName",
                                remaining.substring(remaining.indexOf("<UserName>") + "<UserName>".length(),
                                        remaining.indexOf("/UserName") - 1));
                    }
                    userInfo.put("Device",
                            remaining.substring(remaining.indexOf("<Device>") + "<Device>".length(),
                                    remaining.indexOf("/Device") - 1));
                    userInfo.put("State",
                            remaining.substring(remaining.indexOf("<State>") + "<State>".length(),
                                    remaining.indexOf("/State") - 1));
                    userInfo.put("UID",
                            remaining.substring(remaining.indexOf("<UID>") + "<UID>".length(), remaining.indexOf("/UID") - 1));
                    // Accepts either IsHost or isHost spelling; without either the user counts as
                    // not host with "False".
                    if (remaining.indexOf("<IsHost>") != -1) {
                        userInfo.put("IsHost",
                                remaining.substring(remaining.indexOf("<IsHost>") + "<IsHost>".length(),
                                        remaining.indexOf("/IsHost") - 1));
                    } else if (remaining.indexOf("<isHost>") != -1) {
                        userInfo.put("IsHost",
                                remaining.substring(remaining.indexOf("<isHost>") + "<isHost>".length(),
                                        remaining.indexOf("/isHost") - 1));
                    } else {
                        userInfo.put("IsHost", "False");
                    }

                    // Drops everything up to the end of this UserInfo so the next indexOf calls
                    // start at the next user.
                    remaining = remaining.substring(remaining.indexOf("</UserInfo>") + "</UserInfo>".length(),
                            remaining.length());

                    userInfoArray.add(userInfo);
                } else if (remaining.indexOf("</UserInfoList>") > -1) {
                    break;
                } else {
                    Log.d(DEV, "xmlString = " + xmlString);
                    break;
                }
            }
        } catch (Exception e) {
            Log.e(DEV, "【parseXMLString】" + e.toString());
        }
        return userInfoArray;
    }

    /**
     * Created in initial and filled by initialTiTleBar and updateContentView.
     */
    TextView titleTextView;

    /**
     * Builds the title and online-count texts, the frame around the title bar (two corners, top
     * edge, two side strips) and the five heading cells. All sizes come from titleBarParams, the
     * box sizes and the column rates set in initial.
     */
    private void initialTiTleBar() {

        if (GlobalSetting.meetingRoomName != null)
            titleTextView.setText(GlobalSetting.meetingRoomName);
        // Title and count texts are 5 points larger than the table text.
        titleTextView.setTextSize(titleTextSize + 5);
        titleTextView.setTextColor(Color.WHITE);
        this.addView(titleTextView);

        onlineTextView.setGravity(Gravity.RIGHT);
        onlineTextView.setTextSize(titleTextSize + 5);
        onlineTextView.setTextColor(Color.WHITE);
        this.addView(onlineTextView);

        RelativeLayout topLeftCorner = new RelativeLayout(context);
        android.widget.RelativeLayout.LayoutParams topLeftCornerParams = new RelativeLayout.LayoutParams(boxTopW,
                boxTopH);
        topLeftCornerParams.topMargin = 0;
        topLeftCornerParams.leftMargin = 0;
        topLeftCorner.setLayoutParams(topLeftCornerParams);
        topLeftCorner.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("box_01.png")));
        titleBarLayout.addView(topLeftCorner);

        RelativeLayout leftSideRow = new RelativeLayout(context);
        android.widget.RelativeLayout.LayoutParams leftSideRowParams = new RelativeLayout.LayoutParams(boxTopW,
                titleBarParams.height - boxTopH);
        leftSideRowParams.topMargin = boxTopH;
        leftSideRowParams.leftMargin = 0;
        leftSideRow.setLayoutParams(leftSideRowParams);
        leftSideRow.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("sstitlebg.png")));
        titleBarLayout.addView(leftSideRow);

        RelativeLayout topRow = new RelativeLayout(context);
        // The top edge is one pixel wider than the gap between the corners, e.g. 1180 - 32 + 1 =
        // 1149 at left 16, so the right corner and strip start at 1165.
        android.widget.RelativeLayout.LayoutParams topRowTopParams = new RelativeLayout.LayoutParams(titleBarParams.width
                - boxTopW * 2 + 1, boxTopH);
        topRowTopParams.leftMargin = boxTopW;
        topRow.setLayoutParams(topRowTopParams);
        topRow.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("box_02.png")));
        titleBarLayout.addView(topRow);

        RelativeLayout topRightCorner = new RelativeLayout(context);
        android.widget.RelativeLayout.LayoutParams topRightCornerParams = new RelativeLayout.LayoutParams(boxTopW,
                boxTopH);
        topRightCornerParams.topMargin = 0;
        topRightCornerParams.leftMargin = topRowTopParams.leftMargin + topRowTopParams.width;
        topRightCorner.setLayoutParams(topRightCornerParams);
        topRightCorner.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("box_03.png")));
        titleBarLayout.addView(topRightCorner);

        RelativeLayout rightSideRow = new RelativeLayout(context);
        android.widget.RelativeLayout.LayoutParams rightSideRowTopParams = new RelativeLayout.LayoutParams(boxTopW,
                titleBarParams.height - boxTopH);
        rightSideRowTopParams.topMargin = boxTopH;
        rightSideRowTopParams.leftMargin = topRowTopParams.leftMargin + topRowTopParams.width;
        rightSideRow.setLayoutParams(rightSideRowTopParams);
        rightSideRow.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("sstitlebg.png")));
        titleBarLayout.addView(rightSideRow);

        int centerW = titleBarParams.width - (boxTopW) - (boxTopW);
        TextView firstView = new TextView(context);
        TextView secondView = new TextView(context);
        TextView thirdView = new TextView(context);
        TextView forthView = new TextView(context);
        TextView fifthView = new TextView(context);

        RelativeLayout.LayoutParams firstViewParams = new RelativeLayout.LayoutParams(
                (int) (centerW * column1Rate), titleBarParams.height - boxTopH);
        firstViewParams.topMargin = boxTopH;
        firstViewParams.leftMargin = boxTopW;
        // Sized with column1Rate while rows use column15Rate; both are equal in both settings, so
        // this column lines up with the name column below.
        RelativeLayout.LayoutParams secondViewParams = new RelativeLayout.LayoutParams(
                (int) (centerW * column1Rate), titleBarParams.height - boxTopH);
        secondViewParams.topMargin = boxTopH;
        secondViewParams.leftMargin = firstViewParams.leftMargin + firstViewParams.width;
        RelativeLayout.LayoutParams thirdViewParams = new RelativeLayout.LayoutParams(
                (int) (centerW * column2Rate), titleBarParams.height - boxTopH);
        thirdViewParams.topMargin = boxTopH;
        thirdViewParams.leftMargin = secondViewParams.leftMargin + secondViewParams.width;
        RelativeLayout.LayoutParams forthViewParams = new RelativeLayout.LayoutParams(
                (int) (centerW * column3Rate), titleBarParams.height - boxTopH);
        forthViewParams.topMargin = boxTopH;
        forthViewParams.leftMargin = thirdViewParams.leftMargin + thirdViewParams.width;
        RelativeLayout.LayoutParams fifthViewParams = new RelativeLayout.LayoutParams(
                (int) (centerW * column4Rate) + 4, titleBarParams.height - boxTopH);
        fifthViewParams.topMargin = boxTopH;
        fifthViewParams.leftMargin = forthViewParams.leftMargin + forthViewParams.width;

        firstView.setLayoutParams(firstViewParams);
        secondView.setLayoutParams(secondViewParams);
        thirdView.setLayoutParams(thirdViewParams);
        forthView.setLayoutParams(forthViewParams);
        fifthView.setLayoutParams(fifthViewParams);

        firstView.setText(Config.StringsDic.get("onlineser"));
        secondView.setText(Config.StringsDic.get("name"));
        thirdView.setText(Config.StringsDic.get("device"));
        forthView.setText(Config.StringsDic.get("state"));

        fifthView.setText(Utility.getString("switchsyncauth", "主控權限"));

        firstView.setTextColor(Color.BLACK);
        secondView.setTextColor(Color.BLACK);
        thirdView.setTextColor(Color.BLACK);
        forthView.setTextColor(Color.BLACK);
        fifthView.setTextColor(Color.BLACK);

        firstView.setTextSize(titleTextSize);
        secondView.setTextSize(titleTextSize);
        thirdView.setTextSize(titleTextSize);
        forthView.setTextSize(titleTextSize);
        fifthView.setTextSize(titleTextSize);

        // Transparent spacer with 48 px padding, as non-self rows use, so the first heading starts
        // where user names do.
        firstView.setCompoundDrawablePadding(48);
        firstView.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(LoadAssetsImage
                .loadBitmap("transparent.png")), null, null, null);

        secondView.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("sstitlebg.png")));
        firstView.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("sstitlebg.png")));
        thirdView.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("sstitlebg.png")));
        forthView.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("sstitlebg.png")));
        fifthView.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("sstitlebg.png")));

        firstView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        secondView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        thirdView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        forthView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        fifthView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);

        titleBarLayout.addView(firstView);
        titleBarLayout.addView(secondView);
        titleBarLayout.addView(thirdView);
        titleBarLayout.addView(forthView);
        titleBarLayout.addView(fifthView);

    }

    /**
     * Draws the bottom frame edge: two corners and an edge between them inside bottomBoxLayout,
     * whose top margin updateContentView and putLayoutCenter set below the list.
     */
    private void initialBottomBoxLayout() {

        RelativeLayout bottomLeftCorner = new RelativeLayout(context);
        android.widget.RelativeLayout.LayoutParams bottomLeftCornerParams = new RelativeLayout.LayoutParams(
                boxBottomW, boxBottomH);
        bottomLeftCornerParams.topMargin = 0;
        bottomLeftCornerParams.leftMargin = 0;
        bottomLeftCorner.setLayoutParams(bottomLeftCornerParams);
        bottomLeftCorner.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("box_04.png")));
        bottomBoxLayout.addView(bottomLeftCorner);

        RelativeLayout bottomRow = new RelativeLayout(context);
        // Edge width is the title bar width minus both corners, e.g. 1180 - 32 = 1148 at left 16;
        // its height uses boxTopH, not boxBottomH.
        android.widget.RelativeLayout.LayoutParams bottomRowParams = new RelativeLayout.LayoutParams(
                titleBarParams.width - boxBottomW * 2, boxTopH);
        bottomRowParams.leftMargin = boxTopW;
        bottomRow.setLayoutParams(bottomRowParams);
        bottomRow.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("box_05.png")));
        bottomBoxLayout.addView(bottomRow);

        RelativeLayout bottomRightCorner = new RelativeLayout(context);
        android.widget.RelativeLayout.LayoutParams bottomRightCornerParams = new RelativeLayout.LayoutParams(
                boxBottomW, boxBottomH);
        bottomRightCornerParams.topMargin = 0;
        // The right corner starts one pixel inside the edge's end, e.g. 16 + 1148 - 1 = 1163, so
        // the pieces overlap.
        bottomRightCornerParams.leftMargin = bottomRowParams.leftMargin + bottomRowParams.width - 1;
        bottomRightCorner.setLayoutParams(bottomRightCornerParams);
        bottomRightCorner.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("box_06.png")));
        bottomBoxLayout.addView(bottomRightCorner);

        this.addView(bottomBoxLayout);
    }

    /**
     * Builds the button bar: the sync button left of centre and the disconnect button right of it,
     * with a 40 px gap between them.
     */
    private void initialCloseButtonLayout() {
        if (!Config.conferenceNonSyncDownloadEnable)
            downloadFileBtnW = 0;

        // Matches the title bar width so the buttons centre under the table.
        closeButtonLayoutParams.width = titleBarParams.width;
        backBtn = new BlackTextButton(context, Utility.getString("syncEnable", "開始同步"), "blueButton"
                + File.separator);
        backBtn.setButtonTotalWidth(disconnectButtonWidth);
        backBtn.setButtonTotalHeight(buttonHeight);

        // This local, not the backButtonParams field, is what backBtn uses, so putLayoutCenter's
        // changes to the field do not move this button.
        RelativeLayout.LayoutParams backButtonParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        backButtonParams.topMargin = (closeButtonLayoutParams.height - buttonHeight) / 2;
        // The button's right edge sits 20 px left of centre, e.g. 1180 / 2 - 20 - 150 = 420.
        backButtonParams.leftMargin = closeButtonLayoutParams.width / 2 - 20 - disconnectButtonWidth;
        backBtn.setLayoutParams(backButtonParams);
        closeButtonLayout.addView(backBtn);
        backBtn.setOnClickListener(lobbyEventFunction.exitConsoleViewButtonListener);
        backBtn.setOnTouchListener(lobbyEventFunction.TouchLight);

        BlackTextButton copyFileBtn = new BlackTextButton(context, Utility.getString("disconnectsync", "中斷同步"),
                "blueButton" + File.separator);
        copyFileBtn.setButtonTotalWidth(disconnectButtonWidth);
        copyFileBtn.setButtonTotalHeight(buttonHeight);

        RelativeLayout.LayoutParams copyFileBtnParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        copyFileBtnParams.topMargin = (closeButtonLayoutParams.height - buttonHeight) / 2;
        // Starts 20 px right of centre, e.g. 610 for a 1180 wide bar.
        copyFileBtnParams.leftMargin = closeButtonLayoutParams.width / 2 + 20;
        copyFileBtn.setLayoutParams(copyFileBtnParams);
        closeButtonLayout.addView(copyFileBtn);

        // With the executive flag set, or with isConsoleViewBackToLobby false, the disconnect
        // button shows the disconnect alert; only flag off and back-to-lobby on makes it leave
        // sync and return to the lobby.
        if (Config.isExecutiveYuan) {
            copyFileBtn.setOnClickListener(lobbyEventFunction.disconnectAlertMessage);
        } else {
            if (isConsoleViewBackToLobby) {
                copyFileBtn.setOnClickListener(lobbyEventFunction.exitSyncAndBackToLobbyButtonListener);
            } else {
                copyFileBtn.setOnClickListener(lobbyEventFunction.disconnectAlertMessage);
            }
        }
        copyFileBtn.setOnTouchListener(lobbyEventFunction.TouchLight);

        if (!Config.conferenceNonSyncDownloadEnable) {
            backButtonParams.leftMargin = closeButtonLayoutParams.width / 2 - 20 - disconnectButtonWidth;
        }

        this.addView(closeButtonLayout);
    }

    /**
     * Maps a device name from the user list to its icon; the match is exact and case-sensitive,
     * and an unknown name returns null, which leaves the row's icon view with no background.
     */
    private BitmapDrawable getDeviceID(String deviceID) {
        BitmapDrawable drawable = null;
        if (deviceID.equals("iPhone")) {
            drawable = new BitmapDrawable(LoadAssetsImage.loadBitmap("iphone.png"));
        } else if (deviceID.equals("iPad")) {
            drawable = new BitmapDrawable(LoadAssetsImage.loadBitmap("ipad.png"));
        } else if (deviceID.equals("AndroidPhone")) {
            drawable = new BitmapDrawable(LoadAssetsImage.loadBitmap("androidphone.png"));
        } else if (deviceID.equals("AndroidPad")) {
            drawable = new BitmapDrawable(LoadAssetsImage.loadBitmap("androidpad.png"));
        } else if (deviceID.equals("Silverlight")) {
            drawable = new BitmapDrawable(LoadAssetsImage.loadBitmap("pc.png"));
        } else if (deviceID.equals("Windows8")) {
            drawable = new BitmapDrawable(LoadAssetsImage.loadBitmap("window8.png"));
        } else if (deviceID.equals("Html")) {
            drawable = new BitmapDrawable(LoadAssetsImage.loadBitmap("html.png"));
        } else if (deviceID.equals("Html5")) {
            drawable = new BitmapDrawable(LoadAssetsImage.loadBitmap("html_pc.png"));
        } else if (deviceID.equals("Html5_iOS")) {
            drawable = new BitmapDrawable(LoadAssetsImage.loadBitmap("html_ios.png"));
        } else if (deviceID.equals("Html5_Android")) {
            drawable = new BitmapDrawable(LoadAssetsImage.loadBitmap("html_android.png"));
        }
        return drawable;
    }

    /**
     * Picks the state icon: state "1" gives sender icons, states 2, 5 and 6 receiver icons, "0"
     * the plain icon, anything else null. The master variant is chosen only when the second
     * argument is exactly "True"; the parser defaults it to "False".
     */
    private BitmapDrawable getDrawableByStateID(String stateID, String isSender) {
        BitmapDrawable drawable = null;
        if (stateID.equals("1")) // sender
        {
            if (isSender.equals("True")) {
                drawable = new BitmapDrawable(LoadAssetsImage.loadBitmap("synchronizeSenderMaster.png"));
            } else {
                drawable = new BitmapDrawable(LoadAssetsImage.loadBitmap("synchronizeSender.png"));
            }
        } else if (stateID.equals("2") || stateID.equals("6") || stateID.equals("5")) // receiver
        {
            if (isSender.equals("True")) {
                drawable = new BitmapDrawable(LoadAssetsImage.loadBitmap("synchronizeReceiverMaster.png"));
            } else {
                drawable = new BitmapDrawable(LoadAssetsImage.loadBitmap("synchronizeReceiver.png"));
            }
        } else if (stateID.equals("0")) {
            drawable = new BitmapDrawable(LoadAssetsImage.loadBitmap("synchronize.png"));
        }

        return drawable;
    }

    /**
     * For the host, state "1" gives the close image and states 2, 5 and 6 the request image, with
     * other states null; for anyone else it is always the disabled request image.
     */
    private BitmapDrawable getAuthorityID(String stateID, String isSender) {
        BitmapDrawable drawable = null;

        if (GlobalSetting.screenSynHostState == GlobalSetting.ScreenSynHostState.screenSyncStateHost) {

            if (stateID.equals("1")) {
                drawable = new BitmapDrawable(LoadAssetsImage.loadBitmap("closebtn.png"));
            } else if (stateID.equals("2") || stateID.equals("6") || stateID.equals("5")) {
                drawable = new BitmapDrawable(LoadAssetsImage.loadBitmap("requestsend.png"));
            }

        } else {
            drawable = new BitmapDrawable(LoadAssetsImage.loadBitmap("requestsenddisable.png"));
        }

        return drawable;
    }

    /**
     * Centres title bar, list and bottom edge together in parentHeight and hangs the title text,
     * online count and backButtonParams field just above the title bar. E.g. parentHeight 800 with
     * 80 + 480 + 30: title top 105, list top 185, bottom edge 665, and a 60 px title text at 45.
     * Content taller than parentHeight gives negative margins. Only the params are changed, so
     * callers must trigger layout.
     */
    private void putLayoutCenter(int contentHeight) {
        titleBarParams.topMargin = (parentHeight - (titleBarParams.height + contentHeight + bottomBoxParams.height)) / 2;
        backButtonParams.topMargin = (titleBarParams.topMargin - backButtonParams.height);
        titleTextParams.topMargin = (titleBarParams.topMargin - titleTextParams.height);
        onlineTextParams.topMargin = (titleBarParams.topMargin - onlineTextParams.height);
        scrollViewParams.topMargin = (titleBarParams.topMargin + titleBarParams.height);

        bottomBoxParams.topMargin = (titleBarParams.topMargin + titleBarParams.height + contentHeight);
        // The button bar stays pinned near the screen bottom whatever the content height.
        closeButtonLayoutParams.topMargin = Config.ScreenHeight - closeButtonLayoutParams.height - 5;
        contentLayout.invalidate();
        scrollView.invalidate();
        invalidate();
    }

}
