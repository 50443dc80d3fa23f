/*
 * Parsed form of a bundled program list; BeanMapper maps each Project and its cases to a
 * TestProgram, and the execute screen treats repeat counts below 1 as 1.
 */
package com.tuya.smart.ipc.camera.autotesting.bean

/**
 * project_list_*.json: {"projList":[{"programId":..,"name":..,"repeatCount":..,
 * "repeatLinkCount":..,"cases":[case as in case_list_*.json]}]}
 */
class AssetsProjectBean {
    var projList: List<Project> = emptyList()

    class Project {
        var programId: String = ""
        var name: String = ""
        var repeatCount: Int = 1
        var repeatLinkCount: Int = 1
        var cases: List<AssetsCaseBean.Case> = emptyList()
    }
}
