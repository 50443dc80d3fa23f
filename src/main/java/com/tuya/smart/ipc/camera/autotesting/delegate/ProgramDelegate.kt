/*
 * Shows each PlatformProgramBean as a list row with its title and a three-count summary. Tapping a
 * row opens the test case list for that program, passing the isNetwork flag given at construction
 * and the item id. The row's divider is hidden only on the last item of the adapter's list.
 */
package com.tuya.smart.ipc.camera.autotesting.delegate

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tuya.smart.ipc.camera.autotest.R
import com.tuya.smart.ipc.camera.autotesting.activity.AutoCameraTestCasesListActivity
import com.tuya.smart.ipc.camera.autotesting.bean.PlatformProgramBean
import com.drakeet.multitype.ItemViewDelegate

class ProgramDelegate constructor(val isNetwork: Boolean): ItemViewDelegate<PlatformProgramBean, ProgramDelegate.ViewHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.auto_testing_program_recycle_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: PlatformProgramBean) {
        // The position is found by equality among the adapter's items. With three items, the one
        // at index 2 equals size - 1, so it gets an invisible divider that still keeps its space.
        val index = adapter.items.indexOf(item)
        val size = adapter.items.size
        if (index == size - 1) {
            holder.line.visibility = View.INVISIBLE
        } else {
            holder.line.visibility = View.VISIBLE
        }
        holder.tv.text = item.title
        val context = holder.itemView.context
        holder.itemView.setOnClickListener {
            AutoCameraTestCasesListActivity.go(context, isNetwork, item.id)
        }
        // Long press performs no action but consumes the event
        holder.itemView.setOnLongClickListener {
            true
        }
        // The three counts fill the format string's placeholders in this order: repeat count, case
        // count, repeat link count.
        holder.detail.text = String.format(context.resources.getString(R.string.camera_auto_proj_des), item.repeatCount, item.caseCount, item.repeatLinkCount)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tv: TextView = view.findViewById(R.id.auto_testing_program_title_tv)
        val detail: TextView = view.findViewById(R.id.auto_testing_program_detail)
        val line: View = view.findViewById(R.id.program_list_line)
    }

    fun destroy() {

    }
}
