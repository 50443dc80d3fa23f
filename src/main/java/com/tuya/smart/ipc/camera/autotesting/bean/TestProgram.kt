package com.tuya.smart.ipc.camera.autotesting.bean

/**
 * A program runs all its cases repeatCount rounds; in each round every case runs
 * repeatLinkCount times in a row.
 */
data class TestProgram(
    val programId: String,
    val name: String,
    val repeatCount: Int,
    val repeatLinkCount: Int,
    val testCases: List<TestCase>?
) {
    val caseCount: Int
        get() = testCases.orEmpty().size
}
