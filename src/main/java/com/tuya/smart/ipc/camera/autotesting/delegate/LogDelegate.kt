/*
 * Shows each String item of a MultiType list as one log line. It inflates the log row layout per
 * holder and writes the string into its single TextView unchanged.
 */
package com.tuya.smart.ipc.camera.autotesting.delegate

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tuya.smart.ipc.camera.autotest.R
import com.drakeet.multitype.ItemViewDelegate

class LogDelegate : ItemViewDelegate<String, LogDelegate.ViewHolder>() {
    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.auto_testing_execute_log_recycle_item,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, item: String) {
        // The text is shown as given, with no formatting or truncation.
        holder.tv.text = item
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tv: TextView = view.findViewById(R.id.auto_testing_log_tv)
    }
}
