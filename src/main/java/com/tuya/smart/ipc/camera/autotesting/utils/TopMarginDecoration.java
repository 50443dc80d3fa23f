package com.tuya.smart.ipc.camera.autotesting.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tuya.smart.camera.utils.chaos.DensityUtil;

/**
 * A gap of 12dp above the first row, so a list does not stick to the toolbar.
 */
public class TopMarginDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = DensityUtil.dip2px(12);
        }
    }
}
