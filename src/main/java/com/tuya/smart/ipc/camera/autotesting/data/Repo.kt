/*
 * Lazily builds one remote and one local repository on first use and hands each out as IRepo.
 */
package com.tuya.smart.ipc.camera.autotesting.data

object Repo {
    private val remote: RemoteRepo by lazy {
        RemoteRepo()
    }
    private val local: LocalRepo by lazy {
        LocalRepo()
    }

    fun getRemoteRepo(): IRepo = remote

    fun getLocalRepo(): IRepo = local

}
