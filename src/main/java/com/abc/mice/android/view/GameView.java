/*
 * Draws the card game screen onto a SurfaceView from its own render thread, redrawing everything
 * each frame from the shared GameData singleton and its current User. The user's state picks the
 * screen: the lobby, or the room with cards, bets, bonuses, hand rankings, prizes and the icons.
 * Card images are looked up through the deck chosen in shared preferences, which also sets the
 * global Constant.CARD_VERSION, then scaled and kept in a cache keyed by resource, size and
 * dimming. onResumeMySurfaceView must run before onPauseMySurfaceView, which stops the loop and
 * waits for the thread to end.
 */
package com.abc.mice.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.abc.mice.R;
import com.abc.mice.android.DynamicConstant;
import com.abc.mice.android.GameData;
import com.abc.mice.android.model.Card;
import com.abc.mice.android.model.User;
import com.abc.mice.android.util.Constant;
import com.abc.mice.android.util.GameState;
import com.abc.mice.android.util.Utility;
import com.abc.mice.desktop.CardFactory;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@SuppressLint("DefaultLocale")
public class GameView extends SurfaceView implements Runnable {
    /**
     * One Paint serves all drawing, so each paint method sets its own color and text size first;
     * values left by an earlier call carry over.
     */
    Paint paint = new Paint();

    DynamicConstant dynamicConstant;

    GameData gameData = GameData.getInstance();
    Bitmap bitmapLeft;
    Bitmap bitmapRight;
    Bitmap bitmapIn;
    Bitmap bitmapOut;
    Bitmap bitmapMenu;
    Bitmap bitmapBet;
    Bitmap bitmapFold;
    SurfaceHolder surfaceHolder;

    /**
     * Only outWidth and outHeight are used, to hold the card size in pixels; these options are
     * passed to no decode call.
     */
    BitmapFactory.Options options = new BitmapFactory.Options();
    /**
     * Bitmap cache keyed as "id.width.height.transform"; entries are only removed by the clear in
     * init.
     */
    Map<String, Bitmap> map = new TreeMap<String, Bitmap>();

    Thread thread = null;
    /**
     * Volatile so that the render thread sees the stop set by onPauseMySurfaceView from another
     * thread.
     */
    volatile boolean running = false;

    public GameView(Context context) {
        super(context);
        init();
    }

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Each constructor ends here, so icons are decoded and every card in CardFactory.listCard is
     * cached undimmed before the first frame.
     */
    private void init() {
        dynamicConstant = new DynamicConstant(getContext());

        bitmapLeft = BitmapFactory.decodeResource(getResources(), R.drawable.colokan_left, null);
        bitmapRight = BitmapFactory.decodeResource(getResources(), R.drawable.colokan_right, null);
        bitmapIn = BitmapFactory.decodeResource(getResources(), R.drawable.coin_in, null);
        bitmapOut = BitmapFactory.decodeResource(getResources(), R.drawable.coin_out, null);
        bitmapMenu = BitmapFactory.decodeResource(getResources(), R.drawable.tangkas, null);
        bitmapBet = BitmapFactory.decodeResource(getResources(), R.drawable.bet, null);
        bitmapFold = BitmapFactory.decodeResource(getResources(), R.drawable.fold, null);

        map.clear();
        // The float card size is truncated by the cast, e.g. 72.8 becomes 72, and all card drawing
        // and caching uses this truncated size.
        options.outHeight = (int) dynamicConstant.cardHeight;
        options.outWidth = (int) dynamicConstant.cardWidth;
        // preload the scaled card images into the cache
        for (Card card : CardFactory.listCard) {
            getImage(getCardId(card.getRank() + card.getSuit()), options.outWidth, options.outHeight, 0);
        }

        surfaceHolder = getHolder();
        paint.setAntiAlias(true);
    }

    /**
     * Multiplies by the screen density, e.g. 16 dp at density 2.0 gives 32 px.
     */
    public float dp2px(float dp) {
        return getContext().getResources().getDisplayMetrics().density * dp;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paintAll(canvas);
    }

    /**
     * The whole view is filled black first so every frame starts from the same background; with no
     * user, only that black frame is shown.
     */
    protected void paintAll(Canvas canvas) {
        paint.setColor(Color.BLACK);
        canvas.drawRect(0f, 0f, getWidth(), getHeight(), paint);

        User user = gameData.getUser();
        if (user == null) {
            return;
        }
        if (gameData.getNotification() != null && gameData.getNotification().length() > 0) {
            paint.setColor(Color.WHITE);
            paint.setTextSize(dynamicConstant.gameFontSize);
            canvas.drawText(gameData.getNotification(), gameData.getPosX(), dynamicConstant.notificationStartY, paint);
        }

        // Any state other than LOBBY draws the room.
        if (user.state == GameState.LOBBY.getState()) {
            paintLobby(canvas);
        } else {
            paintRoom(canvas);
        }
    }

