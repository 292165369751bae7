/*
 * Draws a circular progress ring: a background arc from startDegree spanning maxDegree, and a
 * gradient foreground arc from the top whose length in degrees is mSweep. setPercent turns a
 * percent into the target schedule, and the start methods start a daemon Timer that posts what 1
 * (grow) or what 2 (fade, then grow) to the handler every 4 ms. The handler steps mSweep toward
 * schedule, invalidates, and at the end posts what 201 to progressHandler after 500 ms.
 * onSizeChanged builds the oval, shader and textPaint that drawing and weighting rely on.
 */
package com.brarerex.swipegesture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Timer;
import java.util.TimerTask;

public class CircleProgress extends View {

    /**
     * When false, only the background arc is drawn and the foreground paint gets no color, blur or
     * gradient.
     */
    private boolean showFg = true; 	//是否显示前景
    private Paint mArcPaint;
    private Paint mArcBGPaint;
    private RectF mOval;
    private RectF mOvalN;
    /**
     * 前景渐变色
     */
    private int[] SECTION_COLORS = { 0xFFFFFF00, 0xFFFF0000 };


    /**
     * Current foreground arc length in degrees; the timer ticks move it toward schedule.
     */
    private float mSweep = 0;
    private Timer timer;
    private float mSpeedArcWidth_bg = 10; // 底层的圆弧宽度
    private float mSpeedArcWidth_fg = 10; // 上层的圆弧宽度
    /**
     * Inset of the oval from the view's left and top edges; the 13-argument constructor sets it to
     * the stroke width.
     */
    private int blurMaskWidth = 6;
    private int startDegree;
    private int maxDegree = 360;//圆弧度数，最大360度
    private float BoundDegree = 200;
    private int fg_color;
    private Handler progressHandler;
    boolean isOpenUnit;

    private int magingTop;
    private final int PER_FRAME_DURING_TIME = 4;//每帧间隔毫秒数
    /**
     * Not final: startAddStep lowers it to 0.1, which then also holds for later animations.
     */
    private float PER_FRAME_GO_DEGREE = 0.4f;//每帧走多少度
    private int schedule;//需要增长的度数
    /**
     * Cleared at the end of a grow so only one 201 message is sent, even when ticks already queued
     * arrive after the timer is cancelled.
     */
    private boolean isExcute = true;
    private float curentStep = 0;
    private float paintScacle = 0;   //步数文字大小设置
    private int wight = 480;   //计算渐变和文字大小所用的宽度
    private Paint textPaint;
    private PicoocTimeTask picoocTimeTask;
    private ReduceAlphaTimeTask reduceAlphaTimeTask;
    float value = 0;
    String unit = "%";
    private float unitPainValue = 0.084f;
    Paint unitPaint;
    /**
     * Default is 10 + 10 / 8 * 2 = 12.5; the 13-argument constructor strokes the background with
     * its own parameter of the same name instead.
     */
    private float bgPaintWight = mSpeedArcWidth_fg + mSpeedArcWidth_fg / 8 * 2;//背景paint粗细
    private LinearGradient shaderOne;//图形颜色渐变

    public void setMagingTop(int magingTop) {
        this.magingTop = magingTop;
    }

    /**
     * 默认构造函数
     *
     * @param context
     */
    public CircleProgress(Context context) {
        this(context, null);


    }

    /**
     * 组合消息
     */
    public Message buildMessage(int msg, int count) {
        // Builds the completion message for progressHandler, with what 201 and arg1 set to the
        // target degrees.
        Message message = new Message();
        message.what = msg;
        message.arg1 = count;
        return message;
    }

    /**
     * 构造函数
     *
     * @param context
     * @param attrs
     */
    public CircleProgress(Context context, AttributeSet attrs) {
        // This creates stroke paints of the default widths; the single-argument constructor
        // comes here too. The 13-argument constructor then replaces them with its own.
        this(context, attrs, -1);
        mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mArcBGPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(mSpeedArcWidth_fg);
        mArcBGPaint.setStyle(Paint.Style.STROKE);
        mArcBGPaint.setStrokeWidth(bgPaintWight);

    }

    /**
     * 构造函数
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public CircleProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    private float percent;

    /**
     * 设置进度百分比，最大100，并换算为需要增长的度数
     *
     * @param percent
     */
    public void setPercent(float percent) {
        if (percent >= 100) {
            percent = 100;
        }
        this.percent = percent;
        // Truncated to whole degrees, e.g. 33.3 percent of 360 gives 119.88, so schedule is 119;
        // only values of 100 and above are clamped.
        schedule = (int) (percent / 100 * maxDegree);
    }

