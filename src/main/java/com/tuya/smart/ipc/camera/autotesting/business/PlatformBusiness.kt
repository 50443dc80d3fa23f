/*
 * Wraps four test-platform API calls on the network Business base: list calls send page and size,
 * detail calls send an id, and asyncRequest parses the response into the given bean class and
 * hands it to the listener.
 */
package com.tuya.smart.ipc.camera.autotesting.business

import com.tuya.smart.android.network.Business
import com.tuya.smart.ipc.camera.autotesting.bean.ApiCaseDetailBean
import com.tuya.smart.ipc.camera.autotesting.bean.ApiCaseListBean
import com.tuya.smart.ipc.camera.autotesting.bean.ApiProgramDetailBean
import com.tuya.smart.ipc.camera.autotesting.bean.ApiProgramListBean

/**
 * The test platform's requests. Pages start at 1.
 */
class PlatformBusiness : Business() {

    /**
     * Page and size are sent as they are; the listener receives the rows in
     * ApiProgramListBean.datas.
     */
    fun getProgramList(page: Int, size: Int, listener: Business.ResultListener<ApiProgramListBean>) {
        asyncRequest("autotest.program.list", hashMapOf<String, Any>("page" to page, "size" to size),
            ApiProgramListBean::class.java, listener)
    }

    fun getCaseList(page: Int, size: Int, listener: Business.ResultListener<ApiCaseListBean>) {
        asyncRequest("autotest.case.list", hashMapOf<String, Any>("page" to page, "size" to size),
            ApiCaseListBean::class.java, listener)
    }

    fun getProgramDetail(id: String, listener: Business.ResultListener<ApiProgramDetailBean>) {
        asyncRequest("autotest.program.detail", hashMapOf<String, Any>("id" to id),
            ApiProgramDetailBean::class.java, listener)
    }

    /**
     * The returned steps reach a TestCase through BeanMapper unchanged.
     */
    fun getCaseDetail(id: String, listener: Business.ResultListener<ApiCaseDetailBean>) {
        asyncRequest("autotest.case.detail", hashMapOf<String, Any>("id" to id),
            ApiCaseDetailBean::class.java, listener)
    }
}
