/*
 * Shows the rows of a result description table in three columns: case name, error code and
 * description. A bean with isTitle set becomes the header row, with localized column labels in
 * black and the first label centred. Other beans show their own name, error code and description
 * in gray.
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
import com.tuya.smart.ipc.camera.autotesting.bean.ResultDesBean
import com.drakeet.multitype.ItemViewDelegate

class ResultDesDelegate : ItemViewDelegate<ResultDesBean, ResultDesDelegate.ViewHolder>() {
    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.auto_camera_recycle_item_result_des, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: ResultDesBean) {
        // Every branch sets text, color and first-column gravity, because a holder bound as a
        // header may be reused for a data row and would otherwise keep the header's look.
        if (item.isTitle) {
            val res = holder.itemView.context.resources
            holder.tv1.text = res.getString(R.string.camera_auto_case_name)
            holder.tv1.gravity = Gravity.CENTER
            holder.tv1.setTextColor(Color.BLACK)
            holder.tv2.text = res.getString(R.string.camera_auto_test_error_code)
            holder.tv2.setTextColor(Color.BLACK)
            holder.tv3.text = res.getString(R.string.camera_auto_result_desc)
            holder.tv3.setTextColor(Color.BLACK)
        } else {
            holder.tv1.text = item.name
            // NO_GRAVITY undoes the CENTER left by an earlier header bind.
            holder.tv1.gravity = Gravity.NO_GRAVITY
            holder.tv1.setTextColor(Color.GRAY)
            holder.tv2.text = item.errCode
            holder.tv2.setTextColor(Color.GRAY)
            holder.tv3.text = item.des
            holder.tv3.setTextColor(Color.GRAY)
        }
    }

    /**
     * StabilityDelegate inflates the same layout and looks up the same three ids.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tv1 = view.findViewById<TextView>(R.id.auto_test_result_des_tv1)
        val tv2 = view.findViewById<TextView>(R.id.auto_test_result_des_tv2)
        val tv3 = view.findViewById<TextView>(R.id.auto_test_result_des_tv3)
    }
}
