/*
 * Immutable record of a program's title, id and three integer counts.
 */
package com.tuya.smart.ipc.camera.autotesting.bean

data class PlatformProgramBean(
    val title: String,
    val repeatCount: Int,
    val caseCount: Int,
    val repeatLinkCount: Int,
    val id: String
)
