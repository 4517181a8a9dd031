/*
 * Draws a label entirely on a Canvas with one shared Paint. onDraw paints, in a fixed order, a
 * filled background, edge lines, the main text, a bitmap icon, a chevron arrow, and a trailing
 * option icon and option text. Running itemLeft/itemTop values left by earlier steps place later
 * ones, and every step measures against the content box `rect`, which onLayout or setSize fills
 * in. onTouchEvent shows a pressed highlight, can ask a partner label to hide its top line, and
 * calls performClick on release inside the box. Most setters only store fields and do not
 * invalidate, so callers must redraw after changing them.
 */
package com.lorvobex.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

/**
 * 可显示背景颜色，左右留白，上下局中显示文字、图片的文本标签控件。
 */
@SuppressLint("ClickableViewAccessibility")
public class XbLabelView extends View {
    /**
     * Passed straight to Paint.setTextSize, so it is in pixels with no density scaling.
     */
    private static final int DEFAULT_TEXTSIZE = 16;

    /**
     * Per-edge border styles. For the top and bottom lines, PADDING_LEFT, PADDING_RIGHT and
     * PADDING_BOTH pull the line in by `padding` at the named ends. The left and right edges draw
     * a line only for FULL.
     */
    public final static int BORDER_STYLE_NONE = 0;
    public final static int BORDER_STYLE_FULL = 1;
    public final static int BORDER_STYLE_PADDING_LEFT = 2;
    public final static int BORDER_STYLE_PADDING_RIGHT = 3;
    public final static int BORDER_STYLE_PADDING_BOTH = 4;

    /**
     * Consulted only when roundCornerSize is non-zero. TOP and BOTTOM round just those two corners
     * of the fill, and the border then falls back to straight edge lines.
     */
    public final static int ROUND_CORNER_TYPE_NORMAL = 0;
    public final static int ROUND_CORNER_TYPE_TOP = 1;
    public final static int ROUND_CORNER_TYPE_BOTTOM = 2;

    /**
     * Set only by hideTopBorder. HIDE suppresses the top line, while NORMAL and SHOW both draw it.
     */
    private final static int TOP_BORDER_MODE_NORMAL = 0;
    private final static int TOP_BORDER_MODE_HIDE = 1;
    private final static int TOP_BORDER_MODE_SHOW = 2;

    //文字
    public String text = null;
    public int textColor = Color.WHITE;
    public float textSize = DEFAULT_TEXTSIZE;
    /**
     * Tested bitwise against LEFT, RIGHT, TOP and BOTTOM only. Any other bits give centred
     * placement on that axis.
     */
    public int textGravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;//文字位置
    public Typeface textTypeface = Typeface.DEFAULT;

    //选项文字
    public String optionText = null;
    public int optionTextColor = Color.WHITE;
    public float optionTextSize = DEFAULT_TEXTSIZE;

    /**
     * Adds a fixed black shadow (radius 2, offset 1,1) to both the main and the option text.
     */
    public boolean textShadow = false;

    //背景
    public int bgColor = Color.TRANSPARENT;
    /**
     * When the radius is above zero, onLayout shrinks `rect` to leave room for the shadow, and
     * onDraw applies the shadow layer only to the background fill.
     */
    private int bgShadowDx = 0, bgShadowDy = 0, bgShadowRadius = 0, bgShadowColor = Color.TRANSPARENT;
    private boolean canHilighted = false;//只针对颜色背景生效
    /**
     * True only from ACTION_DOWN until UP, CANCEL or a move outside the box. It switches both the
     * background and the text colour.
     */
    private boolean isHilighted = false;
    private int hilightedBgColor = Color.BLACK;
    private int hilightedTextColor = -2;//-2 表示未设置，使用普通文字颜色

    //内部留白
    public float roundCornerSize = 0;
    public int roundCornerType = ROUND_CORNER_TYPE_NORMAL;//仅针对颜色背景有效
    /**
     * A single inset reused everywhere: the side margins, the gap between icon and text, the gaps
     * before the arrow and option items, and the vertical insets in vertical mode.
     */
    public int padding = 0;

