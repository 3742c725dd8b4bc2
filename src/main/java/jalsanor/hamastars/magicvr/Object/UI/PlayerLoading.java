/*
 * Builds a loading screen as a lazily created singleton node. It has one name label and fill bar
 * per connected remote player, stacked around the screen centre, plus an overall bar and a status
 * text below them. Every public entry point is static and enqueues its scene-graph work on the jME
 * application thread, calling initial() first. As a result, the first call builds the rows from
 * GlobalData.playerList as it stands at that moment. The static progressbar and textNode are
 * overwritten for each player during construction and end up holding the overall bar and overall
 * text node, which setProgress and setProgressText use.
 */
package jalsanor.hamastars.magicvr.Object.UI;

import com.jme3.math.ColorRGBA;
import com.jme3.scene.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.magicvr.ModelCreation.GUICreation;
import jalsanor.hamastars.magicvr.Player.PlayerObject;
import jalsanor.hamastars.magicvr.Utility.ConstantValue;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.ImageUtility;

public class PlayerLoading extends Node
{
    private static final float PROGRESSBAR_WIDTH = 237;
    private static final float PROGRESSBAR_HEIGHT = 5;

    private static final float PROGRESS_BG_WIDTH = 272;
    private static final float PROGRESS_BG_HEIGHT = 62;

    private static final float PLAYER_PROGRESSBAR_WIDTH = 237;
    private static final float PLAYER_PROGRESSBAR_HEIGHT = 30;

    private static final float PROGRESS_TEXT_HEIGHT = 40;

    /**
     * Null until initial() runs inside one of the enqueued tasks.
     */
    private static PlayerLoading playerLoading = null;
    private static Node progressbar = null;
    /**
     * Keyed by player identifier; it only holds players who were connected and remote when the
     * instance was built.
     */
    private static HashMap<String, Node> playerProgressBar = null;

    private static List<PlayerObject> connectedPlayer = null;

    private static Node textNode = null;

    private static HashMap<String, Object> progressTextImageAttr  = null;

    private final float PLAYER_TEXT_HEIGHT = 30f;
    private final float PLAYER_TEXT_GAP = 5f;


