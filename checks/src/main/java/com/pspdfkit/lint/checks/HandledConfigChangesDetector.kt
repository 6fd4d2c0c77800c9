/*
 * Checks manifest activity elements and warns when an activity that is PdfActivity, or extends it,
 * sets android:configChanges to include orientation, smallestScreenSize or screenLayout.
 * visitElement first tests the attribute with hasConfigChange, then expands the activity name with
 * getActivityName. It resolves that name to a PsiClass through the project's UAST evaluator and
 * walks the class's superclass chain with isPdfActivitySubclass. A step that finds nothing ends
 * the check silently, and any warning is placed on the configChanges attribute.
 */
package com.pspdfkit.lint.checks

import com.android.tools.lint.detector.api.Category
import com.android.tools.lint.detector.api.Detector
import com.android.tools.lint.detector.api.Implementation
import com.android.tools.lint.detector.api.Issue
import com.android.tools.lint.detector.api.Scope
import com.android.tools.lint.detector.api.Severity
import com.android.tools.lint.detector.api.XmlContext
import com.intellij.psi.PsiClass
import org.w3c.dom.Attr
import org.w3c.dom.Element
import org.w3c.dom.Node

/**
 * Warns when the manifest sets android:configChanges on PdfActivity or one of its subclasses.
 */
class HandledConfigChangesDetector : Detector(), Detector.XmlScanner {

    /**
     * Only activity tags reach visitElement, so the when below has just one branch.
     */
    override fun getApplicableElements(): Collection<String>? = listOf("activity")

    override fun visitElement(context: XmlContext, element: Element) {
        when (element.tagName) {
            "activity" -> {
                // The attribute is looked up by the Android namespace URI, and it is null when
                // absent, which hasConfigChange treats as false.
                val configuration = element.getAttributeNodeNS("http://schemas.android.com/apk/res/android", "configChanges")
                if (!hasConfigChange(configuration)) return
                val activity = getActivityName(context, element) ?: return
                // The evaluator resolves the expanded name to a class, and an unknown class
                // returns null and ends the check.
                val evaluator = context.client.getUastParser(context.project).evaluator
                val clazz = evaluator.findClass(activity) ?: return
                if (isPdfActivitySubclass(clazz)) {
                    context.report(
                        ISSUE, element,
                        context.getLocation(configuration),
                        "Setting android:configChanges on the PdfActivity or a subclass of it is not needed by PSPDFKit and can lead to undesired behaviour. It is recommended to remove this to ensure no unexpected issues occur."
                    )
                }
            }
        }
    }

    private fun hasConfigChange(node: Node?): Boolean {
        if (node == null) return false
        val value = node.nodeValue
        // Each piece split on '|' is compared case-insensitively with CHANGES_TO_AVOID. For
        // example, "keyboardHidden|orientation" gives true through orientation, while
        // "keyboard|uiMode" gives false.
        val options = value.split('|')
        return options.any { option ->
            CHANGES_TO_AVOID.any { changes ->
                changes.equals(option, true)
            }
        }
    }

    private fun getActivityName(context: XmlContext, element: Element): String? {
        val nameAttr = element.getAttributeNodeNS("http://schemas.android.com/apk/res/android", "name") ?: return null
        val attribute = nameAttr.value
        if (attribute.isNotEmpty()) {
            val namespace = context.mainProject.`package`
            // With manifest package com.example, ".Viewer" becomes com.example.Viewer, "Viewer"
            // gets a dot added and gives the same result, and "a.b.Viewer" is kept as is. An empty
            // name returns null.
            return if (attribute[0] == '.') {
                namespace + attribute
            } else if (attribute.indexOf('.') == -1) {
                "$namespace.$attribute"
            } else {
                attribute
            }
        }
        return null
    }

    private fun isPdfActivitySubclass(clazz: PsiClass): Boolean {
        var current: PsiClass? = clazz
        while (current != null) {
            if (current.qualifiedName.equals(PDF_ACTIVITY_CLASS, true)) {
                return true
            }
            // The walk climbs one superclass at a time and returns false once the top of the
            // hierarchy is passed without a match.
            current = current.superClass ?: return false
        }
        return false
    }

    companion object {
        val ISSUE = Issue.create(
            id = "PSPDFKit-HandledConfigurationChanges-NoSupport",
            briefDescription = "Setting android:configChanges attribute on PdfActivities.",
            explanation = """
                Your AndroidManifest.xml has set android:configChanges on a PdfActivity or subclass of PdfActivity. 
                It is not needed by PSPDFKit and may lead to undesired behaviour.

                You can find more information in the section "Setting Up the Manifest" of our online guides: https://sdk-vendor.example/guides/android/current/getting-started/using-activity/#setting-up-the-manifest
            """.trimIndent(),
            category = Category.CORRECTNESS,
            priority = 5,
            implementation = Implementation(HandledConfigChangesDetector::class.java, Scope.MANIFEST_SCOPE),
            severity = Severity.WARNING,
            moreInfo = "https://sdk-vendor.example/guides/android/current/getting-started/using-activity/#setting-up-the-manifest"
        )

        private const val PDF_ACTIVITY_CLASS = "com.pspdfkit.ui.PdfActivity"
        /**
         * Only these options trigger the warning; other configChanges values alone give no report.
         */
        private val CHANGES_TO_AVOID = listOf("orientation", "smallestScreenSize", "screenLayout")
    }
}
