/*
 * Keeps a list, an index chosen from it, and a drag offset. onDraw lays the rows out around the
 * middle from these values, and onTouchEvent changes them. Each half row of drag moves the choice
 * by one and takes a whole row off the offset. On lift the offset goes back to 0, and onSelect is
 * called only if the choice differs from the one at finger down. setData and setSelected set the
 * choice directly without calling onSelect.
 */
package com.norvelio.citytag.weiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.norvelio.citytag.bean.Pickers;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker of Pickers (icon and text), five rows high with the chosen one in the middle.
 * Dragging moves the choice; when the user lets go on another item, onSelect gets it.
 */
public class PickerScrollView extends View {
    /**
     * onDraw also draws one extra row above and below, so the rows sliding in during a drag are
     * already painted.
     */
    private static final int VISIBLE_ROWS = 5;
    private List<Pickers> mDataList = new ArrayList<>();
    private int mCurrentSelected = 0;
    private int mSelectedAtDown = 0;
    private float mLastDownY;
    /**
     * Drag in pixels not yet turned into a change of choice. ACTION_MOVE keeps it within half a
     * row either way, and a lift sets it to 0.
     */
    private float mMoveLen = 0;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private onSelectListener mSelectListener;

    public PickerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The list is kept by reference, and the choice returns to the first item. With an empty list
     * nothing is drawn, and a lift reports nothing.
     */
    public void setData(List<Pickers> datas) {
        mDataList = datas;
        mCurrentSelected = 0;
        invalidate();
    }

    /**
     * onDraw only draws indexes inside the list, so an index past either end shows only the
     * neighbours that exist.
     */
    public void setSelected(int selected) {
        mCurrentSelected = selected;
        invalidate();
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    private float itemHeight() {
        return getHeight() / (float) VISIBLE_ROWS;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = -VISIBLE_ROWS / 2 - 1; i <= VISIBLE_ROWS / 2 + 1; i++) {
            int index = mCurrentSelected + i;
            if (index >= 0 && index < mDataList.size()) {
                // Row i is centred i rows from the middle, plus the drag. For example, with a
                // height of 500 each row is 100 high, and row −1 with a 30 px drag is centred at
                // 250 − 100 + 30 = 180.
                drawItem(canvas, mDataList.get(index), getHeight() / 2f + i * itemHeight() + mMoveLen, i == 0);
            }
        }
    }

    private void drawItem(Canvas canvas, Pickers pickers, float centerY, boolean selected) {
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, selected ? 18 : 14, getResources().getDisplayMetrics()));
        mPaint.setColor(Color.parseColor(selected ? "#333333" : "#999999"));
        int iconSize = (int) (itemHeight() * 0.6f);
        int gap = iconSize / 3;
        float textWidth = mPaint.measureText(pickers.getShowConetnt());
        // The icon, gap and text are centred as one block. The icon is 60% of a row and the gap is
        // a third of the icon.
        float left = (getWidth() - iconSize - gap - textWidth) / 2;
        Drawable icon = ContextCompat.getDrawable(getContext(), pickers.getImageId());
        if (icon != null) {
            icon.setBounds((int) left, (int) (centerY - iconSize / 2f), (int) left + iconSize, (int) (centerY + iconSize / 2f));
            icon.draw(canvas);
        }
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Ascent is negative, so this baseline puts the middle between ascent and descent on
        // centerY.
        canvas.drawText(pickers.getShowConetnt(), left + iconSize + gap, centerY - (fm.ascent + fm.descent) / 2, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastDownY = event.getY();
                mSelectedAtDown = mCurrentSelected;
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement since the last event is added to the offset. Dragging down makes it
                // positive, which brings earlier items to the middle.
                mMoveLen += event.getY() - mLastDownY;
                mLastDownY = event.getY();
                float half = itemHeight() / 2;
                // Example with rows 100 high and an offset of +260: 260 > 50 moves the choice up
                // one and leaves 160, then 60, then −40, where the loop stops. That is three items
                // up, if there are that many above.
                while (mMoveLen > half && mCurrentSelected > 0) {
                    mCurrentSelected--;
                    mMoveLen -= itemHeight();
                }
                while (mMoveLen < -half && mCurrentSelected < mDataList.size() - 1) {
                    mCurrentSelected++;
                    mMoveLen += itemHeight();
                }
                // At the first or last item the loops stop early, so this clamp stops the list
                // from being dragged more than half a row past its end.
                mMoveLen = Math.max(-half, Math.min(half, mMoveLen));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mMoveLen = 0;
                invalidate();
                // A drag that ends on the item it started from reports nothing.
                if (mCurrentSelected != mSelectedAtDown && mSelectListener != null) {
                    mSelectListener.onSelect(mDataList.get(mCurrentSelected));
                }
                break;
        }
        // Taking every event from ACTION_DOWN on makes the view receive the moves and the lift.
        return true;
    }

    public interface onSelectListener {
        void onSelect(Pickers pickers);
    }
}
