/*
 * Pairs a case name with an ExecuteStatus that can be reassigned later.
 */
package com.tuya.smart.ipc.camera.autotesting.bean

data class ExecuteCaseBean(
    val name: String,
    var status: ExecuteStatus
)
