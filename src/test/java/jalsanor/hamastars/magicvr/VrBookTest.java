package jalsanor.hamastars.magicvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.ConstantValue;
import jalsanor.hamastars.magicvr.Utility.GlobalData;

/**
 * Opens a small VR book the way bookcaseView.OpenBookOperation.startBook does (projectPath set,
 * magicvr.MainActivity started) and follows it into JMonkeyMain / JMonkeyApp: the first scene
 * loads its objects, entering the storyboard plays its sound, gazing at the cube touches it and
 * its event hides it.
 */
@RunWith(RobolectricTestRunner.class)
public class VrBookTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<JMonkeyMain> vr;

    /** An event: the number of its scene, its own number, its triggers and its actions. */
    private static final String EVENT = "<Event ScenesID=\"S-%d\" Identifier=\"E-%d\" Name=\"e\" Type=\"Event\" Sort=\"%2$d\" GroupIdentifier=\"\""
            + " IsActive=\"Y\" TriggerType=\"once\" ConditionType=\"and\"><TriggerList>%s</TriggerList><ConditionList/><ActionList>%s</ActionList></Event>";
    private static final String ENTER_ROOM = "<Trigger Type=\"Event.Trigger.Storyboard.Enter\" TargetStoryboard=\"SB-1\"/>";

    @After
    public void tearDown() {
        if (vr != null) {
            vr.pause().stop().destroy();
        }
    }

    @Test
    public void vrBookLoadsFirstSceneAndRunsItsEvents() throws Exception {
        // Books live under the bookcase root (Config.RootDirectoryPath), as on a device.
        File project = writeProject(tmp.newFolder("WelleRo", "ebook", "Books", "vrbook"));
        File ding = new File(project, "Resources/Sound/ding.wav");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ding.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(400, 0));
        // BGM="none": the scene's music file does not exist, as MediaPlayer reports on a device.
        ShadowMediaPlayer.addException(DataSource.toDataSource(new File(project, "none").getAbsolutePath()),
                new java.io.IOException("No such file"));
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET, Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);

        // A fresh process: nothing left from an earlier book.
        GlobalData.currentGameState = ConstantValue.GameState.NONE;
        GlobalData.client = null;
        GlobalData.selfPlayer = null;

        // What OpenBookOperation.startBook does for a VR book.
        GlobalData.projectPath = project.getAbsolutePath();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertNotNull("single-player book starts the VR activity", next);
        assertEquals(JMonkeyMain.class.getName(), next.getComponent().getClassName());
        assertTrue(main.get().isFinishing());

        vr = Robolectric.buildActivity(JMonkeyMain.class, next).setup();

        waitFor(() -> GlobalData.currentGameState == ConstantValue.GameState.IN_GAME
                && GlobalData.objectList != null && !GlobalData.objectList.isEmpty(), 15000);
        assertTrue(GlobalData.jmonkeyApp instanceof JMonkeyApp);
        assertEquals("S-1", GlobalData.currentScenes.scenesObj.getIdentifier());
        assertEquals("SB-1", GlobalData.currentScenes.getCurrentStoryboardID());
        ModelNode cube = null;
        for (ModelNode node : GlobalData.objectList) {
            if (node.getIdentifier().equals("R-CUBE")) {
                cube = node;
            }
        }
        assertNotNull("the cube of the first scene is created", cube);
        final ModelNode loadedCube = cube;
        waitFor(() -> loadedCube.getParent() != null, 10000);

        // E-1: entering storyboard SB-1 plays R-DING.
        waitFor(() -> GlobalData.soundResourceList != null && GlobalData.soundResourceList.get("R-DING") != null
                && GlobalData.soundResourceList.get("R-DING").getMediaPlayer().isPlaying(), 10000);

        // E-2: the player looks at the cube until the focus completes; the touched cube hides.
        assertTrue(loadedCube.getIsVisible());
        waitFor(() -> !loadedCube.getIsVisible(), 10000);
        assertFalse(loadedCube.getIsVisible());
    }

    @Test
    public void bookOutsideTheBookcaseOpensTwiceChangesSceneOnGazeAndRunsASpokenAnswer() throws Exception {
        File project = writeTwoScenes(tmp.newFolder("vr2"));
        hearingYes(() -> {
            // opened, left and opened again in the same process
            open(project);
            vr.pause().stop().destroy();
            Object first = GlobalData.jmonkeyApp;
            open(project);
            assertTrue(GlobalData.jmonkeyApp != first);
            // gazing at the door changes to the second scene, which asks for the answer; "yes" opens the box
            waitFor(() -> GlobalData.currentScenes.scenesObj.getIdentifier().equals("S-2"), 15000);
            waitFor(() -> find("R-BOX") != null && find("R-BOX").getIsVisible(), 15000);
        });
    }

    @Test
    public void createObjectActionAddsItsModelsAndTheSceneGoesOn() throws Exception {
        File project = writeTwoScenes(tmp.newFolder("vr3"));
        String cube = "Resources/Model/Cube/Cube.obj";
        // entering the room creates two cubes beside it; gazing at the door hides it
        write(new File(project, "Event.dat"), "<EventList>"
                + String.format(EVENT, 1, 1, ENTER_ROOM,
                        "<Action Type=\"Event.Action.ObjectType.CreateObject\" ObjectType=\"Object.Model.Cube;Object.Model.Cube\" FilePath=\""
                        + cube + ";" + cube + "\" IsWaiting=\"N\"><Location Type=\"coordinates\"><Number Type=\"value\" Value=\"3\"/>"
                        + "<Number Type=\"value\" Value=\"0\"/><Number Type=\"value\" Value=\"-3\"/></Location></Action>")
                + String.format(EVENT, 1, 2, "<Trigger Type=\"Event.Trigger.Object.Touched\"><Object Type=\"normalObject\" ID=\"R-DOOR\"/></Trigger>",
                        "<Action Type=\"Event.Action.Object.Hide\" IsWaiting=\"N\"><Object Type=\"normalObject\" ID=\"R-DOOR\"/></Action>")
                + "</EventList>");
        open(project);
        waitFor(() -> GlobalData.objectList.size() == 3, 15000);
        waitFor(() -> !find("R-DOOR").getIsVisible(), 15000);
    }

    @Test
    public void recordingForAnUnknownVariableEndsAndHidesTheMicrophone() throws Exception {
        File project = writeTwoScenes(tmp.newFolder("vr4"));
        write(new File(project, "Event.dat"), "<EventList>" + String.format(EVENT, 1, 1, ENTER_ROOM, "<Action"
                + " Type=\"Event.Action.Variable.RecordVoiceConversation\" VariableID=\"V-GONE\" IsShown=\"N\" TextColor=\"\" BgColor=\"\""
                + " IsWaiting=\"N\"/>") + "</EventList>");
        hearingYes(() -> {
            GlobalData.isVoiceConversationEnabled = false;
            open(project);
            waitFor(() -> GlobalData.guiNode.getChild("microphoneIcon") != null, 15000);
            waitFor(() -> GlobalData.guiNode.getChild("microphoneIcon") == null && !GlobalData.isVoiceConversationEnabled, 15000);
        });
    }

    @Test
    public void aReplacedConversationFinishesOnce() throws Exception {
        // the door's line "one" (2 s) is replaced after a second by "two" (0.5 s); each finished line scores a point
        talkingDoor(talk("one", 2) + "<Action Type=\"Event.Action.World.Wait\" IsWaiting=\"N\"><Number Type=\"value\" Value=\"1\"/></Action>"
                + talk("two", 0.5f), "");
        waitFor(() -> score() == 2, 10000);
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end, 5000);
        assertEquals("the replaced line does not finish again when its time is up", 2, score(), 0);
    }

    @Test
    public void aLineStartedWhenTheDoorsLastLineEndsIsSaid() throws Exception {
        // each finished line of the door starts its next line, then scores a point
        talkingDoor(talk("one", 0.3f), talk("next", 0.3f));
        waitFor(() -> score() >= 2, 10000);
    }

    /** The two-scene book whose door says the given lines on entering; each finished line scores a point, then says more. */
    private void talkingDoor(String lines, String more) throws Exception {
        File project = writeTwoScenes(tmp.newFolder("talk"));
        write(new File(project, "Event.dat"), "<EventList>"
                + String.format(EVENT, 1, 1, ENTER_ROOM, lines)
                + String.format(EVENT, 1, 2, "<Trigger Type=\"Event.Trigger.Object.ConversationFinished\"><Object Type=\"normalObject\" ID=\"R-DOOR\"/></Trigger>",
                        more + "<Action Type=\"Event.Action.Score.Add\" IsWaiting=\"N\"><Number Type=\"value\" Value=\"1\"/></Action>")
                + "</EventList>");
        open(project);
    }

    private static String talk(String text, float seconds) {
        return "<Action Type=\"Event.Action.Object.Conversation\" Context=\"" + text + "\" TextColor=\"\" BgColor=\"\" IsWaiting=\"N\">"
                + "<Object Type=\"normalObject\" ID=\"R-DOOR\"/><Number Type=\"value\" Value=\"" + seconds + "\"/></Action>";
    }

    private static float score() {
        return Float.parseFloat(GlobalData.score.getValue());
    }

    @Test
    public void ifActionWithAConditionRunsItsDoBranch() throws Exception {
        File project = writeTwoScenes(tmp.newFolder("vrif"));
        String door = "<Object Type=\"normalObject\" ID=\"R-DOOR\"/>";
        write(new File(project, "Event.dat"), "<EventList>" + String.format(EVENT, 1, 1, ENTER_ROOM,
                "<Action Type=\"Event.Action.Logic.If\" IsWaiting=\"N\"><If><ConditionExpression Type=\"single\">"
                + "<Condition Type=\"Event.Condition.Object.Equal\" StatementCondition=\"1\">" + door + door + "</Condition>"
                + "</ConditionExpression></If><Do><Action Type=\"Event.Action.Object.Hide\" IsWaiting=\"N\">" + door + "</Action></Do>"
                + "</Action>") + "</EventList>");
        open(project);
        // the door equals itself, so the If's Do branch hides it
        waitFor(() -> !find("R-DOOR").getIsVisible(), 10000);
    }

    /** In the model view a button stays lit, frame after frame, while the player keeps looking at it. */
    @Test
    public void modelViewButtonStaysLitWhileLookedAt() throws Exception {
        open(writeTwoScenes(tmp.newFolder("vrview")));
        boolean[] lit = GlobalData.jmonkeyApp.enqueue(() -> {
            GlobalData.modelViewNode.show();
            GlobalData.rootNode.updateGeometricState();
            com.jme3.math.Vector3f direction = GlobalData.cam.getDirection().clone();
            GlobalData.cam.lookAt(GlobalData.modelViewNode.getChild("rotateXOff").getWorldTranslation(), com.jme3.math.Vector3f.UNIT_Y);
            boolean[] frames = new boolean[2];
            for (int i = 0; i < frames.length; i++) {
                GlobalData.modelViewNode.checkCameraCollision(0.01f);
                GlobalData.rootNode.updateGeometricState();
                frames[i] = GlobalData.modelViewNode.getChild("rotateXOn") != null;
            }
            GlobalData.modelViewNode.hide();
            GlobalData.cam.lookAtDirection(direction, com.jme3.math.Vector3f.UNIT_Y);
            return frames;
        }).get(10, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue("the button lights when looked at", lit[0]);
        assertTrue("and stays lit on the next frame", lit[1]);
    }

    private interface Body {
        void run() throws Exception;
    }

    /** Runs body while the microphone hears a recording that the speech service (the stub server) knows as "yes". */
    private void hearingYes(Body body) throws Exception {
        File data = tmp.newFolder("stubdata");
        File heard = new File(tmp.getRoot(), "yes.wav");
        writeWav(heard);
        byte[] wav = java.nio.file.Files.readAllBytes(heard.toPath());
        write(new File(data, "speech/transcripts/" + String.format("%064x", new java.math.BigInteger(1,
                java.security.MessageDigest.getInstance("SHA-256").digest(wav))) + ".txt"), "yes");
        java.io.ByteArrayInputStream mic = new java.io.ByteArrayInputStream(wav, 44, wav.length - 44);
        org.robolectric.shadows.ShadowAudioRecord.setSource(new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] b, int off, int len, boolean blocking) {
                return Math.max(0, mic.read(b, off, len));
            }
        });
        String host = jalsanor.hamastars.ebook.Loader.Config.HOST_URL;
        stubserver.StubServer.start(18243, data);
        jalsanor.hamastars.ebook.Loader.Config.HOST_URL = "http://127.0.0.1:18243/";
        try {
            body.run();
        } finally {
            stubserver.StubServer.stop();
            org.robolectric.shadows.ShadowAudioRecord.clearSource();
            jalsanor.hamastars.ebook.Loader.Config.HOST_URL = host;
        }
    }

    private static ModelNode find(String id) {
        for (ModelNode node : new java.util.ArrayList<>(GlobalData.objectList)) {
            if (node.getIdentifier().equals(id)) {
                return node;
            }
        }
        return null;
    }

    /** What OpenBookOperation.startBook does for a VR book; waits until the first scene is playing. */
    private void open(File project) throws Exception {
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET,
                Manifest.permission.GET_ACCOUNTS, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        ShadowMediaPlayer.addException(DataSource.toDataSource(new File(project, "none").getAbsolutePath()), new java.io.IOException("No such file"));
        GlobalData.projectPath = project.getAbsolutePath();
        GlobalData.currentGameState = ConstantValue.GameState.NONE;
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        vr = Robolectric.buildActivity(JMonkeyMain.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        waitFor(() -> GlobalData.currentGameState == ConstantValue.GameState.IN_GAME && find("R-DOOR") != null, 15000);
    }

    private static File writeTwoScenes(File dir) throws Exception {
        writeProject(dir);
        String cube = "<Resource Type=\"Object.Model.Cube\" FilePath=\"Resources/Model/Cube/Cube.obj\">";
        String at = " IsPhysicalEnabled=\"N\" CanBePicked=\"N\" CanBeScaled=\"N\" IsDestructible=\"N\" IsEnvironmentObject=\"N\""
                + " IsBackgroundObject=\"N\" Color=\"0,0.5,1,1\" Location.X=\"0\" Location.Y=\"1.6\" Location.Z=\"-1\" Size.Scale.X=\"0.3\""
                + " Size.Scale.Y=\"0.3\" Size.Scale.Z=\"0.3\" Rotation.Degree=\"0\" Rotation.Vector.X=\"0\" Rotation.Vector.Y=\"1\""
                + " Rotation.Vector.Z=\"0\" Weight=\"1\" Gravity=\"0\" Friction=\"0\"/></Resource>";
        String scene = "<Scenes Identifier=\"S-%d\" Name=\"Room %1$d\" Sort=\"%1$d\" SkyFilePath=\"sky.jpg\" GroundFilePath=\"water\" IsFixed=\"N\""
                + " IsVideo=\"N\" IsStereoVideo=\"N\" BGM=\"none\"><Storyboard Identifier=\"SB-%1$d\" Name=\"Start\" Sort=\"1\" Camera.Location.X=\"0\""
                + " Camera.Location.Y=\"0\" Camera.Location.Z=\"0\" Camera.Vector.X=\"0\" Camera.Vector.Y=\"0\" Camera.Vector.Z=\"-1\"/></Scenes>";
        write(new File(dir, "Scenes.dat"), "<ScenesList>" + String.format(scene, 1) + String.format(scene, 2) + "</ScenesList>");
        String camera = "<Camera ScenesID=\"S-%d\" StoryboardID=\"SB-%1$d\" Location.X=\"0\" Location.Y=\"0\" Location.Z=\"0\" Vector.X=\"0\" Vector.Y=\"0\" Vector.Z=\"-1\"/>";
        write(new File(dir, "Player.dat"), "<PlayerList><Player Identifier=\"PL-1\" Name=\"Me\" Type=\"Player\" Color=\"1,0,0,1\"><CameraList>"
                + String.format(camera, 1) + String.format(camera, 2) + "</CameraList></Player></PlayerList>");
        write(new File(dir, "Resource.dat"), "<ResourceList>" + cube + "<BelongingScenes ScenesID=\"S-1\" ResourceID=\"R-DOOR\" Name=\"Door\" IsVisible=\"Y\"" + at
                + cube + "<BelongingScenes ScenesID=\"S-2\" ResourceID=\"R-BOX\" Name=\"Box\" IsVisible=\"N\"" + at + "</ResourceList>");
        write(new File(dir, "Variable.dat"), "<VariableList><Variable VariableID=\"V-ANS\" Name=\"answer\" ScenesID=\"S-2\" Type=\"String\" Value=\"\" IsGlobal=\"N\"/></VariableList>");
        write(new File(dir, "Event.dat"), "<EventList>"
                + String.format(EVENT, 1, 1, "<Trigger Type=\"Event.Trigger.Object.Touched\"><Object Type=\"normalObject\" ID=\"R-DOOR\"/></Trigger>",
                        "<Action Type=\"Event.Action.Storyboard.Change\" TargetScenes=\"S-2\" TargetStoryboard=\"SB-2\" IsWaiting=\"N\"/>")
                + String.format(EVENT, 2, 2, "<Trigger Type=\"Event.Trigger.Storyboard.Enter\" TargetStoryboard=\"SB-2\"/>",
                        "<Action Type=\"Event.Action.Variable.RecordVoiceConversation\" VariableID=\"V-ANS\" IsShown=\"Y\" TextColor=\"\" BgColor=\"\" IsWaiting=\"N\"/>")
                + String.format(EVENT, 2, 3, "<Trigger Type=\"Event.Trigger.Variable.Equal\" VariableID=\"V-ANS\" StatementCondition=\"1\"><String Type=\"value\" Value=\"yes\"/></Trigger>",
                        "<Action Type=\"Event.Action.Object.Show\" IsWaiting=\"N\"><Object Type=\"normalObject\" ID=\"R-BOX\"/></Action>")
                + "</EventList>");
        return dir;
    }

    private static void waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in " + timeoutMs + " ms");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static File writeProject(File dir) throws Exception {
        write(new File(dir, "Index.dat"), "<Project Identifier=\"P-0001\" Name=\"Sample VR\" EditorVersion=\"1\" Watermark=\"\""
                + " ScenesFilePath=\"Scenes.xml\" PlayerFilePath=\"Player.xml\" ResourceFilePath=\"Resource.xml\""
                + " VariableFilePath=\"Variable.xml\" EventFilePath=\"Event.xml\">"
                + "<Statistics TotalPlayingTime=\"N\" Score=\"N\"><Variable IDList=\"\"/></Statistics></Project>");
        write(new File(dir, "Scenes.dat"), "<ScenesList><Scenes Identifier=\"S-1\" Name=\"Room\" Sort=\"1\""
                + " SkyFilePath=\"Resources/Image/sky.jpg\" GroundFilePath=\"water\" IsFixed=\"N\" IsVideo=\"N\" IsStereoVideo=\"N\" BGM=\"none\">"
                + "<Light LightID=\"L-1\" Type=\"Ambient\" Color=\"0.5,0.5,0.5,1\" Strength=\"1\"/>"
                + "<Light LightID=\"L-2\" Type=\"Directional\" Color=\"1,1,1,1\" Strength=\"1\" Rotation.Degree=\"0\""
                + " Rotation.Vector.X=\"0\" Rotation.Vector.Y=\"-1\" Rotation.Vector.Z=\"-1\"/>"
                + "<Storyboard Identifier=\"SB-1\" Name=\"Start\" Sort=\"1\" Camera.Location.X=\"0\" Camera.Location.Y=\"0\""
                + " Camera.Location.Z=\"0\" Camera.Vector.X=\"0\" Camera.Vector.Y=\"0\" Camera.Vector.Z=\"-1\"/>"
                + "</Scenes></ScenesList>");
        write(new File(dir, "Player.dat"), "<PlayerList><Player Identifier=\"PL-1\" Name=\"Me\" Type=\"Player\" Color=\"1,0,0,1\">"
                + "<CameraList><Camera ScenesID=\"S-1\" StoryboardID=\"SB-1\" Location.X=\"0\" Location.Y=\"0\" Location.Z=\"0\""
                + " Vector.X=\"0\" Vector.Y=\"0\" Vector.Z=\"-1\"/></CameraList></Player></PlayerList>");
        write(new File(dir, "Resource.dat"), "<ResourceList>"
                + "<Resource Type=\"Object.Model.Cube\" FilePath=\"Resources/Model/Cube/Cube.obj\">"
                + "<BelongingScenes ScenesID=\"S-1\" ResourceID=\"R-CUBE\" Name=\"Cube\" IsVisible=\"Y\" IsPhysicalEnabled=\"N\""
                + " CanBePicked=\"N\" CanBeScaled=\"N\" IsDestructible=\"N\" IsEnvironmentObject=\"N\" IsBackgroundObject=\"N\""
                + " Color=\"0,0.5,1,1\" Location.X=\"0\" Location.Y=\"1.6\" Location.Z=\"-1\" Size.Scale.X=\"0.3\""
                + " Size.Scale.Y=\"0.3\" Size.Scale.Z=\"0.3\" Rotation.Degree=\"0\" Rotation.Vector.X=\"0\" Rotation.Vector.Y=\"1\""
                + " Rotation.Vector.Z=\"0\" Weight=\"1\" Gravity=\"0\" Friction=\"0\"/></Resource>"
                + "<Resource Type=\"Sound.Effect\" FilePath=\"Resources/Sound/ding.wav\">"
                + "<BelongingScenes ScenesID=\"S-1\" ResourceID=\"R-DING\" Name=\"Ding\" IsVisible=\"Y\" Size.Scale.X=\"1\""
                + " Size.Scale.Y=\"1\" Size.Scale.Z=\"1\"/></Resource>"
                + "</ResourceList>");
        write(new File(dir, "Variable.dat"), "<VariableList><Variable VariableID=\"V-1\" Name=\"count\" ScenesID=\"S-1\""
                + " Type=\"Float\" Value=\"0\" IsGlobal=\"N\"/></VariableList>");
        write(new File(dir, "Event.dat"), "<EventList>"
                + "<Event ScenesID=\"S-1\" Identifier=\"E-1\" Name=\"Enter\" Type=\"Event\" Sort=\"1\" GroupIdentifier=\"\" IsActive=\"Y\""
                + " TriggerType=\"once\" ConditionType=\"and\"><TriggerList><Trigger Type=\"Event.Trigger.Storyboard.Enter\""
                + " TargetStoryboard=\"SB-1\"/></TriggerList><ConditionList/><ActionList><Action Type=\"Event.Action.File.PlaySound\""
                + " TargetSound=\"R-DING\" IsLoop=\"N\" IsWaiting=\"N\"/></ActionList></Event>"
                + "<Event ScenesID=\"S-1\" Identifier=\"E-2\" Name=\"Touch\" Type=\"Event\" Sort=\"2\" GroupIdentifier=\"\" IsActive=\"Y\""
                + " TriggerType=\"once\" ConditionType=\"and\"><TriggerList><Trigger Type=\"Event.Trigger.Object.Touched\">"
                + "<Object Type=\"normalObject\" ID=\"R-CUBE\"/></Trigger></TriggerList><ConditionList/><ActionList>"
                + "<Action Type=\"Event.Action.Object.Hide\" IsWaiting=\"N\"><Object Type=\"normalObject\" ID=\"R-CUBE\"/></Action>"
                + "</ActionList></Event></EventList>");
        StringBuilder obj = new StringBuilder("g Cube\n");
        for (int i = 0; i < 8; i++) {
            obj.append("v ").append((i & 1) == 0 ? -0.5 : 0.5).append(' ').append((i & 2) == 0 ? -0.5 : 0.5)
                    .append(' ').append((i & 4) == 0 ? -0.5 : 0.5).append('\n');
        }
        obj.append("f 1 3 4 2\nf 5 6 8 7\nf 1 2 6 5\nf 3 7 8 4\nf 1 5 7 3\nf 2 4 8 6\n");
        write(new File(dir, "Resources/Model/Cube/Cube.obj"), obj.toString());
        writeWav(new File(dir, "Resources/Sound/ding.wav"));
        return dir;
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        String content = file.getName().endsWith(".dat") ? "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + text : text;
        out.write(content.getBytes(StandardCharsets.UTF_8));
        out.close();
    }

    /** 0.1 s of a 1 kHz tone, 16 kHz mono 16-bit. */
    private static void writeWav(File file) throws Exception {
        int samples = 1600;
        byte[] pcm = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            short v = (short) (8000 * Math.sin(2 * Math.PI * 1000 * i / 16000.0));
            pcm[2 * i] = (byte) v;
            pcm[2 * i + 1] = (byte) (v >> 8);
        }
        file.getParentFile().mkdirs();
        jalsanor.hamastars.magicvr.Utility.Speech.MicroPhoneUtility.writeWav(file.getAbsolutePath(), pcm);
    }

    @Test
    public void objectCreatorSpawnsItsObjects() throws Exception {
        File project = writeProject(tmp.newFolder("vr3"));
        write(new File(project, "Event.dat"), "<EventList/>");
        write(new File(project, "Resource.dat"), "<ResourceList><Resource Type=\"Component.Trigger.ObjectCreator\" FilePath=\"\">"
                + "<BelongingScenes ScenesID=\"S-1\" ResourceID=\"R-GEN\" Name=\"Gen\" IsVisible=\"Y\" Location.X=\"0\" Location.Y=\"1.6\""
                + " Location.Z=\"-3\" Size.Scale.X=\"1\" Size.Scale.Y=\"1\" Size.Scale.Z=\"1\" Trigger.CreateObjectType=\"Object.Model.Cube\""
                + " Trigger.CreateObjectFilePath=\"Resources/Model/Cube/Cube.obj\" Trigger.Quantity=\"2\" Trigger.RepeatedTime=\"0.2\""
                + " Trigger.Life=\"N\" Trigger.MinScale=\"2\" Trigger.MaxScale=\"2\" Trigger.IsEnabled=\"Y\"/></Resource></ResourceList>");
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET,
                Manifest.permission.GET_ACCOUNTS, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        ShadowMediaPlayer.addException(DataSource.toDataSource(new File(project, "none").getAbsolutePath()), new java.io.IOException("No such file"));
        GlobalData.projectPath = project.getAbsolutePath();
        GlobalData.currentGameState = ConstantValue.GameState.NONE;
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        vr = Robolectric.buildActivity(JMonkeyMain.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        // the creator's objects appear, sized by the creator
        waitFor(() -> GlobalData.objectList != null && new java.util.ArrayList<>(GlobalData.objectList).stream()
                .filter(n -> n.getModel().getLocalScale().x == 2f).count() >= 2, 15000);
    }

    /** A group's state change that asks to wait, with no color, holds the event's next action for its time. */
    @Test
    public void groupStateThatWaitsHoldsTheNextAction() throws Exception {
        File project = writeTwoScenes(tmp.newFolder("vrgroup"));
        // the door is the one member of group R-GRP
        File resources = new File(project, "Resource.dat");
        String list = new String(java.nio.file.Files.readAllBytes(resources.toPath()), StandardCharsets.UTF_8);
        int at = list.indexOf("<BelongingScenes ScenesID=\"S-1\"");
        String door = list.substring(at, list.indexOf("/>", at) + 2);
        list = list.replace(door, door.replace("Name=\"Door\"", "Name=\"Door\" GroupNodeID=\"R-GRP\"")).replace("</ResourceList>",
                "<Resource Type=\"Object.Group\" FilePath=\"\">" + door.replace("R-DOOR", "R-GRP").replace("Door", "Group") + "</Resource></ResourceList>");
        java.nio.file.Files.write(resources.toPath(), list.getBytes(StandardCharsets.UTF_8));
        // on entering, the group moves 2 away over 2 s and waits; then the door hides
        write(new File(project, "Event.dat"), "<EventList>" + String.format(EVENT, 1, 1, ENTER_ROOM,
                "<Action Type=\"Event.Action.Group.State\" TargetGroupID=\"R-GRP\" IsWaiting=\"Y\">" + location(-3)
                + "<Rotate Type=\"axisRotate\" AxisType=\"y\"><Number Type=\"value\" Value=\"0\"/></Rotate>"
                + "<Scale Type=\"ratio\"><Number Type=\"value\" Value=\"1\"/></Scale><Number Type=\"value\" Value=\"2\"/></Action>"
                + "<Action Type=\"Event.Action.Object.Hide\" IsWaiting=\"N\"><Object Type=\"normalObject\" ID=\"R-DOOR\"/></Action>") + "</EventList>");
        open(project);
        waitFor(() -> find("R-GRP").getWorldTranslation().z < -1.1f, 10000);
        assertTrue("the door hides only when the group's time is up", find("R-DOOR").getIsVisible());
        waitFor(() -> !find("R-DOOR").getIsVisible(), 10000);
    }

    /** Each run of the event steps through the whole state list once: a turn at once, then growth over 0.3 s. */
    @Test
    public void continuousStatePlaysEachStateOnceEachTimeItsEventRuns() throws Exception {
        File project = writeTwoScenes(tmp.newFolder("vrstates"));
        String state = "<State Color=\"\">" + location(-1) + "<Rotate Type=\"axisRotate\" AxisType=\"y\"><Number Type=\"value\" Value=\"%s\"/></Rotate>"
                + "<Scale Type=\"ratio\"><Number Type=\"value\" Value=\"%s\"/></Scale><Number Type=\"value\" Value=\"%s\"/></State>";
        // entering the room runs E-1; touching the door runs E-1 again
        write(new File(project, "Event.dat"), "<EventList>" + String.format(EVENT, 1, 1, ENTER_ROOM,
                "<Action Type=\"Event.Action.Object.ContinuousState\" IsWaiting=\"N\"><Object Type=\"normalObject\" ID=\"R-DOOR\"/>"
                + String.format(state, 90, 1, 0) + String.format(state, 0, 2, 0.3) + "</Action>")
                + String.format(EVENT, 1, 2, "<Trigger Type=\"Event.Trigger.Object.Touched\"><Object Type=\"normalObject\" ID=\"R-DOOR\"/></Trigger>",
                        "<Action Type=\"Event.Action.World.DoEvent\" TargetEvent=\"E-1\" IsWaiting=\"N\"/>") + "</EventList>");
        open(project);
        // twice turned by 90 and twice doubled from 0.3
        waitFor(() -> Math.abs(find("R-DOOR").getRotationAngle() - 180) < 1 && Math.abs(find("R-DOOR").getScale().x - 1.2f) < 0.05f, 15000);
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end, 5000);
        assertEquals("no state plays again", 1.2f, find("R-DOOR").getScale().x, 0.05f);
    }

    private static String location(float z) {
        return "<Location Type=\"coordinates\"><Number Type=\"value\" Value=\"0\"/><Number Type=\"value\" Value=\"1.6\"/>"
                + "<Number Type=\"value\" Value=\"" + z + "\"/></Location>";
    }
}
