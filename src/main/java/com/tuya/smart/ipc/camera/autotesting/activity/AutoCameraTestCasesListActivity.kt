/*
 * Lists test cases for the camera auto-test module and starts their runs. onCreate reads the
 * source flag and program id from the Intent, wires the list, then hands the chosen source to
 * load. load readies it through AutoTestingProgramsListFragment.ready, so the shared bundled
 * source is loaded once across screens. Once ready, loadAll or loadProgram fetch the rows, and
 * each answer or error is posted to the main thread and ends in show or showMessage, which switch
 * between the list and the message view.
 */
package com.tuya.smart.ipc.camera.autotesting.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback
import com.tuya.smart.ipc.camera.autotest.R
import com.tuya.smart.ipc.camera.autotesting.base.BaseActivity
import com.tuya.smart.ipc.camera.autotesting.bean.PlatformCaseBean
import com.tuya.smart.ipc.camera.autotesting.bean.mapper.BeanMapper
import com.tuya.smart.ipc.camera.autotesting.bean.TestProgram
import com.tuya.smart.ipc.camera.autotesting.data.IRepo
import com.tuya.smart.ipc.camera.autotesting.data.Repo
import com.tuya.smart.ipc.camera.autotesting.delegate.CaseListDelegate
import com.tuya.smart.ipc.camera.autotesting.fragment.AutoTestingProgramsListFragment
import com.tuya.smart.ipc.camera.autotesting.utils.TopMarginDecoration

/**
 * The cases of one program, or every case when the program id is empty, from the platform or the
 * bundled source. A tapped case runs alone; the toolbar item runs the whole program. Both go
 * through the camera choice.
 */
class AutoCameraTestCasesListActivity : BaseActivity(), CaseListDelegate.ClickCaseListener {

    private val adapter = MultiTypeAdapter()
    private lateinit var message: TextView
    private var isNetwork = false
    private var programId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auto_camera_test_cases_list)
        // The extras are read before initToolbar, because the toolbar menu depends on programId.
        isNetwork = intent.getBooleanExtra(EXTRA_NETWORK, false)
        programId = intent.getStringExtra(EXTRA_PROGRAM_ID) ?: ""
        initToolbar()
        message = findViewById(R.id.auto_testing_msg_tv)
        val list: RecyclerView = findViewById(R.id.auto_testing_rv)
        list.layoutManager = LinearLayoutManager(this)
        list.addItemDecoration(TopMarginDecoration())
        adapter.register(PlatformCaseBean::class.java, CaseListDelegate(this))
        list.adapter = adapter
        // This runs last because a bundled source that is already loaded calls back at once, and
        // runOnUiThread on the main thread runs its block immediately, so message and adapter must
        // already be set.
        load(if (isNetwork) Repo.getRemoteRepo() else Repo.getLocalRepo())
    }

    override fun initToolbar() {
        super.initToolbar()
        setToolBarTitle(pageName)
        // With an empty id every case is listed, so there is no program for the menu item to run.
        if (!TextUtils.isEmpty(programId)) {
            setMenu(R.menu.autotest_case_list_menu) {
                // The second argument of type is false here for a whole program and true in
                // onClick for a single case.
                AutoCameraTestingChoiceDeviceActivity.go(this,
                    AutoCameraTestingExecuteActivity.type(isNetwork, false), programId)
                // Returning true marks the menu click as handled.
                true
            }
        }
        setDisplayHomeAsUpEnabled(R.drawable.autotest_icon_back, null)
    }

    override fun getPageName(): String = getString(R.string.camera_auto_case)

    override fun onClick(item: PlatformCaseBean) {
        AutoCameraTestingChoiceDeviceActivity.go(this, AutoCameraTestingExecuteActivity.type(isNetwork, true), item.id)
    }

    private fun load(repo: IRepo) {
        AutoTestingProgramsListFragment.ready(repo, object : ITuyaResultCallback<Boolean?> {
            override fun onSuccess(result: Boolean?) {
                // The source may answer off the main thread, so the list is touched only inside
                // runOnUiThread.
                runOnUiThread { if (TextUtils.isEmpty(programId)) loadAll(repo) else loadProgram(repo) }
            }

            override fun onError(errorCode: String?, errorMessage: String?) {
                runOnUiThread { showError(errorCode, errorMessage) }
            }
        })
    }

    private fun loadAll(repo: IRepo) {
        // Only page 1 is requested, with PAGE_SIZE (100) rows, so at most that one page is listed.
        repo.getCaseList(1, AutoTestingProgramsListFragment.PAGE_SIZE, object : ITuyaResultCallback<List<PlatformCaseBean>?> {
            override fun onSuccess(result: List<PlatformCaseBean>?) {
                // A null result counts as no cases and ends in the empty message.
                runOnUiThread { show(result ?: emptyList()) }
            }

            override fun onError(errorCode: String?, errorMessage: String?) {
                runOnUiThread { showError(errorCode, errorMessage) }
            }
        })
    }

    private fun loadProgram(repo: IRepo) {
        repo.getProgramDetail(programId, object : ITuyaResultCallback<TestProgram?> {
            override fun onSuccess(result: TestProgram?) {
                runOnUiThread {
                    if (result == null) {
                        // A null program shows the not-found text with the requested id filled in.
                        showMessage(getString(R.string.camera_auto_not_found, programId))
                    } else {
                        // A program with null testCases gives an empty list and the empty message;
                        // each case becomes a row of name, caseId and description.
                        show(result.testCases.orEmpty().map { BeanMapper.map(it) })
                    }
                }
            }

            override fun onError(errorCode: String?, errorMessage: String?) {
                runOnUiThread { showError(errorCode, errorMessage) }
            }
        })
    }

    private fun show(cases: List<PlatformCaseBean>) {
        if (cases.isEmpty()) {
            showMessage(getString(R.string.camera_auto_empty))
            return
        }
        message.visibility = View.GONE
        adapter.items = cases
        adapter.notifyDataSetChanged()
    }

    /**
     * Either value may be null; both are formatted into the failure text as they are.
     */
    private fun showError(errorCode: String?, errorMessage: String?) {
        showMessage(getString(R.string.camera_auto_load_failed, errorCode, errorMessage))
    }

    private fun showMessage(text: String) {
        // The rows are cleared first, so an earlier list does not stay visible behind the message.
        adapter.items = emptyList()
        adapter.notifyDataSetChanged()
        message.text = text
        message.visibility = View.VISIBLE
    }

    companion object {
        /**
         * These keys are shared by go and onCreate.
         */
        private const val EXTRA_NETWORK = "isNetwork"
        private const val EXTRA_PROGRAM_ID = "programId"

        @JvmStatic
        fun go(context: Context, isNetwork: Boolean, programId: String) {
            val intent = Intent(context, AutoCameraTestCasesListActivity::class.java)
            intent.putExtra(EXTRA_NETWORK, isNetwork)
            intent.putExtra(EXTRA_PROGRAM_ID, programId)
            context.startActivity(intent)
        }
    }
}
