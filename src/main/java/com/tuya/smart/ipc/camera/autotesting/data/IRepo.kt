package com.tuya.smart.ipc.camera.autotesting.data

import com.tuya.smart.home.sdk.callback.ITuyaResultCallback
import com.tuya.smart.ipc.camera.autotesting.bean.PlatformCaseBean
import com.tuya.smart.ipc.camera.autotesting.bean.PlatformProgramBean
import com.tuya.smart.ipc.camera.autotesting.bean.TestCase
import com.tuya.smart.ipc.camera.autotesting.bean.TestProgram

/**
 * A source of programs and cases: the bundled assets (LocalRepo) or the test platform
 * (RemoteRepo). init must have succeeded before the getters are used.
 */
interface IRepo {

    fun init(iTuyaResultCallback: ITuyaResultCallback<Boolean?>)

    fun destroy()

    fun getProgramList(page: Int, size: Int, iTuyaResultCallback: ITuyaResultCallback<List<PlatformProgramBean>?>)

    fun getCaseList(page: Int, size: Int, iTuyaResultCallback: ITuyaResultCallback<List<PlatformCaseBean>?>)

    fun getProgramDetail(id: String, iTuyaResultCallback: ITuyaResultCallback<TestProgram?>)

    fun getCaseDetail(programId: String?, caseId: String, iTuyaResultCallback: ITuyaResultCallback<TestCase?>)
}
