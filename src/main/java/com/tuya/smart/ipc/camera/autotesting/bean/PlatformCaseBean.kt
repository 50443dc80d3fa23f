/*
 * Immutable value of title, id and job strings, compared by all three.
 */
package com.tuya.smart.ipc.camera.autotesting.bean

data class PlatformCaseBean(
    val title: String,
    val id: String,
    val job: String
)