    /**
     * Rows are spaced in font-size units below roomStartY: the FUL line at 0, CREDIT at 1, the
     * balance at 2, BET at 3, bets from 4 and bonuses from 5. With sy 100 and font size 20, the
     * first bet sits at 180 and the first bonus at 200, in a column 50 px to the left.
     */
    void paintLeftSide(Canvas canvas) {
        User user = gameData.getUser();
        float x = dynamicConstant.cardStartX;
        float sy = dynamicConstant.roomStartY;
        float fontSize = dynamicConstant.gameFontSize;

        paint.setColor(Color.WHITE);
        paint.setTextSize(fontSize);

        if (user.colokan != null) {
            // Updates GameData's colokan from the user's value before its string is drawn on the
            // next line.
            gameData.setColokan(gameData.findColokan(user.colokan));
        }

        canvas.drawText("F U L = " + gameData.getStringColokan(), x, sy, paint);

        canvas.drawText("B E T", x, sy + fontSize * 3, paint);

        paint.setColor(Color.GREEN);
        canvas.drawText("C R E D I T", x, sy + 1.f * fontSize, paint);
        canvas.drawText(Utility.pad(user.roomBalance, 12, "  "), x + 50, sy + 2.f * fontSize, paint);

        {
            String[] bets = gameData.getArrayBet();

            // The user's betHistory, split on ";", replaces GameData's default bets; its first
            // entry is drawn yellow.
            if (user.betHistory != null) {
                bets = user.betHistory.split(";");
            }

            float y = sy + 4.f * fontSize;

            for (int i = 0; i < bets.length; i++) {
                if (i == 0) {
                    paint.setColor(Color.YELLOW);
                } else {
                    paint.setColor(Color.WHITE);
                }
                canvas.drawText(Utility.pad(bets[i], 12, "  "), x + 50, y, paint);
                y += fontSize;
            }
        }

        {
            float y = sy + 5.f * fontSize;

            String[] bonuses = gameData.getArrayBonus();
            if (user.arrayUserBonus != null) {
                bonuses = user.arrayUserBonus;
            }
            for (int i = 0; i < bonuses.length; i++) {
                // Only the entry at the last index of GameData's bonus array is drawn red,
                // whichever array is being drawn.
                if (i == gameData.getArrayBonus().length - 1) {
                    paint.setColor(Color.RED);
                } else {
                    paint.setColor(Color.GREEN);
                }

                // Bonuses equal to "0" are skipped but still use up a row, so the rows below keep
                // their places.
                if (!bonuses[i].equals("0")) {
                    canvas.drawText(Utility.pad(bonuses[i], 5, "  "), x, y, paint);
                }
                y += fontSize;
            }
        }
    }

    /**
     * The "cardType" preference, defaulting to "Disney", maps Purple, Modern and Disney to v1_,
     * v2_ and v3_; any other value leaves Constant.CARD_VERSION unchanged. A null card gives that
     * deck's qq drawable; otherwise the name is the version plus the lowercased card, so with
     * Modern selected "AB" resolves to v2_ab in package com.abc.mice. getIdentifier returns 0 when
     * no such drawable exists.
     */
    int getCardId(String card) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        String cardType = preferences.getString("cardType", "Disney");
        if (cardType.equals("Purple")) {
            Constant.CARD_VERSION = "v1_";
        } else if (cardType.equals("Modern")) {
            Constant.CARD_VERSION = "v2_";
        } else if (cardType.equals("Disney")) {
            Constant.CARD_VERSION = "v3_";
        }

        // card back of the selected deck, used when no card is given
        int cardId = R.drawable.v1_qq;
        if (Constant.CARD_VERSION.startsWith("v2")) {
            cardId = R.drawable.v2_qq;
        }
        if (Constant.CARD_VERSION.startsWith("v3")) {
            cardId = R.drawable.v3_qq;
        }

        if (card != null) {
            cardId =
                    getResources().getIdentifier(Constant.CARD_VERSION + card.toLowerCase(), "drawable", "com.abc.mice");
        }

