/*
 * Parsed form of a bundled case list; BeanMapper turns each Case into a TestCase, handing its
 * steps on unchanged.
 */
package com.tuya.smart.ipc.camera.autotesting.bean

/**
 * case_list_*.json: {"caseList":[{"caseId":..,"name":..,"description":..,"steps":[..]}]}
 */
class AssetsCaseBean {
    var caseList: List<Case> = emptyList()

    class Case {
        var caseId: String = ""
        var name: String? = null
        var description: String? = null
        var steps: List<TestCase.Step> = emptyList()
    }
}
