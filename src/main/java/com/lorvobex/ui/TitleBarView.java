/*
 * A custom title bar for an Android screen. It draws a back button, an optional close icon inside
 * WebAct, an option button shown as text or an image, and a title that is either centred or
 * scrolling. Two full-size children share the work: LRView paints the background, icons and
 * option, handles touches, and on each draw works out the title's slot (marqueeLeft/marqueeRight),
 * moving MarqueeTextView into it when the slot changes. The static bitmaps, paint, height and
 * hotBackX are shared by every instance; the bitmaps and height are filled in by whichever
 * instance first finds them unset. Background threads drive the option-image spin and the title
 * scroll by posting invalidations.
 */
package com.lorvobex.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lorvobex.common.Manager;
import com.lorvobex.migu.R;
import com.lorvobex.park.activity.WebAct;

/**
 * The view has no (Context, AttributeSet) constructor, so it can only be built in code, not
 * inflated from XML.
 */
@SuppressLint("ViewConstructor")
public class TitleBarView extends ViewGroup {

	/**
	 * Called on ACTION_UP inside the back zone with ACTION_BACK, or inside the option zone with
	 * ACTION_OPTION.
	 */
	public interface TitleBarListener {
		void onTitleBarClicked(int action);
	}

	public String title;

	public boolean canBack = true;

	public boolean hasShadow = false;

	/**
	 * A value of 0 for either colour turns off that fill in the non-shadow path, so 0 for
	 * hilightedColor disables pressed highlighting.
	 */
	public int bgColor = 0;
	public int hilightedColor = 0xFFFF992A;

	public static final int ACTION_BACK = 0;
	public static final int ACTION_OPTION = 1;

	/**
	 * Touches with x greater than this hit the option button. It is -1 while there is no option,
	 * and it stays -1 until LRView's first draw sets it.
	 */
	private int hotOptionX = -1;
	/**
	 * This is the width of the back touch zone. Because it is static, the touch handler's
	 * recalculation for one bar changes it for every bar.
	 */
	public static int hotBackX;

	private static final int BTN_HILIGHTED_NONE = 0;
	private static final int BTN_HILIGHTED_LEFT = 1;
	private static final int BTN_HILIGHTED_RIGHT = 2;

	private int currentHilighted = BTN_HILIGHTED_NONE;

	public static final int BASE_TEXT_SIZE = 48;

	private TitleBarListener listener;

	public String optionText = null;
	public Bitmap optionImage = null;

	private static Bitmap backImage = null;
	private static Bitmap closeImage = null;

	public boolean optionSelectMode = false;
	public boolean isOptionSelected = false;

	private static final int BASE_TITLE_HEIGHT = 110;
	private static final int BASE_OPTIONTEXT_SIZE = 32;
	private static final int BASE_PADDING = 16;
	private static final int BASE_HOT_WIDTH = 96;

	private Activity context;

	/**
	 * This is the bar height in pixels, BASE_TITLE_HEIGHT times the UI scale. It is set only when
	 * the shared back bitmap is first decoded.
	 */
	public static int height = 0;

	/**
	 * Both children change this paint's colour and text size, so each draw sets the state it needs
	 * before using it.
	 */
	private static Paint paint = null;

	private volatile boolean isOptionAnimating = false;

	private int marqueeLeft;
	private int marqueeRight;

	private boolean needClose;

	private Matrix animationMatrix;
	/**
	 * At one step per draw, 360 / 1.8 = 200 steps of 100 ms each gives 20000 ms per full turn.
	 */
	private static final float STEP_DEGREE = 1.8f;
	private static final int ROUND_TIME = 20000;
	private static final int STEP_DELAY = 100;
	private PointF optionImageCent;
	private Rect optionImageRect;