    //图片
    public Bitmap icon = null;
    /**
     * Chooses iconSelected over icon. If iconSelected is null while this is set, no icon is drawn
     * and text placement treats the icon as absent.
     */
    public boolean isSelected = false;
    public Bitmap iconSelected = null;
    /**
     * When true, the icon sits next to the text (left of it, or above it in vertical mode) and the
     * pair is centred together. When false, the icon is pinned at `padding`.
     */
    public boolean iconCenter = false;

    //选项图片
    public Bitmap optionIcon = null;
    /**
     * A value above zero overrides the bitmap size. WRAP_CONTENT, which is negative, falls back to
     * the optionIcon's own width or height.
     */
    public int optionIconW = LayoutParams.WRAP_CONTENT;
    public int optionIconH = LayoutParams.WRAP_CONTENT;
    /**
     * If either value is WRAP_CONTENT and an icon is drawn, both are replaced by the bitmap's own
     * size. Otherwise the values are used as pixels.
     */
    public int iconW = LayoutParams.WRAP_CONTENT;
    public int iconH = LayoutParams.WRAP_CONTENT;
    public int optionIconGravity = Gravity.CENTER_VERTICAL;//icon位置

    private boolean showRightArrow = false;
    private int arrowColor = Color.WHITE;
    /**
     * Horizontal depth and vertical span of the right-pointing chevron, in pixels.
     */
    private float arrowWidth, arrowHeight;
    private int arrowStroke = 3;

    /**
     * Stacks the icon, text and option text from top to bottom instead of side by side.
     */
    public boolean isVertical = false;

    /**
     * Shared by every drawing step. onDraw changes its colour, size, typeface, style, stroke and
     * shadow, and resets only some of them, so each step sets what it needs before drawing.
     */
    public Paint paint = null;
    /**
     * The content box. left and top are non-zero only with a background shadow. Most placement
     * math uses right and bottom as extents measured from 0.
     */
    private RectF rect;

    private boolean hasBorder = false;
    private int borderColor = Color.GRAY;
    private int borderLeft, borderTop, borderRight, borderBottom, borderStroke = 1;
    private int topBorderMode = TOP_BORDER_MODE_NORMAL;
    /**
     * Set through setHilightedAction. While the view is pressed, it can hide its own top line and
     * call hideTopBorder on viewWithHilighted.
     */
    private boolean hideSelfTopBorder = false;
    private XbLabelView viewWithHilighted = null;

    /**
     * Reused on every draw, so placing the icon allocates nothing.
     */
    private RectF iconDrawRectF;

    /**
     * Returned from onTouchEvent when the view is not clickable, so true lets a non-clickable
     * label still consume touches.
     */
    public boolean holdTouchEvent = false;

    /**
     * Reused for the partially rounded backgrounds and reset before each use.
     */
    private Path path = new Path();

    public XbLabelView(Context context) {
        super(context);

        paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        // LEFT alignment makes the drawText x coordinate the left edge of the text, which every
        // itemLeft calculation assumes.
        paint.setTextAlign(Paint.Align.LEFT);

        rect = new RectF();
        iconDrawRectF = new RectF();
    }

    /**
     * Turns borders on and takes one BORDER_STYLE_* value per edge. The stroke width keeps its
     * previous value (1 by default) unless the six-argument overload is used.
     */
    public void setBorder(int borderColor, int styleLeft, int styleTop, int styleRight, int styleBottom) {
        this.hasBorder = true;
        this.borderColor = borderColor;
        this.borderLeft = styleLeft;
        this.borderTop = styleTop;
        this.borderRight = styleRight;
        this.borderBottom = styleBottom;
    }

    public void setBorder(int borderColor, int strokeWidth, int styleLeft, int styleTop, int styleRight, int styleBottom) {
        setBorder(borderColor, styleLeft, styleTop, styleRight, styleBottom);
        this.borderStroke = strokeWidth;
    }

    /**
     * Also makes the view clickable, because onTouchEvent handles presses only when clickable. A
     * pressed colour of 0 means no fill at all while pressed.
     */
    public void setHilighted(int backgroundColor) {
        canHilighted = true;
        hilightedBgColor = backgroundColor;
        setClickable(true);
    }

