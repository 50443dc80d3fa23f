/*
 * Shows the rows of a stability table in three columns: case name, exception count and total
 * count, sharing its layout with ResultDesDelegate. A bean with isTitle set becomes the header
 * row, with localized labels in black and the first one centred. Other beans show their name and
 * both counts in gray.
 */
package com.tuya.smart.ipc.camera.autotesting.delegate

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tuya.smart.ipc.camera.autotest.R
import com.tuya.smart.ipc.camera.autotesting.bean.StabilityBean
import com.drakeet.multitype.ItemViewDelegate

class StabilityDelegate : ItemViewDelegate<StabilityBean, StabilityDelegate.ViewHolder>() {
    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.auto_camera_recycle_item_result_des, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: StabilityBean) {
        // Text, color and first-column gravity are set in both branches, so a reused holder drops
        // whatever its last item left.
        if (item.isTitle) {
            val res = holder.tv1.context.resources
            holder.tv1.text = res.getString(R.string.camera_auto_case_name)
            holder.tv1.gravity = Gravity.CENTER
            holder.tv1.setTextColor(Color.BLACK)
            holder.tv2.text = res.getString(R.string.camera_auto_exceptions_num)
            holder.tv2.setTextColor(Color.BLACK)
            holder.tv3.text = res.getString(R.string.camera_auto_total_num)
            holder.tv3.setTextColor(Color.BLACK)
        } else {
            holder.tv1.text = item.name
            // LEFT replaces the CENTER set if this holder last showed the header.
            holder.tv1.gravity = Gravity.LEFT
            holder.tv1.setTextColor(Color.GRAY)
            // The counts become strings because the text property takes a CharSequence, so an
            // errNum of 3 shows as "3".
            holder.tv2.text = item.errNum.toString()
            holder.tv2.setTextColor(Color.GRAY)
            holder.tv3.text = item.totalNum.toString()
            holder.tv3.setTextColor(Color.GRAY)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tv1 = view.findViewById<TextView>(R.id.auto_test_result_des_tv1)
        val tv2 = view.findViewById<TextView>(R.id.auto_test_result_des_tv2)
        val tv3 = view.findViewById<TextView>(R.id.auto_test_result_des_tv3)
    }
}
