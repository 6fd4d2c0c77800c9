package com.pspdfkit.lint.checks

import com.intellij.psi.PsiClass
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UReferenceExpression

private const val PSPDFKIT_INTERNAL_PACKAGE = "com.pspdfkit.internal"
private const val INSTANT_INTERNAL_PACKAGE = "com.pspdfkit.instant.internal"

/**
 * It's not possible to get the target class reference directly, because it might be a function reference
 * instead. This method tries to find the target class, or the containing class if a target class isn't
 * reachable.
 */
fun getTargetClass(node: UCallExpression): String? {
    // See if we are calling a constructor directly.
    val constructorTargetClass = (node.classReference?.resolve() as? PsiClass)?.qualifiedName
    // A resolved constructor class wins even when it is framework-internal; the internal filtering
    // below applies only to method calls.
    if (constructorTargetClass != null) {
        return constructorTargetClass
    }

    // Otherwise, walk up the method's hierarchy to find the first class that isn't framework-internal.
    var currentMethod = arrayOf(node.resolve())
    var methodTargetClass: String? = null

    // Only the first super method is followed, so with several supers the others are never
    // checked. If the chain runs out while still internal, the last internal class name is
    // returned rather than null.
    while (currentMethod.isNotEmpty()) {
        methodTargetClass = currentMethod[0]?.containingClass?.qualifiedName
        // An unresolved call gives a null name, which maps to "" and is not internal, so the loop
        // stops and returns null.
        if (!isFrameworkInternalTarget(methodTargetClass ?: "")) {
            break
        } else {
            // If we are calling an internal method, then move on to its super method.
            currentMethod = currentMethod[0]?.findSuperMethods() ?: emptyArray()
        }
    }
    return methodTargetClass
}

fun isFrameworkInternalTarget(targetClass: String): Boolean {
    return targetClass.startsWith(PSPDFKIT_INTERNAL_PACKAGE) || targetClass.startsWith(INSTANT_INTERNAL_PACKAGE)
}
