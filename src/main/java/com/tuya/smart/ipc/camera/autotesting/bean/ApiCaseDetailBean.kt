package com.tuya.smart.ipc.camera.autotesting.bean

/**
 * A platform case with its steps.
 */
class ApiCaseDetailBean {
    var identifier: String = ""
    var name: String = ""
    var description: String = ""
    var steps: List<TestCase.Step> = emptyList()
}
