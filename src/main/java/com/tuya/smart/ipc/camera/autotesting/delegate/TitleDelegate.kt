/*
 * Shows a ResultReportTitleBean as a section heading in the result report list, drawing its title
 * in bold.
 */
package com.tuya.smart.ipc.camera.autotesting.delegate

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tuya.smart.ipc.camera.autotest.R
import com.tuya.smart.ipc.camera.autotesting.bean.ResultReportTitleBean
import com.drakeet.multitype.ItemViewDelegate

class TitleDelegate : ItemViewDelegate<ResultReportTitleBean, TitleDelegate.ViewHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.auto_testing_result_report_title_recycle_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: ResultReportTitleBean) {
        holder.tv.text = item.title
        // Fake bold thickens the strokes drawn by the view's paint without needing a bold
        // typeface. A paint change does not redraw the view by itself, so postInvalidate asks for
        // a redraw.
        holder.tv.paint.isFakeBoldText = true
        holder.tv.postInvalidate()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tv: TextView = view.findViewById(R.id.auto_testing_report_title_tv)
    }
}
