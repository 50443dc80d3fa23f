package com.tuya.smart.ipc.camera.autotesting.bean

/**
 * Where a case stands while a program executes.
 */
enum class ExecuteStatus {
    WAITING,
    PASS,
    FAIL
}
