/*
 * Holds one page of platform program rows; each field keeps its default, such as 1 for both repeat
 * counts, until set.
 */
package com.tuya.smart.ipc.camera.autotesting.bean

/**
 * One page of the platform's programs.
 */
class ApiProgramListBean {
    var datas: List<Item> = emptyList()

    class Item {
        var identifier: String = ""
        var name: String = ""
        var repeatCount: Int = 1
        var caseCount: Int = 0
        var repeatLinkCount: Int = 1
    }
}
