/*
 * Shows PlatformCaseBean entries as tappable case rows with a title, an id label and an optional
 * job line, plus a divider under every row but the last. Taps are forwarded to the
 * ClickCaseListener given at construction. The divider decision reads the adapter's whole item
 * list, so it relies on the adapter holding only PlatformCaseBean items.
 */
package com.tuya.smart.ipc.camera.autotesting.delegate

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tuya.smart.ipc.camera.autotest.R
import com.tuya.smart.ipc.camera.autotesting.bean.PlatformCaseBean
import com.drakeet.multitype.ItemViewDelegate

class CaseListDelegate(val onClick: ClickCaseListener) :
    ItemViewDelegate<PlatformCaseBean, CaseListDelegate.ViewHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.auto_testing_case_recycle_item,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, item: PlatformCaseBean) {
        // The cast assumes every adapter item is a PlatformCaseBean.
        val items: List<PlatformCaseBean> = this.adapter.items as List<PlatformCaseBean>
        // indexOf compares with equals, so equal items share the first match's index. With a list
        // of 3 distinct items, the last one gets index 2, which equals size - 1.
        val index = items.indexOf(item)
        if (index == items.size - 1) {
            // INVISIBLE rather than GONE keeps the divider's space, so the last row keeps the same
            // height as the others.
            holder.line.visibility = View.INVISIBLE
        } else {
            holder.line.visibility = View.VISIBLE
        }
        holder.title.text = item.title
        // Builds "label:id" from the localized case-id string and the item id.
        holder.id.text =
            "${holder.id.context.resources.getString(R.string.camera_auto_case_id)}:${item.id}"
        // A null or empty job hides the view entirely. Both branches are set because recycled
        // holders keep their previous visibility.
        if (TextUtils.isEmpty(item.job)) {
            holder.job.visibility = View.GONE
        } else {
            holder.job.visibility = View.VISIBLE
        }
        // A null job becomes the text "null" here, but in that case the view is already GONE.
        holder.job.text = "${item.job}"
        holder.itemView.setOnClickListener {
            onClick.onClick(item)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.auto_testing_case_title_tv)
        val id: TextView = view.findViewById(R.id.auto_testing_case_id_tv)
        val job: TextView = view.findViewById(R.id.auto_testing_case_job_tv)
        val line: View = view.findViewById(R.id.program_list_line)
    }

    /**
     * Receives the bound PlatformCaseBean when its row is tapped.
     */
    interface ClickCaseListener {
        fun onClick(item: PlatformCaseBean)
    }
}
