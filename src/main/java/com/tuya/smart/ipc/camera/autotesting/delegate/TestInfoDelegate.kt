/*
 * Shows each TestInfoBean as a two-column row pairing a name with its info text, both in gray.
 */
package com.tuya.smart.ipc.camera.autotesting.delegate

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tuya.smart.ipc.camera.autotest.R
import com.tuya.smart.ipc.camera.autotesting.bean.TestInfoBean
import com.drakeet.multitype.ItemViewDelegate

class TestInfoDelegate : ItemViewDelegate<TestInfoBean, TestInfoDelegate.ViewHolder>() {
    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.auto_camera_recycle_item_test_info, parent, false)
        return ViewHolder(view)
    }

    /**
     * Text and color are set on every bind, so a reused holder shows only the current item's
     * values.
     */
    override fun onBindViewHolder(holder: ViewHolder, item: TestInfoBean) {
        holder.tv1.text = item.name
        holder.tv1.setTextColor(Color.GRAY)
        holder.tv2.text = item.info
        holder.tv2.setTextColor(Color.GRAY)
    }

    /**
     * The two text views are found once per holder and reused for every item it binds.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tv1 = view.findViewById<TextView>(R.id.auto_test_test_info_tv1)
        val tv2 = view.findViewById<TextView>(R.id.auto_test_test_info_tv2)
    }
}
