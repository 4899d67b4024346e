/*
 * Holds a fixed catalogue of nine promoted games and picks one at random for display. The
 * constructor builds each Game from the given Context's string and drawable resources plus a
 * market URI. getRandomGame then sets the public currentGame field, which callers read afterwards.
 * currentGame stays null until getRandomGame has been called at least once.
 */
package memory.gamespot.fairy;

import android.content.Context;

import java.util.ArrayList;

public class Promote
	{
		
		/**
		 * Null until getRandomGame runs; each later call replaces it.
		 */
		public Game currentGame = null;
		private ArrayList<Game> gameList ;
		
		private Context mContext;
		public Promote(Context ctx) {
			gameList = new ArrayList<Game>();
			mContext = ctx;
			// Titles repeat across entries, e.g. princess appears with memory and again with
			// color, so entries differ by their images and URI rather than their text.
			gameList.add(new Game(mContext.getText(R.string.princess),
					mContext.getText(R.string.memory),
					R.drawable.princessmem_icon, R.drawable.princessmem1,
					R.drawable.princessmem2, "market://details?id=memory.gamespot.princess"));
			gameList.add(new Game(mContext.getText(R.string.cars),
					mContext.getText(R.string.memory),R.drawable.carsmem_icon,
					R.drawable.cars_mem1, R.drawable.cars_mem2,
					"market://details?id=memory.gamespot.cars2"));
			gameList.add(new Game(mContext.getText(R.string.dogs),
					mContext.getText(R.string.color),R.drawable.dogs_color_icon,
					R.drawable.dogs_color1, R.drawable.dogs_color2,
					"market://details?id=paint.coloring.dogs"));
			gameList.add(new Game(mContext.getText(R.string.barbie),
					mContext.getText(R.string.memory),
					R.drawable.barbie_mem_icon, R.drawable.barbie_mem1,
					R.drawable.barbie_mem2,"market://details?id=memory.gamespot.barbie"));
			gameList.add(new Game(mContext.getText(R.string.princess),
					mContext.getText(R.string.color),
					R.drawable.princess_color_icon, R.drawable.princess_color1,
					R.drawable.princess_color2,
					"market://details?id=paint.coloring.princess"));
			gameList.add(new Game(mContext.getText(R.string.nemo),
					mContext.getText(R.string.color),
					R.drawable.nemo_color_icon, R.drawable.nemo_color1,
					R.drawable.nemo_color2,"market://details?id=paint.coloring.nemo"));
			gameList.add(new Game(mContext.getText(R.string.bratz),
					mContext.getText(R.string.color),R.drawable.bratz_color_icon,
					R.drawable.brazt_color1, R.drawable.brazt_color2,
					"market://details?id=paint.coloring.bratz"));
			gameList.add(new Game(mContext.getText(R.string.tomjerry),
					mContext.getText(R.string.color),
					R.drawable.tomjerry_color_icon, R.drawable.tomjerry_color1,
					R.drawable.tomjerry_color2,
					"market://details?id=paint.coloring.tomjerry"));
			gameList.add(new Game(mContext.getText(R.string.animal),
					mContext.getText(R.string.memory),R.drawable.animal_icon,
					R.drawable.animal_match1, R.drawable.animal_match2,
					"market://details?id=match.tomato.animal"));
		}

		public void getRandomGame()
		{
			int total = gameList.size();
			// Math.random() is in [0,1), so with nine games the product lies in [0,9) and the cast
			// truncates it to an index from 0 to 8, each equally likely.
			int random = (int)(Math.random() * total);
			currentGame = gameList.get(random);
		}
		/**
		 * Non-static inner class, so a Game is created only through a Promote instance; it carries
		 * the text, resource ids and URI shown for one promotion.
		 */
		public class Game
		{
			public CharSequence gameTitle;
			public CharSequence gameContent;
			public String gameUri;
			public int gameIcon,gamePreview1,gamePreview2;
			public Game(CharSequence title,CharSequence content,int icon,int p1,int p2,String uri)
			{
				gameIcon = icon;
				gameTitle = title;
				gameContent = content;
				gamePreview1 = p1;
				gamePreview2 = p2;
				gameUri = uri;
			}
		}
	}