	public TitleBarView(Activity context, TitleBarListener listener) {
		super(context);

		this.context = context;
		this.listener = listener;

		// canBack is still its initial true here, so only the null bitmap decides whether this
		// block runs. For example, a UI scale of 1.5 gives height 165 and a back zone of 72 in
		// WebAct or 144 elsewhere.
		if (backImage == null && canBack == true) {
			float uiScaleX = Manager.getUiScaleX(context);
			backImage = Manager.decodeBitmap(context.getApplicationContext().getResources(),
					R.drawable.park_title_back);
			if (this.context instanceof WebAct) {
				closeImage = Manager.decodeBitmap(context.getApplicationContext().getResources(),
						R.drawable.webview_close);
				hotBackX = Math.round(48 * uiScaleX);
			} else {
				hotBackX = Math.round(BASE_HOT_WIDTH * uiScaleX);
			}
			height = Math.round(BASE_TITLE_HEIGHT * uiScaleX);
		}
		if (paint == null) {
			paint = new Paint();
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.WHITE);
			paint.setTextAlign(Align.LEFT);
		}

		// The marquee view is added last and so sits on top, but as a plain non-clickable View it
		// does not consume touches, so they reach LRView.
		lrView = new LRView(context);
		marqueeView = new MarqueeTextView(context);

