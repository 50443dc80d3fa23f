/*
 * Draws rows of a case-result table from CaseResultBean items. A bean flagged as title becomes the
 * header row, with localized column names centred in black. Every other bean shows its case name
 * left-aligned in gray beside a localized pass or fail label coloured green or red.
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
import com.tuya.smart.ipc.camera.autotesting.bean.CaseResultBean
import com.drakeet.multitype.ItemViewDelegate

class CaseResultDelegate : ItemViewDelegate<CaseResultBean, CaseResultDelegate.ViewHolder>() {
    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.auto_camera_recycle_item_case_result,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, item: CaseResultBean) {
        val resources = holder.itemView.context.resources
        // Each branch sets the text, gravity and colour of tv1 and the text and colour of tv2.
        // Without that, a recycled holder would keep the styling of the row it last showed, such
        // as a centred header in a data row.
        if (item.isTitle) {
            holder.tv1.text = resources.getString(R.string.camera_auto_case_name)
            holder.tv1.gravity = Gravity.CENTER
            holder.tv1.setTextColor(Color.BLACK)
            holder.tv2.text = resources.getString(R.string.camera_auto_case_test_result)
            holder.tv2.setTextColor(Color.BLACK)
        } else {
            holder.tv1.text = item.name
            holder.tv1.gravity=Gravity.LEFT
            holder.tv1.setTextColor(Color.GRAY)
            // The pass flag picks both the label and its colour. True gives the success string in
            // green, and false gives the failure string in red.
            if (item.pass) {
                holder.tv2.text = resources.getString(R.string.camera_auto_test_restult_successed)
                holder.tv2.setTextColor(Color.GREEN)
            } else {
                holder.tv2.text = resources.getString(R.string.camera_auto_test_restult_failed)
                holder.tv2.setTextColor(Color.RED)
            }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * tv1 holds the case name or the name header. tv2 holds the result or the result header.
         */
        val tv1 = view.findViewById<TextView>(R.id.auto_test_case_result_tv1)
        val tv2 = view.findViewById<TextView>(R.id.auto_test_case_result_tv2)
    }
}
