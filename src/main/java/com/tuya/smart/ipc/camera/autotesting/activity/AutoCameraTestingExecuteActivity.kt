/*
 * Runs test programs against a camera by sending data points and waiting for the camera to echo
 * them. onCreate decodes the intent, load readies the chosen source through
 * AutoTestingProgramsListFragment.ready and fetches the program or case, and start expands it into
 * a queue of runs. nextRun pops runs and nextStep sends each step; the publish callback and the
 * device listener each set one flag, and whichever arrives second calls stepPassed, while a
 * publish error or the timeout calls stepFailed. The queue, statuses, stability counts and
 * failures are shared state that report reads once the queue is empty.
 */
package com.tuya.smart.ipc.camera.autotesting.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.drakeet.multitype.MultiTypeAdapter
import com.tuya.smart.home.sdk.TuyaHomeSdk
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback
import com.tuya.smart.ipc.camera.autotest.R
import com.tuya.smart.ipc.camera.autotesting.base.BaseActivity
import com.tuya.smart.ipc.camera.autotesting.bean.CaseResultBean
import com.tuya.smart.ipc.camera.autotesting.bean.ExecuteCaseBean
import com.tuya.smart.ipc.camera.autotesting.bean.ExecuteStatus
import com.tuya.smart.ipc.camera.autotesting.bean.ResultDesBean
import com.tuya.smart.ipc.camera.autotesting.bean.ResultReportTitleBean
import com.tuya.smart.ipc.camera.autotesting.bean.StabilityBean
import com.tuya.smart.ipc.camera.autotesting.bean.TestCase
import com.tuya.smart.ipc.camera.autotesting.bean.TestInfoBean
import com.tuya.smart.ipc.camera.autotesting.bean.TestProgram
import com.tuya.smart.ipc.camera.autotesting.data.IRepo
import com.tuya.smart.ipc.camera.autotesting.data.Repo
import com.tuya.smart.ipc.camera.autotesting.delegate.CaseResultDelegate
import com.tuya.smart.ipc.camera.autotesting.delegate.LogDelegate
import com.tuya.smart.ipc.camera.autotesting.delegate.ResultDesDelegate
import com.tuya.smart.ipc.camera.autotesting.delegate.StabilityDelegate
import com.tuya.smart.ipc.camera.autotesting.delegate.TestInfoDelegate
import com.tuya.smart.ipc.camera.autotesting.delegate.TitleDelegate
import com.tuya.smart.ipc.camera.autotesting.fragment.AutoTestingProgramsListFragment
import com.tuya.smart.ipc.camera.autotesting.utils.ToastUtil
import com.tuya.smart.sdk.api.IDevListener
import com.tuya.smart.sdk.api.IResultCallback
import com.tuya.smart.sdk.api.ITuyaDevice
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Runs a program (repeatCount rounds; each case repeatLinkCount times in a row per round) or a
 * single case on a camera. A step sends one dp and passes when the camera reports the value back
 * before the step's timeout; the first failing step ends that run of the case. Each step is
 * logged while it runs; at the end the report replaces the log.
 */
class AutoCameraTestingExecuteActivity : BaseActivity() {

    private val adapter = MultiTypeAdapter()
    /**
     * Backs the adapter: log lines (String) while the test runs, then replaced wholesale by the
     * report rows.
     */
    private val items = mutableListOf<Any>()
    /**
     * Main-looper handler that carries the step timeout and the posted nextStep and nextRun calls,
     * so onDestroy can cancel them all at once.
     */
    private val handler = Handler(Looper.getMainLooper())
    private lateinit var list: RecyclerView
    private var device: ITuyaDevice? = null
    private var devId = ""
    /**
     * Set in start; report prints it as the test time.
     */
    private var startTime = 0L

    private lateinit var program: TestProgram
    /**
     * Runs in execution order, e.g. cases A and B with repeatCount 2 and repeatLinkCount 2 give A
     * A B B A A B B.
     */
    private val runs = ArrayDeque<TestCase>()
    /**
     * One row per caseId in first-seen order; every run of a case shares it, so one failed run
     * leaves FAIL for good.
     */
    private val statuses = linkedMapOf<String, ExecuteCaseBean>()
    /**
     * Per caseId: failed runs against the total runs queued.
     */
    private val stability = linkedMapOf<String, StabilityBean>()
    /**
     * One entry per failed run, in the order the runs failed.
     */
    private val failures = mutableListOf<ResultDesBean>()

