/*
 * Holds one case's name and pass flag; only pass can be reassigned.
 */
package com.tuya.smart.ipc.camera.autotesting.bean

data class CaseResultBean(
    val name: String = "",
    var pass: Boolean = false,
    val isTitle: Boolean = false  //是不是标题项
)
