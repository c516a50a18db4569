/*
 * Stand-in for the Android Image Cropper library's CropImageView (not served here): the view of
 * the crop screen. It shows the image fitted into the view with a crop frame over it; the frame
 * starts centred (at the chosen aspect ratio when that is fixed), can be dragged, and can be
 * resized by its corners (keeping the ratio when it is fixed). Guidelines.ON draws the lines
 * that split the frame into thirds. The app itself only uses the Guidelines constants.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class CropImageView extends FrameLayout {

    public enum Guidelines {
        OFF,
        ON
    }

    private static final int MODE_NONE = 0;
    private static final int MODE_MOVE = 1;
    private static final int MODE_RESIZE = 2;

    private Bitmap mBitmap;
    private final Matrix mImageMatrix = new Matrix();
    private final Matrix mInverseMatrix = new Matrix();
    /** Crop frame in bitmap pixels. */
    private final RectF mCropRect = new RectF();
    private final RectF mViewRect = new RectF();

    private Guidelines mGuidelines = Guidelines.OFF;
    private int mAspectRatioX;
    private int mAspectRatioY;
    private boolean mFixAspectRatio;

    private int mMode = MODE_NONE;
    private int mCorner;
    private float mLastX;
    private float mLastY;

    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mDimPaint = new Paint();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGuidelinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mTouchRadius;
    private final float mCornerLength;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mDimPaint.setColor(Color.argb(170, 0, 0, 0));
        mBorderPaint.setColor(Color.argb(170, 255, 255, 255));
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(dp(1));
        mGuidelinePaint.setColor(Color.argb(170, 255, 255, 255));
        mGuidelinePaint.setStyle(Paint.Style.STROKE);
        mGuidelinePaint.setStrokeWidth(dp(1) / 2f);
        mCornerPaint.setColor(Color.WHITE);
        mCornerPaint.setStyle(Paint.Style.STROKE);
        mCornerPaint.setStrokeWidth(dp(3));
        mTouchRadius = dp(24);
        mCornerLength = dp(16);
    }

    void setGuidelines(Guidelines guidelines) {
        mGuidelines = guidelines == null ? Guidelines.OFF : guidelines;
        invalidate();
    }

    void setAspectRatio(int aspectRatioX, int aspectRatioY, boolean fixAspectRatio) {
        mAspectRatioX = aspectRatioX;
        mAspectRatioY = aspectRatioY;
        mFixAspectRatio = fixAspectRatio && aspectRatioX > 0 && aspectRatioY > 0;
        resetCropRect();
    }

    void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        resetCropRect();
        updateMatrix();
    }

    /**
     * The part of the image inside the crop frame, at the image's own resolution.
     */
    Bitmap getCroppedImage() {
        if (mBitmap == null) {
            return null;
        }
        int left = Math.max(0, Math.round(mCropRect.left));
        int top = Math.max(0, Math.round(mCropRect.top));
        int right = Math.min(mBitmap.getWidth(), Math.round(mCropRect.right));
        int bottom = Math.min(mBitmap.getHeight(), Math.round(mCropRect.bottom));
        int width = Math.max(1, right - left);
        int height = Math.max(1, bottom - top);
        return Bitmap.createBitmap(mBitmap, Math.min(left, mBitmap.getWidth() - width),
                Math.min(top, mBitmap.getHeight() - height), width, height);
    }

    /**
     * Centres the frame: the largest rectangle of the aspect ratio when it is fixed, the whole
     * image otherwise.
     */
    private void resetCropRect() {
        if (mBitmap == null) {
            mCropRect.setEmpty();
            return;
        }
        float width = mBitmap.getWidth();
        float height = mBitmap.getHeight();
        if (mFixAspectRatio) {
            float ratio = (float) mAspectRatioX / mAspectRatioY;
            if (width / height > ratio) {
                width = height * ratio;
            } else {
                height = width / ratio;
            }
        }
        float left = (mBitmap.getWidth() - width) / 2f;
        float top = (mBitmap.getHeight() - height) / 2f;
        mCropRect.set(left, top, left + width, top + height);
        invalidate();
    }

    /**
     * Fits the image into the view, centred, keeping its proportions.
     */
    private void updateMatrix() {
        mImageMatrix.reset();
        if (mBitmap != null && getWidth() > 0 && getHeight() > 0) {
            float availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            float availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
            float scale = Math.min(availableWidth / mBitmap.getWidth(), availableHeight / mBitmap.getHeight());
            float dx = getPaddingLeft() + (availableWidth - mBitmap.getWidth() * scale) / 2f;
            float dy = getPaddingTop() + (availableHeight - mBitmap.getHeight() * scale) / 2f;
            mImageMatrix.setScale(scale, scale);
            mImageMatrix.postTranslate(dx, dy);
        }
        mImageMatrix.invert(mInverseMatrix);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) {
            return;
        }
        canvas.drawBitmap(mBitmap, mImageMatrix, mBitmapPaint);

        RectF image = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        mImageMatrix.mapRect(image);
        mImageMatrix.mapRect(mViewRect, mCropRect);
        RectF frame = mViewRect;

        // Darken the image outside the frame.
        canvas.drawRect(image.left, image.top, image.right, frame.top, mDimPaint);
        canvas.drawRect(image.left, frame.bottom, image.right, image.bottom, mDimPaint);
        canvas.drawRect(image.left, frame.top, frame.left, frame.bottom, mDimPaint);
        canvas.drawRect(frame.right, frame.top, image.right, frame.bottom, mDimPaint);

        if (mGuidelines == Guidelines.ON) {
            float thirdWidth = frame.width() / 3f;
            float thirdHeight = frame.height() / 3f;
            for (int i = 1; i <= 2; i++) {
                canvas.drawLine(frame.left + thirdWidth * i, frame.top, frame.left + thirdWidth * i, frame.bottom, mGuidelinePaint);
                canvas.drawLine(frame.left, frame.top + thirdHeight * i, frame.right, frame.top + thirdHeight * i, mGuidelinePaint);
            }
        }

        canvas.drawRect(frame, mBorderPaint);

        // Corner handles.
        float length = Math.min(mCornerLength, Math.min(frame.width(), frame.height()) / 2f);
        canvas.drawLine(frame.left, frame.top, frame.left + length, frame.top, mCornerPaint);
        canvas.drawLine(frame.left, frame.top, frame.left, frame.top + length, mCornerPaint);
        canvas.drawLine(frame.right, frame.top, frame.right - length, frame.top, mCornerPaint);
        canvas.drawLine(frame.right, frame.top, frame.right, frame.top + length, mCornerPaint);
        canvas.drawLine(frame.left, frame.bottom, frame.left + length, frame.bottom, mCornerPaint);
        canvas.drawLine(frame.left, frame.bottom, frame.left, frame.bottom - length, mCornerPaint);
        canvas.drawLine(frame.right, frame.bottom, frame.right - length, frame.bottom, mCornerPaint);
        canvas.drawLine(frame.right, frame.bottom, frame.right, frame.bottom - length, mCornerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null || !isEnabled()) {
            return false;
        }
        float[] point = {event.getX(), event.getY()};
        mInverseMatrix.mapPoints(point);
        float x = point[0];
        float y = point[1];

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mMode = MODE_NONE;
                float radius = mTouchRadius / Math.max(mImageMatrix.mapRadius(1f), 0.0001f);
                float[][] corners = {
                        {mCropRect.left, mCropRect.top},
                        {mCropRect.right, mCropRect.top},
                        {mCropRect.right, mCropRect.bottom},
                        {mCropRect.left, mCropRect.bottom}};
                for (int i = 0; i < corners.length; i++) {
                    if (Math.abs(x - corners[i][0]) <= radius && Math.abs(y - corners[i][1]) <= radius) {
                        mMode = MODE_RESIZE;
                        mCorner = i;
                        break;
                    }
                }
                if (mMode == MODE_NONE && mCropRect.contains(x, y)) {
                    mMode = MODE_MOVE;
                }
                mLastX = x;
                mLastY = y;
                if (mMode != MODE_NONE && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return mMode != MODE_NONE;
            case MotionEvent.ACTION_MOVE:
                if (mMode == MODE_MOVE) {
                    moveFrame(x - mLastX, y - mLastY);
                } else if (mMode == MODE_RESIZE) {
                    resizeFrame(x, y);
                }
                mLastX = x;
                mLastY = y;
                invalidate();
                return mMode != MODE_NONE;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mMode = MODE_NONE;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return true;
            default:
                return mMode != MODE_NONE;
        }
    }

    private void moveFrame(float dx, float dy) {
        dx = Math.max(-mCropRect.left, Math.min(dx, mBitmap.getWidth() - mCropRect.right));
        dy = Math.max(-mCropRect.top, Math.min(dy, mBitmap.getHeight() - mCropRect.bottom));
        mCropRect.offset(dx, dy);
    }

    /**
     * Moves the dragged corner to (x, y) while the opposite corner stays put.
     */
    private void resizeFrame(float x, float y) {
        // Opposite corner: 0 top-left <-> 2 bottom-right, 1 top-right <-> 3 bottom-left.
        float anchorX = (mCorner == 0 || mCorner == 3) ? mCropRect.right : mCropRect.left;
        float anchorY = (mCorner == 0 || mCorner == 1) ? mCropRect.bottom : mCropRect.top;
        boolean towardsRight = !(mCorner == 0 || mCorner == 3);
        boolean towardsBottom = !(mCorner == 0 || mCorner == 1);

        x = Math.max(0, Math.min(x, mBitmap.getWidth()));
        y = Math.max(0, Math.min(y, mBitmap.getHeight()));
        float minSize = Math.max(1f, mTouchRadius * 2 / Math.max(mImageMatrix.mapRadius(1f), 0.0001f));
        minSize = Math.min(minSize, Math.min(mBitmap.getWidth(), mBitmap.getHeight()));

        float width = Math.max(minSize, towardsRight ? x - anchorX : anchorX - x);
        float height = Math.max(minSize, towardsBottom ? y - anchorY : anchorY - y);
        float maxWidth = towardsRight ? mBitmap.getWidth() - anchorX : anchorX;
        float maxHeight = towardsBottom ? mBitmap.getHeight() - anchorY : anchorY;
        width = Math.min(width, maxWidth);
        height = Math.min(height, maxHeight);

        if (mFixAspectRatio) {
            float ratio = (float) mAspectRatioX / mAspectRatioY;
            if (width / height > ratio) {
                width = height * ratio;
            } else {
                height = width / ratio;
            }
        }

        float left = towardsRight ? anchorX : anchorX - width;
        float top = towardsBottom ? anchorY : anchorY - height;
        mCropRect.set(left, top, left + width, top + height);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
