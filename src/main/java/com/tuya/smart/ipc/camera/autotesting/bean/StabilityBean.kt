/*
 * Keeps a name and fixed total beside an error count that can change.
 */
package com.tuya.smart.ipc.camera.autotesting.bean

data class StabilityBean(
    val name: String = "",
    var errNum: Int = 0,
    val totalNum: Int = 0,
    val isTitle: Boolean = false  //是不是标题项
)
