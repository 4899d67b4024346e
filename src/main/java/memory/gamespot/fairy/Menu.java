/*
 * Shows a full-screen menu of three image buttons and hands the user's choice back to the activity
 * that started it. A button click, a touch that reaches the activity, or the Menu key all go
 * through returnMenu. It puts one of the MENU_ constants under "menu_position" in a RESULT_OK
 * intent and finishes. The sound button's picture follows the "isSound" setting in
 * Memory.mSettings, which is read once at creation.
 */
package memory.gamespot.fairy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

public class Menu extends Activity{
	/**
	 * Result codes sent back as "menu_position"; MENU_NONE means the menu was dismissed without a
	 * choice.
	 */
	final static int MENU_ABOUT = 1, MENU_SOUND = 2,MENU_MORE = 3,MENU_NONE = 4;
	private ImageView btnAbout,btnSound,btnMore;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.menu);
		btnAbout = (ImageView)findViewById(R.id.about);
		btnSound = (ImageView)findViewById(R.id.menu_sound);
		btnMore = (ImageView)findViewById(R.id.more_app);
		// A missing "isSound" setting counts as on.
		if(Memory.mSettings.getBoolean("isSound", true))
		btnSound.setBackgroundResource(R.drawable.sound_on);
		else btnSound.setBackgroundResource(R.drawable.sound_off);
		btnAbout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				returnMenu(MENU_ABOUT);
			}
		});
		btnSound.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				returnMenu(MENU_SOUND);
			}
		});
		btnMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				returnMenu(MENU_MORE);
			}
		});
	}


	@Override
	protected void onPause() {
		// Finishing here closes the menu whenever it leaves the foreground, so it is not resumed
		// later.
		finish();
		super.onPause();
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch(keyCode){
		case KeyEvent.KEYCODE_MENU:
			returnMenu(MENU_NONE);
			flag = true;
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}



	@Override
	public boolean onTouchEvent(MotionEvent event) {
		returnMenu(MENU_NONE);
		return true;
	}


	/**
	 * Finishing right after setResult makes the caller receive the choice at once.
	 */
	private void returnMenu(int menu){
		Intent i = new Intent();
		i.putExtra("menu_position", menu);
		setResult(Activity.RESULT_OK, i);
		finish();
	}
}
