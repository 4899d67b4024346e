/*
 * Runs a timed pair-matching memory game over 30 levels, on a 4x4, 5x5 or 6x6 grid of image cells.
 * onCreate wires the views, sounds and a one-second Timer, then calls newGame. newGame picks the
 * grid size and time limit from the level, binds the cells through one of the getGameView methods
 * and lets initButton deal out hidden picture pairs. The shared click listener compares picks
 * using the two MATRIX planes. Meanwhile MyTimerTask counts m_nTime down on a timer thread and
 * TimerHandler shows it on the UI thread, ending the game at zero; level progress, high score and
 * the sound switch live in the default SharedPreferences.
 */
package memory.gamespot.fairy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.util.Timer;
import java.util.TimerTask;

public class Memory extends Activity {

	/**
	 * Default preferences, assigned in onCreate; every read and write below uses the keys
	 * "CurrentLevel", "HighLevel", "HIGH_SCORE" and "isSound".
	 */
	static SharedPreferences mSettings;
	/**
	 * Cached copy of the "isSound" preference, loaded in onCreate and flipped by setSound; it is
	 * static so the public static isSound() can return it.
	 */
	private static boolean isSound;

	private static final int MAX_LEVEL = 30;
	private static final int STATUS = 0;
	private static final int MAX_ROWS = 6;
	private static final int MAX_COLS = 6;

	/**
	 * Cell states kept in MATRIX[STATUS]: a closed cell shows the empty image, an open cell shows
	 * its picture without a partner, and a matched cell keeps its picture and no longer reacts to
	 * clicks.
	 */
	private static final int BUTTON_STATUS_CLOSE = 1; // Dang dong
	private static final int BUTTON_STATUS_OPEN = 2; // Dang mo
	private static final int BUTTON_STATUS_MATCH = 3; // Da cap

	/**
	 * Scene codes are only keys for playScene, which maps each to a sound or, with sound off,
	 * sometimes to a vibration.
	 */
	private static final int SCENE_WELCOME = 1;
	private static final int SCENE_PUZZLE_SWAP = 2;
	private static final int SCENE_PUZZLE_SUCC = 3;
	private static final int SCENE_CLICK = 4;
	private static final int SCENE_START = 5;
	private static final int SCENE_SHOW_MENU = 6;
	private static final int SCENE_MATCH = 7;

	private static final int SHOW_MAIN_MENU = 1;
	private static final int DIALOG_EXIT = 1;
	private static final int DIALOG_ABOUT = 2;
	private static final int DIALOG_HIGH_SCORE = 3;

	/**
	 * Starts as SCENE_WELCOME; splashHandler hides the splash only while it still holds that
	 * value.
	 */
	private int currentScene = SCENE_WELCOME;

	/**
	 * Flip direction for newGame: 0 slides right and shows the previous flipper child, any other
	 * value slides left and shows the next.
	 */
	private int gesture = 1;
	private int currentLevel = 1;
	private LinearLayout level1 = null;
	private LinearLayout level2 = null;
	private LinearLayout level3 = null;

	private TextView tvLevel;
	private TextView tvScore;
	private TextView tvTime;

	public Timer timer;
	public MyTimerTask task;

	/**
	 * Volatile because MyTimerTask reads it on the timer thread; while false, cell clicks are
	 * ignored and the clock does not tick.
	 */
	private volatile boolean isRunning = false;

	private static final int MAX_PIECE = 20;

	private int score = 0;

	private int firstPicture = R.drawable.image_0001;

	private int rows = 0;
	private int cols = 0;

	/**
	 * Plane STATUS (0) holds the cell states; plane 1 holds each cell's drawable id, or -1 while
	 * initButton has not assigned it yet. Only the first rows x cols entries of each plane are in
	 * use.
	 */
	private int[][][] MATRIX = new int[2][MAX_ROWS][MAX_COLS];
	/**
	 * Cell views of the current level, filled by the getGameView method that matches the level;
	 * entries beyond rows x cols keep whatever an earlier level stored.
	 */
	private ImageView[][] BUTTON = new ImageView[MAX_ROWS][MAX_COLS];

	public TimerHandler timerHandler;
	/**
	 * Seconds left in the current game; MyTimerTask decrements it, TimerHandler displays it, and a
	 * finished board adds it to the score as a bonus.
	 */
	public int m_nTime = 0;
	private ViewFlipper viewFlipper;
	private Animation slideLeftIn;
	private Animation slideLeftOut;
	private Animation slideRightIn;
	private Animation slideRightOut;

	private Button btnPrevious;
	private Button btnNext;
	private Button btnNext2;
	private Button btnPlayAgain;
	private Button btnMenu;
	private Button btnMail;

	private LinearLayout layoutSuccess;
	private LinearLayout layoutTimeUp;

	private LinearLayout gameView;
	private LinearLayout adView;
	private MediaPlayer mp;

	private Promote promote;

	private Vibrator vibrator;

