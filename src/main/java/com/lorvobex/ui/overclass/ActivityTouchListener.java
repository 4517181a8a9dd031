/*
 * Callback contract for drawing at a position, adding to the window manager, movement state,
 * release handling and a no-move flag.
 */
package com.lorvobex.ui.overclass;

public interface ActivityTouchListener {
	public void DrawView(int posX, int posY);

	public void windownManagerAddView(int i, int j);

	public boolean getMovingState();

	public void doUp(int x, int y, boolean moveToTarget);

	public void setNoMove(boolean noMove);
}
