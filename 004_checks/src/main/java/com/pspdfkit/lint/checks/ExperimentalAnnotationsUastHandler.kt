/*
 * Reports calls, constructor invocations and field reads whose target carries the
 * com.pspdfkit.Experimental annotation, either on the member itself or anywhere in its class's
 * enclosing and superclass chains. Both visitors first skip uses made from a class that is, or
 * inherits from, the target's class, so a subclass using its own inherited members is not
 * reported. Class checks go through classHierarchyHasExperimentalAnnotation, and every annotation
 * test ends in hasExperimentalAnnotation's exact name match.
 */
package com.pspdfkit.lint.checks

import com.android.tools.lint.client.api.UElementHandler
import com.android.tools.lint.detector.api.JavaContext
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiField
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UQualifiedReferenceExpression
import org.jetbrains.uast.USimpleNameReferenceExpression
import org.jetbrains.uast.getContainingUClass

/**
 * Checks for usages of the experimental annotations.
 */
class ExperimentalAnnotationsUastHandler(private val context: JavaContext) : UElementHandler() {

    /**
     * If the call does not resolve, the method and declaring-class checks get an empty array and a
     * null class and stay false, so only the constructed class can still trigger a report.
     */
    override fun visitCallExpression(node: UCallExpression) {

        // Check to see if this is a super call.  If so, allow it
        getTargetClass(node)?.let {
            if (it.isNotBlank()) {
                // Passing false makes inheritsFrom non-strict, so a call from inside the target
                // class itself is skipped as well as one from a subclass.
                if (context.evaluator.inheritsFrom(node.getContainingUClass()?.javaPsi, it, false)) {
                    return
                }
            }
        }

        val methodHasExperimentalAnnotation = hasExperimentalAnnotation(node.resolve()?.annotations ?: emptyArray())

        val constructedClassHasExperimentalAnnotation = classHierarchyHasExperimentalAnnotation(node.classReference?.resolve() as? PsiClass)
        val classContainingMethodHasExperimentalAnnotation = classHierarchyHasExperimentalAnnotation(node.resolve()?.containingClass)

        if (methodHasExperimentalAnnotation || constructedClassHasExperimentalAnnotation || classContainingMethodHasExperimentalAnnotation) {
            // The constructor wording wins whenever the constructed class is experimental, even if
            // the called method is annotated too.
            val message = if (constructedClassHasExperimentalAnnotation) {
                "Constructing class that is marked as experimental. This class might be removed or changed at any time."
            } else {
                "Calling method that is marked as experimental. This method might be removed or changed at any time."
            }

            context.report(
                issue = ExperimentalAnnotationsDetector.ISSUE,
                scope = node,
                location = context.getLocation(node),
                message = message
            )
        }
    }

    override fun visitQualifiedReferenceExpression(node: UQualifiedReferenceExpression) {
        val selector = node.selector
        if (selector is USimpleNameReferenceExpression) {
            // Selectors that resolve to anything other than a field, or to nothing at all, end the
            // check here.
            val field = selector.resolve() as? PsiField ?: return

            // Check if this is a super field access.  If so, allow it
            field.containingClass?.qualifiedName?.let {
                if (it.isNotBlank()) {
                    if (context.evaluator.inheritsFrom(node.getContainingUClass()?.javaPsi, it, false)) {
                        return
                    }
                }
            }

            val fieldHasExperimentalAnnotation = hasExperimentalAnnotation(field.annotations)
            val classContainingFieldHasExperimentalAnnotation = classHierarchyHasExperimentalAnnotation(field.containingClass)

            if (fieldHasExperimentalAnnotation || classContainingFieldHasExperimentalAnnotation) {
                context.report(
                    issue = ExperimentalAnnotationsDetector.ISSUE,
                    scope = selector,
                    location = context.getLocation(selector),
                    message = "Accessing property that is marked as experimental. This property might be removed at any time."
                )
            }
        }
    }

    /**
     * Returns true if this class, any of its enclosing classes or any of its parent classes are marked as experimental.
     */
    private fun classHierarchyHasExperimentalAnnotation(clazz: PsiClass?): Boolean {
        if (clazz == null) {
            return false
        }
        if (hasExperimentalAnnotation(clazz.annotations)) {
            return true
        }

        var containingClass = clazz.containingClass
        while (containingClass != null) {
            if (hasExperimentalAnnotation(containingClass.annotations)) {
                return true
            }
            containingClass = containingClass.containingClass
        }

        // Only the original class's superclass chain is walked, not the superclasses of its
        // enclosing classes, and interfaces are not checked; e.g. Inner nested in an annotated
        // Outer is caught by the loop above, while Inner extending an annotated Base is caught
        // here.
        var superClass = clazz.superClass
        while (superClass != null) {
            if (hasExperimentalAnnotation(superClass.annotations)) {
                return true
            }
            superClass = superClass.superClass
        }

        return false
    }

    private fun hasExperimentalAnnotation(annotations: Array<PsiAnnotation>): Boolean {
        annotations.forEach {
            // An annotation whose name cannot be resolved has a null qualifiedName and never
            // matches.
            if (it.qualifiedName == "com.pspdfkit.Experimental") {
                return true
            }
        }
        return false
    }
}
