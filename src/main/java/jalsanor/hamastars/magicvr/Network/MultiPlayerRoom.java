/*
 * Builds a full-screen multiplayer lobby: a chat column on the left half, a player list on the
 * right half, and an exit button pinned to the bottom-right corner. The constructor creates one
 * PlayerView per entry of GlobalData.playerList in the same order, so playerViewList index i
 * always pairs with playerList index i, and refreshPlayer depends on that pairing. Chat rows come
 * only from addMessage, used both for the local send button and for join notices. addMessage and
 * refreshPlayer post their work to the current activity's UI thread. Sending chat and leaving both
 * go out as encoded packages through SendMessage.sendTCPMessage.
 */
package jalsanor.hamastars.magicvr.Network;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.view.CustomEditText;
import jalsanor.hamastars.magicvr.Network.Client.PackageType.ChatRoom.SendChatInRoom;
import jalsanor.hamastars.magicvr.Network.Client.PackageType.Connection.PlayerLeave;
import jalsanor.hamastars.magicvr.Network.Client.SendMessage;
import jalsanor.hamastars.magicvr.Player.PlayerObject;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.Utility;

public class MultiPlayerRoom extends RelativeLayout {

    // 介面元件
    private LinearLayout baseLayout = null;

    /**
     * The chat column holds the scroll area and the input row. addMessage reads its layout width
     * (half the screen) to size each message line.
     */
    private LinearLayout chatLayout = null;
    private ScrollView chatContentScroll = null;
    private LinearLayout chatContent = null;
    private LinearLayout chatKeyingLayout = null;
    private CustomEditText chatEditText = null;
    private Button sendChatButton = null;

    private LinearLayout playerListLayout = null;
    /**
     * Created only when GlobalData.playerList is non-null at construction, and otherwise left
     * null. refreshPlayer indexes it with the same index it uses for playerList.
     */
    private List<PlayerView> playerViewList = null;
    private Button exitButton = null;

    // 設定
    private int gap = 5;
    /**
     * gap, textHeight and buttonWidth are base sizes that the constructor scales once by the DPI
     * ratio before any layout is built.
     */
    private int textHeight = 40;
    private int buttonWidth = 70;