    /**
     * The run in progress; null between runs and after a failure, which makes late callbacks for
     * that run be ignored.
     */
    private var case: TestCase? = null
    private var stepIndex = 0
    /** Counts the steps sent, so a late answer to an earlier step is ignored. */
    private var stepToken = 0
    /**
     * published: the publish call succeeded; reported: the camera echoed the value. Both are reset
     * per step, and a step passes only when both are set.
     */
    private var published = false
    private var reported = false
    /**
     * Set on destroy or when the report is built, so a load that finishes later starts no run.
     */
    private var finished = false
    /**
     * Posted per step with the step's timeout in milliseconds; it ends the step as a failure with
     * TIMEOUT_CODE.
     */
    private val timeout = Runnable {
        val step = case!!.steps[stepIndex]
        stepFailed(TIMEOUT_CODE, getString(R.string.camera_auto_step_timeout, step.dpId, "${step.value}", step.timeout))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auto_camera_testing_execute)
        initToolbar()
        list = findViewById(R.id.auto_testing_rv)
        list.layoutManager = LinearLayoutManager(this)
        adapter.register(String::class.java, LogDelegate())
        adapter.register(ResultReportTitleBean::class.java, TitleDelegate())
        adapter.register(TestInfoBean::class.java, TestInfoDelegate())
        adapter.register(CaseResultBean::class.java, CaseResultDelegate())
        adapter.register(StabilityBean::class.java, StabilityDelegate())
        adapter.register(ResultDesBean::class.java, ResultDesDelegate())
        adapter.items = items
        list.adapter = adapter

