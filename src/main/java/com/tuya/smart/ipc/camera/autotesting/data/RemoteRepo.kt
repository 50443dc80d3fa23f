/*
 * Answers the same IRepo calls as LocalRepo by sending requests through a PlatformBusiness
 * instance and converting each response. Every getter hands PlatformBusiness an anonymous
 * ResultListener whose onSuccess maps the API bean to the bean the caller expects and whose
 * onFailure reports -10001 with the server message. Results therefore arrive later through the
 * callback, not on return. init and destroy manage only the PlatformBusiness instance; no data is
 * cached here.
 */
package com.tuya.smart.ipc.camera.autotesting.data

import com.tuya.smart.android.network.Business
import com.tuya.smart.android.network.http.BusinessResponse
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback
import com.tuya.smart.ipc.camera.autotesting.bean.ApiCaseDetailBean
import com.tuya.smart.ipc.camera.autotesting.bean.ApiCaseListBean
import com.tuya.smart.ipc.camera.autotesting.bean.ApiProgramDetailBean
import com.tuya.smart.ipc.camera.autotesting.bean.ApiProgramListBean
import com.tuya.smart.ipc.camera.autotesting.bean.PlatformCaseBean
import com.tuya.smart.ipc.camera.autotesting.bean.PlatformProgramBean
import com.tuya.smart.ipc.camera.autotesting.bean.TestCase
import com.tuya.smart.ipc.camera.autotesting.bean.TestProgram
import com.tuya.smart.ipc.camera.autotesting.bean.mapper.BeanMapper
import com.tuya.smart.ipc.camera.autotesting.business.PlatformBusiness

class RemoteRepo : IRepo{

    /**
     * A var because init swaps in a fresh instance once this one reports that it is canceled.
     */
    private var business=PlatformBusiness()

    /**
     * Needs no loading: it only makes sure the business object is usable and calls onSuccess
     * before returning.
     */
    override fun init(iTuyaResultCallback: ITuyaResultCallback<Boolean?>) {
        if (business.isCanceled){
            business=PlatformBusiness()
        }
        iTuyaResultCallback.onSuccess(true)
    }

    override fun destroy() {
        // Hands teardown to PlatformBusiness; requests keep going through this same instance until
        // init sees isCanceled and replaces it.
        business.onDestroy()
    }

    /**
     * Passes page and size straight into the request; the listener below turns each API item into
     * a PlatformProgramBean.
     */
    override fun getProgramList(page:Int, size:Int, iTuyaResultCallback: ITuyaResultCallback<List<PlatformProgramBean>?>) {
        business.getProgramList(page,size,object : Business.ResultListener<ApiProgramListBean>{
            override fun onFailure(
                businessResponse: BusinessResponse?,
                apiProgramListBean: ApiProgramListBean?,
                msg: String?
            ) {
                // Failure yields -10001 and the server message, which may be null.
                iTuyaResultCallback.onError((-10001).toString(),msg)
            }

            override fun onSuccess(
                businessResponse: BusinessResponse,
                apiProgramListBean: ApiProgramListBean,
                msg: String?
            ) {
                // A null or empty datas list succeeds with an empty list, so this callback never
                // receives null on success.
                if (apiProgramListBean.datas.isNullOrEmpty()){
                    iTuyaResultCallback.onSuccess(emptyList())
                } else{
                    // identifier becomes the string id through a template, e.g. an identifier of
                    // 42 becomes "42", the String form that getProgramDetail takes as its id.
                    iTuyaResultCallback.onSuccess(apiProgramListBean.datas.map {
                        PlatformProgramBean(
                            title = it.name,
                            repeatCount = it.repeatCount,
                            caseCount = it.caseCount,
                            repeatLinkCount = it.repeatLinkCount,
                            id = "${it.identifier}"
                        )
                    })
                }
            }

        })
    }

    /**
     * Same request and error shape as getProgramList, for test cases.
     */
    override fun getCaseList(page:Int, size:Int, iTuyaResultCallback: ITuyaResultCallback<List<PlatformCaseBean>?>) {
        business.getCaseList(page,size,object : Business.ResultListener<ApiCaseListBean>{
            override fun onFailure(
                businessResponse: BusinessResponse?,
                apiCaseListBean: ApiCaseListBean?,
                msg: String?
            ) {
                iTuyaResultCallback.onError((-10001).toString(),msg)
            }

            override fun onSuccess(
                businessResponse: BusinessResponse,
                apiCaseListBean: ApiCaseListBean,
                msg: String?
            ) {
                if (apiCaseListBean.datas.isNullOrEmpty()){
                    iTuyaResultCallback.onSuccess(emptyList())
                }else{
                    // Only name, identifier and description are carried over, with description
                    // placed in the job field.
                    iTuyaResultCallback.onSuccess(apiCaseListBean.datas.map {
                        PlatformCaseBean(
                            title = it.name,
                            id = "${it.identifier}",
                            job = it.description
                        )
                    })
                }

            }

        })
    }

    override fun getProgramDetail(id: String, iTuyaResultCallback: ITuyaResultCallback<TestProgram?>) {
        // The string id taken from the list bean is sent as is to fetch one program.
        business.getProgramDetail(id,object : Business.ResultListener<ApiProgramDetailBean>{
            override fun onFailure(
                businessResponse: BusinessResponse?,
                apiProgramDetailBean: ApiProgramDetailBean?,
                msg: String?
            ) {
                iTuyaResultCallback.onError((-10001).toString(),msg)
            }

            override fun onSuccess(
                businessResponse: BusinessResponse?,
                apiProgramDetailBean: ApiProgramDetailBean?,
                msg: String?
            ) {
                // The detail bean, declared nullable here, is passed unchecked to BeanMapper,
                // which builds the TestProgram.
                iTuyaResultCallback.onSuccess(BeanMapper.map(apiProgramDetailBean))
            }

        })
    }

    override fun getCaseDetail(
        programId: String?,
        caseId: String,
        iTuyaResultCallback: ITuyaResultCallback<TestCase?>
    ) {
        // The request is keyed by caseId; the response goes through BeanMapper into a TestCase.
        business.getCaseDetail(caseId,object : Business.ResultListener<ApiCaseDetailBean>{
            override fun onFailure(
                businessResponse: BusinessResponse?,
                apiCaseDetailBean: ApiCaseDetailBean?,
                msg: String?
            ) {
                iTuyaResultCallback.onError((-10001).toString(),msg)
            }

            override fun onSuccess(
                businessResponse: BusinessResponse?,
                apiCaseDetailBean: ApiCaseDetailBean?,
                msg: String?
            ) {
                iTuyaResultCallback.onSuccess(BeanMapper.map(apiCaseDetailBean))
            }

        })
    }

}
