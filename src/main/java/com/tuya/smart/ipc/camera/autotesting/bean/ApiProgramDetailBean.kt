package com.tuya.smart.ipc.camera.autotesting.bean

/**
 * A platform program with its cases.
 */
class ApiProgramDetailBean {
    var identifier: String = ""
    var name: String = ""
    var repeatCount: Int = 1
    var repeatLinkCount: Int = 1
    var cases: List<ApiCaseDetailBean> = emptyList()
}
