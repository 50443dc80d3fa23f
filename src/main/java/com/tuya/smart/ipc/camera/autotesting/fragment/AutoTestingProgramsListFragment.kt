package com.tuya.smart.ipc.camera.autotesting.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback
import com.tuya.smart.ipc.camera.autotest.R
import com.tuya.smart.ipc.camera.autotesting.bean.PlatformProgramBean
import com.tuya.smart.ipc.camera.autotesting.data.IRepo
import com.tuya.smart.ipc.camera.autotesting.data.LocalRepo
import com.tuya.smart.ipc.camera.autotesting.data.Repo
import com.tuya.smart.ipc.camera.autotesting.delegate.ProgramDelegate
import com.tuya.smart.ipc.camera.autotesting.utils.TopMarginDecoration

/**
 * The programs of the platform (argument isNetWork true) or the bundled ones (false or absent).
 * A failure is shown in place of the list.
 */
class AutoTestingProgramsListFragment : Fragment() {

    private val adapter = MultiTypeAdapter()
    private lateinit var message: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.auto_testing_fragment_program_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val isNetwork = arguments?.getBoolean("isNetWork", false) ?: false
        message = view.findViewById(R.id.auto_testing_msg_tv)
        val list: RecyclerView = view.findViewById(R.id.auto_testing_rv)
        list.layoutManager = LinearLayoutManager(view.context)
        list.addItemDecoration(TopMarginDecoration())
        adapter.register(PlatformProgramBean::class.java, ProgramDelegate(isNetwork))
        list.adapter = adapter
        load(if (isNetwork) Repo.getRemoteRepo() else Repo.getLocalRepo())
    }

    private fun load(repo: IRepo) {
        ready(repo, object : ITuyaResultCallback<Boolean?> {
            override fun onSuccess(result: Boolean?) {
                onMain { repo.getProgramList(1, PAGE_SIZE, listCallback) }
            }

            override fun onError(errorCode: String?, errorMessage: String?) {
                onMain { showMessage(getString(R.string.camera_auto_load_failed, errorCode, errorMessage)) }
            }
        })
    }

    private val listCallback = object : ITuyaResultCallback<List<PlatformProgramBean>?> {
        override fun onSuccess(result: List<PlatformProgramBean>?) {
            onMain {
                if (result.isNullOrEmpty()) {
                    showMessage(getString(R.string.camera_auto_empty))
                } else {
                    message.visibility = View.GONE
                    adapter.items = result
                    adapter.notifyDataSetChanged()
                }
            }
        }

        override fun onError(errorCode: String?, errorMessage: String?) {
            onMain { showMessage(getString(R.string.camera_auto_load_failed, errorCode, errorMessage)) }
        }
    }

    private fun showMessage(text: String) {
        adapter.items = emptyList()
        adapter.notifyDataSetChanged()
        message.text = text
        message.visibility = View.VISIBLE
    }

    /** The bundled source answers on its own thread; nothing is shown once the view is gone. */
    private fun onMain(block: () -> Unit) {
        val activity = activity ?: return
        activity.runOnUiThread {
            if (view != null) {
                block()
            }
        }
    }

    companion object {
        const val PAGE_SIZE = 100

        /** The screens waiting for the running load of the shared bundled source, else null. */
        private var waiting: MutableList<ITuyaResultCallback<Boolean?>>? = null

        /**
         * Readies a screen's source, then calls back. The platform source is set up anew. The
         * shared bundled one is loaded only while it is not (status 0), and a screen that comes
         * during that load waits for it, so its lists hold each program and case once.
         */
        fun ready(repo: IRepo, callback: ITuyaResultCallback<Boolean?>) {
            if (repo !is LocalRepo) {
                repo.destroy()
                repo.init(callback)
                return
            }
            synchronized(this) {
                waiting?.let { it.add(callback); return }
                if (repo.status == 1) {
                    callback.onSuccess(true)
                    return
                }
                waiting = mutableListOf(callback)
            }
            repo.init(object : ITuyaResultCallback<Boolean?> {
                override fun onSuccess(result: Boolean?) {
                    done().forEach { it.onSuccess(result) }
                }

                override fun onError(errorCode: String?, errorMessage: String?) {
                    repo.destroy() // the next screen loads it again
                    done().forEach { it.onError(errorCode, errorMessage) }
                }
            })
        }

        private fun done() = synchronized(this) { waiting.orEmpty().also { waiting = null } }
    }
}