    public MultiPlayerRoom(Context context, boolean isOrientationEnabled) {
        super(context);

        // The cast truncates the scaled value. For example, gap 5 at ratio 1.5 gives 7.5, which
        // becomes 7.
        gap = (int) (gap * CheckDeviceLayout.scaledRatioByDpi());
        textHeight = (int) (textHeight * CheckDeviceLayout.scaledRatioByDpi());
        buttonWidth = (int) (buttonWidth * CheckDeviceLayout.scaledRatioByDpi());

        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        setBackgroundColor(Color.DKGRAY);

        baseLayout = new LinearLayout(context);
        baseLayout.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        baseLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(baseLayout);

        chatLayout = new LinearLayout(context);
        chatLayout.setOrientation(LinearLayout.VERTICAL);
        // The chat column takes half the screen width and the full height minus the top and bottom
        // gap.
        LinearLayout.LayoutParams chatLP = new LinearLayout.LayoutParams((Config.ScreenWidth / 2), Config.ScreenHeight - gap * 2);
        chatLP.leftMargin = gap;
        chatLP.topMargin = gap;
        baseLayout.addView(chatLayout, chatLP);

        chatContentScroll = new ScrollView(context);
        chatContentScroll.setBackgroundColor(Color.WHITE);
        // The scroll height leaves room for three gaps (top margin, the margin above the input
        // row, and the bottom) plus one text row. For example, height 720, gap 5 and textHeight 40
        // give 720 - 15 - 40 = 665.
        chatContentScroll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Config.ScreenHeight - gap * 3 - textHeight));
        chatLayout.addView(chatContentScroll);

        chatContent = new LinearLayout(context);
        chatContent.setOrientation(LinearLayout.VERTICAL);
        // FrameLayout params are used because ScrollView is a FrameLayout. The wrapped height lets
        // the content grow past the viewport and scroll.
        chatContent.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        chatContentScroll.addView(chatContent);

        chatKeyingLayout = new LinearLayout(context);
        chatKeyingLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams chatKeyingLayoutLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        chatKeyingLayoutLP.topMargin = gap;
        chatLayout.addView(chatKeyingLayout, chatKeyingLayoutLP);

        chatEditText = new CustomEditText(context);
        // The edit field is half the width minus the gap and the button width, so with the
        // button's left margin the row fills the column exactly. For example, 640 - 5 - 70 = 565,
        // and 565 + 5 + 70 = 640.
        chatEditText.setLayoutParams(new LinearLayout.LayoutParams((Config.ScreenWidth / 2) - gap - buttonWidth, textHeight));
        chatKeyingLayout.addView(chatEditText);

        sendChatButton = new Button(context);
        sendChatButton.setText(Utility.getString("send", "送出"));
        sendChatButton.setTextSize(16);
        LinearLayout.LayoutParams sendChatButtonLP = new LinearLayout.LayoutParams(buttonWidth, textHeight);
        sendChatButtonLP.leftMargin = gap;
        chatKeyingLayout.addView(sendChatButton, sendChatButtonLP);

        playerListLayout = new LinearLayout(context);
        // The chat column's margin and width, plus this margin and width, add up to the full
        // screen: gap + W/2 + gap + (W/2 - 2·gap) = W.
        LinearLayout.LayoutParams playerListLayoutLP = new LinearLayout.LayoutParams(Config.ScreenWidth / 2 - gap * 2, ViewGroup.LayoutParams.MATCH_PARENT);
        playerListLayoutLP.leftMargin = gap;
        playerListLayout.setOrientation(LinearLayout.VERTICAL);
        baseLayout.addView(playerListLayout, playerListLayoutLP);

        if (GlobalData.playerList != null) {
            playerViewList = new ArrayList<PlayerView>();
            for (int i = 0; i < GlobalData.playerList.size(); i++) {
                PlayerView playerView = new PlayerView(context);
                // The float colour components are scaled by 255 and truncated into an ARGB int.
                // For example, r = 0.5 becomes 127.
                playerView.setIconColor(Color.argb((int) (GlobalData.playerList.get(i).getColor().a * 255), (int) (GlobalData.playerList.get(i).getColor().r * 255), (int) (GlobalData.playerList.get(i).getColor().g * 255), (int) (GlobalData.playerList.get(i).getColor().b * 255)));
                playerView.setPlayerName(GlobalData.playerList.get(i).getName());

                // Every row starts unconnected, so refreshPlayer later posts that player's join
                // notice and applies the connected styling.
                playerView.isConnected = false;

                playerListLayout.addView(playerView);

                playerViewList.add(playerView);
            }
        }

        exitButton = new Button(context);
        exitButton.setText(Utility.getString("exit", "離開"));
        exitButton.setTextSize(16);
        // These are RelativeLayout params, so the button floats above baseLayout in the
        // bottom-right corner, inset by one gap.
        LayoutParams exitButtonLP = new LayoutParams(buttonWidth, textHeight);
        exitButtonLP.addRule(ALIGN_PARENT_RIGHT);
        exitButtonLP.addRule(ALIGN_PARENT_BOTTOM);
        exitButtonLP.rightMargin = gap;
        exitButtonLP.bottomMargin = gap;
        addView(exitButton, exitButtonLP);

        sendChatButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = chatEditText.getText().toString();

                // Empty input is ignored, but text made only of whitespace is still sent.
                if (!message.equals("")) {
                    chatEditText.setText("");

                    // The local echo is shown before sending. addMessage adds no row if
                    // GlobalData.playerID matches no player's identifier.
                    addMessage(GlobalData.playerID, message, false);

                    SendMessage.sendTCPMessage(new SendChatInRoom(GlobalData.playerID, message).toEncodedString());
                }
            }
        });

        exitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The leave package is handed to SendMessage before the activity finishes.
                SendMessage.sendTCPMessage(new PlayerLeave().toEncodedString());
                GlobalSetting.currentActivity.finish();

                // 延遲斷線，讓離開訊息先送出
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // If the thread is interrupted, the wait is cut short and the code
                            // goes straight on to disconnect.
                            Thread.sleep(1000L);
                        } catch (InterruptedException e) {
                        }

                        // Only tcpClient is checked for null here; GlobalData.client is
                        // dereferenced as is.
                        if (GlobalData.client.tcpClient != null)
                            GlobalData.client.tcpClient.disconnect();
                    }
                }).start();
            }
        });
    }

    /**
     * 刷新玩家顯示
     */
    public void refreshPlayer() {
        // On the UI thread, each player whose view is still unconnected but who now reports
        // connected gets a join notice and connected styling. Setting isConnected to true means
        // each join is announced once. Nothing is reverted when getIsConnected later turns false.
        // playerViewList must be at least as long as playerList and in the same order.
        GlobalSetting.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < GlobalData.playerList.size(); i++) {
                    if (!playerViewList.get(i).isConnected && GlobalData.playerList.get(i).getIsConnected()) {
                        // The join notice is a system message, so the name is followed by a space
                        // instead of a colon.
                        addMessage(GlobalData.playerList.get(i).getIdentifier(), Utility.getString("hasJoined", "已加入"), true);

                        playerViewList.get(i).isConnected = true;
                        // The player's own entry turns green and every other connected player
                        // turns white, replacing the initial gray.
                        if (GlobalData.playerList.get(i).equals(GlobalData.selfPlayer))
                            playerViewList.get(i).setTextColor(Color.GREEN);
                        else
                            playerViewList.get(i).setTextColor(Color.WHITE);

                        // Once connected, the row shows getAccount instead of the getName shown at
                        // construction.
                        playerViewList.get(i).setPlayerName(GlobalData.playerList.get(i).getAccount());

                        // The host badge is only switched on here; nothing in refreshPlayer hides
                        // it again.
                        if (GlobalData.playerList.get(i).getIsHost())
                            playerViewList.get(i).setHost(true);
                    }
                }
            }
        });
    }

    /**
     * 新增訊息
     *
     * @param isSystemMessage 是否是系統訊息
     */
    public void addMessage(String playerID, String message, boolean isSystemMessage) {
        GlobalSetting.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Finds the first player whose identifier equals playerID and adds one row
                // coloured with that player's colour. The break stops at the first match, so
                // duplicate identifiers still add a single row. When there is no match, no row is
                // added.
                for (int j = 0; j < GlobalData.playerList.size(); j++) {
                    if (!GlobalData.playerList.get(j).getIdentifier().equals(playerID))
                        continue;

                    ChatMessageView cmV = new ChatMessageView(GlobalSetting.currentActivity, GlobalData.playerList.get(j));

                    if (isSystemMessage) {
                        // A system message with an empty ID gets no name prefix, leaving only the
                        // message text.
                        if (playerID.equals(""))
                            cmV.playerName.setText("");
                        else
                            cmV.playerName.setText(GlobalData.playerList.get(j).getAccount() + " ");
                    }
                    else {
                        cmV.playerName.setText(GlobalData.playerList.get(j).getAccount() + ": ");
                    }

                    // measure(0, 0) asks for an unspecified size, which gives the name's natural
                    // width. The message then gets the rest of the chat column so that it wraps
                    // beside the name. For example, 640 - 120 = 520.
                    cmV.playerName.measure(0, 0);
                    LinearLayout.LayoutParams lineP = new LinearLayout.LayoutParams(
                            chatLayout.getLayoutParams().width - cmV.playerName.getMeasuredWidth(),
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    cmV.messageText.setLayoutParams(lineP);
                    cmV.messageText.setText(message);

                    chatContent.addView(cmV);
                    break;
                }
            }
        });
    }

    public void removePlayer(String playerId) {

    }

    /**
     * One list row: a coloured square inside a black frame, a host badge inside the square that
     * stays hidden until setHost(true), and the player name.
     */
    private class PlayerView extends RelativeLayout {

        private RelativeLayout playerIconFrame = null;
        private RelativeLayout playerIcon = null;
        private RelativeLayout hostIcon = null;
        private TextView playerNameText = null;

        private String playerName = "";
        /**
         * The enclosing MultiPlayerRoom reads and writes this flag directly.
         */
        private boolean isConnected = false;
        private PlayerObject playerObject = null;

        private int iconSize = 20;
        private int nameHeight = 30;

        public PlayerView(Context context) {
            super(context);

            // The base sizes are multiplied by the integer pen size. For example, pen size 2 turns
            // 20 and 30 into 40 and 60.
            iconSize *= CheckDeviceLayout.getPenSizeByDeviceDpi();
            nameHeight *= CheckDeviceLayout.getPenSizeByDeviceDpi();

            playerIconFrame = new RelativeLayout(context);
            playerIconFrame.setBackgroundColor(Color.BLACK);
            // The frame is the icon plus a border of one pen size on each side. The top margin
            // centres the frame in the name row: with pen size 2, (60 - 40 - 4) / 2 = 8.
            LayoutParams frameLP = new LayoutParams(iconSize + CheckDeviceLayout.getPenSizeByDeviceDpi() * 2, iconSize + CheckDeviceLayout.getPenSizeByDeviceDpi() * 2);
            frameLP.topMargin = (nameHeight - iconSize - CheckDeviceLayout.getPenSizeByDeviceDpi() * 2) / 2;
            frameLP.leftMargin = gap * 2;
            addView(playerIconFrame, frameLP);

            playerIcon = new RelativeLayout(context);
            LayoutParams playerIconLP = new LayoutParams(iconSize, iconSize);
            playerIconLP.topMargin = CheckDeviceLayout.getPenSizeByDeviceDpi();
            playerIconLP.leftMargin = CheckDeviceLayout.getPenSizeByDeviceDpi();
            playerIconFrame.addView(playerIcon, playerIconLP);

            hostIcon = new RelativeLayout(context);
            hostIcon.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("VR", "Image" + File.separator + "MultiPlayer" + File.separator + "HostIcon.png")));
            // The badge is inset by one pen size on each side within the coloured square.
            LayoutParams hostIconLP = new LayoutParams(iconSize - CheckDeviceLayout.getPenSizeByDeviceDpi() * 2, iconSize - CheckDeviceLayout.getPenSizeByDeviceDpi() * 2);
            hostIconLP.topMargin = CheckDeviceLayout.getPenSizeByDeviceDpi();
            hostIconLP.leftMargin = CheckDeviceLayout.getPenSizeByDeviceDpi();
            playerIcon.addView(hostIcon, hostIconLP);
            hostIcon.setVisibility(GONE);

            playerNameText = new TextView(context);
            playerNameText.setTextColor(Color.GRAY);
            playerNameText.setTextSize(18);
            playerNameText.setGravity(Gravity.CENTER_VERTICAL);
            LayoutParams playerNameTextLP = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, nameHeight);
            playerNameTextLP.leftMargin = frameLP.leftMargin + iconSize + gap * 2;
            addView(playerNameText, playerNameTextLP);
        }

        public void setIconColor(int color) {
            // 設定顏色
            playerIcon.setBackgroundColor(color);
        }

        public void setPlayerName(String playerName) {
            this.playerName = playerName;
            playerNameText.setText(this.playerName);
        }

        public void setTextColor(int color) {
            playerNameText.setTextColor(color);
        }

        public void setHost(boolean isHost) {
            if (isHost) {
                hostIcon.setVisibility(VISIBLE);
            }
            else {
                hostIcon.setVisibility(GONE);
            }
        }

    }

    /**
     * One chat row: the player name in the player's colour, followed by the message in black.
     * addMessage fills in both texts and sets the message width.
     */
    private class ChatMessageView extends RelativeLayout {
        private LinearLayout baseLayout = null;
        private TextView playerName = null;
        private TextView messageText = null;

        public ChatMessageView(Context context, PlayerObject player) {
            super(context);

            baseLayout = new LinearLayout(context);
            baseLayout.setOrientation(LinearLayout.HORIZONTAL);
            addView(baseLayout);

            playerName = new TextView(context);
            playerName.setTextSize(18);
            playerName.setTextColor(Color.argb((int) (player.getColor().a * 255), (int) (player.getColor().r * 255), (int) (player.getColor().g * 255), (int) (player.getColor().b * 255)));
            baseLayout.addView(playerName);

            messageText = new TextView(context);
            messageText.setTextSize(18);
            messageText.setTextColor(Color.BLACK);
            baseLayout.addView(messageText);
        }
    }

}