        // -1 when the extra is absent, which fails the range check below.
        val type = intent.getIntExtra(EXTRA_TYPE, -1)
        val id = intent.getStringExtra(EXTRA_ID) ?: ""
        devId = intent.getStringExtra(EXTRA_DEV_ID) ?: ""
        // Only types 0 to 3 with a non-empty id and device id are accepted; otherwise the screen
        // closes.
        if (type !in TYPE_LOCAL_PROGRAM..TYPE_PLATFORM_CASE || TextUtils.isEmpty(id) || TextUtils.isEmpty(devId)) {
            ToastUtil.shortToast(this, R.string.illegal_argument)
            finish()
            return
        }
        // Types 2 and 3 use the platform, 0 and 1 the bundled assets; odd types name a single
        // case, e.g. 3 is a platform case.
        load(if (type >= TYPE_PLATFORM_PROGRAM) Repo.getRemoteRepo() else Repo.getLocalRepo(),
            type % 2 == 1, id)
    }

    override fun initToolbar() {
        super.initToolbar()
        setToolBarTitle(pageName)
        setDisplayHomeAsUpEnabled(R.drawable.autotest_icon_back, null)
    }

    override fun getPageName(): String = getString(R.string.camera_auto_execute)

    override fun onDestroy() {
        finished = true
        // Cancels the pending timeout and any posted nextStep or nextRun so nothing touches the
        // device after it is destroyed.
        handler.removeCallbacksAndMessages(null)
        device?.unRegisterDevListener()
        device?.onDestroy()
        super.onDestroy()
    }

    private fun load(repo: IRepo, isCase: Boolean, id: String) {
        // Every result below is moved to the main thread before it touches the views or the run
        // state.
        AutoTestingProgramsListFragment.ready(repo, object : ITuyaResultCallback<Boolean?> {
            override fun onSuccess(result: Boolean?) {
                runOnUiThread {
                    if (isCase) {
                        repo.getCaseDetail(null, id, object : ITuyaResultCallback<TestCase?> {
                            override fun onSuccess(result: TestCase?) {
                                runOnUiThread {
                                    // A case is wrapped in a one-case program run once
                                    // (repeatCount and repeatLinkCount 1), with its caseId used as
                                    // program id and as name when the name is missing.
                                    start(result?.let { TestProgram(it.caseId, it.name ?: it.caseId, 1, 1, listOf(it)) }, id)
                                }
                            }

                            override fun onError(errorCode: String?, errorMessage: String?) {
                                runOnUiThread { loadFailed(errorCode, errorMessage) }
                            }
                        })
                    } else {
                        repo.getProgramDetail(id, object : ITuyaResultCallback<TestProgram?> {
                            override fun onSuccess(result: TestProgram?) {
                                runOnUiThread { start(result, id) }
                            }

                            override fun onError(errorCode: String?, errorMessage: String?) {
                                runOnUiThread { loadFailed(errorCode, errorMessage) }
                            }
                        })
                    }
                }
            }

            override fun onError(errorCode: String?, errorMessage: String?) {
                runOnUiThread { loadFailed(errorCode, errorMessage) }
            }
        })
    }

    /**
     * Load failures are only logged; the screen stays open with no run started.
     */
    private fun loadFailed(errorCode: String?, errorMessage: String?) {
        log(getString(R.string.camera_auto_load_failed, errorCode, errorMessage))
    }

    private fun start(program: TestProgram?, id: String) {
        // The screen may have been destroyed while loading.
        if (finished) {
            return
        }
        if (program == null) {
            log(getString(R.string.camera_auto_not_found, id))
            return
        }
        this.program = program
        // A program with no cases queues nothing, so nextRun goes straight to the report.
        val cases = program.testCases.orEmpty()
        // Counts below 1 are treated as 1, e.g. 2 cases with repeatCount 3 and repeatLinkCount 2
        // queue 3 × 2 × 2 = 12 runs.
        val links = maxOf(1, program.repeatLinkCount)
        repeat(maxOf(1, program.repeatCount)) {
            cases.forEach { c -> repeat(links) { runs.addLast(c) } }
        }
        // Cases with the same caseId share one status and stability row; a row's total counts
        // every queued run with that id, 6 per case in the example above.
        cases.forEach {
            statuses[it.caseId] = ExecuteCaseBean(it.name ?: it.caseId, ExecuteStatus.WAITING)
            stability[it.caseId] = StabilityBean(it.name ?: it.caseId, 0, runs.count { r -> r.caseId == it.caseId })
        }
        val dev = TuyaHomeSdk.newDeviceInstance(devId)
        device = dev
        // Registered before the first publish so the echo of the first step reaches onDpUpdate.
        dev.registerDevListener(listener)
        startTime = System.currentTimeMillis()
        log(getString(R.string.camera_auto_log_start, program.name, cameraName()))
        nextRun()
    }

    private fun nextRun() {
        // An empty queue ends the test and builds the report.
        val next = runs.removeFirstOrNull()
        case = next
        if (next == null) {
            report()
            return
        }
        log(getString(R.string.camera_auto_log_case, next.name ?: next.caseId))
        // -1 so that nextStep's increment starts at step 0.
        stepIndex = -1
        nextStep()
    }

    private fun nextStep() {
        val c = case ?: return
        // Past the last step the run is complete; a case with no steps gets here on the first
        // call.
        stepIndex++
        if (stepIndex >= c.steps.size) {
            // PASS does not overwrite a FAIL left by an earlier run of the same case.
            statuses[c.caseId]?.let { if (it.status != ExecuteStatus.FAIL) it.status = ExecuteStatus.PASS }
            nextRun()
            return
        }
        val step = c.steps[stepIndex]
        // Both flags are cleared so an answer from the previous step cannot count for this one.
        published = false
        reported = false
        log(getString(R.string.camera_auto_log_step, stepIndex + 1, step.dpId, "${step.value}"))
        // Armed before publishing, so a publish that never calls back still ends the step.
        handler.postDelayed(timeout, step.timeout)
        // Each publish callback captures its own token; the next step and stepFailed both bump
        // stepToken, which makes this callback stale.
        val token = ++stepToken
        val dps = JSONObject()
        dps[step.dpId] = step.value
        // dps holds one key, e.g. {"101":true} for dpId "101" and value true.
        device!!.publishDps(dps.toJSONString(), object : IResultCallback {
            override fun onSuccess() {
                if (stepToken == token && case != null) {
                    published = true
                    // The echo already came, so this success completes the step.
                    if (reported) stepPassed()
                }
            }

            override fun onError(code: String?, error: String?) {
                if (stepToken == token && case != null) {
                    stepFailed(code ?: "", error ?: "")
                }
            }
        })
    }

    private val listener = object : IDevListener {
        override fun onDpUpdate(devId: String?, dpStr: String?) {
            // Only the step in progress is checked; between runs case is null and the update is
            // dropped.
            val step = case?.steps?.getOrNull(stepIndex) ?: return
            // A payload that does not parse is ignored rather than failing the step.
            val dps = try {
                JSON.parseObject(dpStr)
            } catch (e: Exception) {
                null
            } ?: return
            // Values are compared by string form, so e.g. true and "true" match; the reported flag
            // keeps a repeated echo from passing the same step twice.
            if (!reported && dps.containsKey(step.dpId) && "${dps[step.dpId]}" == "${step.value}") {
                reported = true
                if (published) stepPassed()
            }
        }

        override fun onRemoved(devId: String?) {}

        override fun onStatusChanged(devId: String?, online: Boolean) {}

        override fun onNetworkStatusChanged(devId: String?, status: Boolean) {}

        override fun onDevInfoUpdate(devId: String?) {}
    }

    private fun stepPassed() {
        // The timeout is removed first so it cannot fire for a step that has passed.
        handler.removeCallbacks(timeout)
        log(getString(R.string.camera_auto_log_pass, stepIndex + 1))
        // Posted rather than called, so the next publish starts after the current callback has
        // returned.
        handler.post { nextStep() }
    }

    private fun stepFailed(code: String, description: String) {
        handler.removeCallbacks(timeout)
        // Makes any publish callback still pending for the failed step stale.
        stepToken++
        val c = case ?: return
        val name = c.name ?: c.caseId
        log(getString(R.string.camera_auto_log_fail, stepIndex + 1, code, description))
        // One failed step marks the case FAIL and counts one error for this run; the remaining
        // steps of the run are skipped.
        statuses[c.caseId]?.status = ExecuteStatus.FAIL
        stability[c.caseId]?.let { it.errNum++ }
        failures.add(ResultDesBean(name, code, description))
        // Cleared so no further echo or publish answer for this run is acted on before nextRun
        // picks the next one.
        case = null
        handler.post { nextRun() }
    }

    private fun cameraName(): String {
        // Falls back to the device id when no device bean or name is found.
        return TuyaHomeSdk.getDataInstance().getDeviceBean(devId)?.name ?: devId
    }

    private fun report() {
        // Marks the screen finished and stops listening, as no more steps will run.
        finished = true
        device?.unRegisterDevListener()
        // The log lines are dropped; the report rows take their place in the same list.
        items.clear()
        items.add(ResultReportTitleBean(getString(R.string.camera_auto_test_info)))
        items.add(TestInfoBean(getString(R.string.camera_auto_device), cameraName()))
        items.add(TestInfoBean(getString(R.string.camera_auto_program), program.name))
        items.add(TestInfoBean(getString(R.string.camera_auto_time),
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(startTime))))
        items.add(ResultReportTitleBean(getString(R.string.camera_auto_test_result)))
        items.add(CaseResultBean(isTitle = true))
        // A case shows as passed only with status PASS; FAIL and WAITING both show as not passed.
        statuses.values.forEach { items.add(CaseResultBean(it.name, it.status == ExecuteStatus.PASS)) }
        items.add(ResultReportTitleBean(getString(R.string.camera_auto_stability)))
        items.add(StabilityBean(isTitle = true))
        items.addAll(stability.values)
        // The failures section appears only if some run failed.
        if (failures.isNotEmpty()) {
            items.add(ResultReportTitleBean(getString(R.string.camera_auto_failures)))
            items.add(ResultDesBean(isTitle = true))
            items.addAll(failures)
        }
        setToolBarTitle(getString(R.string.camera_auto_test_report))
        adapter.notifyDataSetChanged()
        list.scrollToPosition(0)
    }

    private fun log(line: String) {
        // Appends one line and scrolls to it, so the newest step stays in view.
        items.add(line)
        adapter.notifyItemInserted(items.size - 1)
        list.scrollToPosition(items.size - 1)
    }

    companion object {
        const val TYPE_LOCAL_PROGRAM = 0
        const val TYPE_LOCAL_CASE = 1
        const val TYPE_PLATFORM_PROGRAM = 2
        const val TYPE_PLATFORM_CASE = 3

        /** A step whose value the camera did not report back in time. */
        const val TIMEOUT_CODE = "-10005"

        private const val EXTRA_TYPE = "execute_type"
        private const val EXTRA_ID = "execute_id"
        private const val EXTRA_DEV_ID = "execute_dev_id"

        @JvmStatic
        fun type(isNetwork: Boolean, isCase: Boolean): Int {
            // Platform adds 2 and a case adds 1, e.g. type(true, false) = 2; onCreate decodes it
            // back into source and kind.
            return (if (isNetwork) TYPE_PLATFORM_PROGRAM else TYPE_LOCAL_PROGRAM) + (if (isCase) 1 else 0)
        }

        @JvmStatic
        fun go(context: Context, type: Int, id: String, devId: String) {
            // Carries the three extras that onCreate checks.
            val intent = Intent(context, AutoCameraTestingExecuteActivity::class.java)
            intent.putExtra(EXTRA_TYPE, type)
            intent.putExtra(EXTRA_ID, id)
            intent.putExtra(EXTRA_DEV_ID, devId)
            context.startActivity(intent)
        }
    }
}
