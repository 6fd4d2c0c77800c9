/*
 * Registers the experimental-annotation, framework-internal and configChanges issues with lint, so
 * their detectors run during analysis.
 */
package com.pspdfkit.lint.checks

import com.android.tools.lint.client.api.IssueRegistry
import com.android.tools.lint.detector.api.Issue

@Suppress("UnstableApiUsage")
class PSPDFKitIssueRegistry : IssueRegistry() {
    override val issues: List<Issue>
        get() = listOf(ExperimentalAnnotationsDetector.ISSUE, FrameworkInternalDetector.ISSUE, HandledConfigChangesDetector.ISSUE)

    override val api: Int
        // Lint API version this registry is built against
        get() = 13
}
