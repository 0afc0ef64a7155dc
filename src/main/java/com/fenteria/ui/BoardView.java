/*
 * Draws an 8x8 board from a 64-byte array indexed row * 8 + column, with pieces shown as bitmaps
 * or as pairs of font glyphs. It can also draw selection, last-move, hover, arrow, hint and
 * coordinate overlays. Callers feed state through the public setters, most of which call
 * invalidate. onDraw recomputes the square size on every pass, then paints the layers in a fixed
 * order so later ones sit on top. A touch picks up the piece under the finger and draws it offset
 * from the finger while it moves; on release the move goes to a MoveListener. A move passed to
 * animateMove glides its piece to the target over 170 ms, unless it was just dropped by drag.
 */
package com.fenteria.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.fenteria.ResourceIds;
import com.fenteria.util.AppConstants;

public class BoardView extends View {
	/**
	 * Square fill colours indexed by sideColor; drawBoard uses the light colour where row and
	 * column parity match and the dark one elsewhere.
	 */
	public static final int[] lightColors;
	public static final int[] darkColors;
	/**
	 * Read only by drawCoordinates, where it reverses the file and rank labels; squares and pieces
	 * are painted the same way either way.
	 */
	public boolean flipped;
	private static final String SAMPLE_TEXT = "h";
	public boolean hasSelection;
	public boolean showCoordinates = true;
	public boolean drawArrow;
	/**
	 * sideColor value that paints squares with the two maple bitmaps instead of lightColors and
	 * darkColors.
	 */
	private static final int MAPLE_COLOR_SCHEME = 3;
	static {
		lightColors = new int[] {
            Color.parseColor(AppConstants.LIGHT_SQUARE_COLORS[0]),
            Color.parseColor(AppConstants.LIGHT_SQUARE_COLORS[1]),
            Color.parseColor(AppConstants.LIGHT_SQUARE_COLORS[2]),
            Color.parseColor(AppConstants.LIGHT_SQUARE_COLORS[3])
        };
        darkColors = new int[] {
            Color.parseColor(AppConstants.DARK_SQUARE_COLORS[0]),
            Color.parseColor(AppConstants.DARK_SQUARE_COLORS[1]),
            Color.parseColor(AppConstants.DARK_SQUARE_COLORS[2]),
            Color.parseColor(AppConstants.DARK_SQUARE_COLORS[3])
        };
    }
	private static final String LOG_TAG = "BoardView";
	private final Context viewContext;
	public boolean hasLastMove;
	public int lastFromX;
	public int lastFromY;
	/**
	 * Indexed by pieceIndex, so it needs at least 12 entries in that order.
	 */
	private Bitmap[] pieceBitmaps;
	private Bitmap lightWoodBitmap;
	private Bitmap darkWoodBitmap;
	/**
	 * Side of one square in pixels, recomputed by updateLayout at the start of every onDraw; all
	 * draw code multiplies square coordinates by it.
	 */
	public int squareSize;
	private int fontIndex;
	private int dragX;
	private int dragY;
	/**
	 * Square where the current touch went down; drawBoard hides the piece there while dragging,
	 * and a release on another square reports it as the move's origin.
	 */
	private int pressX;
	private int pressY;
	/**
	 * Piece code under the last ACTION_DOWN, or 0 when that point was off the board or empty; only
	 * a nonzero value lets ACTION_MOVE start a drag.
	 */
	private byte dragPiece;
	private int dropX;
	private int dropY;
	private MoveListener listener;
	public int sideColor;
	private byte capturedPiece;
	Paint squarePaint = new Paint();
	Paint strokePaint = new Paint();
	private Paint selectPaint;
	public Paint coordinatePaint;
	private boolean dragging;
	private boolean hasHover;
	private int hoverX;
	private int hoverY;
	/**
	 * Hint squares stored as {row, column}, the reverse of the order setHint receives.
	 */
	private byte[] hintFrom = new byte[2];
	private byte[] hintTo = new byte[2];
	/**
	 * Set when a drag reports a move, so the following animateMove just shows the new board
	 * instead of gliding a piece the user already placed.
	 */
	private boolean skipAnimation;
	private static String hintColorHex = "#8014183C";
	Paint whiteLabelPaint;
	Paint blackLabelPaint;
	public byte[] board;
	/**
	 * Shared by the selection outline and the arrow start: setSelection, setLastMove and showMove
	 * all write them.
	 */
	public int highlightX;
	public int highlightY;
	private boolean hasHint;
    public int arrowDestX;
    public int arrowDestY;
    /**
     * While true, drawBoard leaves the destination square empty and drawAnimation paints the
     * moving piece there instead.
     */
    private boolean animating;
    private int animPiece;
    private int animFromX;
    private int animFromY;
    private int animToX;
    private int animToY;
    private long animStartTime;
    private static final int ANIM_DURATION_MS = 170;
    private Paint arrowPaint;
    private Paint hintLinePaint;
    public Paint hintPaint;
    Path hintPath = new Path();


