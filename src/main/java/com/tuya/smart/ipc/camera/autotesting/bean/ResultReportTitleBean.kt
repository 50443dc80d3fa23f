/*
 * Wraps a single title string; equality and copy cover only that field.
 */
package com.tuya.smart.ipc.camera.autotesting.bean

data class ResultReportTitleBean(
    val title: String
)
