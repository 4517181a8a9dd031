/*
 * Keeps per-page flags for each game in a book as a jagged boolean array, one row per game. The
 * string form writes each row as '1'/'0' characters followed by a comma, so "10,011," parses to
 * rows [true,false] and [false,true,true], and toString writes it back the same way.
 */
package com.lorvobex.bean;

import cn.tallenix.xbook.Book;
import cn.tallenix.xbook.Game;

public class GameBookMark extends BookMark {

	private static final long serialVersionUID = 6839355099231319489L;
	
	private boolean[][] mark;
	private int selected = -1;

	public GameBookMark(String str) {
		if (str == null || "".equals(str)) {
			mark = null;
		} else {
			String marks[] = str.split(String.valueOf(',')); 
			mark = new boolean[marks.length][];
			
			for (int i = 0; i < marks.length; ++i) {
				mark[i] = new boolean[marks[i].length()];
				for (int j = 0, l = mark[i].length; j < l; ++j) {
					mark[i][j] = (marks[i].charAt(j) == '1');
				}
			}
		}
	}
	
	/**
	 * Replaces the marks with all-false rows sized to each game's pages; when the book has no
	 * games the existing marks stay.
	 */
	public void initMark(Book book) {
		Game[] games = book.getGames();
		if (games != null) {
			mark = new boolean[games.length][];
			
			for (int i = 0; i < mark.length; ++i) {
				mark[i] = new boolean[games[i].getPages().length];
			}
		}
	}
	
	/**
	 * Ignores out-of-range ids or a missing mark, and stores the given array itself as the row.
	 */
	public void updateValue(int gameId, boolean[] value) {
		if ((mark != null) && (gameId >= 0) && (gameId < mark.length)) {
			mark[gameId] = value;
		}
	}
	
	public boolean[][] getMark() {
		return mark;
	}
	
	/**
	 * Null when there are no marks or the selection, -1 by default, is out of range.
	 */
	public boolean[] getSelectedMark() {
		return (mark != null && selected > -1 && selected < mark.length ? mark[selected] : null);
	}
	
	public int getSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}

	public boolean hasMark() {
		return mark != null;
	}
	
	/**
	 * Gives an empty string with no marks, which the constructor reads back as no marks.
	 */
	public String toString() {
		String toStr = "";
		
		if (mark != null) {
			StringBuilder sb = new StringBuilder();
			
			for (int i = 0; i < mark.length; ++i) {
				for (int j = 0; j < mark[i].length; ++j) {
					sb.append(mark[i][j] ? '1' : '0');
				}
				sb.append(',');
			}

			toStr = sb.toString();
		}
		
		return toStr;
	}

	@Override
	public void clear() {
		mark = null;
	}

}
