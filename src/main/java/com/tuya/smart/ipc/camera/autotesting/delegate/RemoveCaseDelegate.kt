/*
 * Shows each TestCase as a row holding its name and a delete control, inflated from the
 * edit-remove layout.
 */
package com.tuya.smart.ipc.camera.autotesting.delegate

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tuya.smart.ipc.camera.autotest.R
import com.tuya.smart.ipc.camera.autotesting.bean.TestCase
import com.drakeet.multitype.ItemViewDelegate

class RemoveCaseDelegate : ItemViewDelegate<TestCase, RemoveCaseDelegate.ViewHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.auto_testing_program_edit_remove_case_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: TestCase) {
        holder.tv.text = item.name

        // Setting the listener on every bind replaces the one left by the holder's previous item,
        // since RecyclerView reuses holders.
        holder.delete.setOnClickListener {

        }
    }

    /**
     * Both views are looked up once when the holder is created, not on each bind.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tv: TextView = view.findViewById(R.id.program_edit_remove_item_name)
        val delete: View = view.findViewById(R.id.program_edit_remove_ig)
    }

}
