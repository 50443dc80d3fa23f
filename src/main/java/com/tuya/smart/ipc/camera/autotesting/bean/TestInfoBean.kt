/*
 * Immutable pair of name and info strings, both required with no defaults.
 */
package com.tuya.smart.ipc.camera.autotesting.bean

data class TestInfoBean(
    val name:String,
    val info:String,
)
