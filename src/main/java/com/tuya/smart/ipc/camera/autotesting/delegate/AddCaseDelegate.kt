/*
 * Renders a plain String item in a MultiType list as an add-case row. The delegate inflates the
 * row layout once per holder. Each bind then attaches a click listener to the whole row view.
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

class AddCaseDelegate : ItemViewDelegate<String, AddCaseDelegate.ViewHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        // Passing parent lets the row take its layout params from the RecyclerView, while false
        // leaves attaching the view to the RecyclerView itself.
        return ViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.auto_testing_program_edit_add_case_item,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, item: String) {
        // The listener is set on every bind, so a recycled holder gets the listener for its
        // current item.
        holder.itemView.setOnClickListener {
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tv: TextView = view.findViewById(R.id.auto_testing_report_title_tv)
    }
}
