/*
 * Lint check on the manifest that warns when an activity sets android:configChanges to
 * orientation, smallestScreenSize or screenLayout and its class is com.pspdfkit.ui.PdfActivity or
 * extends it. For each activity tag, visitElement has hasConfigChange scan the attribute's values.
 * It then uses getActivityName to build a fully qualified class name and asks the UAST evaluator
 * to find that class. isPdfActivitySubclass walks the class's superclasses. If the name is missing
 * or the class cannot be found, the element is skipped without a report.
 */
package com.pspdfkit.lint.checks

import com.android.SdkConstants
import com.android.tools.lint.detector.api.Category
import com.android.tools.lint.detector.api.Detector
import com.android.tools.lint.detector.api.Implementation
import com.android.tools.lint.detector.api.Issue
import com.android.tools.lint.detector.api.Scope
import com.android.tools.lint.detector.api.Severity
import com.android.tools.lint.detector.api.XmlContext
import com.intellij.psi.PsiClass
import org.w3c.dom.Element
import org.w3c.dom.Node

/**
 * Warn on unintended `<activity android:configChanges`.
 */
class HandledConfigChangesDetector : Detector(), Detector.XmlScanner {
    /**
     * Only activity tags reach visitElement, so its when has no other branch.
     */
    override fun getApplicableElements() = listOf(SdkConstants.ACTIVITY_TAG)

    override fun visitElement(context: XmlContext, element: Element) {
        when(element.tagName) {
            SdkConstants.ACTIVITY_TAG -> {
                // Namespace-aware lookup, which yields null when the attribute is absent;
                // hasConfigChange then returns false.
                val configChangesAttr = element.getAttributeNodeNS(SdkConstants.ANDROID_URI, "configChanges")
                //Check if we have configChanges
                if(hasConfigChange(configChangesAttr)) {
                    // Check if we have a subclass of PdfActivity
                    val activityClass = getActivityName(context, element)
                        ?.let { context.client.getUastParser(context.project).evaluator.findClass(it) }
                        ?: return

                    if (isPdfActivitySubclass(activityClass)) {
                        // The warning's location is the configChanges attribute itself, not the
                        // whole activity element.
                        context.report(
                            ISSUE,
                            element,
                            context.getLocation(configChangesAttr),
                            "Setting android:configChanges on the PdfActivity or a subclass of it is not needed by " +
                                "PSPDFKit and can lead to undesired behaviour. It is recommended to remove this to " +
                                "ensure no unexpected issues occur."
                        )
                    }
                }
            }
        }
    }

    /**
     * Check if the attribute contains the values to report.
     */
    private fun hasConfigChange(configChangesAttr: Node?): Boolean {
        if (configChangesAttr == null) {
            return false
        }
        // Example: "keyboardHidden|Orientation" splits into two values, and the second matches
        // "orientation" because the comparison ignores case.
        val configValues = configChangesAttr.nodeValue.split('|')
        return configValues.any { configValue ->
            CHANGES_TO_AVOID.any { changeToAvoid ->
                changeToAvoid.equals(configValue, true)
            }
        }
    }

    /**
     * Find the activity name or return null if not present.
     */
    private fun getActivityName(context: XmlContext, element: Element): String? {
        val nameAttr = element.getAttributeNodeNS(SdkConstants.ANDROID_URI, "name") ?: return null
        val activityName = nameAttr.value
        val pkg = context.mainProject.`package`
        if(activityName.isNotEmpty()) {
            return when {
                // A leading dot is relative to the main project's package: ".ui.Viewer" in package
                // "com.app" becomes "com.app.ui.Viewer".
                activityName[0] == '.' -> pkg + activityName
                // A name with no dot is also put in the package: "Viewer" becomes
                // "com.app.Viewer". Any other dotted name is taken as already fully qualified.
                activityName.indexOf('.') == -1 -> "$pkg.$activityName"
                else -> activityName
            }
        }
        // An empty name gives null, so visitElement returns without reporting.
        return null
    }

    private fun isPdfActivitySubclass(clazz: PsiClass?): Boolean {
        var current: PsiClass? = clazz
        // Walk up the superclass chain until PdfActivity or the root is reached.
        do {
            if(current == null) {
                return false
            } else if (current.qualifiedName.equals(PDF_ACTIVITY_CLASS, true)) {
                return true
            }
            // The superclass is null past the root class, which ends the loop with false.
            current = current.superClass
        } while (current != null)
        return false
    }

    companion object {
        val ISSUE: Issue = Issue.create(
            "PSPDFKit-HandledConfigurationChanges-NoSupport",
            "Setting android:configChanges attribute on PdfActivities.",
            "Your AndroidManifest.xml has set android:configChanges on a PdfActivity or subclass of PdfActivity. " +
                "\n" +
                "It is not needed by PSPDFKit and may lead to undesired behaviour.\n" +
                "\n" +
                "You can find more information in the section \"Setting Up the Manifest\" of our " +
                "online guides: https://sdk-docs.example/guides/android/basics/using-activity/#setting-up-the-manifest",
            Implementation(HandledConfigChangesDetector::class.java, Scope.MANIFEST_SCOPE),
            moreInfo = "https://sdk-docs.example/guides/android/basics/using-activity/#setting-up-the-manifest",
            category = Category.CORRECTNESS,
            priority = 5,
            severity = Severity.WARNING
        )
        /**
         * These are matched case-insensitively against each '|'-separated value of the attribute.
         */
        private val CHANGES_TO_AVOID = listOf("orientation", "smallestScreenSize", "screenLayout")
        private const val PDF_ACTIVITY_CLASS = "com.pspdfkit.ui.PdfActivity"
    }
}