    public void setHilighted(int backgroundColor, int textColor) {
        canHilighted = true;
        hilightedBgColor = backgroundColor;
        hilightedTextColor = textColor;
        setClickable(true);
    }

    /**
     * Not copied by clone, so clones must call this again to pair up.
     */
    public void setHilightedAction(boolean hideSelfBorder, XbLabelView otherView) {
        hideSelfTopBorder = hideSelfBorder;
        viewWithHilighted = otherView;
    }

    /**
     * The arrow takes arrowWidth plus padding from the right edge. Right-aligned text and the
     * option items are shifted left of it.
     */
    public void setArrow(int arrowColor, int arrowWidth, int arrowHeight, int strokeWidth) {
        showRightArrow = true;
        this.arrowColor = arrowColor;
        this.arrowWidth = arrowWidth;
        this.arrowHeight = arrowHeight;
        this.arrowStroke = strokeWidth;
    }

    public void removeArrow() {
        showRightArrow = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap _iconToDraw;
        if (isSelected) {
            _iconToDraw = iconSelected;
        } else {
            _iconToDraw = icon;
        }

        // Option icon size resolution: optionIconH = 32 gives 32, and WRAP_CONTENT with a
        // 24px-high bitmap gives 24. It is 0 when there is neither.
        int _optionIconH = 0;
        if (optionIconH > 0) {
            _optionIconH = optionIconH;
        } else if (optionIcon != null) {
            _optionIconH = optionIcon.getHeight();
        }

        int _optionIconW = 0;
        if (optionIconW > 0) {
            _optionIconW = optionIconW;
        } else if (optionIcon != null) {
            _optionIconW = optionIcon.getWidth();
        }

        // 背景颜色
        boolean drawbg = false;
        // While pressed, the highlight colour fully replaces bgColor. A colour int of 0 (fully
        // transparent) skips the fill.
        if (canHilighted && isHilighted) {
            if (hilightedBgColor != 0) {
                paint.setColor(hilightedBgColor);
                drawbg = true;
            }
        } else if (bgColor != 0) {
            paint.setColor(bgColor);
            drawbg = true;
        }
        if (drawbg) {
            // The shadow is set only around the fill and cleared afterwards, so borders, text and
            // icons never get it.
            if (bgShadowRadius > 0) {
                paint.setShadowLayer(bgShadowRadius, bgShadowDx, bgShadowDy, bgShadowColor);
            }
            if (roundCornerSize == 0) {
                canvas.drawRect(rect, paint);
            } else if (roundCornerType == ROUND_CORNER_TYPE_NORMAL) {
                canvas.drawRoundRect(rect, roundCornerSize, roundCornerSize, paint);
            } else if (roundCornerType == ROUND_CORNER_TYPE_TOP) {
                // Outline with only the top corners rounded. With rect 0..200 by 0..60 and size 8,
                // the arcs use the boxes (0,0,16,16) from 180° and (184,0,200,16) from -90°, and
                // the bottom corners stay square.
                path.reset();
                path.moveTo(rect.left, rect.top + roundCornerSize);
                if (dstRF == null) {
                    dstRF = new RectF();
                }
                dstRF.left = rect.left;
                dstRF.top = rect.top;
                dstRF.right = rect.left + roundCornerSize * 2;
                dstRF.bottom = rect.top + roundCornerSize * 2;
                path.addArc(dstRF, 180, 90);
                path.lineTo(rect.right - roundCornerSize, rect.top);
                dstRF.left = rect.right - roundCornerSize * 2;
                dstRF.top = rect.top;
                dstRF.right = rect.right;
                dstRF.bottom = rect.top + roundCornerSize * 2;
                path.addArc(dstRF, -90, 90);
                path.lineTo(rect.right, rect.bottom);
                path.lineTo(rect.left, rect.bottom);
                path.lineTo(rect.left, rect.top + roundCornerSize);
                path.close();
                canvas.drawPath(path, paint);
            } else if (roundCornerType == ROUND_CORNER_TYPE_BOTTOM) {
                // Mirror image of the TOP case: arcs at the bottom-right (from 0°) and bottom-left
                // (from 90°), with square top corners.
                path.reset();
                path.moveTo(rect.right, rect.bottom - roundCornerSize);
                if (dstRF == null) {
                    dstRF = new RectF();
                }
                dstRF.left = rect.right - roundCornerSize * 2;
                dstRF.top = rect.bottom - roundCornerSize * 2;
                dstRF.right = rect.right;
                dstRF.bottom = rect.bottom;
                path.addArc(dstRF, 0, 90);
                path.lineTo(rect.left + roundCornerSize, rect.bottom);
                dstRF.left = rect.left;
                dstRF.top = rect.bottom - roundCornerSize * 2;
                dstRF.right = rect.left + roundCornerSize * 2;
                dstRF.bottom = rect.bottom;
                path.addArc(dstRF, 90, 90);
                path.lineTo(rect.left, rect.top);
                path.lineTo(rect.right, rect.top);
                path.lineTo(rect.right, rect.bottom - roundCornerSize);
                path.close();
                canvas.drawPath(path, paint);
            }
            if (bgShadowRadius > 0) {
                paint.setShadowLayer(0, 0, 0, 0);
            }
        }

        if (hasBorder) {
            //画边框
            paint.setStrokeWidth(borderStroke);
            paint.setColor(borderColor);
            paint.setStyle(Paint.Style.STROKE);

            // A fully rounded background gets a matching rounded outline, and the per-edge styles
            // are ignored. Otherwise each edge is drawn as a line starting at coordinate 0, so
            // half the stroke falls outside the view.
            if (roundCornerSize != 0 && roundCornerType == ROUND_CORNER_TYPE_NORMAL) {
                canvas.drawRoundRect(rect, roundCornerSize, roundCornerSize, paint);
            } else {
                // 左
                if (borderLeft == BORDER_STYLE_FULL) {
                    canvas.drawLine(0, 0, 0, rect.bottom, paint);
                }
                // 上
                if (borderTop != BORDER_STYLE_NONE && (!hideSelfTopBorder || !isHilighted) && topBorderMode != TOP_BORDER_MODE_HIDE) {
                    canvas.drawLine(borderTop == BORDER_STYLE_PADDING_BOTH || borderTop == BORDER_STYLE_PADDING_LEFT ? padding : 0, 0,
                            borderTop == BORDER_STYLE_PADDING_BOTH || borderTop == BORDER_STYLE_PADDING_RIGHT ? rect.right - padding : rect.right, 0, paint);
                }
                // 右
                int offset = 0;
                if (borderRight == BORDER_STYLE_FULL) {
                    canvas.drawLine(rect.right - offset, 0, rect.right - offset, rect.bottom, paint);
                }
                // 下
                if (borderBottom != BORDER_STYLE_NONE) {
                    canvas.drawLine(borderBottom == BORDER_STYLE_PADDING_BOTH || borderBottom == BORDER_STYLE_PADDING_LEFT ? padding : 0, rect.bottom - offset,
                            borderBottom == BORDER_STYLE_PADDING_BOTH || borderBottom == BORDER_STYLE_PADDING_RIGHT ? rect.right - padding : rect.right, rect.bottom - offset, paint);
                }
            }
            // Text and the next frame's background rely on FILL. Left as STROKE, text would render
            // outlined.
            paint.setStyle(Paint.Style.FILL);
        }

        int _iconWidth = iconW;
        int _iconHeight = iconH;
        // If either dimension is WRAP_CONTENT, both come from the bitmap, so iconW = 40 with iconH
        // = WRAP_CONTENT still uses the bitmap's own width.
        if ((_iconWidth == LayoutParams.WRAP_CONTENT || _iconHeight == LayoutParams.WRAP_CONTENT) && _iconToDraw != null) {
            _iconWidth = _iconToDraw.getWidth();
            _iconHeight = _iconToDraw.getHeight();
        }
        // -1 marks "text not placed". The icon step checks for values above -1 to decide whether
        // to position itself relative to the text.
        float itemLeft = -1, itemTop = -1;
        float textBottom = -1;//文字底部y位置

        // 文字
        Paint.FontMetrics fm = null;
        if (text != null && !"".equals(text)) {
            if (canHilighted && isHilighted && hilightedTextColor != -2) {
                paint.setColor(hilightedTextColor);
            } else {
                paint.setColor(textColor);
            }
            paint.setTextSize(textSize);
            paint.setTypeface(textTypeface);

            fm = paint.getFontMetrics();
            float textWidth = paint.measureText(text);

            // LEFT starts after the icon and two paddings. RIGHT backs off from the right edge
            // past the option icon and arrow slots. Centred text with iconCenter shifts right by
            // half of the icon plus gap: width 200, text 60, icon 20, padding 10 gives (200 - 60 +
            // 20 + 10) / 2 = 85, and the icon later lands at 55, so the group spans 55..145.
            if ((textGravity & Gravity.LEFT) == Gravity.LEFT) {
                if (isVertical) {
                    itemLeft = padding;
                } else {
                    if (_iconToDraw != null) {
                        itemLeft = padding * 2 + _iconWidth;
                    } else {
                        itemLeft = padding;
                    }
                }
            } else if ((textGravity & Gravity.RIGHT) == Gravity.RIGHT) {
                itemLeft = rect.right - textWidth - padding;
                if (!isVertical) {
                    if (optionIcon != null) {
                        itemLeft -= _optionIconW + padding;
                    }
                    if (showRightArrow) {
                        itemLeft -= arrowWidth + padding;
                    }
                }
            } else {
                if (isVertical || _iconToDraw == null || !iconCenter) {
                    itemLeft = (rect.right - textWidth) / 2f;
                } else {
                    itemLeft = (rect.right - textWidth + _iconWidth + padding) / 2;
                }
            }

            // itemTop is the text baseline, because drawText takes y as the baseline and ascent is
            // negative, so subtracting ascent turns a top edge into a baseline.
            if ((textGravity & Gravity.TOP) == Gravity.TOP) {
                if (isVertical) {
                    if (_iconToDraw != null) {
                        itemTop = padding * 2 + _iconHeight - fm.ascent;
                    } else {
                        itemTop = padding - fm.ascent;
                    }
                } else {
                    itemTop = padding - fm.ascent;
                }
            } else if ((textGravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
                itemTop = rect.bottom - padding - fm.descent;
            } else {
                if (isVertical) {
                    if (_iconToDraw != null) {
                        itemTop = (rect.bottom - (fm.descent - fm.ascent) - padding - _iconHeight) / 2 + _iconHeight + padding - fm.ascent;
                    } else if (optionText != null) {
                        paint.setTextSize(optionTextSize);
                        Paint.FontMetrics ofm = paint.getFontMetrics();
                        float optionTextHeight = ofm.descent - ofm.ascent;
                        itemTop = (rect.bottom - (fm.descent - fm.ascent) - optionTextHeight - padding) / 2 - fm.ascent;
                        paint.setTextSize(textSize);
                    } else {
                        itemTop = (rect.bottom - (fm.descent - fm.ascent)) / 2 - fm.ascent;
                    }
                } else {
                    // Centres the line box horizontally: height 60, ascent -15 and descent 4 give
                    // a baseline of (60 - 4 + 15) / 2 = 35.5, so the text spans 20.5..39.5.
                    itemTop = (rect.bottom - fm.descent - fm.ascent) / 2;
                }
            }

            if (textShadow) {
                paint.setShadowLayer(2, 1, 1, Color.BLACK);
            }
            // Kept so vertical option text can sit one padding below the main text.
            textBottom = itemTop + fm.descent;
            canvas.drawText(text, itemLeft, itemTop, paint);
            if (textShadow) {
                paint.setShadowLayer(0, 0, 0, 0);
            }
            // Only the typeface is restored here. The colour and size stay as the text left them.
            if (textTypeface != Typeface.DEFAULT) {
                paint.setTypeface(Typeface.DEFAULT);//还原默认的typeFace
            }
        }

        // icon
        if (_iconToDraw != null) {
            if (iconCenter) {
                if (isVertical) {
                    if (itemTop > -1) {
                        // Converts the text baseline into an icon top one padding above the text.
                        // In the vertical example, 75.5 - (10 + 30 + 15) = 20.5, the block top.
                        itemTop -= padding + _iconHeight - fm.ascent;
                    } else {
                        itemTop = (rect.bottom - _iconHeight) / 2;
                    }
                    itemLeft = (rect.right - _iconWidth) / 2;
                } else {
                    if (itemLeft > -1) {
                        // Places the icon one padding left of the text. In the horizontal example,
                        // 85 - 10 - 20 = 55.
                        itemLeft -= padding + _iconWidth;
                    } else {
                        itemLeft = (rect.right - _iconWidth) / 2;
                    }
                    itemTop = (rect.bottom - _iconHeight) / 2;
                }
            } else {
                if (isVertical) {
                    itemLeft = (rect.right - _iconWidth) / 2;
                    itemTop = padding;
                } else {
                    itemLeft = padding;
                    itemTop = (rect.bottom - _iconHeight) / 2;
                }
            }
            // Drawing a recycled bitmap throws, so it is skipped instead. Alpha is forced to 255
            // because the paint colour's alpha, left over from the text, would otherwise fade the
            // bitmap.
            if (!_iconToDraw.isRecycled()) {
                iconDrawRectF.left = itemLeft;
                iconDrawRectF.top = itemTop;
                iconDrawRectF.right = itemLeft + _iconWidth;
                iconDrawRectF.bottom = itemTop + _iconHeight;
                paint.setAlpha(255);
                canvas.drawBitmap(_iconToDraw, null, iconDrawRectF, paint);
            }
        }

        // arrow
        if (showRightArrow) {
            paint.setStrokeWidth(arrowStroke);
            paint.setColor(arrowColor);
            paint.setStrokeCap(Paint.Cap.SQUARE);
            itemLeft = rect.right - padding - arrowWidth;
            canvas.drawLine(itemLeft, (rect.bottom - arrowHeight) / 2,
                    rect.right - padding, rect.bottom / 2, paint);
            canvas.drawLine(itemLeft, (rect.bottom + arrowHeight) / 2,
                    rect.right - padding, rect.bottom / 2, paint);
        } else {
            // With no arrow, the option items are laid out leftwards starting from the right edge.
            itemLeft = rect.right;
        }

        // draw option icon
        if (optionIcon != null) {
            if (srcR == null) {
                srcR = new Rect();
            }
            srcR.left = 0;
            srcR.top = 0;
            srcR.right = optionIcon.getWidth();
            srcR.bottom = optionIcon.getHeight();

            if (dstRF == null) {
                dstRF = new RectF();
            }
            dstRF.right = itemLeft - padding;
            dstRF.left = (itemLeft -= padding + _optionIconW);

            if ((optionIconGravity & Gravity.TOP) == Gravity.TOP) {
                dstRF.top = 0;
            } else if ((optionIconGravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
                dstRF.top = rect.bottom - _optionIconH;
            } else {
                dstRF.top = (rect.bottom - _optionIconH) / 2;
            }
            dstRF.bottom = dstRF.top + _optionIconH;

            canvas.drawBitmap(optionIcon, srcR, dstRF, null);
        }
        // option右侧文字
        if (optionText != null && !"".equals(optionText)) {
            paint.setColor(optionTextColor);
            paint.setTextSize(optionTextSize);
            fm = paint.getFontMetrics();

            // In vertical mode, follows textGravity horizontally and sits one padding below the
            // main text, or at the bottom when text is null. In horizontal mode, it goes one
            // padding left of the option icon or arrow: a 40px text after the icon above starts at
            // 166 - 50 = 116.
            if (isVertical) {
                if ((textGravity & Gravity.LEFT) == Gravity.LEFT) {
                    itemLeft = padding;
                } else if ((textGravity & Gravity.RIGHT) == Gravity.RIGHT) {
                    itemLeft = rect.right - paint.measureText(optionText) - padding;
                } else {
                    itemLeft = (rect.right - paint.measureText(optionText)) / 2;
                }
                if (text != null) {
                    itemTop = padding + textBottom - fm.ascent;
                } else {
                    itemTop = rect.bottom - fm.descent - padding;
                }
            } else {
                itemLeft -= paint.measureText(optionText) + padding;
                itemTop = (rect.bottom - fm.descent - fm.ascent) / 2;
            }
            if (textShadow) {
                paint.setShadowLayer(2, 1, 1, Color.BLACK);
            }
            canvas.drawText(optionText, itemLeft, itemTop, paint);
            if (textShadow) {
                paint.setShadowLayer(0, 0, 0, 0);
            }
        }
    }

    /**
     * Invalidates only the top-line strip, with the same x range as the drawn line and the
     * stroke's height. PADDING_BOTH, padding 16 and width 200 give (16, 0, 184, borderStroke).
     */
    public void hideTopBorder(boolean needHide) {
        topBorderMode = needHide ? TOP_BORDER_MODE_HIDE : TOP_BORDER_MODE_SHOW;
        invalidate(borderTop == BORDER_STYLE_PADDING_BOTH || borderTop == BORDER_STYLE_PADDING_LEFT ? padding : 0, 0,
                borderTop == BORDER_STYLE_PADDING_BOTH || borderTop == BORDER_STYLE_PADDING_RIGHT ? Math.round(rect.right) - padding : Math.round(rect.right), borderStroke);
    }

    /**
     * Sets only the right and bottom extents and does not invalidate. The next onLayout overwrites
     * both.
     */
    public void setSize(int width, int height) {
        rect.right = width;
        rect.bottom = height;
    }

    /**
     * Takes effect on `rect` only at the next onLayout.
     */
    public void setBgShadow(int radius, int dx, int dy, int color) {
        bgShadowRadius = radius;
        bgShadowDx = dx;
        bgShadowDy = dy;
        bgShadowColor = color;
    }

    /**
     * Insets `rect` on the sides the shadow spreads to. Width 200, radius 4 and dx 2 give 0..194;
     * dx -2 gives 6..200; dx 0 gives 4..196.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (bgShadowRadius > 0) {
            if (bgShadowDx > 0) {
                rect.left = 0;
                rect.right = right - left - bgShadowDx - bgShadowRadius;
            } else if (bgShadowDx < 0) {
                rect.left = 0 - bgShadowDx + bgShadowRadius;
                rect.right = right - left;
            } else {
                rect.left = bgShadowRadius;
                rect.right = right - left - bgShadowRadius;
            }
            if (bgShadowDy > 0) {
                rect.top = 0;
                rect.bottom = bottom - top - bgShadowDy - bgShadowRadius;
            } else if (bgShadowDy < 0) {
                rect.top = 0 - bgShadowDy + bgShadowRadius;
                rect.bottom = bottom - top;
            } else {
                rect.top = bgShadowRadius;
                rect.bottom = bottom - top - bgShadowRadius;
            }
        } else {
            rect.right = right - left;
            rect.bottom = bottom - top;
        }

        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Clickability follows whether a listener is present. Because onTouchEvent reacts only when
     * clickable, clearing the listener also turns off the pressed highlight.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        if (l == null) {
            setClickable(false);
        } else {
            setClickable(true);
        }
    }

    /**
     * Compares against the `rect` extents rather than the view size, so a shadow margin on the
     * right or bottom counts as outside.
     */
    private boolean checkOutside(float x, float y) {
        return x < 0 || y < 0 || x > rect.right || y > rect.bottom;
    }

    /**
     * Leaving the box clears the highlight, and moving back in does not restore it, yet a release
     * inside still calls performClick.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isClickable()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (canHilighted) {
                        isHilighted = true;
                        invalidate();
                        if (viewWithHilighted != null) {
                            viewWithHilighted.hideTopBorder(true);
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (checkOutside(event.getX(), event.getY()) && canHilighted) {
                        isHilighted = false;
                        invalidate();
                        if (viewWithHilighted != null) {
                            viewWithHilighted.hideTopBorder(false);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (canHilighted) {
                        isHilighted = false;
                        invalidate();
                        if (viewWithHilighted != null) {
                            viewWithHilighted.hideTopBorder(false);
                        }
                    }
                    if (!checkOutside(event.getX(), event.getY())) {
                        performClick();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (canHilighted) {
                        isHilighted = false;
                        invalidate();
                        if (viewWithHilighted != null) {
                            viewWithHilighted.hideTopBorder(false);
                        }
                    }
                    break;
            }

            // Consuming every event while clickable keeps MOVE, UP and CANCEL coming to this view.
            return true;
        }

        return holdTouchEvent;
    }

    /**
     * 注意：对于拷贝对象，需要手动重新设置setOnClickListener事件
     */
    @Override
    public XbLabelView clone() {
        // Bitmaps are shared by reference. textTypeface, textShadow, isSelected, iconW, iconH,
        // optionIconW, optionIconH and the top-border mode are not copied, so the clone keeps
        // their defaults.
        XbLabelView view = new XbLabelView(getContext());

        view.text = text;
        view.textColor = textColor;
        view.hilightedTextColor = hilightedTextColor;
        view.textSize = textSize;
        view.textGravity = textGravity;
        view.optionText = optionText;
        view.optionTextColor = optionTextColor;
        view.optionTextSize = optionTextSize;
        view.bgColor = bgColor;
        view.canHilighted = canHilighted;
        view.isHilighted = isHilighted;
        view.hilightedBgColor = hilightedBgColor;
        view.roundCornerSize = roundCornerSize;
        view.roundCornerType = roundCornerType;
        view.padding = padding;
        view.icon = icon;
        view.iconCenter = iconCenter;
        view.iconSelected = iconSelected;
        view.optionIcon = optionIcon;
        view.optionIconGravity = optionIconGravity;
        view.isVertical = isVertical;
        view.showRightArrow = showRightArrow;
        view.arrowColor = arrowColor;
        view.arrowWidth = arrowWidth;
        view.arrowHeight = arrowHeight;
        view.arrowStroke = arrowStroke;
        view.paint.setFlags(paint.getFlags());
        view.paint.setTextAlign(paint.getTextAlign());
        view.rect.left = rect.left;
        view.rect.top = rect.top;
        view.rect.right = rect.right;
        view.rect.bottom = rect.bottom;
        view.hasBorder = hasBorder;
        view.borderColor = borderColor;
        view.borderLeft = borderLeft;
        view.borderTop = borderTop;
        view.borderRight = borderRight;
        view.borderBottom = borderBottom;
        view.borderStroke = borderStroke;
        view.bgShadowColor = bgShadowColor;
        view.bgShadowDx = bgShadowDx;
        view.bgShadowDy = bgShadowDy;
        view.bgShadowRadius = bgShadowRadius;
        //hilightedAction 不支持拷贝
        view.holdTouchEvent = holdTouchEvent;
        // The clone can be clickable without any click listener, so it handles presses but
        // performClick has no listener to call.
        view.setClickable(isClickable());

        return view;
    }

    /**
     * Returns 0 for null or empty text. As a side effect, it leaves textColor, textSize and
     * textTypeface on the shared paint.
     */
    public float getTextWidth() {
        float textWidth = 0;
        if (text != null && !"".equals(text)) {
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            paint.setTypeface(textTypeface);
            textWidth = paint.measureText(text);
        }
        return textWidth;
    }

    /**
     * 获取内容需要的宽度。
     *
     * @return round width
     */
    public float getViewMinWidth() {
        float textwidth = getTextWidth();
        float iconwidth = 0f;
        if (icon != null) {
            iconwidth = icon.getWidth();
        }
        int add = padding * 2;
        if (textwidth > 0 && iconwidth > 0) {
            //文字距离icon再留一个padding宽度
            add += padding;
        }
        return (int) (textwidth + iconwidth + add);
    }

    /**
     * Created lazily and shared by the corner paths and the option icon drawing.
     */
    private RectF dstRF;
    private Rect srcR;
}
