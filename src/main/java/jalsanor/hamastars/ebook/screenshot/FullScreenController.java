package jalsanor.hamastars.ebook.screenshot;

/**
 * Thin forwarder that passes frames and stop requests to one activity instance.
 */
public class FullScreenController {
	FullScreenActivity fullScreenActivity;
	public FullScreenController(FullScreenActivity fullScreenActivity)
	{
		this.fullScreenActivity=fullScreenActivity;
	}
	public void updateBackGround(byte []frame){
		fullScreenActivity.updateBackGround(frame);
	}
	public void onStop(){
		fullScreenActivity.stop();
	}
}
