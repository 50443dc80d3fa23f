package com.tuya.smart.ipc.camera.autotesting.bean

/**
 * A case as it is executed: its steps run in order on the camera.
 */
data class TestCase(
    val caseId: String,
    val name: String?,
    val description: String?,
    val steps: List<Step> = emptyList()
) {
    /**
     * One data-point command: the camera is sent dpId = value and must report that value back
     * within timeout milliseconds. Also the JSON form of a step in the assets and the platform.
     */
    class Step {
        var dpId: String = ""
        var value: Any? = null
        var timeout: Long = 3000
    }
}
