package com.tuya.appsdk.sample.device.mgt.control.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

/**
 * Colour wheel: the angle around the centre picks the hue (0 at the right, growing clockwise) and
 * the distance from the centre the saturation. The value is always full; brightness has its own
 * slider. When the finger is lifted the listener gets the colour as "HHHSSVV" hex (hue, saturation
 * x 100, value x 100, as the fragments' HSVToString builds it) and as an HSV array.
 */
public class ColorPickerView extends View {

    public interface OnColorChangedListener {
        void onColorChange(String colorHex, float[] hsv);
    }

    /** Read by the fragments' preset buttons, which call it directly. */
    OnColorChangedListener mListener;

    private final Paint mWheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] mHsv = {0f, 0f, 1f};
    private float mCenterX, mCenterY, mRadius;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMarkerPaint.setStyle(Paint.Style.STROKE);
        mMarkerPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        mMarkerPaint.setColor(Color.BLACK);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mCenterX = w / 2f;
        mCenterY = h / 2f;
        mRadius = Math.max(Math.min(w, h) / 2f - mMarkerPaint.getStrokeWidth() * 3, 1f);
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[]{(i * 60) % 360, 1f, 1f});
        }
        Shader sweep = new SweepGradient(mCenterX, mCenterY, hues, null);
        Shader fade = new RadialGradient(mCenterX, mCenterY, mRadius, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP);
        mWheelPaint.setShader(new ComposeShader(sweep, fade, PorterDuff.Mode.SRC_OVER));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(mCenterX, mCenterY, mRadius, mWheelPaint);
        double angle = Math.toRadians(mHsv[0]);
        float x = mCenterX + (float) (Math.cos(angle) * mHsv[1] * mRadius);
        float y = mCenterY + (float) (Math.sin(angle) * mHsv[1] * mRadius);
        canvas.drawCircle(x, y, mMarkerPaint.getStrokeWidth() * 2, mMarkerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - mCenterX;
        float dy = event.getY() - mCenterY;
        float distance = (float) Math.hypot(dx, dy);
        int action = event.getActionMasked();
        // A touch has to start on the wheel; a drag may then leave it and stays on its rim.
        if (action == MotionEvent.ACTION_DOWN && distance > mRadius) {
            return false;
        }
        if (action == MotionEvent.ACTION_CANCEL) {
            return true;
        }
        float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
        mHsv[0] = hue < 0 ? hue + 360 : hue;
        mHsv[1] = Math.min(distance / mRadius, 1f);
        mHsv[2] = 1f;
        invalidate();
        if (action == MotionEvent.ACTION_UP && mListener != null) {
            mListener.onColorChange(toHex(mHsv), mHsv.clone());
        }
        return true;
    }

    /** "HHHSSVV": hue 0..359, saturation and value 0..100, each in hex. */
    static String toHex(float[] hsv) {
        return String.format(Locale.ROOT, "%03x%02x%02x",
                (int) hsv[0] % 360, (int) (hsv[1] * 100), (int) (hsv[2] * 100));
    }
}
