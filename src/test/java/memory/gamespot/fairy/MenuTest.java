/*
 * Checks the menu round trip and the dialogs that Memory opens from the menu and from the back
 * key. Memory starts Menu for a result with request code 1. openMenu builds that Menu from the
 * recorded intent, the test taps or presses something in it, and choice feeds Menu's result back
 * into Memory with receiveResult. Each opening of the menu therefore needs openMenu and then
 * choice, in that order. Market, install and mail actions are checked only as the intents Memory
 * starts.
 */
package memory.gamespot.fairy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class MenuTest extends Player {
	/**
	 * This is the expected data of the market search intent that both the About dialog and the
	 * exit dialog start.
	 */
	private static final Uri MARKET_SEARCH = Uri.parse("market://search?q=pub:\"Sample Studio\"");

	/**
	 * Holds the intent of the last menu opened, so that choice can return the result against it.
	 */
	private Intent menuIntent;

	/** Opens the Menu that Memory asked for, as Android does. */
	private Menu openMenu() {
		IntentForResult started = shadowOf(memory).getNextStartedActivityForResult();
		assertEquals(Menu.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(1, started.requestCode);
		// The same intent is also taken from the plain started list, so later
		// getNextStartedActivity checks see only what Memory starts after the menu.
		menuIntent = shadowOf(memory).getNextStartedActivity();
		return Robolectric.buildActivity(Menu.class, menuIntent).setup().get();
	}

	/** Hands the closed menu's choice back to Memory and returns its position. */
	private int choice(Menu menu) {
		// Every way of leaving the menu, including leaving with no choice, must finish it with
		// RESULT_OK.
		assertTrue(menu.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(menu).getResultCode());
		Intent result = shadowOf(menu).getResultIntent();
		shadowOf(memory).receiveResult(menuIntent, Activity.RESULT_OK, result);
		// If the result intent has no menu_position extra, the value defaults to 0.
		return result.getIntExtra("menu_position", 0);
	}

	private static int soundIcon(Menu menu) {
		// The sound button shows its state through its background drawable, which is identified by
		// the resource it was created from.
		return shadowOf(menu.findViewById(R.id.menu_sound).getBackground()).getCreatedFromResId();
	}

	private void pressKey(Activity activity, int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Dialog button clicks are delivered through the main looper, so the looper is idled
		// before the click's effect is checked.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void menuButtonOpensTheMenuAndAboutShowsTheAboutDialog() {
		start();
		// The menu button plays drop_menu and starts Menu for a result.
		tap(R.id.menu);
		assertTrue(sounds().wasResourcePlayed(R.raw.drop_menu));
		Menu menu = openMenu();
		assertEquals(R.drawable.sound_on, soundIcon(menu));

		menu.findViewById(R.id.about).performClick();
		assertEquals(Menu.MENU_ABOUT, choice(menu));
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(about.isShowing());
		assertEquals(memory.getText(R.string.about), shadowOf(about).getTitle());
		assertEquals(memory.getText(R.string.about_message), shadowOf(about).getMessage());
		// The About dialog's negative button opens the market search.
		press(about, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(MARKET_SEARCH, shadowOf(memory).getNextStartedActivity().getData());
	}

	@Test
	public void menuTogglesSoundOpensMoreAppsOrClosesWithNoChoice() {
		start();
		tap(R.id.menu);
		Menu menu = openMenu();
		// Toggling sound writes isSound false. After that, a card tap vibrates for 30 ms instead
		// of playing a sound.
		menu.findViewById(R.id.menu_sound).performClick();
		assertEquals(Menu.MENU_SOUND, choice(menu));
		assertFalse(settings().getBoolean("isSound", true));
		cards().get(0).performClick();
		Vibrator vibrator = (Vibrator) memory.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(30, shadowOf(vibrator).getMilliseconds());

		// The menu key opens the same menu as the button, and the icon now shows sound off.
		pressKey(memory, KeyEvent.KEYCODE_MENU);
		menu = openMenu();
		assertEquals(R.drawable.sound_off, soundIcon(menu));
		// The menu key inside Menu closes it with MENU_NONE.
		pressKey(menu, KeyEvent.KEYCODE_MENU);
		assertEquals(Menu.MENU_NONE, choice(menu));

		tap(R.id.menu);
		menu = openMenu();
		// A touch at (1, 1) also closes the menu with MENU_NONE.
		menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(Menu.MENU_NONE, choice(menu));
		// MENU_NONE leads to no started activity and no dialog.
		assertNull(shadowOf(memory).getNextStartedActivity());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		tap(R.id.menu);
		menu = openMenu();
		menu.findViewById(R.id.more_app).performClick();
		assertEquals(Menu.MENU_MORE, choice(menu));
		Intent market = shadowOf(memory).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(MARKET_SEARCH, market.getData());

		tap(R.id.menu);
		menu = openMenu();
		// A second toggle turns sound back on.
		menu.findViewById(R.id.menu_sound).performClick();
		choice(menu);
		assertTrue(settings().getBoolean("isSound", false));
	}

	@Test
	public void aFinishedBoardStaysStoppedUnderTheMenu() throws Exception {
		start();
		finishBoard();
		// The countdown has already stopped on the finished board, so this value must survive the
		// menu's pause and resume.
		int left = memory.m_nTime;
		tap(R.id.menu);
		game.pause();
		Menu menu = openMenu();
		menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		choice(menu);
		game.resume();
		pass(1100);
		assertEquals(left, memory.m_nTime);
		assertTrue(shows(R.id.success));
	}

	@Test
	public void backShowsAPromotedGameToInstallOrQuit() {
		start();
		// The back key shows an exit dialog that promotes a game with three distinct pictures: an
		// icon and two previews.
		pressKey(memory, KeyEvent.KEYCODE_BACK);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		int icon = picture((ImageView) exit.findViewById(R.id.promo_icon));
		int preview1 = picture((ImageView) exit.findViewById(R.id.promo_image1));
		int preview2 = picture((ImageView) exit.findViewById(R.id.promo_image2));
		assertTrue(icon != preview1 && icon != preview2 && preview1 != preview2);
		String title = ((TextView) exit.findViewById(R.id.promo_title)).getText().toString();
		String kind = ((TextView) exit.findViewById(R.id.promo_content)).getText().toString();

		// Install opens the shown game's market link: its name, and "coloring" for a colouring book.
		press(exit, AlertDialog.BUTTON_NEUTRAL);
		Intent install = shadowOf(memory).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		String link = install.getDataString();
		// The link must start with the details prefix and contain the first three letters of the
		// shown title in lower case.
		assertTrue(link, link.startsWith("market://details?id=")
				&& link.contains(title.substring(0, 3).toLowerCase()));
		assertEquals(kind.equals(memory.getString(R.string.color)), link.contains("coloring"));

		// A second back press builds a new dialog instead of reusing the first.
		pressKey(memory, KeyEvent.KEYCODE_BACK);
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(exit, again);
		press(again, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(MARKET_SEARCH, shadowOf(memory).getNextStartedActivity().getData());

		pressKey(memory, KeyEvent.KEYCODE_BACK);
		// The positive button quits, which finishes Memory.
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(memory.isFinishing());
	}

	@Test
	public void mailSendsTheGameNameThroughAChooser() {
		start();
		finishBoard();
		// The mail button is pressed after finishing a board. It wraps a plain-text send intent,
		// with the app name as subject, in a chooser titled choose_email.
		tap(R.id.btn_mail);
		Intent chooser = shadowOf(memory).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(memory.getText(R.string.choose_email), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(memory.getText(R.string.app_name), send.getCharSequenceExtra(Intent.EXTRA_SUBJECT));
	}
}
