/*
 * Draws a full-screen guide overlay that dims everything except one target view, then marks that
 * target with tip text, a pointing hand bitmap and, for some tips, a button. Tips are queued with
 * addTipInfo and shown through changeGoal or, on first measure, by a Handler: message 0 runs
 * initCanvas to build shade strips, text path and hand matrix from the target's on-screen rect,
 * message 2 steps the hand animation and message 1 dismisses. onDraw paints from the goal array
 * and matrix built there, and onTouchEvent advances to the next queued tip or dismisses.
 * Pull-refresh pages instead draw vertical text and a moving dashed arrow that redraws every
 * frame.
 */
package com.jalderix.mobile.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.quabevia.framework.log.NLog;
import com.jalderix.mobile.app.OtherConfApp;
import com.jalderix.mobile.data.TipInfo;
import com.jalderix.yic.R;

import java.util.LinkedList;

/**
 * 自定义提示控件
 */
public class TipView extends View {

    protected static final String TAG = "TipView";

    private Paint tipTextPaint;

    private Paint btnTextPaint;

    private Paint btnPaint;

    private Paint shadePaint;

    private Paint handPaint;

    private Paint arrowPaint;

    /**
     * Decoded once in init; its width and height offset most text paths and some button positions,
     * so it must exist before initCanvas runs.
     */
    private Bitmap hand;

    private Path textPath;

    private Path linePath;

    private Matrix matrix;

    private RectF btnRectf;

    /**
     * Message 0 lays the tip out, 1 dismisses the overlay, 2 steps the hand animation.
     */
    private Handler handler;

    /**
     * Raised by initCanvas once goal, paths and matrix exist; onDraw paints nothing while it is
     * false, and onDestroy lowers it.
     */
    private boolean refresh;

    /**
     * Animation step counter shared by the message-2 handler and makeEffects; changeGoal rewinds
     * it to 0 for each new tip.
     */
    private int roateIndex;

    /**
     * Queue whose first element is the tip on screen; addTipInfo pushes to the front, so the tip
     * added last is shown first, and touches remove the front to show the next.
     */
    private LinkedList<TipInfo> tips;

    private TipInfo tip;

    /**
     * Five rectangles as {left, top, right, bottom}: rows 0 to 3 are the shaded strips around the
     * target and row 4 the button; pull-refresh pages reuse row 4 for the text position and the
     * dash phase.
     */
    private float[][] goal;

    public enum Page {
        TIP_1,
        TIP_2,
        TIP_3,
        TIP_4,
        TIP_5,
        TIP_6,
        /** 充值提示 */
        RECHARGE_1, RECHARGE_2, RECHARGE_3, RECHARGE_4,
        ZQ_1, ZQ_2, ZQ_3, ZQ_4, ZQ_5, ZQ_6,
        /** 下拉刷新提示 */
        PULL_REFRESH_1, PULL_REFRESH_2
    }

    public TipView(Context context) {
        super(context);
    }

    public TipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 初始化页面
     * 
     * @param tipInfo
     */
    public void init(TipInfo tipInfo) {
        // Makes the view visible for the given tip and builds paints and the hand bitmap lazily,
        // so calling it for each new tip keeps those made earlier; nothing is positioned until
        // initCanvas runs.
        tip = tipInfo;
        setVisibility(View.VISIBLE);
        if (tipTextPaint == null) {
            tipTextPaint = new Paint();
            tipTextPaint.setAntiAlias(true);
            tipTextPaint.setColor(0xffEEB800);
            tipTextPaint.setTextSize(40);
        }
        // Button paints are made only the first time a tip carries button text, and stay for later
        // tips.
        if (tipInfo.btnText != null && btnPaint == null) {
            btnPaint = new Paint();
            btnPaint.setColor(0xff5EB130);
            btnPaint.setStrokeWidth(5);

            btnTextPaint = new Paint();
            btnTextPaint.setColor(0xffffffff);
            btnTextPaint.setTextSize(36);
        }

        if (handPaint == null) {
            handPaint = new Paint();
            handPaint.setDither(true);
            handPaint.setAntiAlias(true);

            hand = BitmapFactory.decodeResource(getResources(), R.drawable.hand);
        }

    }

