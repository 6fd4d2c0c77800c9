/*
 * Gives Android Lint the issues of three detectors, along with the lint API level this registry
 * reports.
 */
package com.pspdfkit.lint.checks

import com.android.tools.lint.client.api.IssueRegistry
import com.android.tools.lint.detector.api.Issue

class PSPDFKitIssueRegistry : IssueRegistry() {
    override val issues: List<Issue> get() = listOf(
        ExperimentalAnnotationsDetector.ISSUE,
        FrameworkInternalDetector.ISSUE,
        HandledConfigChangesDetector.ISSUE
    )

    /**
     * Lint compares this value with its own API level when it loads the registry.
     */
    override val api: Int get() = 8
}
