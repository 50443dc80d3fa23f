package com.tuya.smart.ipc.camera.autotesting.bean

/**
 * One page of the platform's cases.
 */
class ApiCaseListBean {
    var datas: List<Item> = emptyList()

    class Item {
        var identifier: String = ""
        var name: String = ""
        var description: String = ""
    }
}
