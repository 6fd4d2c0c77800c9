/*
 * Hands Android Lint the issues of three detectors as one registry and reports a fixed lint API
 * level.
 */
package com.pspdfkit.lint.checks

import com.android.tools.lint.client.api.IssueRegistry
import com.android.tools.lint.detector.api.Issue

class PSPDFKitIssueRegistry : IssueRegistry() {
    override fun getIssues(): List<Issue> = listOf(ExperimentalAnnotationsDetector.ISSUE, FrameworkInternalDetector.ISSUE, HandledConfigChangesDetector.ISSUE)

    override fun getApi(): Int {
        return 8
    }
}