	private static final long SPLASHTIME = 3000;
	private static final int RESID = 1;
	private static final int STOPSPLASH = 0;
	/**
	 * After SPLASHTIME (3000 ms) it hides the splash if the scene is still SCENE_WELCOME;
	 * otherwise it re-posts itself and checks again 3000 ms later.
	 */
	private Handler splashHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STOPSPLASH:
				if (currentScene == SCENE_WELCOME) {
					splash.setVisibility(View.GONE);
				} else {
					sendEmptyMessageDelayed(STOPSPLASH, SPLASHTIME);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	private LinearLayout splash;

	private int resId;
	private boolean isPlaying;
	private SoundPoolManager soundPool;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order below matters: preferences and sounds come before the first playScene, views
		// are looked up after setContentView, and the saved level is restored before the first
		// newGame.
		super.onCreate(savedInstanceState);

		// Hide title-bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Window features must be requested before setContentView further down, because the
		// framework throws if they are requested after content is set.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		                     WindowManager.LayoutParams.FLAG_FULLSCREEN);

		mSettings = PreferenceManager.getDefaultSharedPreferences(this);

		promote = new Promote(this);

		// Registers each raw clip with the pool before startSound; playScene later plays them by
		// the same resource ids.
		soundPool = new SoundPoolManager(this);
		soundPool.addSound(R.raw.appear,
				false);
		soundPool.addSound(R.raw.blip,
				false);
		soundPool.addSound(R.raw.bonus2,
				false);
		soundPool.addSound(R.raw.click_minus,
				false);
		soundPool.addSound(R.raw.click_plus,
				false);
		soundPool.addSound(R.raw.drop_menu,
				false);
		soundPool.addSound(R.raw.level_up,
				false);
		soundPool.addSound(R.raw.puzzleswap,
				false);
		soundPool.addSound(R.raw.start,
				false);
		soundPool.addSound(R.raw.win1,
				false);

		// Read before the first playScene so the welcome sound honours the saved setting.
		isSound = mSettings.getBoolean("isSound", true);
		
		soundPool.startSound();
		

		LayoutInflater inflater = LayoutInflater.from(getBaseContext());
		// Each level layout is inflated once here and reused for every later game of its size;
		// newGame swaps the matching one into gameView.
		level1 = (LinearLayout) inflater.inflate(R.layout.level1, null);

		level2 = (LinearLayout) inflater.inflate(R.layout.level2, null);

		level3 = (LinearLayout) inflater.inflate(R.layout.level3, null);

		setContentView(R.layout.main);

		tvLevel = (TextView) findViewById(R.id.text_level);
		tvScore = (TextView) findViewById(R.id.text_score);
		tvTime = (TextView) findViewById(R.id.text_time);

		adView = (LinearLayout) findViewById(R.id.ad_view);
		gameView = (LinearLayout) findViewById(R.id.game_view);

		btnPrevious = (Button) findViewById(R.id.previous);
		btnMenu = (Button) findViewById(R.id.menu);
		btnNext = (Button) findViewById(R.id.next);
		btnMail = (Button) findViewById(R.id.btn_mail);
		btnNext2 = (Button) findViewById(R.id.btn_next);
		btnPlayAgain = (Button) findViewById(R.id.btn_play_again);

		viewFlipper = (ViewFlipper) findViewById(R.id.flipper);

		layoutSuccess = (LinearLayout) findViewById(R.id.success);
		layoutTimeUp = (LinearLayout) findViewById(R.id.timeup);

		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		// Daemon timer ticking every 1000 ms from the start. It is scheduled before timerHandler
		// is assigned, but a tick only posts to the handler when isRunning is true, and isRunning
		// stays false until newGame runs further down.
		timer = new Timer(true);
		task = new MyTimerTask(this);

		// no delay, period 1000ms
		timer.schedule(task, 0, 1000);
		timerHandler = new TimerHandler(this);

		slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
		slideLeftOut = AnimationUtils
				.loadAnimation(this, R.anim.slide_left_out);
		slideRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
		slideRightOut = AnimationUtils.loadAnimation(this,
				R.anim.slide_right_out);

		// Going back from level 1 yields 0. newGame wraps that to 30 and then caps it at the
		// highest unlocked level plus one.
		btnPrevious.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				playScene(SCENE_CLICK);

				currentLevel--;
				gesture = 0;

				// Switch to new game
				newGame();
			}
		});

		btnNext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				playScene(SCENE_CLICK);

				currentLevel++;
				gesture = 1;

				// Switch to new game
				newGame();
			}
		});

		btnNext2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				playScene(SCENE_CLICK);

				currentLevel++;
				gesture = 1;

				// Switch to new game
				newGame();
			}
		});

		// Restarts the same level with the score reset to 0, unlike the next buttons, which
		// advance the level and keep the score.
		btnPlayAgain.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				playScene(SCENE_CLICK);

				score = 0;
				tvScore.setText(String.valueOf(score));
				gesture = 1;
				// Switch to new game
				newGame();
				rotate360();
			}
		});

		btnMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				playScene(SCENE_CLICK);

				showMenu();
			}
		});

		btnMail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				playScene(SCENE_CLICK);

				sendMail();
			}
		});

		// Defaults to 1 on a first run; newGame still clamps it to the allowed range.
		currentLevel = getSavedLevel();

		newGame();

		splash = (LinearLayout) findViewById(R.id.splashscreen);

		// Message
		Message msg = new Message();
		msg.what = STOPSPLASH;
		// Starts the splash timeout; see splashHandler for the recheck when the scene is no longer
		// the welcome one.
		splashHandler.sendMessageDelayed(msg, SPLASHTIME);
		
		playScene(SCENE_WELCOME);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// A finished or timed-out board stays stopped when the game comes back, e.g. from Menu.
		isRunning = layoutSuccess.getVisibility() != View.VISIBLE
				&& layoutTimeUp.getVisibility() != View.VISIBLE;
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// Freezes both the clock and the board while the activity is not in front; onResume
		// decides whether to resume.
		isRunning = false;
	}

	@Override
	public void onStop() {
		// The level is persisted here so getSavedLevel restores it on the next onCreate. The timer
		// thread is cancelled, and onRestart has to build a new one.
		super.onStop();

		// Save current game level
		saveLevel();

		// Stop timer
		timer.cancel();
	}

	@Override
	public void onRestart() {
		super.onRestart();

		// Start again the timer that onStop cancelled
		timer = new Timer(true);
		task = new MyTimerTask(this);
		// A cancelled Timer cannot schedule again and a TimerTask cannot be scheduled twice, so
		// both are recreated; the first tick comes after a 1 s delay.
		timer.schedule(task, 1000, 1000);
	}

	/*
	 * 
	 * * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Every key press plays the click sound, including keys passed on to the superclass.
		playScene(SCENE_CLICK);

		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU: {
			showMenu();
			break;
		}
		case KeyEvent.KEYCODE_BACK: {
			// Discarding the cached dialog forces onCreateDialog to run again, so each Back press
			// shows a freshly picked promotion.
			removeDialog(DIALOG_EXIT);
			showDialog(DIALOG_EXIT);
			break;
		}
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// DIALOG_EXIT and DIALOG_HIGH_SCORE are removed here, so neither stays cached for the next
		// showDialog; DIALOG_ABOUT stays cached.
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case DIALOG_EXIT:
			removeDialog(DIALOG_EXIT);
			break;
		case DIALOG_HIGH_SCORE:
			removeDialog(DIALOG_HIGH_SCORE);
			break;
		default:
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Returns null for unknown ids. Each case builds its dialog once per creation, so dynamic
		// content such as the score is fixed when the dialog is created.
		Dialog dialog = null;
		LayoutInflater inflater = LayoutInflater.from(getBaseContext());

		switch (id) {
		case DIALOG_EXIT:
			// promoteView fills this layout from one randomly chosen promote entry; the Install
			// button below opens that same entry.
			View promoView = inflater.inflate(R.layout.promotion, null);
			promoteView(promoView);

			dialog = new AlertDialog.Builder(this).setView(
					promoView).setPositiveButton(getText(R.string.quit),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

							// Quit ends the activity; onStop then saves the level and cancels the
							// timer.
							finish();
						}
					}).setNeutralButton(getText(R.string.install),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

							startInstall();
						}
					}).setNegativeButton(getText(R.string.more_app),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

							Uri uri = Uri
									.parse("market://search?q=pub:\"Sample Studio\"");
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(it);

						}
					}).create();
			break;
		case DIALOG_ABOUT:
			dialog = new AlertDialog.Builder(this).setIcon(
					R.drawable.icon).setTitle(R.string.about).setMessage(
					getText(R.string.about_message)).setPositiveButton(
					android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					}).setNegativeButton(R.string.more_app,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

							Uri uri = Uri
									.parse("market://search?q=pub:\"Sample Studio\"");
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(it);

						}
					}).create();
			break;
		case DIALOG_HIGH_SCORE:
			// The message appends the score held at creation time, so timeUp removes any cached
			// copy before showing it.
			dialog = new AlertDialog.Builder(this).setIcon(
					R.drawable.icon).setTitle(R.string.high_score).setMessage(
					getText(R.string.status_score).toString() + score)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		default:
			break;
		}
		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case SHOW_MAIN_MENU: {
			// Only a RESULT_OK return carries a choice; a cancelled menu leaves the game
			// untouched.
			if (resultCode == RESULT_OK) {
				// The menu returns its choice in the "menu_position" extra.
				int pos = data.getExtras().getInt("menu_position");

				switch (pos) {
				case Menu.MENU_ABOUT: {
					playScene(SCENE_CLICK);
					showDialog(DIALOG_ABOUT);
					break;
				}
				case Menu.MENU_SOUND: {
					playScene(SCENE_CLICK);
					setSound();
					break;
				}
				case Menu.MENU_MORE: {
					playScene(SCENE_CLICK);

					Uri uri = Uri
							.parse("market://search?q=pub:\"Sample Studio\"");
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
					break;
				}
			}
			break;
		}

		default:
			break;
		}
	}

	/**
	 * Synchronized on the activity, the same monitor MyTimerTask locks, so a tick cannot decrement
	 * m_nTime while the level and its time are being reset.
	 */
	private synchronized void newGame() {
		adView.setVisibility(View.VISIBLE);
		layoutSuccess.setVisibility(View.GONE);
		layoutTimeUp.setVisibility(View.GONE);
		isRunning = false;
		// -1 in all three fields means no first pick is pending on the new board.
		firstI = -1;
		firstJ = -1;
		firstImageRes = -1;

		// Wrapping happens first, then the unlock cap. Example: with HighLevel 4, Next from level
		// 30 gives 31, which wraps to 1 and stays 1; Next from level 5 gives 6, which is capped
		// back to 5 with a toast.
		if (currentLevel > MAX_LEVEL) {
			currentLevel = 1;
		}

		if (currentLevel < 1) {
			currentLevel = MAX_LEVEL;
		}

		if (currentLevel > getHighLevel() + 1) {
			currentLevel = getHighLevel() + 1;

			Toast.makeText(getApplicationContext(),
					getText(R.string.finish_level), Toast.LENGTH_SHORT).show();
		}

		if (currentLevel >= 1 && currentLevel <= 10) {
			rows = 4;
			cols = 4;

			// Each block of ten levels restarts at 300 s and loses 20 s per level. Level 1 gets
			// 300 and level 10 gets 300 - 9*20 = 120; level 13 gets 300 - 2*20 = 260.
			m_nTime = 300 - (currentLevel - 1) * 20;

			// The level layouts are reused, and a view can have only one parent, so the previous
			// layout must be detached before one is added again.
			gameView.removeAllViews();

			gameView.addView(getGameView1());

		} else if (currentLevel >= 11 && currentLevel <= 20) {
			rows = 5;
			cols = 5;

			m_nTime = 300 - (currentLevel - 10 - 1) * 20;

			gameView.removeAllViews();

			gameView.addView(getGameView2());
		} else {
			rows = 6;
			cols = 6;

			m_nTime = 300 - (currentLevel - 20 - 1) * 20;

			gameView.removeAllViews();

			gameView.addView(getGameView3());
		}

		tvLevel.setText(String.valueOf(currentLevel));

		if (gesture == 0) {
			viewFlipper.setInAnimation(slideRightIn);
			viewFlipper.setOutAnimation(slideRightOut);
			viewFlipper.showPrevious();
		} else {
			viewFlipper.setInAnimation(slideLeftIn);
			viewFlipper.setOutAnimation(slideLeftOut);
			viewFlipper.showNext();
		}

		// The clock and clicks resume only after the board is fully dealt and shown.
		isRunning = true;
	}

	/**
	 * Resets every cell of the current size to closed and unassigned, then deals rows*cols/2
	 * picture pairs into random free cells. rows, cols and BUTTON must already be set for this
	 * size.
	 */
	private void initButton() {
		int number = 0;
		int currentpiece = 0;
		int pairsLeft = 0;

		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {
				BUTTON[i][j].setImageResource(R.drawable.empty);
				MATRIX[STATUS][i][j] = BUTTON_STATUS_CLOSE;
				MATRIX[1][i][j] = -1;
			}
		}

		// A 5x5 grid has an odd cell count, so the centre cell is pre-matched with a blank image.
		// It is never dealt a picture, and isFinish counts it as done.
		if (rows == 5) {
			BUTTON[2][2].setImageResource(R.drawable.blank);
			MATRIX[STATUS][2][2] = BUTTON_STATUS_MATCH;
			MATRIX[1][2][2] = R.drawable.blank;
		}

		number = rows * cols;

		// Pairs needed: 16/2 = 8 for 4x4, 25/2 = 12 for 5x5 (the centre is excluded), and 36/2 =
		// 18 for 6x6.
		number = number / 2;
		
		// A random shift into the range of pictures, so smaller boards use different images each
		// time. On 5x5 it is 0..7 (20 - 12 = 8 choices), so offsets run up to 12 + 7 = 19.
		currentpiece = (int) (Math.random() * (MAX_PIECE - number));

		pairsLeft = number;

		// Rejection sampling: random cell pairs are drawn until each pair lands on two distinct
		// unassigned cells. The loop ends because every accepted draw lowers pairsLeft, and enough
		// free cells remain.
		while (pairsLeft != 0) {
			int i, j, ii, jj;

			i = (int) (Math.random() * rows);
			j = (int) (Math.random() * cols);

			if (rows == 5 && i == 2 && j == 2) {
				continue;
			}

			ii = (int) (Math.random() * rows);
			jj = (int) (Math.random() * cols);

			if (rows == 5 && ii == 2 && jj == 2) {
				continue;
			}
			if (MATRIX[1][i][j] == -1 && MATRIX[1][ii][jj] == -1) {
				// No change position.
				if (i == ii && j == jj)
					continue;
				// Each pair gets a drawable id offset from image_0001, so the image resources must
				// have consecutive ids. The offset pairsLeft + currentpiece stays within 1..19: on
				// a 4x4 board pairsLeft runs 8..1 and currentpiece is 0..11, and on 6x6 pairsLeft
				// runs 18..1 and currentpiece is 0 or 1.
				MATRIX[1][i][j] = firstPicture + pairsLeft + currentpiece;
				MATRIX[1][ii][jj] = firstPicture + pairsLeft + currentpiece;
				pairsLeft--;
			}
		}

	}

	/**
	 * Position and drawable of the first pick of a pair, or -1 in all three while no first pick is
	 * pending.
	 */
	private int firstImageRes = -1;
	private int firstI = -1;
	private int firstJ = -1;

	/**
	 * Hides every open but unmatched cell; matched cells keep their pictures.
	 */
	private void closeAll() {
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {
				if (MATRIX[STATUS][i][j] == BUTTON_STATUS_OPEN) {
					BUTTON[i][j].setImageResource(R.drawable.empty);
					MATRIX[STATUS][i][j] = BUTTON_STATUS_CLOSE;
				}
			}
		}
	}

	/**
	 * The score never drops below zero. Example: a score of 3 with a -5 miss becomes 0, not -2.
	 */
	private void addScore(int s) {
		score += s;
		if (score < 0)
			score = 0;
		tvScore.setText(String.valueOf(score));
	}

	/**
	 * The ad view is hidden whenever a result panel is shown; newGame makes it visible again.
	 */
	private void showSuccess() {
		adView.setVisibility(View.GONE);
		layoutSuccess.setVisibility(View.VISIBLE);
		layoutTimeUp.setVisibility(View.GONE);
	}

	private void showTimeUp() {
		adView.setVisibility(View.GONE);
		layoutSuccess.setVisibility(View.GONE);
		layoutTimeUp.setVisibility(View.VISIBLE);
	}

	/**
	 * One listener serves every cell. A click first opens a cell; a second click on another cell
	 * either matches it with the first (+50) or leaves both open (-5). The next first pick then
	 * closes the unmatched pair.
	 */
	private final OnClickListener onClickListener = new OnClickListener() {

		public void onClick(View v) {
			if (!isRunning) {
				return;
			}

			for (int i = 0; i < rows; i++) {
				for (int j = 0; j < cols; j++) {
					// The grid is searched by view identity, so BUTTON must hold the views of the
					// layout currently shown.
					if (v != BUTTON[i][j])
						continue;

					// Matched cells, including the 5x5 blank centre, ignore clicks.
					if (MATRIX[STATUS][i][j] == BUTTON_STATUS_CLOSE
							|| MATRIX[STATUS][i][j] == BUTTON_STATUS_OPEN) {
						if (firstI == -1 && firstJ == -1) { // Click for the
															// firsttime.
															// Set new status
															// for button

							// PUZZLE_SWAP
							playScene(SCENE_PUZZLE_SWAP);

							// Closes a mismatched pair still left open from the previous turn
							// before the new pick is revealed.
							closeAll();

							BUTTON[i][j].setImageResource(MATRIX[1][i][j]);

							firstI = i;
							firstJ = j;
							firstImageRes = MATRIX[1][i][j];
							MATRIX[STATUS][i][j] = BUTTON_STATUS_OPEN;

						} else {
							// Clicking the pending first cell again does nothing.
							if (i != firstI || j != firstJ) {
								BUTTON[i][j].setImageResource(MATRIX[1][i][j]);

								if (firstImageRes == MATRIX[1][i][j]) {

									// MATCH
									MATRIX[STATUS][i][j] = BUTTON_STATUS_MATCH;
									MATRIX[STATUS][firstI][firstJ] = BUTTON_STATUS_MATCH;

									firstI = -1;
									firstJ = -1;
									firstImageRes = -1;

									addScore(50);

									// MATCH
									playScene(SCENE_MATCH);

									// When the board is cleared, the clock stops before the bonus
									// is added, so m_nTime cannot change in between. The high
									// level is saved, which unlocks the next level.
									if (isFinish()) {
										isRunning = false;
										
										showSuccess();

										saveHighLevel();

										// The remaining seconds become bonus points. Example:
										// finishing level 1 with 212 s left adds 212 on top of the
										// match points.
										addScore(m_nTime);

										playScene(SCENE_PUZZLE_SUCC);
									}

								} else {
									// No match: both stay open until the next click.

									// PUZZLE_SWAP
									playScene(SCENE_PUZZLE_SWAP);

									MATRIX[STATUS][i][j] = BUTTON_STATUS_OPEN;

									firstI = -1;
									firstJ = -1;
									firstImageRes = -1;

									addScore(-5);
								}
							}
						}
					}
				}
			}

		}
	};

	/**
	 * Returns true only when every cell in the current rows x cols area is matched.
	 */
	private boolean isFinish() {

		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {
				if (MATRIX[STATUS][i][j] != BUTTON_STATUS_MATCH) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Called from TimerHandler when the clock reaches zero. It stops play, hides the open cells
	 * and shows the time-up panel.
	 */
	private void timeUp() {
		isRunning = false;

		closeAll();

		showTimeUp();

		playScene(SCENE_PUZZLE_SUCC);

		// High Score
		if (score > getHighScore()) {
			// The cached dialog is removed so the new one is built with the current score, and the
			// high score is stored only when the stored one is beaten.
			removeDialog(DIALOG_HIGH_SCORE);
			showDialog(DIALOG_HIGH_SCORE);
			setHighScore(score);
		}
	}

	// -----------------------------------------------------------------------------------------

	private class MyTimerTask extends TimerTask {

		/**
		 * Runs on the Timer thread each second; it only counts down and posts, leaving all view
		 * work to TimerHandler.
		 */
		private Memory me;

		public MyTimerTask(Memory m) {
			me = m;
		}

		public void run() {

			// Locks the same monitor as the synchronized newGame, so a decrement never overlaps a
			// level reset.
			synchronized (me) {
				if (me.isRunning) {
					me.m_nTime--;

					// Views may only be touched on the UI thread, so the new time is handed to the
					// handler instead of being set here.
					me.timerHandler.sendEmptyMessage(0);
				}
			}
		}
	}

	/**
	 * 
	 * Refreshes the remaining time on the UI thread and ends the game<br>
	 * when the time runs out.
	 * 
	 */
	public class TimerHandler extends Handler {
		/**
		 * Created in onCreate, so its messages are handled on the main thread, where tvTime and
		 * timeUp may safely touch views.
		 */
		private Memory me;

		public TimerHandler(Memory m) {
			me = m;
		}

		public void handleMessage(Message msg) {
			me.tvTime.setText(String.valueOf(me.m_nTime));

			// Fires once at zero: timeUp clears isRunning, so later ticks stop decrementing and
			// m_nTime does not go negative.
			if (me.m_nTime == 0) {
				me.timeUp();
			}
		}
	}

	/**
	 * Plays a rotate animation on the board and redraws every cell from its state.
	 */
	private void rotate90() {
		isRunning = false;

		Animation anim = AnimationUtils.loadAnimation(this, R.anim.rotate_90);

		gameView.startAnimation(anim);

		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {
				// Only matched cells keep their picture visible.
				switch (MATRIX[STATUS][i][j]) {
				case BUTTON_STATUS_CLOSE:
					BUTTON[i][j].setImageResource(R.drawable.empty);

					break;
				case BUTTON_STATUS_OPEN:
					BUTTON[i][j].setImageResource(R.drawable.empty);
					break;
				case BUTTON_STATUS_MATCH:
					BUTTON[i][j].setImageResource(MATRIX[1][i][j]);
					break;
				}
			}
		}

		isRunning = true;
	}

	private void rotate360() {
		// Play resumes immediately; the animation plays while clicks and the clock are live again.
		isRunning = false;

		Animation anim = AnimationUtils.loadAnimation(this, R.anim.rotate_360);

		gameView.startAnimation(anim);

		isRunning = true;
	}

	/**
	 * Opens the Menu activity; its choice comes back to onActivityResult under request code
	 * SHOW_MAIN_MENU.
	 */
	private void showMenu() {
		playScene(SCENE_SHOW_MENU);

		Intent i = new Intent(getApplicationContext(), Menu.class);
		startActivityForResult(i, SHOW_MAIN_MENU);
	}

	/**
	 * Plays the clip for a scene when sound is on. With sound off, only swap (30 ms), match (30
	 * ms) and success (80 ms) fall back to vibration; the other scenes stay silent.
	 */
	private void playScene(int scene) {
		switch (scene) {
		case SCENE_WELCOME:
			if (isSound()) {
				soundPool.playSound(R.raw.appear);
			}
			break;
		case SCENE_PUZZLE_SWAP:
			if (isSound()) {
				soundPool.playSound(R.raw.puzzleswap);
			} else {
				vibrator.vibrate(30);
			}
			break;
		case SCENE_PUZZLE_SUCC:
			if (isSound()) {
				soundPool.playSound(R.raw.win1);
			} else {
				vibrator.vibrate(80);
			}
			break;
		case SCENE_CLICK:
			if (isSound()) {
				soundPool.playSound(R.raw.click_plus);
			}
			break;
		case SCENE_START:
			if (isSound()) {
				soundPool.playSound(R.raw.start);
			}
			break;
		case SCENE_SHOW_MENU:
			if (isSound()) {
				soundPool.playSound(R.raw.drop_menu);
			}
			break;
			
		case SCENE_MATCH:
			if (isSound()) {
				soundPool.playSound(R.raw.blip);
			}else {
				vibrator.vibrate(30);
			}
			
			break;
		}
	}

	/**
	 * Plays a raw resource through a one-off MediaPlayer on a new thread. A still-playing earlier
	 * player is stopped and released first, and any exception is swallowed.
	 */
	private void playSound(int resid) {
		// The id passes to the thread through a field, so a second call before the thread reads it
		// replaces the id.
		resId = resid;
		Thread t = new Thread() {
			public void run() {
				try {
					if (isPlaying) {
						mp.stop();
						mp.release();
						mp = null;
					}

					mp = MediaPlayer.create(Memory.this, resId);
					mp.start();
					isPlaying = true;

					mp.setOnCompletionListener(new OnCompletionListener() {

						// Releases the player when the clip ends and clears isPlaying, so the next
						// call does not stop an already released player.
						public void onCompletion(MediaPlayer mp) {
							mp.stop();
							mp.release();
							isPlaying = false;
						}
					});

				} catch (Exception e) {
				}
			}
		};

		t.start();
	}

	/**
	 * Opens a share chooser with the app name as subject and no body text.
	 */
	private void sendMail() {
		Intent i = new Intent(Intent.ACTION_SEND);

		i.putExtra(Intent.EXTRA_SUBJECT, getText(R.string.app_name));

		i.setType("text/plain");
		startActivity(Intent.createChooser(i, getText(R.string.choose_email)));
	}

	/**
	 * Asks promote for a random entry and copies its icon, two previews, title and text into the
	 * exit dialog's promotion layout.
	 */
	private void promoteView(View v) {
		ImageView icon = (ImageView) v.findViewById(R.id.promo_icon);
		ImageView preview1 = (ImageView) v.findViewById(R.id.promo_image1);
		ImageView preview2 = (ImageView) v.findViewById(R.id.promo_image2);

		TextView tvTitle = (TextView) v.findViewById(R.id.promo_title);
		TextView tvContent = (TextView) v.findViewById(R.id.promo_content);

		promote.getRandomGame();

		icon.setImageResource(promote.currentGame.gameIcon);

		preview1.setImageResource(promote.currentGame.gamePreview1);
		preview2.setImageResource(promote.currentGame.gamePreview2);

		tvTitle.setText(promote.currentGame.gameTitle);
		tvContent.setText(promote.currentGame.gameContent);
	}

	/**
	 * Opens the URI of the entry that promoteView showed in the exit dialog.
	 */
	private void startInstall() {
		Uri uri = Uri.parse(promote.currentGame.gameUri);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);

		startActivity(it);
	}

	/**
	 * Stores the level being played, not the highest level reached; onCreate resumes from it.
	 */
	private void saveLevel() {
		Editor mEditor = mSettings.edit();

		mEditor.putInt("CurrentLevel", currentLevel);
		mEditor.commit();
	}

	private void saveHighLevel() {
		// Only raises the stored value, so replaying an earlier level never lowers the unlock
		// limit.
		if (currentLevel > getHighLevel()) {
			Editor mEditor = mSettings.edit();

			mEditor.putInt("HighLevel", currentLevel);
			mEditor.commit();
		}
	}

	private int getSavedLevel() {
		return mSettings.getInt("CurrentLevel", 1);
	}

	private int getHighLevel() {
		// The default of 0 means that on a fresh install newGame caps play at level 0 + 1 = 1.
		return mSettings.getInt("HighLevel", 0);
	}

	private void setSound() {
		Editor mEditor = mSettings.edit();

		// The toggle reads the stored preference rather than the cached field, and then updates
		// the field to match.
		if (mSettings.getBoolean("isSound", true)) {
			// turn off
			mEditor.putBoolean("isSound", false);
			isSound = false;
		} else {
			// turn on
			mEditor.putBoolean("isSound", true);
			isSound = true;
		}

		mEditor.commit();
	}

	public static boolean isSound() {
		return isSound;
	}

	private int getHighScore() {
		return mSettings.getInt("HIGH_SCORE", 0);
	}

	/**
	 * Overwrites unconditionally; timeUp calls it only after comparing against getHighScore.
	 */
	private void setHighScore(int score) {
		Editor mEditor = mSettings.edit();

		mEditor.putInt("HIGH_SCORE", score);
		mEditor.commit();
	}

	// -----------------------------------------------------------------------------------------

	private LinearLayout getGameView1() {
		// Binds the 4x4 layout's views in row-major order (btn_1..btn_4 form row 0, btn_5 starts
		// row 1) and gives each the shared click listener.
		BUTTON[0][0] = (ImageView) level1.findViewById(R.id.btn_1);
		BUTTON[0][0].setOnClickListener(onClickListener);

		BUTTON[0][1] = (ImageView) level1.findViewById(R.id.btn_2);
		BUTTON[0][1].setOnClickListener(onClickListener);

		BUTTON[0][2] = (ImageView) level1.findViewById(R.id.btn_3);
		BUTTON[0][2].setOnClickListener(onClickListener);

		BUTTON[0][3] = (ImageView) level1.findViewById(R.id.btn_4);
		BUTTON[0][3].setOnClickListener(onClickListener);

		BUTTON[1][0] = (ImageView) level1.findViewById(R.id.btn_5);
		BUTTON[1][0].setOnClickListener(onClickListener);

		BUTTON[1][1] = (ImageView) level1.findViewById(R.id.btn_6);
		BUTTON[1][1].setOnClickListener(onClickListener);

		BUTTON[1][2] = (ImageView) level1.findViewById(R.id.btn_7);
		BUTTON[1][2].setOnClickListener(onClickListener);

		BUTTON[1][3] = (ImageView) level1.findViewById(R.id.btn_8);
		BUTTON[1][3].setOnClickListener(onClickListener);

		BUTTON[2][0] = (ImageView) level1.findViewById(R.id.btn_9);
		BUTTON[2][0].setOnClickListener(onClickListener);

		BUTTON[2][1] = (ImageView) level1.findViewById(R.id.btn_10);
		BUTTON[2][1].setOnClickListener(onClickListener);

		BUTTON[2][2] = (ImageView) level1.findViewById(R.id.btn_11);
		BUTTON[2][2].setOnClickListener(onClickListener);

		BUTTON[2][3] = (ImageView) level1.findViewById(R.id.btn_12);
		BUTTON[2][3].setOnClickListener(onClickListener);

		BUTTON[3][0] = (ImageView) level1.findViewById(R.id.btn_13);
		BUTTON[3][0].setOnClickListener(onClickListener);

		BUTTON[3][1] = (ImageView) level1.findViewById(R.id.btn_14);
		BUTTON[3][1].setOnClickListener(onClickListener);

		BUTTON[3][2] = (ImageView) level1.findViewById(R.id.btn_15);
		BUTTON[3][2].setOnClickListener(onClickListener);

		BUTTON[3][3] = (ImageView) level1.findViewById(R.id.btn_16);
		BUTTON[3][3].setOnClickListener(onClickListener);

		// Must come after binding, because initButton writes images into these BUTTON entries.
		initButton();

		return level1;
	}

	private LinearLayout getGameView2() {
		// Same row-major binding for the 5x5 layout: btn_1..btn_5 form row 0, and btn_13 is the
		// centre cell that initButton blanks.
		BUTTON[0][0] = (ImageView) level2.findViewById(R.id.btn_1);
		BUTTON[0][0].setOnClickListener(onClickListener);

		BUTTON[0][1] = (ImageView) level2.findViewById(R.id.btn_2);
		BUTTON[0][1].setOnClickListener(onClickListener);

		BUTTON[0][2] = (ImageView) level2.findViewById(R.id.btn_3);
		BUTTON[0][2].setOnClickListener(onClickListener);

		BUTTON[0][3] = (ImageView) level2.findViewById(R.id.btn_4);
		BUTTON[0][3].setOnClickListener(onClickListener);

		BUTTON[0][4] = (ImageView) level2.findViewById(R.id.btn_5);
		BUTTON[0][4].setOnClickListener(onClickListener);

		BUTTON[1][0] = (ImageView) level2.findViewById(R.id.btn_6);
		BUTTON[1][0].setOnClickListener(onClickListener);

		BUTTON[1][1] = (ImageView) level2.findViewById(R.id.btn_7);
		BUTTON[1][1].setOnClickListener(onClickListener);

		BUTTON[1][2] = (ImageView) level2.findViewById(R.id.btn_8);
		BUTTON[1][2].setOnClickListener(onClickListener);

		BUTTON[1][3] = (ImageView) level2.findViewById(R.id.btn_9);
		BUTTON[1][3].setOnClickListener(onClickListener);

		BUTTON[1][4] = (ImageView) level2.findViewById(R.id.btn_10);
		BUTTON[1][4].setOnClickListener(onClickListener);

		BUTTON[2][0] = (ImageView) level2.findViewById(R.id.btn_11);
		BUTTON[2][0].setOnClickListener(onClickListener);

		BUTTON[2][1] = (ImageView) level2.findViewById(R.id.btn_12);
		BUTTON[2][1].setOnClickListener(onClickListener);

		BUTTON[2][2] = (ImageView) level2.findViewById(R.id.btn_13);
		BUTTON[2][2].setOnClickListener(onClickListener);

		BUTTON[2][3] = (ImageView) level2.findViewById(R.id.btn_14);
		BUTTON[2][3].setOnClickListener(onClickListener);

		BUTTON[2][4] = (ImageView) level2.findViewById(R.id.btn_15);
		BUTTON[2][4].setOnClickListener(onClickListener);

		BUTTON[3][0] = (ImageView) level2.findViewById(R.id.btn_16);
		BUTTON[3][0].setOnClickListener(onClickListener);

		BUTTON[3][1] = (ImageView) level2.findViewById(R.id.btn_17);
		BUTTON[3][1].setOnClickListener(onClickListener);

		BUTTON[3][2] = (ImageView) level2.findViewById(R.id.btn_18);
		BUTTON[3][2].setOnClickListener(onClickListener);

		BUTTON[3][3] = (ImageView) level2.findViewById(R.id.btn_19);
		BUTTON[3][3].setOnClickListener(onClickListener);

		BUTTON[3][4] = (ImageView) level2.findViewById(R.id.btn_20);
		BUTTON[3][4].setOnClickListener(onClickListener);

		BUTTON[4][0] = (ImageView) level2.findViewById(R.id.btn_21);
		BUTTON[4][0].setOnClickListener(onClickListener);

		BUTTON[4][1] = (ImageView) level2.findViewById(R.id.btn_22);
		BUTTON[4][1].setOnClickListener(onClickListener);

		BUTTON[4][2] = (ImageView) level2.findViewById(R.id.btn_23);
		BUTTON[4][2].setOnClickListener(onClickListener);

		BUTTON[4][3] = (ImageView) level2.findViewById(R.id.btn_24);
		BUTTON[4][3].setOnClickListener(onClickListener);

		BUTTON[4][4] = (ImageView) level2.findViewById(R.id.btn_25);
		BUTTON[4][4].setOnClickListener(onClickListener);

		initButton();

		return level2;
	}

	private LinearLayout getGameView3() {
		// Same row-major binding for the 6x6 layout, six views per row from btn_1 to btn_36.
		BUTTON[0][0] = (ImageView) level3.findViewById(R.id.btn_1);
		BUTTON[0][0].setOnClickListener(onClickListener);

		BUTTON[0][1] = (ImageView) level3.findViewById(R.id.btn_2);
		BUTTON[0][1].setOnClickListener(onClickListener);

		BUTTON[0][2] = (ImageView) level3.findViewById(R.id.btn_3);
		BUTTON[0][2].setOnClickListener(onClickListener);

		BUTTON[0][3] = (ImageView) level3.findViewById(R.id.btn_4);
		BUTTON[0][3].setOnClickListener(onClickListener);

		BUTTON[0][4] = (ImageView) level3.findViewById(R.id.btn_5);
		BUTTON[0][4].setOnClickListener(onClickListener);

		BUTTON[0][5] = (ImageView) level3.findViewById(R.id.btn_6);
		BUTTON[0][5].setOnClickListener(onClickListener);

		BUTTON[1][0] = (ImageView) level3.findViewById(R.id.btn_7);
		BUTTON[1][0].setOnClickListener(onClickListener);

		BUTTON[1][1] = (ImageView) level3.findViewById(R.id.btn_8);
		BUTTON[1][1].setOnClickListener(onClickListener);

		BUTTON[1][2] = (ImageView) level3.findViewById(R.id.btn_9);
		BUTTON[1][2].setOnClickListener(onClickListener);

		BUTTON[1][3] = (ImageView) level3.findViewById(R.id.btn_10);
		BUTTON[1][3].setOnClickListener(onClickListener);

		BUTTON[1][4] = (ImageView) level3.findViewById(R.id.btn_11);
		BUTTON[1][4].setOnClickListener(onClickListener);

		BUTTON[1][5] = (ImageView) level3.findViewById(R.id.btn_12);
		BUTTON[1][5].setOnClickListener(onClickListener);

		BUTTON[2][0] = (ImageView) level3.findViewById(R.id.btn_13);
		BUTTON[2][0].setOnClickListener(onClickListener);

		BUTTON[2][1] = (ImageView) level3.findViewById(R.id.btn_14);
		BUTTON[2][1].setOnClickListener(onClickListener);

		BUTTON[2][2] = (ImageView) level3.findViewById(R.id.btn_15);
		BUTTON[2][2].setOnClickListener(onClickListener);

		BUTTON[2][3] = (ImageView) level3.findViewById(R.id.btn_16);
		BUTTON[2][3].setOnClickListener(onClickListener);

		BUTTON[2][4] = (ImageView) level3.findViewById(R.id.btn_17);
		BUTTON[2][4].setOnClickListener(onClickListener);

		BUTTON[2][5] = (ImageView) level3.findViewById(R.id.btn_18);
		BUTTON[2][5].setOnClickListener(onClickListener);

		BUTTON[3][0] = (ImageView) level3.findViewById(R.id.btn_19);
		BUTTON[3][0].setOnClickListener(onClickListener);

		BUTTON[3][1] = (ImageView) level3.findViewById(R.id.btn_20);
		BUTTON[3][1].setOnClickListener(onClickListener);

		BUTTON[3][2] = (ImageView) level3.findViewById(R.id.btn_21);
		BUTTON[3][2].setOnClickListener(onClickListener);

		BUTTON[3][3] = (ImageView) level3.findViewById(R.id.btn_22);
		BUTTON[3][3].setOnClickListener(onClickListener);

		BUTTON[3][4] = (ImageView) level3.findViewById(R.id.btn_23);
		BUTTON[3][4].setOnClickListener(onClickListener);

		BUTTON[3][5] = (ImageView) level3.findViewById(R.id.btn_24);
		BUTTON[3][5].setOnClickListener(onClickListener);

		BUTTON[4][0] = (ImageView) level3.findViewById(R.id.btn_25);
		BUTTON[4][0].setOnClickListener(onClickListener);

		BUTTON[4][1] = (ImageView) level3.findViewById(R.id.btn_26);
		BUTTON[4][1].setOnClickListener(onClickListener);

		BUTTON[4][2] = (ImageView) level3.findViewById(R.id.btn_27);
		BUTTON[4][2].setOnClickListener(onClickListener);

		BUTTON[4][3] = (ImageView) level3.findViewById(R.id.btn_28);
		BUTTON[4][3].setOnClickListener(onClickListener);

		BUTTON[4][4] = (ImageView) level3.findViewById(R.id.btn_29);
		BUTTON[4][4].setOnClickListener(onClickListener);

		BUTTON[4][5] = (ImageView) level3.findViewById(R.id.btn_30);
		BUTTON[4][5].setOnClickListener(onClickListener);

		BUTTON[5][0] = (ImageView) level3.findViewById(R.id.btn_31);
		BUTTON[5][0].setOnClickListener(onClickListener);

		BUTTON[5][1] = (ImageView) level3.findViewById(R.id.btn_32);
		BUTTON[5][1].setOnClickListener(onClickListener);

		BUTTON[5][2] = (ImageView) level3.findViewById(R.id.btn_33);
		BUTTON[5][2].setOnClickListener(onClickListener);

		BUTTON[5][3] = (ImageView) level3.findViewById(R.id.btn_34);
		BUTTON[5][3].setOnClickListener(onClickListener);

		BUTTON[5][4] = (ImageView) level3.findViewById(R.id.btn_35);
		BUTTON[5][4].setOnClickListener(onClickListener);

		BUTTON[5][5] = (ImageView) level3.findViewById(R.id.btn_36);
		BUTTON[5][5].setOnClickListener(onClickListener);

		initButton();

		return level3;
	}

}