        return cardId;
    }

    /**
     * A null card gives the selected deck's qq drawable; otherwise the card's rank plus suit goes
     * to the String overload, which reads the preference again.
     */
    int getCardId(Card card) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        String cardType = preferences.getString("cardType", "Disney");
        if (cardType.equals("Purple")) {
            Constant.CARD_VERSION = "v1_";
        } else if (cardType.equals("Modern")) {
            Constant.CARD_VERSION = "v2_";
        } else if (cardType.equals("Disney")) {
            Constant.CARD_VERSION = "v3_";
        }

        int cardId = R.drawable.v1_qq;
        if (Constant.CARD_VERSION.startsWith("v2")) {
            cardId = R.drawable.v2_qq;
        }
        if (Constant.CARD_VERSION.startsWith("v3")) {
            cardId = R.drawable.v3_qq;
        }

        if (card != null) {
            cardId = getCardId(card.getRank() + card.getSuit());
        }

        return cardId;
    }

    /**
     * On a cache miss, decodes the full resource and scales it with filtering to width by height.
     * Transform 1 also passes the result through Utility.changeBitmapContrastBrightness with
     * 0.33333333f and 0 to dim it. Other values give the plain scaled image but are cached under
     * their own key, e.g. "id.72.100.1" and "id.72.100.0" are separate entries.
     */
    public Bitmap getImage(int id, int width, int height, int transform) {
        String key = "" + id + "." + width + "." + height + "." + transform;
        Bitmap ret = map.get(key);
        if (ret == null) {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), id);
            ret = Bitmap.createScaledBitmap(bmp, width, height, true);
            if (transform == 1) {
                ret = Utility.changeBitmapContrastBrightness(ret, 0.33333333f, 0);
            }
            map.put(key, ret);
        }
        return ret;
    }

    /**
     * Odd indices are drawn lower by cardDeltaY, so the row is staggered, and x moves right by
     * cardDeltaX for each card drawn.
     */
    void paintCard(Canvas canvas) {
        float y = dynamicConstant.cardStartY;
        float x = dynamicConstant.cardStartX;
        float dy;
        User user = gameData.getUser();

        if (user.userCard == null) {
            // Without dealt cards, the first getDisplayCard entries of the animation array are
            // drawn; if not animating, instruction text is shown only in the ROOM state.
            if (gameData.isAnimationCard()) {
                for (int i = 0; i < gameData.getDisplayCard(); i++) {
                    dy = 0;
                    if (i % 2 == 1) {
                        dy = dynamicConstant.cardDeltaY;
                    }

                    // In a layout preview, plain blue rectangles of card size stand in for the
                    // images, which are not loaded there.
                    if (isInEditMode()) {
                        Rect rect = new Rect((int) x, (int) (y + dy), (int) (x + options.outWidth), (int) (y + dy + options.outHeight));
                        paint.setColor(Color.BLUE);
                        paint.setStyle(Paint.Style.FILL_AND_STROKE);
                        canvas.drawRect(rect, paint);
                    } else {
                        Bitmap card =
                                getImage(getCardId(gameData.getArrayCardAnimation()[i]), options.outWidth, options.outHeight, 0);
                        canvas.drawBitmap(card, x, y + dy, paint);
                    }

                    x += dynamicConstant.cardDeltaX;
                }
            } else {
                if (user.state == GameState.ROOM.getState()) {
                    paint.setColor(Color.WHITE);
                    paint.setTextSize(dynamicConstant.gameFontSize);
                    canvas.drawText("BET to deal bet / deal max 50", dynamicConstant.centerX, dynamicConstant.centerY,
                            paint);
                    canvas.drawText("FOLD to deal all card", dynamicConstant.centerX, dynamicConstant.centerY2, paint);
                }
            }
        } else {
            // The user's card string is parsed into cards, and each card's mask value controls how
            // it is shown: below 2 it is not drawn and x does not advance, so later cards close
            // the gap.
            List<Card> cards = CardFactory.listCardFromString(user.userCard);

            for (int i = 0; i < cards.size(); i++) {
                if (user.mask[i] >= 2) {
                    dy = 0;
                    if (i % 2 == 1) {
                        dy = dynamicConstant.cardDeltaY;
                    }

                    Card card = cards.get(i);
                    // the second and fourth cards stay face down until their mask reaches 3
                    if ((i == 1 || i == 3) && user.mask[i] < 3) {
                        card = null;
                    }

                    // dim cards that are not part of the best hand
                    boolean transform = false;
                    // Dimming needs userWinIndex to differ from the hand ranking array's length, a
                    // bestCard, and a mask of at least 4. It applies when the character at
                    // position i of userCard does not occur in bestCard.
                    if (user.userWinIndex != gameData.getArrayHandRanking().length && user.bestCard != null
                            && user.mask[i] >= 4 && user.bestCard.indexOf(user.userCard.charAt(i)) == -1) {
                        transform = true;
                    }

                    Bitmap bitmap = getImage(getCardId(card), options.outWidth, options.outHeight, transform ? 1 : 0);
                    canvas.drawBitmap(bitmap, x, y + dy, paint);

                    x += dynamicConstant.cardDeltaX;
                }
            }
        }
    }

    private void paintLobby(Canvas canvas) {
        User user = gameData.getUser();
        paint.setColor(Color.GREEN);
        paint.setTextSize(dynamicConstant.gameFontSize);
        canvas.drawText(user.username.toUpperCase(), dynamicConstant.usernameStartX, dynamicConstant.roomStartY, paint);
        canvas.drawText(user.userBalance, dynamicConstant.userBalanceStartX, dynamicConstant.roomStartY, paint);

        canvas.drawBitmap(bitmapMenu, null, dynamicConstant.rectMenuLobby, paint);
        paint.setColor(Color.WHITE);
        canvas.drawText("Tap AsiaTangkas icon to open menu", dynamicConstant.centerX, dynamicConstant.rectMenuLobby.bottom,
                paint);
    }

    /**
     * Cards and the left column are drawn first, then the ranking and prize table, the status line
     * and the icons.
     */
    private void paintRoom(Canvas canvas) {
        User user = gameData.getUser();

        paintCard(canvas);

        paintLeftSide(canvas);

        float y = dynamicConstant.roomStartY;
        float fontSize = dynamicConstant.gameFontSize;
        paint.setTextSize(fontSize);

        String[] arrayHandRanking = gameData.getArrayHandRanking();
        // Rows move down by fontSize minus one; indices 0, 2 and 4 are red, other even indices
        // yellow and odd ones white.
        for (int i = 0; i < arrayHandRanking.length; i++) {
            if (i == 0 || i == 2 || i == 4) {
                paint.setColor(Color.RED);
            } else if (i % 2 == 0) {
                paint.setColor(Color.YELLOW);
            } else {
                paint.setColor(Color.WHITE);
            }

            int sum = 0;
            for (int j = 0; j < user.mask.length; j++) {
                sum += user.mask[j];
            }
            // blink the winning hand once all cards are fully revealed
            if (user.userWinIndex == i && sum == 7 * 4 && gameData.isBlack()) {
                paint.setColor(Color.BLACK);
            }

            canvas.drawText(arrayHandRanking[i], dynamicConstant.handRankStartX, y, paint);
            canvas.drawText(Utility.pad(user.arrayPrizeValue[i], 8, "  "), dynamicConstant.prizeValueStartX, y, paint);
            y += fontSize - 1;
        }

        paint.setColor(Color.GREEN);
        paint.setTextSize(fontSize);
        canvas.drawText(user.roomNumber, 15.f, dynamicConstant.statusStartY, paint);
        canvas.drawText(user.username.toUpperCase(), dynamicConstant.usernameStartX, dynamicConstant.statusStartY, paint);
        canvas.drawText(user.userBalance, dynamicConstant.userBalanceStartX, dynamicConstant.statusStartY, paint);

        // A null source rectangle draws each whole icon stretched into its target rectangle from
        // DynamicConstant.
        canvas.drawBitmap(bitmapLeft, null, dynamicConstant.rectLeft, paint);
        canvas.drawBitmap(bitmapRight, null, dynamicConstant.rectRight, paint);
        canvas.drawBitmap(bitmapIn, null, dynamicConstant.rectIn, paint);
        canvas.drawBitmap(bitmapOut, null, dynamicConstant.rectOut, paint);
        canvas.drawBitmap(bitmapMenu, null, dynamicConstant.rectMenu, paint);
        canvas.drawBitmap(bitmapBet, null, dynamicConstant.rectBet, paint);
        canvas.drawBitmap(bitmapFold, null, dynamicConstant.rectFold, paint);
    }

    /**
     * Starts a new render thread on each call, so each call must be matched by
     * onPauseMySurfaceView.
     */
    public void onResumeMySurfaceView() {
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Blocks the caller until the render thread finishes its current frame and exits, retrying the
     * join after each interruption. thread must already be set by onResumeMySurfaceView.
     */
    public void onPauseMySurfaceView() {
        boolean retry = true;
        running = false;
        while (retry) {
            try {
                thread.join();
                retry = false;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * onDraw is called directly on this thread with the canvas locked from the holder, hence the
     * WrongCall suppression.
     */
    @SuppressLint("WrongCall")
    @Override
    public void run() {
        while (running) {
            // Frames are skipped while the surface is not valid, such as before it is created or
            // after it is destroyed, since no canvas can be locked then.
            if (surfaceHolder.getSurface().isValid()) {
                Canvas canvas = surfaceHolder.lockCanvas();

                onDraw(canvas);

                // Posts the drawn frame and releases the canvas; every lockCanvas needs this call
                // before the next lock.
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

}
