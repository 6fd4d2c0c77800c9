/*
 * Reports Java and Kotlin code that uses APIs annotated with com.pspdfkit.Experimental. Lint hands
 * call expressions and qualified references to one handler; calls are checked against the resolved
 * method, the constructed class and the method's declaring class, while references count only when
 * they resolve to a field. Both paths first skip code whose containing class inherits from the
 * target class, then test annotations through a class helper that climbs enclosing classes and
 * superclasses. Each hit is reported as a warning at the node's location.
 */
package com.pspdfkit.lint.checks

import com.android.tools.lint.client.api.UElementHandler
import com.android.tools.lint.detector.api.Category
import com.android.tools.lint.detector.api.Detector
import com.android.tools.lint.detector.api.Implementation
import com.android.tools.lint.detector.api.Issue
import com.android.tools.lint.detector.api.JavaContext
import com.android.tools.lint.detector.api.Scope
import com.android.tools.lint.detector.api.Severity
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiField
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UElement
import org.jetbrains.uast.UQualifiedReferenceExpression
import org.jetbrains.uast.USimpleNameReferenceExpression
import org.jetbrains.uast.getContainingUClass

class ExperimentalAnnotationsDetector : Detector(), Detector.UastScanner {

    companion object {
        /**
         * Matched by exact qualified name, so an annotation with the same simple name in another
         * package is not flagged.
         */
        private const val EXPERIMENTAL_ANNOTATION_CLASS = "com.pspdfkit.Experimental"

        /**
         * The 6 is the issue priority, and JAVA_FILE_SCOPE makes lint run this detector once per
         * Java or Kotlin source file.
         */
        val ISSUE = Issue.create(
            "pspdfkit-experimental",
            "Experimental API Usage",
            "This check highlights usages of APIs that are still marked experimental. While those APIs are still tested they are not considered stable and might be removed at any time",
            Category.CORRECTNESS,
            6,
            Severity.WARNING,
            Implementation(ExperimentalAnnotationsDetector::class.java, Scope.JAVA_FILE_SCOPE)
        )
    }

    /**
     * Only these two node kinds reach the handler, which is why only the two matching visit
     * methods are overridden.
     */
    override fun getApplicableUastTypes(): List<Class<out UElement>> = listOf(UCallExpression::class.java, UQualifiedReferenceExpression::class.java)

    override fun createUastHandler(context: JavaContext): UElementHandler = object : UElementHandler() {

        override fun visitCallExpression(node: UCallExpression) {
            val targetClass = getTargetClass(node)
            when {
                // These are instances where a call to an experimental method within the same class hierarchy can be ignored.
                !targetClass.isNullOrBlank() && context.evaluator.inheritsFrom(
                    node.getContainingUClass()?.javaPsi, targetClass, false
                ) -> {
                    return
                }
            }

            // Check if the method we are calling is experimental.
            val methodCalled = node.resolve()
            // An unresolvable call falls back to an empty array, so the check yields false instead
            // of throwing.
            val methodHasExperimentalAnnotation = (methodCalled?.annotations ?: arrayOf()).hasExperimentalAnnotation()

            // Check if the class being constructed is experimental.
            val constructedClassHasExperimentalAnnotation = (node.classReference?.resolve() as? PsiClass)?.hasExperimentalAnnotation() ?: false

            // This checks against methods that are called which doesn't have the experimental annotation on the method,
            // but still has the experimental annotation on the class.
            val classContainingMethodHasExperimentalAnnotation = (node.resolve()?.containingClass)?.hasExperimentalAnnotation() ?: false

            if (methodHasExperimentalAnnotation || constructedClassHasExperimentalAnnotation || classContainingMethodHasExperimentalAnnotation) {
                // The constructor message wins whenever the constructed class is flagged, even if
                // the method or its class is flagged too.
                val errorMsg = if (constructedClassHasExperimentalAnnotation) {
                    "Constructing class that is marked as experimental. This class might be removed or changed at any time."
                } else {
                    "Calling method that is marked as experimental. This method might be removed or changed at any time."
                }

                context.report(ISSUE, node, context.getLocation(node), errorMsg)
            }
        }

        override fun visitQualifiedReferenceExpression(node: UQualifiedReferenceExpression) {
            (node.selector as? USimpleNameReferenceExpression)?.let { selector ->
                val resolved = selector.resolve() as? PsiField ?: return
                // For a field declared in com.example.Foo this is "com.example.Foo", used for the
                // same hierarchy skip as calls.
                val targetClass = resolved.containingClass?.qualifiedName
                when {
                    // These are instances where a call to an experimental field within the same class hierarchy can be ignored.
                    !targetClass.isNullOrBlank() && context.evaluator.inheritsFrom(
                        node.getContainingUClass()?.javaPsi, targetClass, false
                    ) -> {
                        return
                    }
                }

                val resolvedHasExperimentalAnnotation = (resolved.annotations).hasExperimentalAnnotation()
                // A null containing class is passed straight to the nullable-receiver helper,
                // which returns false for it.
                val classContainingFieldHasExperimentalAnnotation = resolved.containingClass.hasExperimentalAnnotation()

                if (resolvedHasExperimentalAnnotation || classContainingFieldHasExperimentalAnnotation) {
                    // Reporting on the selector highlights only the field name, not the qualifier
                    // before the dot.
                    context.report(ISSUE, node.selector, context.getLocation(node.selector), "Accessing property that is marked as experimental. This property might be removed at any time.")
                }
            }
        }

        private fun PsiClass?.hasExperimentalAnnotation(): Boolean {
            // Declared on a nullable receiver so callers can pass a possibly missing class without
            // their own null check.
            if (this == null) return false

            // Class annotation.
            if (this.annotations.hasExperimentalAnnotation()) return true

            // Check for inner class.
            var containingClazz = this.containingClass

            // Walk up through the enclosing classes.
            while (containingClazz != null) {
                if (containingClazz.annotations.hasExperimentalAnnotation()) return true
                containingClazz = containingClazz.containingClass
            }

            // Walk up through the superclasses.
            var superClass = this.superClass
            // Only annotations declared directly on each superclass are checked, not their
            // enclosing classes; for C extends B extends A with A annotated, the loop returns true
            // on its second step.
            while (superClass != null) {
                if (superClass.annotations.hasExperimentalAnnotation()) return true
                superClass = superClass.superClass
            }
            return false
        }

        // Safe equals on a nullable String, so an annotation whose qualified name cannot be
        // resolved simply does not match.
        private fun Array<PsiAnnotation>.hasExperimentalAnnotation() = any { it.qualifiedName.equals(EXPERIMENTAL_ANNOTATION_CLASS) }
    }
}
