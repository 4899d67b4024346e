/*
 * Holds the controller and activity of the game under test, along with the helpers every test
 * uses. start must run before any view helper, since they all read from memory. Time moves forward
 * only through pass. reveal, match and finishBoard build on cards and picture and keep no state of
 * their own beyond the board's views. stopClock cancels Memory's countdown Timer after each test,
 * so its thread does not keep ticking after the test ends.
 */
package memory.gamespot.fairy;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the game for the tests as a person does: starts it, taps cards and buttons, lets the
 * clock run, and reads what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Player {
	/**
	 * The controller is kept so that tests can pause, stop, restart and resume the activity.
	 */
	ActivityController<Memory> game;
	Memory memory;

	Memory start() {
		game = Robolectric.buildActivity(Memory.class).setup();
		return memory = game.get();
	}

	@After
	public void stopClock() {
		if (memory != null) {
			// timer is the countdown that runs on its own thread, so it is cancelled here.
			memory.timer.cancel();
		}
	}

	static SharedPreferences settings() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Lets real time (the countdown's Timer) and the main looper's time pass together. */
	static void pass(long millis) throws InterruptedException {
		// Sleeping and idling alternate in 50 ms steps, so work from the Timer thread and delayed
		// looper work advance together. For example, pass(1100) runs 22 steps.
		for (long t = 0; t < millis; t += 50) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(50, MILLISECONDS);
		}
	}

	void tap(int id) {
		memory.findViewById(id).performClick();
	}

	String text(int id) {
		return ((TextView) memory.findViewById(id)).getText().toString();
	}

	int score() {
		return Integer.parseInt(text(R.id.text_score));
	}

	boolean shows(int id) {
		return memory.findViewById(id).getVisibility() == View.VISIBLE;
	}

	ShadowSoundPool sounds() {
		// Memory's soundPool field holds a manager object, and that object's own soundPool field
		// is the SoundPool whose shadow records playbacks.
		Object manager = ReflectionHelpers.getField(memory, "soundPool");
		return shadowOf((SoundPool) ReflectionHelpers.getField(manager, "soundPool"));
	}

	/** The cards of the board in play, row by row. */
	List<ImageView> cards() {
		// The board is game_view's first child. Its children are rows, and each row's children are
		// the cards.
		ViewGroup board = (ViewGroup) ((ViewGroup) memory.findViewById(R.id.game_view)).getChildAt(0);
		List<ImageView> cards = new ArrayList<ImageView>();
		for (int r = 0; r < board.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) board.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				cards.add((ImageView) row.getChildAt(c));
			}
		}
		return cards;
	}

	static int picture(ImageView card) {
		// Comparing the resource a drawable was created from lets cards be compared by picture.
		return shadowOf(card.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Opens the closed cards two by two and remembers what they show, as a player with a perfect
	 * memory does. Returns the cards not matched on the way, grouped by picture.
	 */
	List<List<ImageView>> reveal() {
		List<ImageView> closed = new ArrayList<ImageView>();
		for (ImageView card : cards()) {
			// Only closed cards are taken, so the blank centre of a 5x5 board and already matched
			// cards are skipped.
			if (picture(card) == R.drawable.empty) {
				closed.add(card);
			}
		}
		Map<Integer, List<ImageView>> pairs = new LinkedHashMap<Integer, List<ImageView>>();
		// The i + 1 bound skips an odd last card. Opening the next two cards closes any missed
		// pair, so each step starts with no unmatched card open.
		for (int i = 0; i + 1 < closed.size(); i += 2) {
			ImageView a = closed.get(i), b = closed.get(i + 1);
			a.performClick();
			b.performClick();
			// A pair matched by chance stays open and is left out. A LinkedHashMap keeps the
			// groups in the order their pictures were first seen.
			if (picture(a) != picture(b)) {
				pairs.computeIfAbsent(picture(a), k -> new ArrayList<ImageView>()).add(a);
				pairs.computeIfAbsent(picture(b), k -> new ArrayList<ImageView>()).add(b);
			}
		}
		return new ArrayList<List<ImageView>>(pairs.values());
	}

	static void match(List<ImageView> pair) {
		pair.get(0).performClick();
		pair.get(1).performClick();
	}

	/** Matches every pair of the board in play. */
	void finishBoard() {
		for (List<ImageView> pair : reveal()) {
			match(pair);
		}
	}
}
