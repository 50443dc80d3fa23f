/*
 * Declares the database entry points for test programs, each taking an optional Context: one
 * receives a TestProgram to insert, and two take result callbacks typed for a single program
 * looked up by id or for the full list.
 */
package com.tuya.smart.ipc.camera.autotesting.db

import android.content.Context
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback
import com.tuya.smart.ipc.camera.autotesting.bean.TestProgram

object DBUtils {

    fun insert(context: Context?, testProgram: TestProgram) {

    }

    fun getProgramDetail(context: Context?, programId: String, callback: ITuyaResultCallback<TestProgram>) {

    }

    fun getAllProgram(context: Context?, callback: ITuyaResultCallback<List<TestProgram>>) {

    }

}