    /**
     * 重置
     * 
     * @param tipInfo 提示信息, 为空时取队首
     */
    public void changeGoal(TipInfo tipInfo) {
        // With a null argument the queue's front is shown, so tips must then hold at least one
        // entry.
        roateIndex = 0;
        init(tipInfo == null ? tips.get(0) : tipInfo);
        if (handler == null) {
            initHandler();
        } else {
            // Drops any pending hand step of the old tip so two animations never run together,
            // then lays the new tip out after 100 ms.
            handler.removeMessages(2);
            handler.sendEmptyMessageDelayed(0, 100);
        }
    }

    /**
     * 添加提示语
     * 
     * @param tipInfo
     */
    public void addTipInfo(TipInfo tipInfo) {
        if (tips == null) {
            tips = new LinkedList<TipInfo>();
        }
        tips.addFirst(tipInfo);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first measure pass creates the handler, which schedules the first layout; later
        // passes leave it alone.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (handler == null) {
            initHandler();
        }
    }

    /** 初始化handler */
    private void initHandler() {
        // The no-argument Handler constructor binds to the calling thread's Looper, here the UI
        // thread from onMeasure or changeGoal; the first layout is posted 100 ms later.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                NLog.d(TAG, "------>handleMessage=%s", msg.what);
                switch (msg.what) {
                case 0:
                    initCanvas();
                    break;
                case 1:
                    onDestroy();
                    break;
                case 2:
                    // Slides the hand down 110 px (and 10 px right) every 500 ms while the counter
                    // stays below the target height minus 110; goal[3][1] - goal[1][3] is the
                    // height h. With h = 400 the counter goes 110, 220, 330 and stops after the
                    // third move.
                    if (tip.page == Page.RECHARGE_4) {
                        roateIndex += 110;
                        matrix.preTranslate(10, 110);
                        invalidate();
                        if (roateIndex < (goal[3][1] - goal[1][3] - 110)) {
                            handler.sendEmptyMessageDelayed(2, 500);
                        }
                    } else {
                        // Other pages wiggle the hand: odd steps turn it -3 degrees and even steps
                        // +3 about the bitmap's bottom-right corner, for ten steps, so five turns
                        // each way leave it at its starting angle.
                        roateIndex += 1;
                        matrix.preRotate(roateIndex % 2 != 0 ? -3 : 3, hand.getWidth(), hand.getHeight());
                        invalidate();
                        if (roateIndex < 10) {
                            // Removing first keeps at most one pending step even if one was
                            // already queued.
                            handler.removeMessages(2);
                            handler.sendEmptyMessageDelayed(2, 500);
                        }
                    }
                    break;
                }
            }
        };
        handler.sendEmptyMessageDelayed(0, 100);
    }

    /** 初始化画布 */
    private void initCanvas() {
        // 初始化待亮框
        int w = tip.goalView.getWidth();
        int h = tip.goalView.getHeight();
        // While the target has no width it has not been laid out, so the pass is re-posted every
        // 100 ms until it has.
        if (w == 0) {
            handler.sendEmptyMessageDelayed(0, 100);
            return;
        }
        Rect rect = new Rect();
        // The target's global visible rect is used directly as this view's drawing coordinates,
        // with the top raised 50 px.
        tip.goalView.getGlobalVisibleRect(rect);
        int poLeft = rect.left;
        int poTop = rect.top - 50;

        // For these pages the first pass only records poTop in the view tag. Drawing goes on once
        // a later pass finds the top below that value. Otherwise tag_itemv counts passes from 1 to
        // 3 while the layout settles, and after that the tip is drawn where the target stands.
        if (tip.page == Page.RECHARGE_2 || tip.page == Page.TIP_2) {
            // These tags live on the target view and nothing here clears them, so a later tip for
            // the same target whose count has reached 3 draws at once.
            Object tagValue = tip.goalView.getTag(R.string.tag_object);
            if (tagValue == null) {
                tip.goalView.setTag(R.string.tag_object, poTop);
                handler.sendEmptyMessageDelayed(0, 100);
                return;
            } else if (poTop <= Integer.parseInt(String.valueOf(tagValue))) {
                Object itemTag = tip.goalView.getTag(R.string.tag_itemv);
                if (itemTag == null) {
                    tip.goalView.setTag(R.string.tag_itemv, 1);
                    handler.sendEmptyMessageDelayed(0, 100);
                    return;
                }
                int itemIndex = Integer.parseInt(String.valueOf(itemTag));
                if (itemIndex < 3) {
                    tip.goalView.setTag(R.string.tag_itemv, ++itemIndex);
                    handler.sendEmptyMessageDelayed(0, 100);
                    return;
                }
            }
        }

        // Black at alpha 170 of 255 dims what lies beneath without hiding it.
        shadePaint = new Paint();
        shadePaint.setColor(Color.argb(170, 0, 0, 0));
        int ww = getWidth();
        int wh = getHeight();

        // 初始化提示条参数
        goal = new float[5][4];
        // 区域1
        goal[0][0] = 0;
        goal[0][1] = 0;
        goal[0][2] = poLeft;
        goal[0][3] = wh;
        // 区域2
        goal[1][0] = poLeft;
        goal[1][1] = 0;
        goal[1][2] = ww;
        goal[1][3] = poTop;
        // 区域3
        goal[2][0] = poLeft + w;
        goal[2][1] = poTop;
        goal[2][2] = ww;
        goal[2][3] = wh;
        // 区域4
        goal[3][0] = poLeft;
        goal[3][1] = poTop + h;
        goal[3][2] = poLeft + w;
        goal[3][3] = wh;

        // Button rects are 90 px tall and placed per page relative to the strips; for TIP_4 on a
        // 1080-wide view the button spans x 890 to 1065 and starts 50 px below poTop. Pages not
        // listed leave btnRectf untouched.
        if (tip.btnText != null) {
            switch (tip.page) {
            case TIP_4:
                goal[4][0] = goal[2][2] - 190;
                goal[4][1] = goal[1][3] + 50;
                goal[4][2] = goal[4][0] + 175;
                goal[4][3] = goal[4][1] + 90;
                btnRectf = new RectF(goal[4][0], goal[4][1], goal[4][2], goal[4][3]);
                break;
            case TIP_5:
                goal[4][0] = goal[2][2] - 220;
                goal[4][1] = goal[1][3] + 30;
                goal[4][2] = goal[4][0] + 200;
                goal[4][3] = goal[4][1] + 90;
                btnRectf = new RectF(goal[4][0], goal[4][1], goal[4][2], goal[4][3]);
                break;
            case RECHARGE_4:
                goal[4][0] = goal[2][2] / 2 - 100;
                goal[4][1] = goal[3][1] + 20;
                goal[4][2] = goal[4][0] + 200;
                goal[4][3] = goal[4][1] + 90;
                btnRectf = new RectF(goal[4][0], goal[4][1], goal[4][2], goal[4][3]);
                break;
            case ZQ_2:
                goal[4][0] = goal[0][2] - 30;
                goal[4][1] = goal[1][3] + hand.getHeight() + 70;
                goal[4][2] = goal[4][0] + 175;
                goal[4][3] = goal[4][1] + 90;
                btnRectf = new RectF(goal[4][0], goal[4][1], goal[4][2], goal[4][3]);
                break;
            case ZQ_3:
                goal[4][0] = goal[2][2] - 190;
                goal[4][1] = goal[1][3] + hand.getHeight() + 70;
                goal[4][2] = goal[4][0] + 175;
                goal[4][3] = goal[4][1] + 90;
                btnRectf = new RectF(goal[4][0], goal[4][1], goal[4][2], goal[4][3]);
                break;
            default:
                break;
            }
        }

        // Text follows a quadratic curve whose start, control and end points are offset from the
        // target and the hand bitmap's size per page; pull-refresh pages leave the path empty
        // because onDraw writes their text letter by letter.
        textPath = new Path();
        switch (tip.page) {
        case TIP_2:
            textPath.moveTo(goal[0][2] - 50 - hand.getWidth(), goal[1][3] + 160 + hand.getHeight());
            textPath.quadTo(goal[0][2] - hand.getWidth(), goal[1][3] + 150 + hand.getHeight(), goal[0][2] + 60
                    - hand.getWidth(), goal[1][3] + 120 + hand.getHeight());
            // A null view tag lets a touch on the target of the last tip post a delayed dismissal;
            // pull-refresh pages set it to true, which stops that.
            setTag(null);
            break;
        case TIP_1:
        case RECHARGE_1:
            textPath.moveTo(goal[2][0] - 60 + hand.getWidth(), goal[1][3] + 65 - hand.getHeight());
            textPath.quadTo(goal[1][2] - 30, goal[1][3] + 50 - hand.getHeight() - 50, goal[1][2] - 20, goal[1][3] + 50
                    - hand.getHeight() - 100);
            break;
        case TIP_3:
            textPath.moveTo(hand.getWidth() + 190, goal[1][3] + 65 + hand.getHeight());
            textPath.quadTo(hand.getWidth() + 260, goal[1][3] + 110 + hand.getHeight(), hand.getWidth() + 400, goal[1][3]
                    + 130 + hand.getHeight());
            break;
        case TIP_4:
        case TIP_5:
            textPath.moveTo(goal[1][2] / 2 + hand.getWidth() - 10, goal[1][3] + 65 + hand.getHeight());
            textPath.quadTo(goal[1][2] / 2 + 70 + hand.getWidth(), goal[1][3] + 130 + hand.getHeight(), goal[1][2] / 2
                    + 135 + hand.getWidth(), goal[1][3] + 150 + hand.getHeight());
            break;
        case RECHARGE_2:
            textPath.moveTo(goal[2][0] - 80 + hand.getWidth(), goal[3][1] - 60 + hand.getHeight());
            textPath.quadTo(goal[2][0] + hand.getWidth(), goal[3][1] + hand.getHeight() + 30, goal[2][0]
                    + hand.getWidth() + 100, goal[3][1] + hand.getHeight() + 80);
            setTag(null);
            break;
        case RECHARGE_3:
            textPath.moveTo(goal[1][2] / 2 + hand.getWidth() - 20, goal[3][1] - 60 + hand.getHeight());
            textPath.quadTo(goal[1][2] / 2 + hand.getWidth() + 80, goal[3][1] + hand.getHeight() + 30, goal[1][2] / 2
                    + hand.getWidth() + 180, goal[3][1] + hand.getHeight() + 80);
            break;
        case ZQ_1:
            textPath.moveTo(goal[0][2] - hand.getWidth(), goal[1][3] - 40 - hand.getHeight());
            textPath.quadTo(goal[0][2] + 15 - hand.getWidth(), goal[1][3] - hand.getHeight(), goal[0][2] + 70
                    - hand.getWidth(), goal[1][3] + 80 - hand.getHeight());
            break;
        case RECHARGE_4:
            textPath.moveTo(30, goal[4][1] + 36);
            textPath.quadTo(goal[2][2] / 2, goal[4][1] + 220, goal[2][2], goal[4][1] + 30);
            break;
        case PULL_REFRESH_1:
        case PULL_REFRESH_2:
            break;
        case ZQ_2:
            textPath.moveTo(20, goal[1][3] + hand.getHeight() - 150);
            textPath.quadTo((goal[0][2] - hand.getWidth()) / 2 - 60, goal[1][3] + hand.getHeight() + 60, goal[0][2]
                    + 20 - hand.getWidth(), goal[1][3] + 50 + hand.getHeight());
            break;
        case ZQ_4:
            textPath.moveTo(goal[0][2] - 170 - hand.getWidth(), goal[1][3] + hand.getHeight() + 50);
            textPath.quadTo(goal[0][2] - 60 - hand.getWidth(), goal[1][3] + hand.getHeight() + 60, goal[0][2] + 20
                    - hand.getWidth(), goal[1][3] + 50 + hand.getHeight());
            setTag(null);
            break;
        case ZQ_3:
            textPath.moveTo(20, goal[1][3] - 100);
            textPath.quadTo((goal[0][2] - hand.getWidth()) / 2 - 60, goal[1][3] + hand.getHeight() + 60, goal[0][2]
                    + 20 - hand.getWidth(), goal[1][3] + 50 + hand.getHeight());
            break;
        case ZQ_5:
        case ZQ_6:
            textPath.moveTo(goal[0][2] - 140 - hand.getWidth(), goal[1][3] + hand.getHeight() + 50);
            textPath.quadTo(goal[0][2] - 60 - hand.getWidth(), goal[1][3] + hand.getHeight() + 60, goal[0][2] + 20
                    - hand.getWidth(), goal[1][3] + 50 + hand.getHeight());
            break;
        default:
            break;
        }

        // postRotate turns the hand about its own top-left origin before postTranslate moves it
        // beside the target, so for TIP_1 the bitmap, turned -90 degrees, lands 60 px left of the
        // target's right edge and 50 px below poTop.
        matrix = new Matrix();
        switch (tip.page) {
        case TIP_1:
        case RECHARGE_1:
            matrix.postRotate(-90);
            matrix.postTranslate(goal[2][0] - 60, goal[1][3] + 50);
            break;
        case TIP_2:
            matrix.postRotate(90);
            matrix.postTranslate(goal[0][2] + 60, goal[1][3] + 110);
            break;
        case TIP_3:
            matrix.postTranslate(200, goal[1][3] + 50);
            break;
        case TIP_4:
        case TIP_5:
            matrix.postTranslate(goal[1][2] / 2, goal[1][3] + 50);
            break;
        case RECHARGE_2:
            matrix.postTranslate(goal[2][0] - 60, goal[3][1] - 60);
            break;
        case RECHARGE_3:
            matrix.postTranslate(goal[1][2] / 2, goal[3][1] - 60);
            break;
        case RECHARGE_4:
            matrix.postTranslate(goal[1][2] / 2, goal[1][3] + 60);
            break;
        case ZQ_1:
            matrix.postRotate(180);
            matrix.postTranslate(goal[0][2] + 60, goal[1][3] + 60);
            break;
        case ZQ_2:
        case ZQ_3:
        case ZQ_4:
        case ZQ_5:
        case ZQ_6:
            matrix.postRotate(90);
            matrix.postTranslate(goal[0][2] + 30, goal[1][3] + 50);
            break;
        case PULL_REFRESH_1:
        case PULL_REFRESH_2:
            matrix.postTranslate(goal[1][2] / 2, goal[1][3] + 50);

            // A 16 px stroke whose gradient repeats every 30 px along the diagonal; the dash
            // effect set in makeEffects turns it into moving chevrons.
            arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            arrowPaint.setStyle(Paint.Style.STROKE);
            arrowPaint.setStrokeWidth(16);
            arrowPaint.setColor(0xffEEB800);
            int[] colors = new int[] { 0xffffc238, 0xffff7d0b };
            Shader shader = new LinearGradient(0, 0, 30, 30, colors, null, Shader.TileMode.REPEAT); // 一个材质,打造出一个线条化的效果
            arrowPaint.setShader(shader);

            // Vertical line at the view's horizontal centre, since goal[1][2] is the view width,
            // from 50 px below poTop to 50 px above the target's bottom.
            linePath = new Path();
            linePath.moveTo(goal[1][2] / 2, goal[1][3] + 50);
            linePath.lineTo(goal[1][2] / 2, goal[3][1] - 50);

            setTag(true);
            break;
        default:
            break;
        }
        Log.d(TAG, "goalView:left=" + poLeft + ",top=" + poTop + ",w=" + w + ",h=" + h + ",ww=" + ww + ",wh=" + wh
                + "," + tip.page);
        // Only now is every field onDraw reads built, so refresh is raised last.
        refresh = true;
        invalidate();

        // 1秒后开始动画
        if (tip.page != Page.PULL_REFRESH_1 && tip.page != Page.PULL_REFRESH_2) {
            // Pull-refresh pages are animated by makeEffects from onDraw rather than by message 2.
            handler.sendEmptyMessageDelayed(2, 1000);
        }
    }

    private void makeEffects(float phase) {
        // Called from each pull-refresh onDraw, it advances one frame and invalidates again, so
        // the view redraws continuously while shown. The counter makes a pause then a slide: from
        // 0 it jumps to -101 and climbs by 2 per frame with the hand still, 51 frames up to 1;
        // after that each frame adds 8 and moves the hand 8 px down.
        if (roateIndex > 0) {
            roateIndex += 8;
            matrix.preTranslate(0, 8);
        } else if (roateIndex == 0) {
            roateIndex = -101;
        } else {
            roateIndex += 2;
        }
        // Once the slide covers the target height the counter and matrix restart, with the hand 20
        // px below poTop, 30 px higher than its first placement.
        if (roateIndex >= goal[3][1] - goal[1][3]) {
            roateIndex = -101;
            matrix = new Matrix();
            matrix.postTranslate(goal[1][2] / 2, goal[1][3] + 20);
        }
        // goal[4][3] is passed in as the dash phase and falls by 2 per frame, which shifts the
        // chevrons along the line; they are stamped every 50 px.
        goal[4][3] -= 2;
        arrowPaint.setPathEffect(new PathDashPathEffect(makePathDash(), 50, phase, PathDashPathEffect.Style.MORPH));
        invalidate();
    }

    /**
     * 路径效果 路径效果仍然是以 Path 为单位，不同的是 通过 Paint 的 setStyle(Style.STROKE) 或 setStyle(Style.FILL_AND_STROKE)
     * 设置了画线（或画线和填充）之后， 采用这个 Paint 绘制出的线会一段一段的虚线，而不是一条实线。 将 Path 和 PathEffect 对应到
     * Paint 上仍然使用的是 setPathEffect(PathEffect effect) 方法。
     */
    private Path makePathDash() {
        // A chevron 40 px wide and 60 px tall pointing along +x; MORPH bends each stamp to the
        // line, so the chevrons point in the line's direction.
        Path path = new Path();
        path.moveTo(30, 0);
        path.lineTo(0, -30);
        path.lineTo(10, -30);
        path.lineTo(40, 0);
        path.lineTo(10, 30);
        path.lineTo(0, 30);
        return path;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before initCanvas or after onDestroy.
        if (refresh) {
            // 绘制阴影
            canvas.drawRect(goal[0][0], goal[0][1], goal[0][2], goal[0][3], shadePaint);
            canvas.drawRect(goal[1][0], goal[1][1], goal[1][2], goal[1][3], shadePaint);
            canvas.drawRect(goal[2][0], goal[2][1], goal[2][2], goal[2][3], shadePaint);
            if (tip.page != Page.PULL_REFRESH_1 && tip.page != Page.PULL_REFRESH_2) {
                canvas.drawRect(goal[3][0], goal[3][1], goal[3][2], goal[3][3], shadePaint);
            } else {
                // Pull-refresh pages extend the fourth strip up to poTop, so the target itself is
                // dimmed as well.
                canvas.drawRect(goal[3][0], goal[1][3], goal[3][2], goal[3][3], shadePaint);
            }

            if (tip.btnText != null && btnRectf != null) {
                canvas.drawRoundRect(btnRectf, 10, 10, btnPaint);
                // Text baseline sits 33 px right of and 60 px below the button's top-left corner.
                canvas.drawText(tip.btnText, goal[4][0] + 33, goal[4][1] + 60, btnTextPaint);
            }
            if (tip.page == Page.PULL_REFRESH_1 || tip.page == Page.PULL_REFRESH_2) {
                // Text runs downward one character per line beside the hand; the += inside the
                // call moves the baseline 42 px before each draw, so with poTop 300 the first
                // character sits at y 392 and the second at 434.
                goal[4][0] = goal[1][2] / 2 + hand.getWidth() + 50;
                goal[4][1] = goal[1][3] + 50;
                for (char str : tip.tipText.toCharArray()) {
                    canvas.drawText(String.valueOf(str), goal[4][0], goal[4][1] += 42, tipTextPaint);
                }
                // Runs before the line and hand are drawn so they use this frame's new dash phase
                // and hand offset.
                makeEffects(goal[4][3]);
                canvas.drawPath(linePath, arrowPaint);
                canvas.drawBitmap(hand, matrix, handPaint);
            } else {
                canvas.drawTextOnPath(tip.tipText, textPath, 0, 0, tipTextPaint); // 第三个参数是个偏移量
                canvas.drawBitmap(hand, matrix, handPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is handled, and each event reports consumed unless a branch passes it
        // to super. The button's hit area reaches to 20 px from the view's right edge rather than
        // to the button's own right side.
        boolean result = true;
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            try {
                float x = event.getX();
                float y = event.getY();
                if (btnPaint != null && x > goal[4][0] && x < goal[2][2] - 20 && y > goal[4][1] && y < goal[4][3]) {
                    if (tip.btnText.equals(getResources().getString(R.string.know_text))) {
                        // Records the guide through OtherConfApp with -1, then tears the overlay
                        // down at once.
                        OtherConfApp.saveGuide(getContext(), -1);
                        onDestroy();
                        return true;
                    } else if (tip.btnText.equals(getResources().getString(R.string.next_text)) && tips != null
                            && tips.size() > 1) {
                        tips.removeFirst();
                        changeGoal(null);
                        return true;
                    }
                } else if (x > goal[1][0] && x < goal[2][0] && y < goal[3][1] && y > goal[1][3]) {
                    if (tips != null && tips.size() > 1) {
                        tips.removeFirst();
                        if (tip.btnText != null) {
                            changeGoal(null);
                            return true;
                        } else {
                            changeGoal(null);
                            result = super.onTouchEvent(event);
                        }
                    } else {
                        // On the last tip a target touch dismisses after 500 ms unless the view
                        // tag is set, as pull-refresh pages do; the event still goes to super.
                        if (getTag() == null) {
                            handler.sendEmptyMessageDelayed(1, 500);
                        }
                        result = super.onTouchEvent(event);
                    }
                }
            } catch (Exception e) {
                // Any exception during hit handling is printed and the touch still reports
                // consumed.
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 销毁
     */
    public void onDestroy() {
        // Hides the view and releases paints, geometry and the bitmap; with refresh false, onDraw
        // stops painting.
        setVisibility(View.GONE);
        tipTextPaint = null;
        btnTextPaint = null;
        btnPaint = null;
        handPaint = null;
        shadePaint = null;
        refresh = false;
        btnRectf = null;
        textPath = null;
        hand = null;
        matrix = null;
        goal = null;
        // Pending layout, dismiss and animation steps are dropped before the handler is released.
        // init must run again before the view can show another tip.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        tips = null;
        tip = null;
    }

}