    /**
     * Constructor
     */
    public BoardView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        viewContext = context;
        // initPaints builds the label paints from FONT_FILES[0], since fontIndex is still 0 here.
        initPaints();

        squarePaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);

    }

    private void loadPieceBitmaps(final int[] res) {
    	// Before the first layout squareSize is 0; updateLayout sets the text size on the next
    	// draw in that case.
    	if (squareSize > 0) {
    		updateTextSize(squareSize);
    	}
    	pieceBitmaps = new Bitmap[res.length];
        for (int ii = 0; ii < res.length; ++ii) {
            pieceBitmaps[ii] = BitmapFactory.decodeResource(getResources(), res[ii]);
        }
    }

    /**
     * Both paints share one typeface; drawTextPiece draws the white glyph and then the black glyph
     * at the same point, so the black one lands on top.
     */
    private void initLabelPaints() {
        final Typeface typeface = TypefaceCache.getTypeface(getContext(),
                AppConstants.FONT_FILES[fontIndex]);

        whiteLabelPaint = new Paint();
        whiteLabelPaint.setAntiAlias(true);
        whiteLabelPaint.setTypeface(typeface);
        whiteLabelPaint.setColor(Color.parseColor("#FFFFFFFF"));

        blackLabelPaint = new Paint();
        blackLabelPaint.setAntiAlias(true);
        blackLabelPaint.setTypeface(typeface);
        blackLabelPaint.setColor(Color.parseColor("#FF000000"));
    }


	private void log(final String str) {
    }
	private void drawAnimation(final Canvas canvas) {
		final long elapsed = AnimationUtils.currentAnimationTimeMillis() - animStartTime;
		// Progress runs from 0 to 1 over ANIM_DURATION_MS; once it reaches 1 the animation ends
		// and this frame draws the piece on its target.
		float alph = (float) elapsed / ANIM_DURATION_MS;
		if (alph >= 1f) {
			animating = false;
			alph = 1f;
		}
		// ease in-out quadratic
		final float t;
		// Both branches give 0.5 at alph 0.5, so the curve is continuous; for example alph 0.25
		// gives 0.125 and alph 0.75 gives -1 + 2.5 * 0.75 = 0.875.
		if (alph < 0.5f) {
			t = 2f * alph * alph;
		} else {
			t = -1f + (4f - 2f * alph) * alph;
		}
        final float px = animFromX + (animToX - animFromX) * t;
        // The extra 1 is because drawPiece takes the bottom edge of the square, not its top.
        final float py = animFromY + 1 + (animToY - animFromY) * t;
        drawPiece(canvas, (int) (px * squareSize), (int) (py * squareSize), animPiece);
        // Each frame asks for the next one until the time is up; onDraw calls this last so the
        // piece passes over everything else.
        if (animating) {
        	invalidate();
		}
	}
	/**
	 * The X fields pick the column and the Y fields the row, as in drawSelection. The line joins
	 * the two square centres, and nothing is drawn when both squares are the same. The stroke is
	 * 5% of a square, for example 4 px at 80 px.
	 */
	private void drawArrow(final Canvas canvas) {
		log("drawArrow x " + highlightX + " y " + highlightY
				+ " destX " + arrowDestX + " destY " + arrowDestY);
		if (highlightX == arrowDestX && highlightY == arrowDestY) {
			return;
		}
		final int s = squareSize;
		final int h = s / 2;
		final float w = (float) (s * 0.05);
		arrowPaint.setStrokeWidth(w);
		canvas.drawLine((highlightX + 1) * s - h,
				(highlightY + 1) * s - h,
				(arrowDestX + 1) * s - h,
				(arrowDestY + 1) * s - h,
				arrowPaint);
	}
	private void drawCoordinates(final Canvas canvas) {
		final int s = squareSize;
		// Rank labels go just right of the board, in the strip that updateLayout leaves by
		// shrinking the squares; for example an 800 px view gives squareSize 96 and a 768 px
		// board, leaving 32 px.
		final int xv = 8 * s + 2;
		final Rect bounds = new Rect();
		coordinatePaint.getTextBounds(SAMPLE_TEXT, 0, 0, bounds);
		final Paint.FontMetrics fm = coordinatePaint.getFontMetrics();
		// Baseline offset that centres the file letters in the strip below the board: half the
		// strip height, less the midpoint of ascent and descent (ascent is negative).
		final float de = (getHeight() - 8.0f * squareSize) / 2 - (fm.ascent + fm.descent) / 2;
		if (!flipped) {
			int xx = 1;
			for (int ii = (int) 'a'; ii <= 'h'; ++ii, ++xx) {
				// Each letter is centred on its column, at xx * s - s / 2.
				canvas.drawText("" + (char) ii, xx * s - s / 2, 8 * s + de, coordinatePaint);
			}
			int yy = 0;
			for (int ii = 8; ii >= 1; --ii, ++yy) {
				// Each rank number's baseline sits at the middle of its row.
				canvas.drawText("" + ii, xv, yy * s + s / 2, coordinatePaint);
			}
        } else {
        	// Flipped, files read h to a from the left and ranks 1 to 8 from the top.
        	int xx = 1;
            for (int ii = (int) 'h'; ii >= 'a'; --ii, ++xx) {
            	canvas.drawText("" + (char) ii, xx * s - s / 2, 8 * s + de, coordinatePaint);
            }
        	int yy = 0;
            for (int ii = 1; ii <= 8; ++ii, ++yy) {
            	canvas.drawText("" + ii, xv, yy * s + s / 2, coordinatePaint);
            }
        }
    }
	private void drawHint(final Canvas canvas) {
        final int s = squareSize;
        final int r = s / 2;
        final float w = (float) (s * 0.07);
        hintLinePaint.setStrokeWidth(w);
        // hintFrom and hintTo hold {row, column}, so index 1 gives x and index 0 gives y, each at
        // the centre of its square.
        final int x1 = (hintFrom[1] + 1) * s - r;
        final int y1 = (hintFrom[0] + 1) * s - r;
        final int x2 = (hintTo[1] + 1) * s - r;
        final int y2 = (hintTo[0] + 1) * s - r;

        // Draw line
        hintPath.moveTo(x1, y1);
        hintPath.lineTo(x2, y2);

        final int hs = squareSize / 2;

        //Absolute angle of a certain directional arrow pointing straight
        //right (i.e. +0rad) up (i.e. -1.57rad), straight left (i.e. +3.14rad)
        //or straight down (+1.57rad):
        final double angleStraight = Math.atan2(y2 - y1, x2 - x1) + Math.PI;

        // Each barb leans pi/8 off the reversed line direction and is half a square long; for a
        // hint from (0,0) to (2,0) at s = 80, the tip is (200,40) and one barb ends near (163,25).
        final double arrowAngle = Math.PI / 8.0;

        //Coordinates of both ends of the arrowhead
        final double x3 = x2 + hs * Math.cos(angleStraight + arrowAngle);
        final double y3 = y2 + hs * Math.sin(angleStraight + arrowAngle);
        final double x4 = x2 + hs * Math.cos(angleStraight - arrowAngle);
        final double y4 = y2 + hs * Math.sin(angleStraight - arrowAngle);

        hintPath.lineTo((float)x3, (float)y3);
        // Return to the tip so the second barb starts there rather than at the end of the first.
        hintPath.moveTo(x2, y2);
        hintPath.lineTo((float)x4, (float)y4);

        canvas.drawPath(hintPath, hintLinePaint);
        // hintPath is a shared field, so resetting it keeps the next call from drawing this arrow
        // again.
        hintPath.reset();
    }
	private void drawBitmapPiece(final Canvas canvas, final int x, final int y, final int piece) {
		// Codes that pieceIndex does not know, including 0 for an empty square, draw nothing.
		final int index = pieceIndex(piece);
		if (index != -1) {
			final Rect rect = new Rect(0, 0, squareSize, squareSize);
			// y is the square's bottom edge, so the square-sized rect is moved up by one square;
			// the bitmap is scaled to fill it.
			rect.offset(x, y - squareSize);
			canvas.drawBitmap(pieceBitmaps[index], null, rect, blackLabelPaint);
		}
	}
    private void drawTextPiece(final Canvas canvas, final int x, final int y, final int piece) {
    	final String[] str = pieceLabels(piece);
    	// pieceLabels returns nulls for unknown codes, so they draw nothing; code 0 gives empty
    	// strings.
    	if (str[0] != null) {
    		canvas.drawText(str[0], x, y, whiteLabelPaint);
    	}
    	if (str[1] != null) {
    		canvas.drawText(str[1], x, y, blackLabelPaint);
    	}
	}
    private void initPaints() {
        initLabelPaints();
        selectPaint = new Paint();
        selectPaint.setColor(Color.parseColor("#464646"));
        selectPaint.setStyle(Paint.Style.STROKE);
        selectPaint.setAntiAlias(true);
        hintPaint = new Paint();
        // hintPaint fills the hover square in onDraw.
        hintPaint.setColor(Color.parseColor("#807c4202"));
        hintPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        hintPaint.setStrokeWidth(squareSize / 2);
        hintPaint.setAntiAlias(true);
        arrowPaint = new Paint();
        arrowPaint.setColor(Color.parseColor("#7c4202"));
        arrowPaint.setStyle(Paint.Style.STROKE);
        arrowPaint.setAntiAlias(true);
        coordinatePaint = new Paint();
        coordinatePaint.setColor(Color.BLACK);
        // The coordinate font is fixed and does not follow fontIndex.
        coordinatePaint.setTypeface(TypefaceCache.getTypeface(
        		getContext(), "fonts/Roboto-Bold.ttf"));
        coordinatePaint.setAntiAlias(true);
        hintLinePaint = new Paint();
        hintLinePaint.setColor(Color.parseColor(hintColorHex));
        hintLinePaint.setStyle(Paint.Style.STROKE);
        hintLinePaint.setAntiAlias(true);
    }
    /**
     * Codes 16 down to 11 map to 0 through 5 and 26 down to 21 map to 6 through 11, for example 14
     * to 2 and 24 to 8; any other code gives -1.
     */
    public static int pieceIndex(final int piece) {
    	switch (piece) {
        case 16:
			return 0;
        case 15:
			return 1;
        case 14:
			return 2;
		case 13:
			return 3;
		case 12:
			return 4;
		case 11:
			return 5;
		case 26:
			return 6;
		case 25:
			return 7;
		case 24:
			return 8;
		case 23:
			return 9;
		case 22:
			return 10;
		case 21:
			return 11;
		}
    	return -1;
    }
    /**
     * Row-major, so (3, 2) gives 19. The column is not checked, so (8, 0) aliases square 8;
     * onTouchEvent range-checks column and row itself first.
     */
    private int squareIndex(final int x, final int y) {
        return y * 8 + x;
    }
    /**
     * Each piece is two glyph strings in the label font, a white one and a black one drawn over
     * it.
     */
    private String[] pieceLabels(final int piece) {
    	String white = null;
    	String black = null;
    	switch (piece) {
		case 0:
			white = "";
			black = "";
			break;
		case 16:
			white = "e";
			black = "k";
			break;
		case 15:
			white = "g";
			black = "q";
			break;
		case 14:
			white = "h";
			black = "r";
			break;
		case 13:
			white = "i";
			black = "b";
			break;
		case 12:
			white = "j";
			black = "n";
			break;
		case 11:
			white = "o";
			black = "p";
			break;
		case 26:
			white = "e";
			black = "l";
			break;
		case 25:
			white = "g";
			black = "w";
			break;
		case 24:
			white = "h";
			black = "t";
			break;
		case 23:
			white = "i";
			black = "v";
			break;
		case 22:
			white = "j";
			black = "m";
			break;
		case 21:
			white = "p";
			black = "o";
			break;
		}
    	return new String[] {white, black};
	}
    /**
     * Accepts 0 through 63; the -1 used for off-board points fails.
     */
    private boolean isValidSquare(final int i) {
        return !(i < 0 || i >= 64);
    }
	/**
	 * Stores the caller's array itself, so the drop-cancel path in onTouchEvent writes into it; it
	 * also cuts short any running animation.
	 */
	public void setBoard(final byte[] b) {
        animating = false;
        board = b;
        invalidate();
    }
    public void setSideColor(final int s) {
        sideColor = s;
        // Other values index lightColors and darkColors in drawBoard, which hold four entries.
        if (sideColor == MAPLE_COLOR_SCHEME) {
        	darkWoodBitmap = BitmapFactory.decodeResource(getResources(), ResourceIds.Drawable2.maple_b);
        	lightWoodBitmap = BitmapFactory.decodeResource(getResources(), ResourceIds.Drawable2.maple_w);
        }
    }
    public void setLabelColor(final int s) {
        coordinatePaint.setColor(s);
    }
    void drawDragPiece(final Canvas canvas, final int x, final int y, final int p) {
        drawPiece(canvas, x, y, p);
    }
    public void setFontIndex(final int index) {
        fontIndex = index;
        // Index 2 switches to bitmap pieces; any other index reloads the label typeface from
        // FONT_FILES.
        if (isBitmapStyle(index)) {
            loadPieceBitmaps(AppConstants.PIECE_IMAGES);
        } else {
            initLabelPaints(); // Load new fonts
        }
    }
    public void setListener(final MoveListener li) {
        listener = li;
    }
    public void updateTextSize(float f) {
        // Coordinates use a smaller size than pieces: a 96 px square gives labels of about 27 px,
        // while piece glyphs take 96 px, or 94 px with font index 1.
        coordinatePaint.setTextSize(f / 3.5f);
        if (fontIndex == 1) {
            f -= 2;
        }
        whiteLabelPaint.setTextSize(f);
        blackLabelPaint.setTextSize(f);
    }

    /**
     * onSquareSelected fires on each touch-down that lands on the board, whether the square is
     * empty or not; onMoveRequested fires when a drag ends on a different square, always with
     * flags 0 from this view.
     */
    public interface MoveListener {
        	public void onMoveRequested(
        			int fromX, int fromY, int toX, int toY, int flags);

        public void onSquareSelected(int x, int y);
    }
    public void setSelection(final int x, final int y) {
        // Either coordinate at -1 clears the selection; setting or clearing it also drops the
        // last-move outline.
        hasLastMove = false;
        if (x == -1 || y == -1) {
            hasSelection = false;
        } else {
            highlightX = x;
            highlightY = y;
            hasSelection = true;
        }
        invalidate();
    }
    public void checkMove(final int xa, final int ya, final int xb, final int yb) {
        final int a = squareIndex(xa, ya);
        final int b = squareIndex(xb, yb);

        if (isValidSquare(a)) {
        	isValidSquare(b);
    	}
        isValidSquare(b);
    }
    public void animateMove(final byte[] newBoard, final int fromX, final int fromY,
    		final int toX, final int toY) {
    	// The piece was already dragged to its target, so gliding it there again would repeat the
    	// move on screen.
    	if (skipAnimation) {
    		skipAnimation = false;
    		setBoard(newBoard);
    		return;
    	}
    	final byte[] oldBoard = board;
    	final int fromIndex = squareIndex(fromX, fromY);
    	final int toIndex = squareIndex(toX, toY);
    	// Animates only a plain move: the from-square was occupied and is now empty, and the
    	// to-square is now occupied. The sign checks matter because squareIndex(-1, 1) is 7, which
    	// isValidSquare accepts.
    	final boolean valid = oldBoard != null
    			&& newBoard != null
    			&& fromX >= 0
    			&& fromY >= 0
    			&& toX >= 0
    			&& toY >= 0
    			&& !(fromX == toX && fromY == toY)
    			&& isValidSquare(fromIndex)
    			&& isValidSquare(toIndex)
    			&& oldBoard[fromIndex] != 0
    			&& newBoard[fromIndex] == 0
    			&& newBoard[toIndex] != 0;
    	if (!valid) {
    		setBoard(newBoard);
    		return;
    	}
    	board = newBoard;
    	// The piece comes from the new board, so what glides is whatever now sits on the target
    	// square.
    	animPiece = board[toIndex];
    	animFromX = fromX;
    	animFromY = fromY;
    	animToX = toX;
    	animToY = toY;
    	 animStartTime = AnimationUtils.currentAnimationTimeMillis();
    	animating = true;
    	invalidate();
    }
    boolean isBitmapStyle(final int i) {
        return i == 2;
    }
    public void updateLayout(final Canvas canvas) {
        // Reserves a border of one 32nd of the width before fitting 8 squares; for an 800 x 800
        // view that is 25 px, so squareSize = 775 / 8 = 96.
        final int border = getWidth() / 8 / 4;
        final int w = getWidth() - border;
        final int h = getHeight() - border;
        squareSize = Math.min(w / 8, h / 8);
        updateTextSize(squareSize);
        darkWoodBitmap = BitmapFactory.decodeResource(getResources(), ResourceIds.Drawable2.maple_b);
        lightWoodBitmap = BitmapFactory.decodeResource(getResources(), ResourceIds.Drawable2.maple_w);
    }
    public void clearHover() {
    	hasHover = false;
    	invalidate();
    }
    /**
     * Coordinates are in squares; onDraw fills that square with hintPaint, inset by 1 px.
     */
    public void setHover(final int x, final int y) {
    	hoverX = x;
    	hoverY = y;
    	hasHover = true;
    	invalidate();
    }
    public void drawBoard(final Canvas canvas, final byte[] b, final int sideColor) {
        // Row 0 is at the top and (0, 0) is light, because light squares are where row and column
        // parity match.
        for (int yy = 0; yy < 8; ++yy) {
            for (int xx = 0; xx < 8; ++xx) {
                final int xa = xx * squareSize;
                final int xb = xa + squareSize;
                final int ya = yy * squareSize;
                final int yb = ya + squareSize;

                if (sideColor == MAPLE_COLOR_SCHEME) {
                	final Rect rect = new Rect(0, 0, squareSize, squareSize);
                	rect.offset(xa, ya);
                	canvas.drawBitmap(((yy & 1) == (xx & 1) ? lightWoodBitmap : darkWoodBitmap),
                			null, rect, squarePaint);
                } else {
	                int color = lightColors[sideColor];
	                if ((yy & 1) != (xx & 1)) {
	                	color = darkColors[sideColor];
	                }
	                squarePaint.setColor(color);
	                canvas.drawRect(xa, ya, xb, yb, squarePaint);
                }
                if (b != null) {
                    final int r = yy * 8 + xx;
                    // Skips the piece being dragged, which drawDragPiece paints at the finger, and
                    // the animation target, which drawAnimation paints in motion.
                    if (!dragging || pressX != xx || pressY != yy) {
                    	if (!animating || animToX != xx || animToY != yy) {
                    		// drawPiece takes the bottom edge of the square, hence yy + 1.
                    		drawPiece(canvas, xa, (yy + 1) * squareSize, b[r]);
                    	}
                    }
                } else {
                	log("board is null");
                }
            }
        }
	}
    protected void drawSelection(final Canvas canvas) {
    	// The stroke is 5% of a square and the outline sits 1 px inside the square's edges;
    	// drawLastMoveHighlight draws with the same paint.
    	selectPaint.setStrokeWidth((float) (squareSize * 0.05));
    	final int xa = highlightX * squareSize;
        final int xb = xa + squareSize;
        final int ya = highlightY * squareSize;
        final int yb = ya + squareSize;
        canvas.drawRect(xa + 1, ya + 1, xb - 1, yb - 1, selectPaint);
    }
    /**
     * from and to are {x, y}; they are stored swapped and cast to byte, and the hint stays until
     * clearHint.
     */
    public void setHint(final int[] from, final int[] to) {
      hasHint = true;
      this.hintFrom[0] = (byte) from[1];
      this.hintFrom[1] = (byte) from[0];
      this.hintTo[0] = (byte) to[1];
      this.hintTo[1] = (byte) to[0];
      invalidate();
    }
    protected final void drawPiece(final Canvas canvas, final int x, final int y, final int piece) {
        if (isBitmapStyle(fontIndex)) {
            drawBitmapPiece(canvas, x, y, piece);
        } else {
            drawTextPiece(canvas, x, y, piece);
        }
    }
    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // squareSize is recomputed before any layer uses it; the layers follow in this order so
        // later ones draw over earlier ones.
        updateLayout(canvas);

        drawBoard(canvas, board, sideColor);
        if (hasSelection) {
        	drawSelection(canvas);
        }
        if (hasLastMove) {
        	drawLastMoveHighlight(canvas);
		}
        if (hasHover) {
        	canvas.drawRect(hoverX * squareSize + 1, hoverY * squareSize + 1,
        			(hoverX + 1) * squareSize - 1, hoverY * squareSize + squareSize - 1,
        			hintPaint);
		}
        if (drawArrow) {
        	drawArrow(canvas);
        }
        if (dragging) {
            drawDragPiece(canvas, dragX, dragY, dragPiece);
        }
        if (showCoordinates) {
        	drawCoordinates(canvas);
        }

        if (hasHint) {
        	drawHint(canvas);
        }
        if (animating) {
        	drawAnimation(canvas);
        }
    }
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Makes the view square with a side that is a multiple of 8: a 1000 x 700 measure gives
        // min(125, 87) = 87, so 696 x 696.
        final int minDimension = Math.min(getMeasuredWidth() / 8, getMeasuredHeight() / 8);
        final int boardDimension = minDimension * 8;
        setMeasuredDimension(boardDimension, boardDimension);
    }
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }

        // The touch point is moved up and left by a third of a square for placing the dragged
        // piece. Squares are mapped from the untranslated point.
        final int translationOffset = squareSize / 3;
        final int x = (int) event.getX() - translationOffset;
        final int y = (int) event.getY() - translationOffset;

        final int[] xy = squareAt(event.getX(), event.getY(), translationOffset);
        final int xx = xy[0];
        final int yy = xy[1];

        // A point off the board (e.g. left of file a) is no square.
        final int xy2 = xx < 0 || xx > 7 || yy < 0 || yy > 7 ? -1 : squareIndex(xx, yy);

        switch (event.getAction()) {
        case MotionEvent.ACTION_MOVE:
            // Only a down on an occupied square starts a drag. With s = 96 and a touch at (500,
            // 500), dragX = 444 and dragY = 516, so the piece spans 444 to 540 across and 420 to
            // 516 down, above and left of the finger.
            if (dragPiece != 0) {
                dragX = x - squareSize / 4;
                dragY = y + squareSize / 2;
                if (dragging) {
                    dropX = xx;
                    dropY = yy;
                    invalidate();
                } else {
                    // The first move only switches dragging on; the drop square is tracked from
                    // the next move.
                    dragging = true;
                    if (isValidSquare(xy2)) {
                        invalidate();
                    }
                }
            }
            break;
        case MotionEvent.ACTION_DOWN:
            // Cleared first so a down off the board or on an empty square cannot drag the previous
            // piece.
            dragPiece = 0;
            if (isValidSquare(xy2)) {
                dragPiece = board[xy2];
                pressX = xx;
                pressY = yy;
                if (listener != null) {
                    listener.onSquareSelected(xx, yy);
                }
            }
            break;
        case MotionEvent.ACTION_UP:
            if (dragging) {
                dragging = false;
                // Released off the board: the piece goes back to its press square, which drawBoard
                // shows again now that dragging is false.
                if (!isValidSquare(xy2) || xx >= 8 || yy >= 8) {
                    final int s = squareIndex(pressX, pressY);
                    if (isValidSquare(s)) {
                        board[s] = dragPiece;
                        invalidate();
                    }
                } else {
                    capturedPiece = board[xy2];
                    invalidate();
                    dragPiece = 0;
                    // The move is reported only when the drop square differs from the press
                    // square; dropping on the press square leaves the board as it was.
                    if (pressX != xx || pressY != yy) {
                        if (listener != null) {
                            skipAnimation = true;
                            listener.onMoveRequested(pressX, pressY, xx, yy, 0);
                        }
                    }
                }
            }
            break;
        }

        // Returns true while a drag is in progress; otherwise the base View decides.
        return dragging ? true : super.onTouchEvent(event);
    }
    /**
     * Maps a pixel to a square by flooring, so points left of or above the board give negative
     * indices; xyTranslate is not applied.
     */
    int[] squareAt(final float x, final float y, final int xyTranslate) {
        return new int[] {
                (int) Math.floor(x / squareSize),
                (int) Math.floor(y / squareSize),
        };
    }
    public void clearSelection() {
      hasSelection = false;
      invalidate();
    }
    public void clearHint() {
      hasHint = false;
      invalidate();
    }
    protected void drawLastMoveHighlight(final Canvas canvas) {
    	final int xa = lastFromX * squareSize;
    	final int xb = xa + squareSize;
        final int ya = lastFromY * squareSize;
        final int yb = ya + squareSize;
        canvas.drawRect(xa + 1, ya + 1, xb - 1, yb - 1, selectPaint);
    }
    public void setLastMove(final int fromX, final int fromY, final int toX, final int toY) {
        // The to-square becomes the selection outline and the from-square gets the last-move
        // outline; -1 in either clears only that part.
        if (toX == -1 || toY == -1) {
            hasSelection = false;
        } else {
            highlightX = toX;
            highlightY = toY;
            hasSelection = true;
        }
        if (fromX == -1 || fromY == -1) {
            hasLastMove = false;
        } else {
            lastFromX = fromX;
            lastFromY = fromY;
            hasLastMove = true;
        }
        invalidate();
    }
    public void showMove(final byte[] b,
			final int x1, final int y1, final int x2, final int y2,
			final boolean arrow) {
		// The arrow reuses highlightX and highlightY, so it starts from the square the selection
		// uses; setBoard also stops any animation.
		highlightX = x1;
		highlightY = y1;
		arrowDestX = x2;
		arrowDestY = y2;
		drawArrow = arrow;
		setBoard(b);

	}
}
