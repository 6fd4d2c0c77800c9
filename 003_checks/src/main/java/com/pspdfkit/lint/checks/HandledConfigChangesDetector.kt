/*
 * Warns when a manifest activity whose class is PDF_ACTIVITY_CLASS or a subclass of it sets
 * android:configChanges to include any value from CHANGES_TO_AVOID. For each activity element,
 * hasConfigChange tests the attribute first, so classes are only looked up for matching entries.
 * getActivityName then turns the android:name value into a fully qualified class name. That class
 * is found through the project's UAST evaluator, and isPdfActivitySubclass walks its superclass
 * chain. A report goes on the configChanges attribute only when every step succeeds.
 */
package com.pspdfkit.lint.checks

import com.android.SdkConstants.ANDROID_URI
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

internal class HandledConfigChangesDetector : Detector(), Detector.XmlScanner {
    /**
     * Lint calls visitElement only for activity tags, so the when has just one branch.
     */
    override fun getApplicableElements() = listOf("activity")

    override fun visitElement(context: XmlContext, element: Element) {
        when (element.tagName) {
            "activity" -> {
                // This is null when the attribute is absent, which hasConfigChange treats as no
                // match.
                val configChangesAttribute = element.getAttributeNodeNS(ANDROID_URI, "configChanges")
                if (hasConfigChange(configChangesAttribute)) {
                    val activityName = getActivityName(context, element) ?: return
                    // The manifest scanner has no source parser of its own, so one is taken from
                    // the client to look up the activity's class.
                    val uastParser = context.client.getUastParser(context.project)

                    // Activities whose class is not found among the project's classes are skipped.
                    val activityClass = uastParser.evaluator.findClass(activityName) ?: return

                    if (!isPdfActivitySubclass(activityClass)) {
                        return
                    }

                    // configChangesAttribute is not null here, because hasConfigChange returned
                    // true, so the location is the attribute itself.
                    context.report(
                            ISSUE,
                            element,
                            context.getLocation(configChangesAttribute),
                            """Setting android:configChanges on the PdfActivity """ +
                                    """or a subclass of it is not needed by PSPDFKit and can """ +
                                    """lead to undesired behaviour. It is recommended to """ +
                                    """remove this to ensure no unexpected issues occur.""")
                }
            }
        }
    }

    /**
     * Returns true if the configChanges contains a [CHANGES_TO_AVOID] change.
     */
    private fun hasConfigChange(node: Node?): Boolean {
        // An absent attribute reaches this method as null.
        if(node == null) {
            return false
        }
        // The value is split on '|' and each part is compared ignoring case, so
        // "keyboardHidden|Orientation" matches "orientation" and the method returns true. Parts
        // are not trimmed, so a part with spaces around it does not match.
        val options = node.nodeValue.split('|')
        for (option in options) {
            for (avoid in CHANGES_TO_AVOID) {
                if (avoid.equals(option, ignoreCase = true)) {
                    return true
                }
            }
        }

        return false
    }

    /** Returns the name of the specified Activity. */
    private fun getActivityName(context: XmlContext, element: Element): String? {
        // A missing or empty android:name gives null, and the activity is skipped.
        val nameNode = element.getAttributeNodeNS(ANDROID_URI, "name") ?: return null
        val name: String = nameNode.value

        if (name.isNotEmpty()) {
            // The manifest's package is used to build full names for short or relative names.
            val pkg = context.mainProject.`package`

            // With package com.example.app, ".ui.Viewer" becomes com.example.app.ui.Viewer.
            if (name[0] == '.') {
                return pkg + name
            }

            // A name with no dot, such as "Viewer", becomes com.example.app.Viewer. A name with an
            // inner dot, such as org.foo.Viewer, is taken as already qualified.
            return if (name.indexOf('.') == -1) {
                "$pkg.$name"
            } else {
                name
            }
        }
        return null
    }

    /**
     * Returns a boolean indicating whether the clazz specified a subclass of [PDF_ACTIVITY_CLASS].
     */
    private fun isPdfActivitySubclass(clazz: PsiClass): Boolean {
        // The walk begins with the activity class itself, so PDF_ACTIVITY_CLASS declared directly
        // also counts.
        var currentClass: PsiClass? = clazz
        while (currentClass != null) {
            // The names are compared ignoring case.
            if (currentClass.qualifiedName.equals(PDF_ACTIVITY_CLASS, ignoreCase = true)) {
                return true
            }
            // The loop ends when superClass is null, at the top of the chain or at a class that
            // cannot be resolved, and then the method returns false.
            currentClass = currentClass.superClass
        }

        return false
    }

    companion object {
        /**
         * Reported once for each matching activity. It is only a warning and is limited to the
         * manifest scope.
         */
        val ISSUE = Issue.create(
                id = "PSPDFKit-HandledConfigurationChanges-NoSupport",
                briefDescription = "Setting android:configChanges attribute on PdfActivities.",
                explanation =
                    "Your AndroidManifest.xml has set android:configChanges on a PdfActivity or subclass of PdfActivity. \n" +
                    "It is not needed by PSPDFKit and may lead to undesired behaviour.\n" +
                    "\n" +
                    "You can find more information in the section \"Setting Up the Manifest\" of our online guides: https://vendor.example/guides/android/current/getting-started/using-activity/#setting-up-the-manifest",
                moreInfo = "https://vendor.example/guides/android/current/getting-started/using-activity/#setting-up-the-manifest",
                category = Category.CORRECTNESS,
                priority = 5,
                severity = Severity.WARNING,
                implementation = Implementation(
                        HandledConfigChangesDetector::class.java, Scope.MANIFEST_SCOPE))

        /** The configChanges we should avoid. */
        private val CHANGES_TO_AVOID = listOf("orientation", "smallestScreenSize", "screenLayout")

        /** The PdfActivity class name. */
        private const val PDF_ACTIVITY_CLASS = "com.pspdfkit.ui.PdfActivity"
    }
}
