/*
 * Lists DeviceBean entries as rows showing the device name and a localized online or offline
 * status. The status is coloured green when online and gray when offline. The divider is hidden on
 * the last row. Tapping a row hands its DeviceBean to the ClickCallback given at construction.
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
import com.tuya.smart.sdk.bean.DeviceBean

class DeviceItemDelegate(
    private val clickCallback: ClickCallback
) :
    ItemViewDelegate<DeviceBean, DeviceItemDelegate.ViewHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): DeviceItemDelegate.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.manba_recycleview_item_layout,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, item: DeviceBean) {
        // The cast assumes all adapter items are DeviceBean. The position comes from indexOf, so
        // it follows equals. For 4 devices, only the one at index 3 hides its line.
        val items: List<DeviceBean> = this.adapter.items as List<DeviceBean>
        val index = items.indexOf(item)
        if (index == items.size - 1) {
            // INVISIBLE keeps the divider's space, so every row keeps the same height.
            holder.line.visibility = View.INVISIBLE
        } else {
            holder.line.visibility = View.VISIBLE
        }
        holder.tv.text = item.name
        // isOnline picks the status string resource, and the colour below uses the same flag, so
        // text and colour always agree.
        holder.status.text = holder.status.context.resources.getString(
            if (item.isOnline) R.string.camera_auto_device_online else R.string.camera_auto_device_offline
        )
        holder.status.setTextColor(
            holder.itemView.context.resources.getColor(
                if (item.isOnline) R.color.green else R.color.text_gray
            )
        )
        // Rebinding replaces the listener, so a recycled row reports its current device.
        holder.itemView.setOnClickListener {
            clickCallback.onClick(item)
        }
    }

    /**
     * Called with the DeviceBean of the tapped row.
     */
    interface ClickCallback {
        fun onClick(item: DeviceBean)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tv: TextView = view.findViewById(R.id.manba_recycle_item_text)
        val status: TextView = view.findViewById(R.id.manba_recycle_item_text_tip)
        val line: View = view.findViewById(R.id.program_list_line)

    }
}
