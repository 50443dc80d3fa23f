/*
 * Immutable row of name, error code and description; every field has a default.
 */
package com.tuya.smart.ipc.camera.autotesting.bean

data class ResultDesBean(
    val name: String = "",
    val errCode: String = "",
    val des: String = "",
    val isTitle: Boolean = false  //是不是标题项
)