    public PlayerLoading()
    {
        playerProgressBar = new HashMap<>();
        connectedPlayer = new ArrayList<>();

        for(PlayerObject player : GlobalData.playerList)
        {
            // Only remote players who are connected get a row; the local player is skipped.
            if(player.getIsConnected() && player != GlobalData.selfPlayer) {
                connectedPlayer.add(player);
            }
        }

        for (int order = 0; order < connectedPlayer.size(); order++ )
        {

            PlayerObject player = connectedPlayer.get(order);

            // Bottom edge of the vertically centred block of rows; for example, with height 720
            // and 3 players, (720 - 90 - 10) / 2 = 310.
            float y = (GlobalData.settings.getHeight() - connectedPlayer.size() * PLAYER_TEXT_HEIGHT - (connectedPlayer.size()-1) * PLAYER_TEXT_GAP) / 2;
            // Rows step up by 35 (30 high plus a 5 gap), with order 0 on top; with 3 players,
            // order 0 is at 310 + 70 = 380 and order 2 at 310.
            y += (PLAYER_TEXT_HEIGHT+5) * (connectedPlayer.size() - 1 - order);
            float[] playerTranslation = {(GlobalData.settings.getWidth() - PLAYER_PROGRESSBAR_WIDTH) / 2, y};

            Node tempProgressbg = GUICreation.createRect(ColorRGBA.Black, PLAYER_PROGRESSBAR_WIDTH, PLAYER_PROGRESSBAR_HEIGHT);
            tempProgressbg.setLocalTranslation(playerTranslation[0], playerTranslation[1], 0);
            this.attachChild(tempProgressbg);

            // The white rectangle inset by 2 px inside the black one leaves a 2 px black border
            // around each bar.
            Node tempprogressbg = GUICreation.createRect(ColorRGBA.White, PLAYER_PROGRESSBAR_WIDTH-4, PLAYER_PROGRESSBAR_HEIGHT-4);
            tempprogressbg.setLocalTranslation(playerTranslation[0]+2, playerTranslation[1]+2, 0);
            this.attachChild(tempprogressbg);

            progressbar = GUICreation.createRect(new ColorRGBA(1f, 0.5f, 0f, 1f), 1f, PLAYER_PROGRESSBAR_HEIGHT-4 );
            // The fill is 1 unit wide and scaled to 0 on x, so it starts empty; setPlayerProgress
            // later scales x directly to a width in pixels.
            progressbar.setLocalScale(0f, 1f, 1f);
            progressbar.setLocalTranslation(playerTranslation[0]+2, playerTranslation[1]+2, 0);
            playerProgressBar.put(player.getIdentifier(),progressbar);
            this.attachChild(progressbar);

            textNode = new Node();
            textNode.setLocalTranslation(playerTranslation[0], playerTranslation[1], 0);
            this.attachChild(textNode);
            // The player's account name is rendered to an image at size 40 with an opaque black
            // ARGB colour.
            HashMap<String, Object> tempProgressTextImageAttr = ImageUtility.createTextImage(player.getAccount(), 40, 0xFF000000, null, null);

            if(tempProgressTextImageAttr != null)
            {
                float iw = Float.parseFloat(tempProgressTextImageAttr.get("width").toString());
                float ih = Float.parseFloat(tempProgressTextImageAttr.get("height").toString());
                String filePath = tempProgressTextImageAttr.get("filePath").toString();

                // Fits the text inside 237x30 while keeping its aspect ratio; for example, a
                // 300x50 image gets min(0.79, 0.6) = 0.6, becomes 180x30 and is offset (237 - 180)
                // / 2 = 28.5 to centre it.
                float scale = Math.min( PLAYER_PROGRESSBAR_WIDTH / iw, PLAYER_PROGRESSBAR_HEIGHT / ih );
                Node progressTextImage = GUICreation.createPicture(filePath, iw * scale, ih * scale, false);
                progressTextImage.setLocalTranslation( (PLAYER_PROGRESSBAR_WIDTH - iw*scale) / 2, 0, 0 );
                textNode.attachChild(progressTextImage);
            }


        }

        Node progressBG = GUICreation.createPicture("VR/Image/GUI/LoadingBar/BG.png", PROGRESS_BG_WIDTH, PROGRESS_BG_HEIGHT, true);
        // The overall background is centred horizontally and lowered by a fifth of the screen
        // height.
        progressBG.setLocalTranslation( (GlobalData.settings.getWidth() - PROGRESS_BG_WIDTH) / 2,
                (GlobalData.settings.getHeight() - PROGRESS_BG_HEIGHT) / 2 - GlobalData.settings.getHeight() / 5, 0 );
        this.attachChild(progressBG);

        progressbar = GUICreation.createPicture("VR/Image/GUI/LoadingBar/Progress.png", 1f, PROGRESSBAR_HEIGHT, true);
        // Starts empty, like the player bars; its y puts it 16 px above the bottom of the
        // background, since (62 - 5) / 2 - 12.5 = 16.
        progressbar.setLocalScale(0f, 1f, 1f);
        progressbar.setLocalTranslation( (GlobalData.settings.getWidth() - PROGRESSBAR_WIDTH) / 2,
                (GlobalData.settings.getHeight() - PROGRESSBAR_HEIGHT) / 2 - GlobalData.settings.getHeight() / 5 - PROGRESSBAR_HEIGHT * 2.5f, 0 );
        this.attachChild(progressbar);

        textNode = new Node();
        // The status text node sits 22 px above the bottom of the background, aligned with its
        // left edge.
        textNode.setLocalTranslation((GlobalData.settings.getWidth() - PROGRESS_BG_WIDTH) / 2, (GlobalData.settings.getHeight() - PROGRESS_BG_HEIGHT) / 2 - GlobalData.settings.getHeight() / 5 + 22, 0);
        this.attachChild(textNode);
    }