		addView(lrView);
		addView(marqueeView);
	}

	/**
	 * The close icon is decoded only when needClose is set and the activity is a WebAct, and then
	 * the back zone narrows to 48 scaled pixels.
	 */
	public TitleBarView(Activity context, TitleBarListener listener, boolean needClose) {
		super(context);

		this.context = context;
		this.listener = listener;
		this.needClose = needClose;
		float uiScaleX = Manager.getUiScaleX(context);

		if (backImage == null && canBack == true) {
			backImage = Manager.decodeBitmap(context.getApplicationContext().getResources(),
					R.drawable.park_title_back);
			height = Math.round(BASE_TITLE_HEIGHT * uiScaleX);
			hotBackX = Math.round(BASE_HOT_WIDTH * uiScaleX);
		}
		if (closeImage == null && this.context instanceof WebAct && needClose) {
			closeImage = Manager.decodeBitmap(context.getApplicationContext().getResources(),
					R.drawable.webview_close);
			hotBackX = Math.round(48 * uiScaleX);
		}
		if (paint == null) {
			paint = new Paint();
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.WHITE);
			paint.setTextAlign(Align.LEFT);
		}

		lrView = new LRView(context);
		marqueeView = new MarqueeTextView(context);
		addView(lrView);
		addView(marqueeView);
	}

	/**
	 * The two children do all the drawing, so each is invalidated along with the group. The null
	 * checks cover calls made before the children exist.
	 */
	@Override
	public void invalidate() {
		if (lrView != null) {
			lrView.invalidate();
		}
		if (marqueeView != null) {
			marqueeView.invalidate();
		}
		super.invalidate();
	}

	/**
	 * Resetting the marquee first makes the next draw re-measure the new title from offset 0.
	 * postInvalidate lets this be called off the UI thread.
	 */
	public void setTitle(String title) {
		this.title = title;
		marqueeView.onTitleChange();
		postInvalidate();
	}

	@Override
	public void postInvalidate() {
		marqueeView.postInvalidate();
		lrView.postInvalidate();
		super.postInvalidate();
	}

	/**
	 * This changes only the highlight and flag; the listener is not notified.
	 */
	public void setOptionSelected(boolean flag, boolean isInvalidate) {
		isOptionSelected = flag;
		if (isOptionSelected) {
			currentHilighted = BTN_HILIGHTED_RIGHT;
		} else {
			currentHilighted = BTN_HILIGHTED_NONE;
		}
		if (isInvalidate) {
			invalidate();
		}
		return;
	}

	/**
	 * The colour is only stored, not applied to the view's own background, because LRView.onDraw
	 * paints it.
	 */
	@Override
	public void setBackgroundColor(int color) {
		bgColor = color;
	}

	/**
	 * Both children first span the whole bar. LRView.onDraw then narrows the marquee to the title
	 * slot.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (changed) {
			lrView.layout(0, 0, r - l, b - t);
			marqueeView.layout(0, 0, r - l, b - t);
		}
	}

	public void setOptionAnimating(boolean isOptionAnimating) {
		lrView.setOptionAnimating(isOptionAnimating);
	}

	private LRView lrView;
	private MarqueeTextView marqueeView;

	private class LRView extends View {

		/**
		 * Holds the most recent spin thread. Older threads stop at their next check once they see
		 * they are no longer this one.
		 */
		private volatile Thread spinThread;

		public LRView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			boolean needRelayoutMarquee = false;

			// The screen width stands in for the view width, so every x position assumes the bar
			// spans the screen.
			int width = Manager.getScreenWidth(context);
			float scale = Manager.getUiScaleX(context);
			float padding = BASE_PADDING * scale;
			// The shadow path fills the whole bar with bgColor and shows no pressed highlight.
			if (hasShadow == true) {
				paint.setColor(bgColor);
				paint.setShadowLayer(2, 0, 2, Color.BLACK);
				canvas.drawRect(0, 0, width, height, paint);
				paint.setShadowLayer(0, 0, 0, 0);
				paint.setColor(Color.WHITE);
			} else {
				// The left highlight covers [0, hotBackX) and bgColor fills the rest. The right
				// highlight below covers [hotOptionX, width).
				if (currentHilighted == BTN_HILIGHTED_LEFT) {
					if (hilightedColor != 0) {
						paint.setColor(hilightedColor);
						canvas.drawRect(0, 0, hotBackX, height, paint);
					}
					if (bgColor != 0) {
						paint.setColor(bgColor);
						canvas.drawRect(hotBackX, 0, width, height, paint);
					}
				} else if (currentHilighted == BTN_HILIGHTED_RIGHT) {
					if (bgColor != 0) {
						paint.setColor(bgColor);
						canvas.drawRect(0, 0, hotOptionX, height, paint);
					}
					if (hilightedColor != 0) {
						paint.setColor(hilightedColor);
						canvas.drawRect(hotOptionX, 0, width, height, paint);
					}
				} else {
					if (bgColor != 0) {
						paint.setColor(bgColor);
						canvas.drawRect(0, 0, width, height, paint);
					}
				}

				paint.setColor(Color.WHITE);
			}

			// The close icon is centred using the back icon's height. With scale 1.5 (padding 24,
			// hotBackX 72) the back icon sits at x 24, the close icon at 120, and the title starts
			// at 72*4+24 = 312.
			if (canBack == true) {
				canvas.drawBitmap(backImage, padding, (height - backImage.getHeight()) / 2.0f, null);
				
				if(context instanceof WebAct && closeImage != null && needClose){
					canvas.drawBitmap(closeImage, padding*5, (height - backImage.getHeight()) / 2.0f, null);
					
					if (marqueeLeft != hotBackX*4 + (int) padding) {
						marqueeLeft = hotBackX*4 + (int) padding;
						needRelayoutMarquee = true;
					}
				} else {				
					if (marqueeLeft != hotBackX + (int) padding) {
						marqueeLeft = hotBackX + (int) padding;
						needRelayoutMarquee = true;
					}
				}
			} else {
				if (marqueeLeft != (int) padding) {
					marqueeLeft = (int) padding;
					needRelayoutMarquee = true;
				}
			}

			float uiScaleX = Manager.getUiScaleX(context);
			// textY centres the text vertically, since ascent is negative. With height 165, ascent
			// -30 and descent 8, it is (165-8+30)/2 = 93.5. With width 1080, text width 100 and
			// padding 24, hotOptionX becomes 1080-148 = 932.
			if (optionText != null && !"".equals(optionText)) {
				paint.setTextSize(BASE_OPTIONTEXT_SIZE * uiScaleX);
				Paint.FontMetrics fm = paint.getFontMetrics();
				float textWidth = paint.measureText(optionText);
				float textY = (height - fm.descent - fm.ascent) / 2;
				canvas.drawText(optionText, width - textWidth - padding, textY, paint);
				hotOptionX = width - Math.round(textWidth + 2 * padding);
			} else if (optionImage != null) {
				// The matrix keeps its rotation between draws, so each draw turns the image
				// another STEP_DEGREE about its centre. The speed therefore follows the draw rate,
				// and once created the matrix is used for every later draw.
				if(animationMatrix != null){
					animationMatrix.postRotate(STEP_DEGREE, optionImageCent.x, optionImageCent.y);
					canvas.drawBitmap(optionImage, animationMatrix, null);
				} else {
					canvas.drawBitmap(optionImage, width - optionImage.getWidth() - padding, (height - optionImage.getHeight()) / 2.0f, null);
				}
				hotOptionX = width - Math.round(optionImage.getWidth() + 2 * padding);
			}
			if ((optionText == null || "".equals(optionText)) && optionImage == null && hotOptionX != -1) {
				hotOptionX = -1;
			}
			
			int newMarqueeRight;
			if(hotOptionX == -1){
				newMarqueeRight = (int)(width - padding);
			} else {
				newMarqueeRight = (int)(hotOptionX - padding);
			}
			if(marqueeRight != newMarqueeRight){
				needRelayoutMarquee = true;
				marqueeRight = newMarqueeRight;
			}
			
			// The slot is made symmetric about the screen centre by moving the side with the
			// larger gap. For example, width 1080, left 168 and right 1056: 1056 > 912, so right
			// becomes 912 and the slot is 168..912.
			if(needRelayoutMarquee){
				int tempRight;
				if (marqueeRight > width - marqueeLeft) {
					tempRight = marqueeRight = width - marqueeLeft;
				} else {
					marqueeLeft  = width - marqueeRight ;
					tempRight = marqueeRight;
				}
				
				// In WebAct with a close icon, the slot shifts right by 4*padding. When the title
				// is not scrolling, the right edge also moves in by 4*padding so the title stays
				// centred. getNeedMarquee reflects the last marquee draw.
				if(context instanceof WebAct && needClose){
					if(marqueeView.getNeedMarquee()){
						marqueeView.layout(marqueeLeft + (int)(padding*4), 0, tempRight , height);
					} else {
						tempRight = marqueeRight - (int)(padding*4);
						marqueeView.layout(marqueeLeft + (int)(padding*4), 0, tempRight, height);
					}
				} else {
					marqueeView.layout(marqueeLeft, 0, tempRight, height);
				}
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Multi-touch is ignored. Returning true for a DOWN inside a zone is what lets the
			// matching UP arrive here.
			if (event.getPointerCount() != 1) {
				return false;
			}

			float eventX = event.getX();

			int action = event.getAction();
			float scale = Manager.getUiScaleX(context);
			// hotBackX is recomputed on every event from this bar's own activity.
			if (context instanceof WebAct) {
				hotBackX = Math.round(48 * scale);
			} else {
				hotBackX = Math.round(BASE_HOT_WIDTH * scale);
			}
			
			if(context instanceof WebAct && needClose){
				// With a close icon, the back zone extends padding past hotBackX. The close zone
				// runs from there to hotBackX + 2*closeWidth + padding.
				if (canBack == true && eventX <= hotBackX + Manager.getUiScaleX(context) * BASE_PADDING) {// left
					if (action == MotionEvent.ACTION_DOWN) {
						if (hilightedColor != 0) {
							currentHilighted = BTN_HILIGHTED_LEFT;
							invalidate();
						}
					} else if (action == MotionEvent.ACTION_UP) {
						if (hilightedColor != 0) {
							currentHilighted = BTN_HILIGHTED_NONE;
							invalidate();
						}

						if (listener != null) {
							listener.onTitleBarClicked(ACTION_BACK);
						} else {
							context.finish();
						}
					}
					return true;
					
				} else if (closeImage != null && 
						eventX > hotBackX + Manager.getUiScaleX(context) * BASE_PADDING &&
						eventX < hotBackX + closeImage.getWidth() * 2 + Manager.getUiScaleX(context) * BASE_PADDING){
					if (action == MotionEvent.ACTION_DOWN) {
					} else if (action == MotionEvent.ACTION_UP) {
						// The close button finishes the activity directly, with no highlight and
						// no listener call.
						context.finish();
					}
					return true;
					
				} else if (hotOptionX > -1 && eventX > hotOptionX) {// right
					if (action == MotionEvent.ACTION_DOWN) {
						if (hilightedColor != 0) {
							// In select mode, a press highlights only an unselected option.
							// Releasing toggles the selection; becoming selected keeps the RIGHT
							// highlight set on DOWN, and becoming unselected clears it.
							if (optionSelectMode) {
								if (!isOptionSelected) {
									currentHilighted = BTN_HILIGHTED_RIGHT;
								}
							} else {
								currentHilighted = BTN_HILIGHTED_RIGHT;
							}
							invalidate();
						}
					} else if (action == MotionEvent.ACTION_UP) {
						if (optionSelectMode) {
							if (isOptionSelected) {
								isOptionSelected = false;
								currentHilighted = BTN_HILIGHTED_NONE;
							} else {
								isOptionSelected = true;
							}
						} else {
							currentHilighted = BTN_HILIGHTED_NONE;
						}
						invalidate();
						if (listener != null) {
							listener.onTitleBarClicked(ACTION_OPTION);
						}
					}
					return true;
				}
			} else {
				// Outside the close case the back zone is exactly [0, hotBackX].
				if (canBack == true && eventX <= hotBackX) {// left
					if (action == MotionEvent.ACTION_DOWN) {
						if (hilightedColor != 0) {
							currentHilighted = BTN_HILIGHTED_LEFT;
							invalidate();
						}
					} else if (action == MotionEvent.ACTION_UP) {
						if (hilightedColor != 0) {
							currentHilighted = BTN_HILIGHTED_NONE;
							invalidate();
						}

						if (listener != null) {
							listener.onTitleBarClicked(ACTION_BACK);
						} else {
							context.finish();
						}
					}
					return true;
				}else if (hotOptionX > -1 && eventX > hotOptionX) {// right
					if (action == MotionEvent.ACTION_DOWN) {
						if (hilightedColor != 0) {
							if (optionSelectMode) {
								if (!isOptionSelected) {
									currentHilighted = BTN_HILIGHTED_RIGHT;
								}
							} else {
								currentHilighted = BTN_HILIGHTED_RIGHT;
							}
							invalidate();
						}
					} else if (action == MotionEvent.ACTION_UP) {
						if (optionSelectMode) {
							if (isOptionSelected) {
								isOptionSelected = false;
								currentHilighted = BTN_HILIGHTED_NONE;
							} else {
								isOptionSelected = true;
							}
						} else {
							currentHilighted = BTN_HILIGHTED_NONE;
						}
						invalidate();
						if (listener != null) {
							listener.onTitleBarClicked(ACTION_OPTION);
						}
					}
					return true;
				}
			}
			return false;
		}

		/**
		 * The first true call builds the matrix once: it translates the image to its resting place
		 * (right edge less padding, vertically centred), records that rectangle as the dirty
		 * region, and sets the pivot at the image centre. For example, width 1080, image 60 and
		 * scale 1.5 give x = 996. A false call only clears the flag.
		 */
		public synchronized void setOptionAnimating(boolean isOptionAnimating) {
			TitleBarView.this.isOptionAnimating = isOptionAnimating;
			
			if (isOptionAnimating && optionImage != null) {
				if (animationMatrix == null) {
					animationMatrix = new Matrix();
					optionImageRect = new Rect();
					optionImageCent = new PointF();
					
					optionImageRect.left = Math.round(optionImageCent.x = Manager.getScreenWidth(context) - optionImage.getWidth() - BASE_PADDING * Manager.getUiScaleX(context));
					optionImageRect.top = Math.round(optionImageCent.y = (height - optionImage.getHeight()) / 2.0f);
					animationMatrix.setTranslate(optionImageCent.x, optionImageCent.y);
					optionImageRect.right = optionImageRect.left + optionImage.getWidth();
					optionImageRect.bottom = optionImageRect.top + optionImage.getHeight();
					// move the pivot to the image centre
					optionImageCent.x = optionImageCent.x + optionImage.getWidth()/2.0f;
					optionImageCent.y = optionImageCent.y + optionImage.getHeight()/2.0f;
					
				}

				Thread thread;
				thread = new Thread(new Runnable() {
					// wait() needs this Runnable's monitor, hence synchronized. The wait releases
					// the monitor while sleeping. The loop rechecks the flag every STEP_DELAY and
					// exits once it is false. Each call with true starts a new such thread, and the
					// previous one exits at its next check.
					synchronized public void run() {
						// Only the image's rectangle is repainted, every STEP_DELAY ms, and each
						// repaint advances the rotation in LRView.onDraw.
						while (isOptionAnimating() && spinThread == Thread.currentThread()) {
							postInvalidate(optionImageRect.left, optionImageRect.top, optionImageRect.right , optionImageRect.bottom);
							try {
								wait(STEP_DELAY);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						return;
					}
				});
				spinThread = thread;
				thread.start();
			}
		}
	}

	/**
	 * Read by the spin thread on each loop pass.
	 */
	private synchronized boolean isOptionAnimating() {
		return isOptionAnimating;
	}

	/**
	 * Draws the title either centred or scrolling. As a Runnable it is the scroll loop, started by
	 * setNeedMarquee(true).
	 */
	public class MarqueeTextView extends View implements Runnable {

		/**
		 * These hold this view's own size from layout and shadow the outer static height.
		 */
		private int height = 0;
		private int width = 0;
		private float uiScaleX;

		public MarqueeTextView(Activity act) {
			super(act.getApplicationContext());
			uiScaleX = Manager.getUiScaleX(act);
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			width = right - left;
			height = bottom - top;
			super.onLayout(changed, left, top, right, bottom);
		}

		/**
		 * Stopping the marquee on detach lets the scroll thread exit.
		 */
		@Override
		protected void onDetachedFromWindow() {
			setNeedMarquee(false);
			super.onDetachedFromWindow();
		}

		/**
		 * mTextWidth and addWidth together set the scroll distance before the offset wraps.
		 * syncObj is the monitor the scroll loop sleeps on.
		 */
		private float mTextWidth;
		private float addWidth;
		private Object syncObj = new Object();
		public boolean useMarquee = true;

		private boolean needMarquee = false;
		private int titleOffset = 0;

		@Override
		protected void onDraw(Canvas canvas) {

			if (title == null || "".equals(title)) {
				return;
			}

			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.WHITE);
			paint.setTextAlign(Align.LEFT);
			// The close-icon layout uses a smaller font: at scale 1.5 that is 60 px instead of 72.
			if(needClose){
				paint.setTextSize((BASE_TEXT_SIZE - 8) * uiScaleX);
			} else {
				paint.setTextSize(BASE_TEXT_SIZE * uiScaleX);
			}
			if (title == null || "".equals(title)) {
				return;
			}

			mTextWidth = paint.measureText(title);
			Paint.FontMetrics fm = paint.getFontMetrics();
			float textY = (height - fm.descent - fm.ascent) / 2; 
			float textX = (width - mTextWidth) / 2;
			if (textX < 0) {
				textX = 0;
			}

			// The title is drawn twice, eight spaces apart, so the second copy follows the first.
			// The offset wraps when the second copy reaches the start: title width 500 plus gap 40
			// resets at -540.
			if (mTextWidth > width && useMarquee) {
				addWidth = paint.measureText("        ");
				canvas.drawText(title + "        " + title, titleOffset, textY, paint);
				setNeedMarquee(true);
			} else {
				setNeedMarquee(false);
				canvas.drawText(title, textX, textY, paint);
			}
		}

		/**
		 * The loop waits 2 s before scrolling, then pauses 1 s each time the offset is 0, and
		 * otherwise moves 1 px every 20 ms, about 50 px/s. A notify from setNeedMarquee(false)
		 * cuts any wait short. Exceptions inside the loop are swallowed.
		 */
		@Override
		public void run() {
			try{
				synchronized (syncObj) {
					syncObj.wait(2000);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			while (getNeedMarquee()) {
				try{
					if (titleOffset == 0) {
						postInvalidate();
						titleOffset--;
						synchronized (syncObj) {
							syncObj.wait(1000);
						}
						
					} else {
						postInvalidate();
						titleOffset--;
						if (Math.abs(titleOffset) >= mTextWidth + addWidth) {
							titleOffset = 0;
						}
						synchronized (syncObj) {
							syncObj.wait(20);
						}
					}
				} catch(Exception e){
					
				}
			}
		}

		private synchronized boolean getNeedMarquee() {
			return needMarquee;
		}

		/**
		 * Only a change of state acts, so one thread starts per false-to-true change and the
		 * offset resets each time. Turning it off wakes the sleeping loop so it exits at once.
		 */
		private synchronized void setNeedMarquee(boolean flag) {
			if (needMarquee != flag) {
				titleOffset = 0;

				if (flag) {
					needMarquee = true;
					new Thread(this).start();
				} else {
					needMarquee = false;
					synchronized (syncObj) {
						syncObj.notify();
					}
				}
			}
		}

		/**
		 * The next draw re-measures the new title and starts it from the left edge.
		 */
		public void onTitleChange() {
			titleOffset = 0;
			mTextWidth = 0;
		}
	}
}
