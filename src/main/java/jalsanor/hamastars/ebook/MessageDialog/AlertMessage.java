/*
 * Holds an AlertDialog.Builder bound to a context, plus a title. createAlertDialog builds a fresh
 * builder with whatever title setTitle stored, so setTitle must come first. release drops both
 * this builder and the controller's alertMessage reference.
 */
package jalsanor.hamastars.ebook.MessageDialog;

import android.app.AlertDialog.Builder;
import android.content.Context;

import jalsanor.hamastars.ebook.Main;

public class AlertMessage {
	public Builder alertDialog = null;
	Context activity = null;
	private String title = null;
	
	public AlertMessage(Context activity){
		this.activity = activity;
	}
	public void setAlertDialog(Builder alertDialog) {
		this.alertDialog = alertDialog;
	}
	public Builder getAlertDialog() {
		return alertDialog;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle() {
		return title;
	}

	public void createAlertDialog(){
		alertDialog = new Builder(activity);
		alertDialog.setTitle(title);
	}
	
	public void release(){
		Main.controller.alertMessage = null;
		alertDialog = null;
	}
}