    /**
     * Only called from the enqueued tasks, so the node is always built on the application thread.
     */
    private static void initial()
    {

        if(playerLoading == null)
        {
            playerLoading = new PlayerLoading();
        }
    }

    public static void show()
    {
        // The game state changes right away on the calling thread, even when no app is set and
        // nothing is enqueued.
        GlobalData.currentGameState = ConstantValue.GameState.LOADING;

        if(GlobalData.jmonkeyApp != null)
        {
            GlobalData.jmonkeyApp.enqueue(new Runnable() {
                @Override
                public void run() {
                    initial();
                    // An existing parent is dropped before the node is attached to guiNode again.
                    if(playerLoading.getParent() != null)
                    {
                        playerLoading.removeFromParent();
                    }
                    if(GlobalData.guiNode != null)
                    {
                        GlobalData.guiNode.attachChild(playerLoading);
                    }
                }
            });
        }
    }

    public static void hide()
    {
        // Even hide calls initial(), so it builds the instance if it was never shown.
        GlobalData.currentGameState = ConstantValue.GameState.IN_GAME;

        if(GlobalData.jmonkeyApp != null)
        {
            GlobalData.jmonkeyApp.enqueue(new Runnable() {
                @Override
                public void run() {
                    initial();
                    if(playerLoading.getParent() != null)
                    {
                        playerLoading.removeFromParent();
                    }
                }
            });
        }
    }

    public static void setProgress(final float progress)
    {
        if(GlobalData.jmonkeyApp != null)
        {
            GlobalData.jmonkeyApp.enqueue(new Runnable() {
                @Override
                public void run() {
                    initial();
                    // Progress is a percentage; for example, 40 scales the 1-unit bar to 40 * 237
                    // / 100 = 94.8 px of the 237 px track.
                    progressbar.setLocalScale(progress * PROGRESSBAR_WIDTH / 100f, 1f, 1f);
                }
            });
        }
    }

    public static void setProgressText(final String progressText)
    {

        if(GlobalData.jmonkeyApp != null)
        {
            GlobalData.jmonkeyApp.enqueue(new Runnable() {
                @Override
                public void run() {
                    initial();
                    // Old text is cleared first, so a null or empty string leaves the area blank.
                    textNode.detachAllChildren();

                    if(progressText == null || progressText.equals(""))
                        return;
                    // Rendered at size 70 in opaque black, with a background colour argument.
                    progressTextImageAttr = ImageUtility.createTextImage(progressText, 70, 0xFF000000, "#f1eee7", null);

                    if(progressTextImageAttr != null)
                    {
                        float iw = Float.parseFloat(progressTextImageAttr.get("width").toString());
                        float ih = Float.parseFloat(progressTextImageAttr.get("height").toString());
                        String filePath = progressTextImageAttr.get("filePath").toString();

                        // Fits the text inside 272x40 while keeping its aspect ratio, then shrinks
                        // it to 85% to leave a margin.
                        float scale = Math.min( PROGRESS_BG_WIDTH / iw, PROGRESS_TEXT_HEIGHT / ih ) * 0.85f;
                        Node progressTextImage = GUICreation.createPicture(filePath, iw * scale, ih * scale, false);

                        // Centred horizontally within the background's width.
                        progressTextImage.setLocalTranslation( (PROGRESS_BG_WIDTH - iw*scale) / 2, 0, 0 );
                        textNode.attachChild(progressTextImage);
                    }


                }
            });
        }
    }

    public static void setPlayerProgress(final String playerID, final float progress)
    {
        if(GlobalData.jmonkeyApp != null)
        {
            GlobalData.jmonkeyApp.enqueue(new Runnable() {
                @Override
                public void run() {
                    initial();
                    // Only identifiers registered when the instance was built have a bar here.
                    Node tempProgressbar = playerProgressBar.get(playerID);
                    // Uses the same percentage scaling as setProgress, against the 237 px player
                    // track.
                    tempProgressbar.setLocalScale( progress * PLAYER_PROGRESSBAR_WIDTH / 100f, 1f, 1f);
                }
            });
        }
    }
}
