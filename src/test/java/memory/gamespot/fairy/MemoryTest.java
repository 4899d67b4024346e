/*
 * Drives the Memory activity through Robolectric and checks the board, scoring, countdown, level
 * changes, saved preferences and sound or vibration feedback. Each test seeds the default shared
 * preferences before start, because the activity reads them when it is created. It then uncovers
 * the pairs with reveal and advances time with pass, so that both the real-time countdown and the
 * looper's clock move. Results are read only from the screen, the preferences, the SoundPool
 * shadow and m_nTime.
 */
package memory.gamespot.fairy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

public class MemoryTest extends Player {

	@Test
	public void launcherStartsSavedLevelFullScreenBehindTheSplash() throws Exception {
		// The preferences are written before the activity is built, so the first board should come
		// from the saved level 7 and not from level 1.
		settings().edit().putInt("CurrentLevel", 7).putInt("HighLevel", 6).commit();
		Context context = RuntimeEnvironment.getApplication();
		// The activity is built from the manifest's launch intent, so this test also checks that
		// Memory is the launcher entry.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(Memory.class.getName(), launch.getComponent().getClassName());
		game = Robolectric.buildActivity(Memory.class, launch).setup();
		memory = game.get();

		assertTrue(memory.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((memory.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// When the activity is created, the splash covers the board, but the level, a zero score
		// and a closed 4x4 board are already in place.
		assertTrue(shows(R.id.splashscreen));
		assertEquals("7", text(R.id.text_level));
		assertEquals("0", text(R.id.text_score));
		assertEquals(16, cards().size());
		for (ImageView card : cards()) {
			assertEquals(R.drawable.empty, picture(card));
		}
		assertTrue(sounds().wasResourcePlayed(R.raw.appear));

		// 3100 ms of pass is enough for the splash to end.
		pass(3100);
		assertFalse(shows(R.id.splashscreen));
		// Level 7 is sixth in its ten: 300 - 20 x 6 seconds, counting down.
		int time = Integer.parseInt(text(R.id.text_time));
		// The upper bound is strictly below 180, so the countdown has already ticked during the
		// splash. The lower bound leaves slack for a slow run.
		assertTrue("time " + time, time > 170 && time < 180);
	}

	@Test
	public void tapsOpenCardsMatchPairsAndCloseMisses() {
		start();
		// reveal leaves out pairs it matched by chance, so every remaining group holds exactly the
		// two cards of one picture.
		List<List<ImageView>> pairs = reveal();
		for (List<ImageView> pair : pairs) {
			assertEquals(2, pair.size());
		}
		ImageView a1 = pairs.get(0).get(0), a2 = pairs.get(0).get(1), b1 = pairs.get(1).get(0);
		int before = score();
		int swaps = sounds().getResourcePlaybacks(R.raw.puzzleswap).size();
		int blips = sounds().getResourcePlaybacks(R.raw.blip).size();

		// a1 opens, a second tap on the open a1 does nothing, and b1 opens a different picture.
		// That is a miss, so the score drops by 5, floored at 0, and two swap sounds play, one
		// each for a1 and b1.
		a1.performClick();
		int a = picture(a1);
		a1.performClick();
		b1.performClick();
		assertEquals(a, picture(a1));
		assertNotEquals(R.drawable.empty, picture(b1));
		assertNotEquals(a, picture(b1));
		assertEquals(Math.max(0, before - 5), score());
		assertEquals(swaps + 2, sounds().getResourcePlaybacks(R.raw.puzzleswap).size());

		// Opening a third card first closes the missed pair, so a1 and b1 are empty again before
		// a2 shows.
		a2.performClick();
		assertEquals(R.drawable.empty, picture(a1));
		assertEquals(R.drawable.empty, picture(b1));
		// a1 now matches a2, which adds 50 to the floored score and plays one blip.
		a1.performClick();
		assertEquals(a, picture(a1));
		assertEquals(a, picture(a2));
		assertEquals(Math.max(0, before - 5) + 50, score());
		assertEquals(blips + 1, sounds().getResourcePlaybacks(R.raw.blip).size());

		// Matched cards ignore taps, and stay open when the next card is opened.
		a1.performClick();
		// The count is still three. a2's opening played one swap, the matching tap played the blip
		// instead, and the tap on the matched a1 played nothing.
		assertEquals(swaps + 3, sounds().getResourcePlaybacks(R.raw.puzzleswap).size());
		// Opening a new card after a match scores nothing.
		b1.performClick();
		assertEquals(a, picture(a2));
		assertEquals(Math.max(0, before - 5) + 50, score());
	}

	@Test
	public void scoreNeverDropsBelowZero() {
		start();
		List<List<ImageView>> pairs = reveal();
		// score/5 + 2 misses is enough to spend the whole score at 5 per miss and still go past
		// it. For example, a score of 40 gives 12 misses, which would reach -20 without the floor.
		for (int misses = score() / 5 + 2; misses > 0; misses--) {
			pairs.get(0).get(0).performClick();
			pairs.get(1).get(0).performClick();
		}
		assertEquals(0, score());
		// From 0, a match gives 50 and the following miss takes 5, so the score is 45. Once the
		// score is above zero, the penalty applies normally.
		match(pairs.get(0));
		pairs.get(1).get(0).performClick();
		pairs.get(2).get(0).performClick();
		assertEquals(45, score());
	}

	@Test
	public void lastPairShowsSuccessSavesHighLevelAndAddsTheTimeLeft() throws Exception {
		start();
		List<List<ImageView>> pairs = reveal();
		// One pair is held back so the board stays a single match from done while the score before
		// the final match is taken.
		List<ImageView> last = pairs.remove(pairs.size() - 1);
		for (List<ImageView> pair : pairs) {
			match(pair);
		}
		assertFalse(shows(R.id.success));
		int before = score();

		match(last);
		assertTrue(shows(R.id.success));
		assertFalse(shows(R.id.ad_view));
		assertFalse(shows(R.id.timeup));
		// With no saved level the game starts at level 1, so finishing that board stores HighLevel
		// 1.
		assertEquals(1, settings().getInt("HighLevel", 0));
		int left = memory.m_nTime;
		assertTrue(left > 290);
		// The final score is the previous score, plus 50 for the last pair, plus the seconds left.
		// For example, 40 + 50 + 295 = 385.
		assertEquals(before + 50 + left, score());
		assertTrue(sounds().wasResourcePlayed(R.raw.win1));
		// m_nTime is unchanged after 1.1 s, so the countdown stops once the board is finished.
		pass(1100);
		assertEquals(left, memory.m_nTime);
	}

	@Test
	public void countdownRunsOutIntoTimeUpAndANewHighScore() throws Exception {
		settings().edit().putInt("CurrentLevel", 3).putInt("HighLevel", 2).commit();
		start();
		List<List<ImageView>> pairs = reveal();
		match(pairs.get(0));
		ImageView open = pairs.get(1).get(0);
		open.performClick();
		pass(1100);
		int time = Integer.parseInt(text(R.id.text_time));
		// Level 3 is third in its ten, so it starts at 300 - 20 x 2 = 260 seconds, less what has
		// passed since start.
		assertTrue("time " + time, time > 250 && time < 260);

		// Writing m_nTime directly jumps near the end, and 2.5 s of pass lets the countdown reach
		// zero.
		memory.m_nTime = 2;
		pass(2500);
		assertEquals("0", text(R.id.text_time));
		// The unmatched card left open is closed when time runs out.
		assertEquals(R.drawable.empty, picture(open));
		assertTrue(shows(R.id.timeup));
		assertFalse(shows(R.id.ad_view));
		assertTrue(sounds().wasResourcePlayed(R.raw.win1));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The dialog message is the status_score text followed by the final score.
		assertEquals(memory.getText(R.string.status_score).toString() + score(),
				shadowOf(dialog).getMessage().toString());
		// With no saved high score, the final score is stored as HIGH_SCORE.
		assertEquals(score(), settings().getInt("HIGH_SCORE", 0));
	}

	private void runOutOfTime() throws InterruptedException {
		// With one second left, 1.5 s of pass is enough to run the countdown out.
		memory.m_nTime = 1;
		pass(1500);
	}

	@Test
	public void highScoreDialogShowsOnlyWhenTheSavedOneIsBeatenAndEachTimeAnew() throws Exception {
		start();
		match(reveal().get(0));
		// Saving the current score makes the final score only equal to the saved one, which is not
		// enough to show the dialog.
		settings().edit().putInt("HIGH_SCORE", score()).commit();
		runOutOfTime();
		assertTrue(shows(R.id.timeup));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		AlertDialog last = null;
		// Each round saves one less than the current score, so the dialog must show again.
		// assertNotSame proves that each round creates a new dialog rather than reusing the
		// previous one.
		for (int board = 0; board < 2; board++) {
			tap(R.id.btn_play_again);
			match(reveal().get(0));
			settings().edit().putInt("HIGH_SCORE", score() - 1).commit();
			runOutOfTime();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertNotSame(last, dialog);
			assertTrue(dialog.isShowing());
			assertEquals(memory.getText(R.string.status_score).toString() + score(),
					shadowOf(dialog).getMessage().toString());
			last = dialog;
		}
	}

	@Test
	public void levelButtonsAndPanelsChangeTheBoard() throws Exception {
		// HighLevel 5 unlocks level 4, so next can leave level 3.
		settings().edit().putInt("CurrentLevel", 3).putInt("HighLevel", 5).commit();
		start();
		ViewFlipper flipper = (ViewFlipper) memory.findViewById(R.id.flipper);
		// A card is opened and then the level is changed. On the new board two fresh taps both
		// open, so nothing carries over from the old board.
		cards().get(0).performClick();
		tap(R.id.next);
		assertEquals("4", text(R.id.text_level));
		List<ImageView> cards = cards();
		cards.get(1).performClick();
		cards.get(0).performClick();
		assertNotEquals(R.drawable.empty, picture(cards.get(1)));
		assertNotEquals(R.drawable.empty, picture(cards.get(0)));
		assertTrue(sounds().wasResourcePlayed(R.raw.click_plus));
		// A level change slides the flipper in. Going back installs a new TranslateAnimation
		// instance instead of reusing the earlier one.
		Animation slide = flipper.getInAnimation();
		assertTrue(slide instanceof TranslateAnimation);
		tap(R.id.previous);
		tap(R.id.previous);
		assertEquals("2", text(R.id.text_level));
		assertTrue(flipper.getInAnimation() instanceof TranslateAnimation);
		assertNotSame(slide, flipper.getInAnimation());

		// Finishing level 2 and pressing btn_next moves to level 3. The success panel gives way to
		// the ad view, and the score is carried over.
		finishBoard();
		tap(R.id.btn_next);
		assertEquals("3", text(R.id.text_level));
		assertFalse(shows(R.id.success));
		assertTrue(shows(R.id.ad_view));
		assertTrue(score() > 0);

		// Play again after time-up keeps the level, resets the score to 0, rotates the game view
		// in and restarts the clock at 260, so at least 259 seconds remain.
		runOutOfTime();
		tap(R.id.btn_play_again);
		assertEquals("3", text(R.id.text_level));
		assertEquals("0", text(R.id.text_score));
		assertFalse(shows(R.id.timeup));
		assertTrue(memory.findViewById(R.id.game_view).getAnimation() instanceof RotateAnimation);
		assertTrue(memory.m_nTime >= 259);
	}

	@Test
	public void levelsWrapAroundAndStopPastTheHighestUnlocked() {
		// The saved level 5 is past the highest unlocked level, which is none here, so the game
		// falls back to level 1 and shows the finish_level toast.
		settings().edit().putInt("CurrentLevel", 5).commit();
		start();
		assertEquals("1", text(R.id.text_level));
		assertEquals(memory.getText(R.string.finish_level), ShadowToast.getTextOfLatestToast());
		// With nothing unlocked, previous stays on level 1 and shows a second toast.
		tap(R.id.previous);
		assertEquals("1", text(R.id.text_level));
		assertEquals(2, ShadowToast.shownToastCount());

		// HighLevel 29 unlocks level 30, so previous from level 1 wraps to level 30 and its 6x6
		// board of 36 cards.
		settings().edit().putInt("HighLevel", 29).commit();
		tap(R.id.previous);
		assertEquals("30", text(R.id.text_level));
		assertEquals(36, cards().size());
		// next from level 30 wraps to level 1 and its 4x4 board, without showing another toast.
		tap(R.id.next);
		assertEquals("1", text(R.id.text_level));
		assertEquals(16, cards().size());
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void fiveByFiveCentreIsBlankAndAlreadyMatched() {
		// Level 11 uses a 5x5 board.
		settings().edit().putInt("CurrentLevel", 11).putInt("HighLevel", 10).commit();
		start();
		List<ImageView> cards = cards();
		assertEquals(25, cards.size());
		// Index 12 is row 2, column 2 in row-by-row order (2 x 5 + 2), which is the centre card.
		ImageView centre = cards.get(12);
		assertEquals(R.drawable.blank, picture(centre));
		centre.performClick();
		// The blank centre counts as already matched, so a tap on it opens nothing and plays no
		// swap sound.
		assertFalse(sounds().wasResourcePlayed(R.raw.puzzleswap));

		// The other 24 cards make 12 pairs, and matching them alone finishes the board.
		finishBoard();
		assertEquals(R.drawable.blank, picture(centre));
		assertTrue(shows(R.id.success));
	}

	@Test
	public void stopSavesTheLevelAndTheNextStartResumesIt() throws Exception {
		settings().edit().putInt("CurrentLevel", 4).putInt("HighLevel", 5).commit();
		start();
		tap(R.id.next);
		// Stopping the activity saves the level that next moved to, which is 5.
		game.pause().stop();
		assertEquals(5, settings().getInt("CurrentLevel", 0));
		int time = memory.m_nTime;
		// The countdown does not move while the activity is stopped.
		pass(1100);
		assertEquals(time, memory.m_nTime);
		// Restarting and resuming makes the countdown tick again.
		game.restart().resume();
		pass(1500);
		assertTrue(memory.m_nTime < time);
		game.pause().stop();

		// start builds a fresh activity, which resumes at the saved level 5.
		start();
		assertEquals("5", text(R.id.text_level));
	}

	@Test
	public void soundOffTurnsEverySceneIntoVibration() {
		// With isSound false, feedback comes from the vibrator instead of the SoundPool.
		settings().edit().putBoolean("isSound", false).commit();
		start();
		ShadowVibrator vibrator = shadowOf((Vibrator) memory.getSystemService(Context.VIBRATOR_SERVICE));
		List<List<ImageView>> pairs = reveal();
		// getMilliseconds reports the last vibration. Opening cards vibrates for 30 ms, and the
		// final match vibrates for 80 ms.
		assertEquals(30, vibrator.getMilliseconds());
		for (List<ImageView> pair : pairs) {
			match(pair);
		}
		assertEquals(80, vibrator.getMilliseconds());
		tap(R.id.btn_next);
		// The loop walks every raw resource id from appear through win1 and checks that none of
		// them was played.
		for (int sound = R.raw.appear; sound <= R.raw.win1; sound++) {
			assertFalse(sounds().wasResourcePlayed(sound));
		}
	}
}
