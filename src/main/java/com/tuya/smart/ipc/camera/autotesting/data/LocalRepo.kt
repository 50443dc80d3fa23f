/*
 * Serves test programs and test cases from JSON files bundled in the app assets, answering the
 * same IRepo calls that RemoteRepo answers over the network. init reads and maps both files on a
 * background thread into programList and caseList, choosing the Chinese or English file by the
 * device locale. The getters answer from those in-memory lists, and every read or write of a list
 * happens while synchronized on the repo instance. status gates the getters: it must be nonzero,
 * which it becomes once init starts, and destroy empties the lists and resets it to 0.
 */
package com.tuya.smart.ipc.camera.autotesting.data

import android.os.Build
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.tuya.smart.android.base.TuyaSmartSdk
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback
import com.tuya.smart.ipc.camera.autotesting.bean.AssetsCaseBean
import com.tuya.smart.ipc.camera.autotesting.bean.AssetsProjectBean
import com.tuya.smart.ipc.camera.autotesting.bean.PlatformCaseBean
import com.tuya.smart.ipc.camera.autotesting.bean.PlatformProgramBean
import com.tuya.smart.ipc.camera.autotesting.bean.TestCase
import com.tuya.smart.ipc.camera.autotesting.bean.TestProgram
import com.tuya.smart.ipc.camera.autotesting.bean.mapper.BeanMapper
import java.io.BufferedReader
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.Locale

class LocalRepo : IRepo {

    /**
     * Filled by init and emptied by destroy; every method here touches it only while synchronized
     * on this repo.
     */
    val programList = mutableListOf<TestProgram>()
    val caseList = mutableListOf<TestCase>()
    var status: Int = 0 //0：未初始化 1：已开始初始化


    private val ZH="zh"
    private val EN="en"
    /**
     * Both maps hold exactly the keys ZH and EN, the only values getLocale returns, so the lookups
     * in init always find a file name.
     */
    private val projNameMap= hashMapOf(Pair(ZH,"project_list_zh.json"),Pair(EN,"project_list_en.json"))
    private val caseNameMap= hashMapOf(Pair(ZH,"case_list_zh.json"),Pair(EN,"case_list_en.json"))




    /**
     * Returns at once; the callback fires later from the new thread, with true after both files
     * have been loaded and mapped.
     */
    override fun init(iTuyaResultCallback: ITuyaResultCallback<Boolean?>) {
        Thread {
            try {
                // Set before loading begins, so from here on getters stop failing with need init,
                // even though the lists fill only later in this thread.
                status=1
                val locale=getLocale()
                val assets=TuyaSmartSdk.getApplication().assets

                val projJson=readText(assets.open(projNameMap[locale]!!))

                // Each list is filled in one step under the lock the getters take, so a getter sees a
                // list whole or empty.
                JSON.parseObject(projJson, AssetsProjectBean::class.java).run {
                    val programs = this.projList.map {project->
                        BeanMapper.map(project)
                    }
                    synchronized(this@LocalRepo) { programList.addAll(programs) }
                }

                // Cases load only after programs, so a failure here leaves programList filled
                // while the callback reports an error.
                val caseJson=readText(assets.open(caseNameMap[locale]!!))
                JSON.parseObject(caseJson, AssetsCaseBean::class.java).run {
                    val cases = this.caseList.map {case->
                        BeanMapper.map(case)
                    }
                    synchronized(this@LocalRepo) { this@LocalRepo.caseList.addAll(cases) }
                }
                iTuyaResultCallback.onSuccess(true)
            } catch (e: Exception) {

                // assets.open throws FileNotFoundException when the named asset is absent; that
                // case gets -10004, and any other failure, such as JSON that does not parse, gets
                // -10003.
                if (e is FileNotFoundException) {
                    iTuyaResultCallback.onError((-10004).toString(),e.toString())
                } else {
                    iTuyaResultCallback.onError((-10003).toString(),e.toString())
                }
            }
        }.start()
    }

    /**
     * Reads the first configured locale: API 24 and later use the locale list, older versions the
     * single locale field. Any language containing zh, e.g. zh for zh-CN or zh-TW, gives ZH; en,
     * fr and all others give EN, as does any exception.
     */
    private fun getLocale():String{
        return try {
            val locale: Locale = if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                TuyaSmartSdk.getApplication().resources.configuration.locales.get(0)
            }else{
                TuyaSmartSdk.getApplication().resources.configuration.locale
            }
            if (locale.language.contains(ZH)){
                ZH
            }else EN
        }catch (e:Exception){
            EN
        }

    }

    /**
     * Empties both lists under the lock and then resets status, so later getter calls fail with
     * need init until init runs again.
     */
    override fun destroy() {
        synchronized(this) {
            programList.clear()
            caseList.clear()
        }
        status=0
    }

    // 逐行读取并直接拼接（不保留换行符）
    @Throws(IOException::class)
    private fun readText(input: InputStream): String {
        val content = StringBuffer()
        // use closes the reader, and with it the asset stream, even when readLine throws.
        BufferedReader(InputStreamReader(input)).use { reader ->
            while (true) {
                val line = reader.readLine() ?: break
                content.append(line)
            }
        }
        return content.toString()
    }

    /**
     * Maps every loaded program to its list bean; map builds a new list under the lock, so the
     * callback gets a copy that later init or destroy calls do not change.
     */
    override fun getProgramList(
        page: Int,
        size: Int,
        iTuyaResultCallback: ITuyaResultCallback<List<PlatformProgramBean>?>
    ) {
        // Status 0 means init was never called or destroy has run; the request fails with -10002.
        if (status==0){
            iTuyaResultCallback.onError((-10002).toString(),"need init")
        }else{
            iTuyaResultCallback.onSuccess(synchronized(this) { programList.map {
                PlatformProgramBean(
                    title = it.name,
                    repeatCount = it.repeatCount,
                    caseCount =  it.caseCount,
                    repeatLinkCount = it.repeatLinkCount,
                    id = it.programId
                )
            } })
        }
    }

    override fun getCaseList(
        page: Int,
        size: Int,
        iTuyaResultCallback: ITuyaResultCallback<List<PlatformCaseBean>?>
    ) {
        if (status==0){
            iTuyaResultCallback.onError((-10002).toString(),"need init")
        }else{
            // Each case goes through BeanMapper into its list bean, copied under the lock like the
            // program list.
            iTuyaResultCallback.onSuccess(synchronized(this) { caseList.map { BeanMapper.map(it) } })
        }
    }

    override fun getProgramDetail(
        id: String,
        iTuyaResultCallback: ITuyaResultCallback<TestProgram?>
    ) {
        if (status==0){
            iTuyaResultCallback.onError((-10002).toString(),"need init")
        }else{
            // Matches programId exactly; an unknown id succeeds with null rather than failing.
            iTuyaResultCallback.onSuccess(synchronized(this) { programList.find { it.programId==id } })
        }

    }

    override fun getCaseDetail(
        programId: String?,
        caseId: String,
        iTuyaResultCallback: ITuyaResultCallback<TestCase?>
    ) {
        if (status==0){
            iTuyaResultCallback.onError((-10002).toString(),"need init")
        }else{
            // A null or empty programId looks the case up in the standalone case list; otherwise
            // only that program's testCases are searched, and a missing program or case yields
            // null.
            if (TextUtils.isEmpty(programId)){
                iTuyaResultCallback.onSuccess(synchronized(this) { caseList.find { it.caseId==caseId } })
            }else{
                iTuyaResultCallback.onSuccess(synchronized(this) { programList.find { it.programId==programId } }?.testCases?.find { it.caseId==caseId })
            }

        }
    }


}