    /**
     * @param percent 进度百分比
     */
    public int startProgress(float percent) {

        setPercent(percent);
        // Restarts from an empty arc at full foreground opacity, which a weighting fade may have
        // lowered.
        mSweep = 0f;
        mArcPaint.setAlpha(255);
        // Each call cancels the previous timer before creating a new one.
        cancelTimer();
        timer = new Timer(true);
        picoocTimeTask = new PicoocTimeTask();
        // Each tick runs on the Timer's daemon thread and only posts a message, so the drawing
        // work happens on the handler's thread.
        timer.schedule(picoocTimeTask, 0, PER_FRAME_DURING_TIME);
        isExcute = true;
        // Nominal duration in ms, schedule / degrees per frame * 4, e.g. 180 / 0.4 * 4 = 1800.
        return (int) (schedule / PER_FRAME_GO_DEGREE * PER_FRAME_DURING_TIME);

    }

    /**
     * 启动动画 加载一个图形的时候每一个帧里面要执行的动作
     *
     * @param
     */
    class PicoocTimeTask extends TimerTask {

        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);


        }

    }

    /**
     * @param goalStep    目标步数
     * @param Stepnumber 当前步数
     */
    public int startProgress(int goalStep, int Stepnumber) {
        int percent;
        curentStep = Stepnumber;
        value = 0;

        if (Stepnumber <= goalStep) {

            // e.g. 3000 of 8000 steps gives 37 percent, then 37 / 100 * 360 = 133.2, so schedule
            // is 133; above the goal it stays at 100.
            percent = (int) (100 * ((float) Stepnumber / goalStep));

        } else {

            percent = 100;
        }
        setPercent(percent);
        mSweep = 0f;

        mArcPaint.setAlpha(255);
        cancelTimer();
        timer = new Timer(true);
        picoocTimeTask = new PicoocTimeTask();
        timer.schedule(picoocTimeTask, 0, PER_FRAME_DURING_TIME);
        isExcute = true;
        return (int) (schedule / PER_FRAME_GO_DEGREE * PER_FRAME_DURING_TIME);

    }

    /**
     * 处理定时任务发来的每帧消息
     */
    final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The no-argument Handler binds to the looper of the thread that built this view, so
            // the steps and invalidate calls run there.
            switch (msg.what) {
                case 1:
                    // The end test comes before the step, so the last drawn sweep can pass
                    // schedule by less than one step, e.g. about 119.2 for a schedule of 119 with
                    // steps of 0.4.
                    if (mSweep >= schedule && isExcute) {
                        isExcute = false;
                        timer.cancel();
                        picoocTimeTask.cancel();
                        timer.purge();
                        if (progressHandler != null) {
                            progressHandler.sendMessageDelayed(
                                    buildMessage(201, schedule),
                                    500);
                        }
                        return;
                    }
                    if (isExcute) {
                        mSweep += PER_FRAME_GO_DEGREE;

                        invalidate(); //触发onDraw()重新绘制 必须调用，不然图形没有旋转效果
                    }
                    break;
                case 2:
                    // Weighting phase: each tick lowers foreground alpha by 1 down to 0, about 255
                    // ticks, and text alpha down to 180; textPaint comes from onSizeChanged.
                    if (isWeightingStop == false) {
                        if (mArcPaint.getAlpha() > 0) {
                            mArcPaint.setAlpha(mArcPaint.getAlpha() - 1);
                        }
                        if (textPaint.getAlpha() > 180) {//测量中数字透明度
                            textPaint.setAlpha(textPaint.getAlpha() - 1);
                        }
                    } else {

                        // After startAnimWhenWeightingSuccess the text returns to 255 first, and
                        // only then does the arc grow from 0 toward schedule.
                        if (textPaint.getAlpha() < 255) {
                            textPaint.setAlpha(textPaint.getAlpha() + 1);
                        } else {
                            // With nothing to grow, the end is sent as an empty 201 message,
                            // without arg1.
                            if (schedule <= 0) {
                                timer.cancel();
                                reduceAlphaTimeTask.cancel();
                                timer.purge();
                                if (progressHandler != null) {
                                    progressHandler
                                            .sendEmptyMessageDelayed(
                                                    201,
                                                    500);
                                }
                                return;
                            }
                            if (mSweep >= schedule) {
                                timer.cancel();
                                reduceAlphaTimeTask.cancel();
                                timer.purge();
                                if (progressHandler != null) {
                                    progressHandler
                                            .sendMessageDelayed(
                                                    buildMessage(
                                                            201,
                                                            schedule), 500);
                                }
                                return;
                            }
                            mArcPaint.setAlpha(255);
                            mSweep += PER_FRAME_GO_DEGREE;
                        }
                    }
                    invalidate();

                    break;
            }
            super.handleMessage(msg);
        }

    };
    /**
     * False while weighting, so ticks fade; startAnimWhenWeightingSuccess sets it true to switch
     * the same timer to growing.
     */
    boolean isWeightingStop = false;

    class ReduceAlphaTimeTask extends TimerTask {

        @Override
        public void run() {
            Message message = new Message();
            message.what = 2;
            handler.sendMessage(message);

        }

    }

    /**
     * 获得当前进度
     */
    public float getSweep() {
        return mSweep;
    }

    /**
     * 初始化进度
     */
    public void initProgress(float percent) {
        setPercent(percent);
        // Places the arc at its end at once; if a grow timer is still running with isExcute set,
        // its next tick sees mSweep at schedule and stops with a 201 message.
        mSweep = schedule;
        curentStep = (int) percent;
        invalidate();
    }

    public void initProgress(int goalStep, int curentStep) {
        // Float division: 2000 of 8000 gives 0.25, so 25 percent and a schedule of 90 degrees.
        float weightRate = (float) curentStep / goalStep;
        setPercent((int) (100 * weightRate));
        mSweep = schedule;
        this.curentStep = curentStep;

        invalidate();
    }

    public void initProgress(float persent, float currentNum) {
        setPercent(persent);

        mSweep = schedule;
        curentStep = currentNum;
        invalidate();
    }

    public void startWeighting() {
        // Starts the what 2 ticks in fade mode; startAnimWhenWeightingSuccess later makes the same
        // timer grow the arc.
        isWeightingStop = false;
        cancelTimer();
        timer = new Timer(true);
        reduceAlphaTimeTask = new ReduceAlphaTimeTask();
        timer.schedule(reduceAlphaTimeTask, 0, PER_FRAME_DURING_TIME);

    }

    public void startAnimWhenWeightingSuccess(float persent, float weight) {
        // Starts no timer: it only resets mSweep and flips the mode, so the ticks from
        // startWeighting must still be running.
        isWeightingStop = true;
        setPercent(persent);

        mSweep = 0;
        isExcute = true;
        this.curentStep = weight;
    }

    public int startAddStep(int goalStep, int addStep) {
        // Slows growth to 0.1 degrees per frame for this and every later animation, since nothing
        // sets it back.
        PER_FRAME_GO_DEGREE = 0.1f;
        int percent;
        // Adds to the running total; mSweep is not reset, so the arc grows on from where it is.
        curentStep += addStep;
        if (curentStep <= goalStep) {
            // curentStep is a float, so the ratio is not truncated: 6000 of 8000 gives 75 percent.
            percent = (int) (100 * (curentStep / goalStep));

        } else {
            percent = 100;
        }
        setPercent(percent);

        mArcPaint.setAlpha(255);
        cancelTimer();
        timer = new Timer(true);
        picoocTimeTask = new PicoocTimeTask();
        timer.schedule(picoocTimeTask, 0, PER_FRAME_DURING_TIME);
        isExcute = true;
        return (int) (schedule / PER_FRAME_GO_DEGREE * PER_FRAME_DURING_TIME);

    }

    /**
     * 初始化
     *
     * @param bg_color      背景色
     * @param fg_color      进度着色
     * @param startDegree   开始角度
     * @param maxDegree     最大进度
     * @param progressHandler 动画结束时接收通知的Handler
     * @param showFg         是否显示进度条
     * @param paintWight     进度条宽度
     */
    public CircleProgress(Context context, Integer bg_color, Integer fg_color, Integer startDegree,
                          Integer maxDegree, Handler progressHandler, boolean showFg, float paintWight,
                          float paintScacle, boolean isOpenUnit, float bgPaintWight, int wight, int[] SECTION_COLORS) {
        // Runs the constructor chain first, so default paints exist; mArcPaint is replaced only
        // when showFg is set, mArcBGPaint always.
        this(context);
        this.showFg = showFg;
        this.fg_color = fg_color;
        this.startDegree = startDegree;
        this.maxDegree = maxDegree;
        this.progressHandler = progressHandler;
        this.paintScacle = paintScacle;
        this.isOpenUnit = isOpenUnit;
        this.wight = wight;
        this.SECTION_COLORS = SECTION_COLORS;

        if (showFg) {
            Log.i("progressdev", "paintWight=-=" + paintWight);
            // The inset equals the stroke width: half the stroke lies outside the oval and the
            // blur radius adds the other half.
            this.blurMaskWidth = (int) paintWight;
            // A width of 0 keeps the default stroke of 10 but still sets the inset to 0.
            if (paintWight != 0) {
                this.mSpeedArcWidth_fg = paintWight;
            }
            // 初始化前景圆弧
            mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mArcPaint.setAntiAlias(true);
            // 边框风格
            mArcPaint.setStyle(Paint.Style.STROKE);
            // 线宽
            mArcPaint.setStrokeWidth(mSpeedArcWidth_fg);
            // 线色
            mArcPaint.setColor(fg_color);
            // 半径
            BlurMaskFilter mBlur = new BlurMaskFilter(mSpeedArcWidth_fg / 2,
                    BlurMaskFilter.Blur.SOLID);
            // 模糊半径
            mArcPaint.setMaskFilter(mBlur);
        }

        mArcBGPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mArcBGPaint.setStyle(Paint.Style.STROKE);
        mArcBGPaint.setColor(bg_color);
        // Uses the parameter, which shadows the field of the same name; the field keeps 12.5.
        mArcBGPaint.setStrokeWidth(bgPaintWight);

    }

    public void setFontGroundColor(int color) {
        // While showFg is set, onSizeChanged gives mArcPaint a gradient shader, which takes the
        // place of this color when drawing.
        mArcPaint.setColor(color);
        fg_color = color;
    }

    @Override
    protected void onSizeChanged(int w, int h,
                                 int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.i("progressdev", "oldw==" + oldw + "--oldh" + oldh + "---w==" + w + "---h==" + h);
        float left = blurMaskWidth + 0;
        float top = blurMaskWidth + 0;
        float right = w - blurMaskWidth;
        // Square oval from the width alone, e.g. width 300 and inset 6 give (6, 6, 294, 294); the
        // height is not used.
        mOval = new RectF(left, top, right, right);
        mOvalN = mOval;
        // Endpoints scale with wight, not the measured width: for 480 the gradient runs from
        // (397.44, 132.48) to (0, 494.4), clamped beyond.
        shaderOne = new LinearGradient(wight * 0.828f, wight * 0.276f, 0f, wight + wight * 0.03f, SECTION_COLORS, null, Shader.TileMode.CLAMP);

        if (showFg)
            mArcPaint.setShader(shaderOne);

        //步数文字 Paint
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStrokeWidth(1);
        textPaint.setColor(Color.WHITE);//给文字添加颜色
        // e.g. wight 480 and paintScacle 0.1 give 48 px; the default paintScacle of 0 gives size
        // 0.
        textPaint.setTextSize(wight * paintScacle);

    }

    /**
     * onDraw() 在view 绘制的时候先调用了onDraw()方法。
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        drawSpeed(canvas);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {

        // Passes a bottom of top plus width, so the view is laid out square.
        super.onLayout(changed, left, top, right, top + (right - left));

        if (changed) {

            // Assumes the parent is a LinearLayout; other layout params fail this cast.
            LinearLayout.LayoutParams rl = (LinearLayout.LayoutParams) getLayoutParams();
            if (rl != null) {
                // Also asks for a height equal to the width, so the next measure keeps the view
                // square.
                rl.height = getWidth();
                setLayoutParams(rl);

            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelTimer();
    }

    /** Stops the running animation timer, if any, before a new one starts or the view goes. */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * 绘制渐变色
     *
     * @param canvas
     */

    private void drawSpeed(Canvas canvas) {

        //画底层圆弧
        canvas.drawArc(mOvalN, startDegree, maxDegree, false, mArcBGPaint);

        // 画渐变、进度
        if (showFg) {
            CanvasClolor(wight, canvas);
            Log.i("progressdev", "showFg");
        }

    }


    /**
     * 绘制渐变色进度圆弧
     *
     * @param canvas
     */
    public void CanvasClolor(int width, Canvas canvas) {

        // A fully faded paint or an empty sweep draws nothing.
        if (mArcPaint.getAlpha() > 0) {
            if (mSweep > 0) {
                // Starts at -90 degrees, the top, whatever startDegree is, and runs clockwise by
                // mSweep.
                canvas.drawArc(mOval, -90, mSweep, false, mArcPaint);
            }
        }

    }


    /**
     * 重绘
     */
    public void setMessage(float radius, float centerX, float centerY) {
        invalidate();

    }

    /**
     * 获取相同效果的画笔
     *
     * @return
     */
    public Paint getPainttwo(int color, int strokeWidth) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
        paint.setTextSize(40);
        return paint;
    }

    public void setBackGroundLineColor(int weightProgressColor) {
        mArcBGPaint.setColor(weightProgressColor);
    }

    public void reDraw(int startDegree, int maxDegree) {
        this.startDegree = startDegree;
        this.maxDegree = maxDegree;
        // Only stores values; they show on the next redraw, as nothing is invalidated here.
        this.showFg = true;
    }

    /**
     * 设置前景画笔颜色
     *
     * @param color
     */
    public void setPaintColor(int color) {
        mArcPaint.setColor(color);
        invalidate();
    }

    /**
     * 设置前景画笔宽度
     *
     * @param paintWight
     */
    public void setPaintWight(float paintWight) {
        mArcPaint.setStrokeWidth(paintWight);
        invalidate();
    }
}
