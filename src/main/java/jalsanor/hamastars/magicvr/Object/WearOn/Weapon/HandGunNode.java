package jalsanor.hamastars.magicvr.Object.WearOn.Weapon;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.LogUtility;

/**
 * Hand gun worn on the handset: while active it fires a small yellow bullet at most attackRate
 * times per second, with a short vibration and an optional trigger sound. Its bullets carry the
 * gun's type, so what they hit can be traced to it (sibling of LaserGunNode).
 */
public class HandGunNode extends ModelNode {
	private static final String TAG = "HandGunNode";
	private float attackRate = 1f;
	private float damage = 1f;
	private long firedTime = 0;
	private String triggeredSoundFilePath = "";
	// Bullet production point.
	private Vector3f firedLocation = null;

	public HandGunNode(Node model, HashMap<String, Object> weaponAttributes) {
		super(model);

		firedLocation = new Vector3f(0f, 0.05f, 0.12f);
		attackRate = Float.parseFloat(weaponAttributes.get("attackRate").toString());
		damage = Float.parseFloat(weaponAttributes.get("damage").toString());
		triggeredSoundFilePath = weaponAttributes.get("triggerSound").toString();
		if (weaponAttributes.get("type") != null) {
			objectType = weaponAttributes.get("type").toString();
		}
	}

	public float getDamage() {
		return damage;
	}

	@Override
	public void act() {
		super.act();

		if (isActive) {
			long time = (new Date()).getTime();
			if (time - firedTime > (1000.0 / attackRate)) {
				firedTime = time;

				if (GlobalSetting.currentActivity != null) {
					Vibrator vibrator = (Vibrator) GlobalSetting.currentActivity.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
					if (vibrator != null) {
						vibrator.vibrate(60);
					}
				}

				if (!triggeredSoundFilePath.equals("")) {
					try {
						if ((new File(GlobalData.projectPath + File.separator + triggeredSoundFilePath)).exists()) {
							MediaPlayer mp = new MediaPlayer();
							mp.setDataSource(GlobalData.projectPath + File.separator + triggeredSoundFilePath);
							mp.prepare();
							mp.start();
							mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									mp.release();
								}
							});
						}
					} catch (Exception e) {
						LogUtility.errorLog(TAG, "act", "Exception: " + e.toString());
					}
				}

				BulletNode bullet = new BulletNode("Sphere", ColorRGBA.Yellow, false, objectType);
				bullet.setScale(0.02f, 0.02f, 0.04f);
				bullet.setSpeed(30f);
				bullet.setLife(3f);

				// rotate bullet along the gun's forward direction
				bullet.getModel().lookAt(bullet.getWorldTranslation().add(getModel().getWorldRotation().mult(Vector3f.UNIT_Z)),
						Vector3f.UNIT_Y);

				Vector3f world = new Vector3f();
				this.getModel().localToWorld(firedLocation, world);
				bullet.setLocation(world);
				GlobalData.supportedNode.attachChild(bullet);

				bullet.startFlying();
			}
		}
	}
}
