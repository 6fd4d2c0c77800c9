package com.pspdfkit.lint.checks

import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UReferenceExpression

private const val PSPDFKIT_INTERNAL_PACKAGE = "com.pspdfkit.internal"
private const val INSTANT_INTERNAL_PACKAGE = "com.pspdfkit.instant.internal"

// Extracts the target class from a call expression.
fun getTargetClass(node: UCallExpression): String? {
    // For constructor calls a null method is returned and we need to extract the target class using the class reference.
    (node.classReference?.resolve() as? PsiClass)?.qualifiedName?.let { return it }

    // For named functions the resolved name differs depending on whenever the function was included in a super class.
    var methodTargetClass: String? = null
    // A single-element array so the loop can move to the super methods, which come back as an
    // array; a null resolve still runs once and yields a null class.
    var currentMethod = arrayOf(node.resolve())
    while (currentMethod.isNotEmpty()) {
        methodTargetClass = currentMethod[0]?.containingClass?.qualifiedName
        // A missing class name is checked as an empty string, which matches neither internal
        // prefix, so null is returned at once.
        if (!isFrameworkInternalTarget(methodTargetClass ?: "")) {
            return methodTargetClass
        }
        // Continue with the methods this one overrides
        currentMethod = currentMethod[0]?.findSuperMethods() ?: arrayOf()
    }
    return methodTargetClass
}

/**
 * A prefix test, so every subpackage counts as internal too.
 */
fun isFrameworkInternalTarget(targetClass: String): Boolean {
    return targetClass.startsWith(PSPDFKIT_INTERNAL_PACKAGE) || targetClass.startsWith(INSTANT_INTERNAL_PACKAGE)
}
