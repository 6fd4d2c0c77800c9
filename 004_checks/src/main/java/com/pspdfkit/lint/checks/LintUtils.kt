package com.pspdfkit.lint.checks

import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod
import org.jetbrains.uast.UCallExpression

private const val PSPDFKIT_INTERNAL_PACKAGE = "com.pspdfkit.internal"
private const val INSTANT_INTERNAL_PACKAGE = "com.pspdfkit.instant.internal"

fun getTargetClass(node: UCallExpression): String? {
    var targetClass = (node.classReference?.resolve() as? PsiClass)?.qualifiedName
    // If the call expression is a constructor, we found the target class.
    if (targetClass != null) {
        return targetClass
    }

    // If not, we search for the target class in its super methods.
    var currentMethod: Array<out PsiMethod?> = arrayOf(node.resolve())
    while (currentMethod.isNotEmpty()) {
        targetClass = currentMethod[0]?.containingClass?.qualifiedName
        // A null containing class is tested as an empty string, which is not internal and stops
        // the walk.
        if (isFrameworkInternalTarget(targetClass ?: "")) {
            // Internal classes are skipped by moving to the overridden method, so the report names
            // the first public declaring class; only the first super method is followed.
            currentMethod = currentMethod[0]?.findSuperMethods() ?: emptyArray()
        } else {
            break
        }
    }
    // May still be an internal class if the chain runs out of super methods before leaving the
    // internal packages.
    return targetClass
}

fun isFrameworkInternalTarget(targetClass: String): Boolean {
    return targetClass.startsWith(PSPDFKIT_INTERNAL_PACKAGE)
            || targetClass.startsWith(INSTANT_INTERNAL_PACKAGE)
}
