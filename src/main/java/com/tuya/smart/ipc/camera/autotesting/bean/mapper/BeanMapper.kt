package com.tuya.smart.ipc.camera.autotesting.bean.mapper

import com.tuya.smart.ipc.camera.autotesting.bean.ApiCaseDetailBean
import com.tuya.smart.ipc.camera.autotesting.bean.ApiProgramDetailBean
import com.tuya.smart.ipc.camera.autotesting.bean.AssetsCaseBean
import com.tuya.smart.ipc.camera.autotesting.bean.AssetsProjectBean
import com.tuya.smart.ipc.camera.autotesting.bean.PlatformCaseBean
import com.tuya.smart.ipc.camera.autotesting.bean.TestCase
import com.tuya.smart.ipc.camera.autotesting.bean.TestProgram

/**
 * Turns the bundled and the platform beans into the programs and cases that are executed; the
 * steps are handed on as they are.
 */
object BeanMapper {

    fun map(bean: AssetsProjectBean.Project): TestProgram {
        val cases = bean.cases.map { map(it) }
        return TestProgram(bean.programId, bean.name, bean.repeatCount, bean.repeatLinkCount, cases)
    }

    fun map(bean: AssetsCaseBean.Case): TestCase {
        return TestCase(bean.caseId, bean.name, bean.description, bean.steps)
    }

    fun map(bean: ApiProgramDetailBean?): TestProgram? {
        if (bean == null) {
            return null
        }
        val cases = bean.cases.mapNotNull { map(it) }
        return TestProgram(bean.identifier, bean.name, bean.repeatCount, bean.repeatLinkCount, cases)
    }

    fun map(bean: ApiCaseDetailBean?): TestCase? {
        if (bean == null) {
            return null
        }
        return TestCase(bean.identifier, bean.name, bean.description, bean.steps)
    }

    /** The row a case list shows for a case. */
    fun map(case: TestCase): PlatformCaseBean {
        return PlatformCaseBean(title = case.name ?: "", id = case.caseId, job = case.description ?: "")
    }
}
