/*
 * Flags references to targets that isFrameworkInternalTarget accepts, made from code whose package
 * does not start with com.pspdfkit: method calls, field reads, supertypes and implemented
 * interfaces, imports, types in Java casts, and declared variable types. Each visitor follows one
 * pattern: isCalledOutsideOfPspdfkit decides whether the current element lies outside
 * com.pspdfkit, the target's qualified name goes to isFrameworkInternalTarget, and
 * FrameworkInternalDetector.ISSUE is reported with the same message when both hold. A null package
 * result ends the visit, so elements whose package cannot be determined are never reported. The
 * visitors differ mainly in how they find the target name and where the report points.
 */
package com.pspdfkit.lint.checks

import com.android.tools.lint.client.api.UElementHandler
import com.android.tools.lint.detector.api.JavaContext
import com.intellij.lang.Language
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiField
import com.intellij.psi.PsiJavaCodeReferenceElement
import com.intellij.psi.PsiQualifiedReferenceElement
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UDeclaration
import org.jetbrains.uast.UElement
import org.jetbrains.uast.UImportStatement
import org.jetbrains.uast.UQualifiedReferenceExpression
import org.jetbrains.uast.USimpleNameReferenceExpression
import org.jetbrains.uast.UTypeReferenceExpression
import org.jetbrains.uast.UVariable
import org.jetbrains.uast.java.JavaUTypeCastExpression

class FrameworkInternalUastHandler(private val context: JavaContext) : UElementHandler() {
    override fun visitCallExpression(node: UCallExpression) {
        // Calls with no target class name return before the package lookup; the name is passed as
        // it is to isFrameworkInternalTarget.
        val targetClass = getTargetClass(node) ?: return

        val isFrameworkInternalTarget = isFrameworkInternalTarget(targetClass)
        val isCalledOutsideOfPspdfkit = isCalledOutsideOfPspdfkit(node) ?: return

        if (isFrameworkInternalTarget && isCalledOutsideOfPspdfkit) {
            context.report(
                issue = FrameworkInternalDetector.ISSUE,
                scope = node,
                location = context.getLocation(node),
                message = "Usage of private PSPDFKit APIs is not supported and will lead to build errors and unexpected runtime behavior."
            )
        }
    }

    override fun visitQualifiedReferenceExpression(node: UQualifiedReferenceExpression) {
        val selector = node.selector
        if (selector is USimpleNameReferenceExpression) {
            // Each step returns silently: a selector that is not a field, a field with no
            // declaring class, or a declaring class with no qualified name, as with anonymous or
            // local classes.
            val field = selector.resolve() as? PsiField ?: return
            val targetClass = field.containingClass ?: return
            val qualifiedName = targetClass.qualifiedName ?: return

            val isFrameworkInternalTarget = isFrameworkInternalTarget(qualifiedName)
            val isCalledOutsideOfPspdfkit = isCalledOutsideOfPspdfkit(node) ?: return

            if (isFrameworkInternalTarget && isCalledOutsideOfPspdfkit) {
                context.report(
                    issue = FrameworkInternalDetector.ISSUE,
                    scope = node,
                    location = context.getLocation(node),
                    message = "Usage of private PSPDFKit APIs is not supported and will lead to build errors and unexpected runtime behavior."
                )
            }
        }
    }

    override fun visitClass(node: UClass) {
        val isCalledOutsideOfPspdfkit = isCalledOutsideOfPspdfkit(node) ?: return
        // Only the direct superclass is tested, so a class deriving from an internal type through
        // an intermediate public class is not reported by this check.
        val superClass = node.superClass ?: return
        val qualifiedName = superClass.qualifiedName ?: return
        val isSuperClassFrameworkInternal = isFrameworkInternalTarget(qualifiedName)

        // The location is the last child of the extends list, falling back to the whole class when
        // that list is null.
        if (isCalledOutsideOfPspdfkit && isSuperClassFrameworkInternal) {
            // Report location on the supertype of the private class.
            context.report(
                issue = FrameworkInternalDetector.ISSUE,
                scope = node,
                location = context.getLocation(node.extendsList?.lastChild ?: node),
                message = "Usage of private PSPDFKit APIs is not supported and will lead to build errors and unexpected runtime behavior."
            )
        }

        // Also consider interfaces that a class is implementing.
        for (implementsChild in node.implementsList?.children ?: emptyArray()) {
            // Non-reference children of the implements list are ignored, and a reference that does
            // not resolve to a class with a qualified name is skipped; each matching interface
            // gets its own report.
            if (implementsChild is PsiQualifiedReferenceElement) {
                val implements = implementsChild.resolve() as? PsiClass
                val qualifiedName = implements?.qualifiedName ?: continue
                val isFrameworkInternal = isFrameworkInternalTarget(qualifiedName)

                if (isFrameworkInternal && isCalledOutsideOfPspdfkit) {
                    // Report location on the implemented interface reference.
                    context.report(
                        issue = FrameworkInternalDetector.ISSUE,
                        scope = node,
                        location = context.getLocation(implementsChild),
                        message = "Usage of private PSPDFKit APIs is not supported and will lead to build errors and unexpected runtime behavior."
                    )
                }
            }
        }
    }

    override fun visitImportStatement(node: UImportStatement) {
        val isCalledOutsideOfPspdfkit = isCalledOutsideOfPspdfkit(node) ?: return

        // Imports whose PSI reference is missing, is not a PsiJavaCodeReferenceElement, or has no
        // qualified name return without a report.
        val importedClass = ((node.importReference?.javaPsi?.reference) as? PsiJavaCodeReferenceElement)?.qualifiedName ?: return
        val isImportFrameworkInternal = isFrameworkInternalTarget(importedClass)
        if (isCalledOutsideOfPspdfkit && isImportFrameworkInternal) {
            context.report(
                issue = FrameworkInternalDetector.ISSUE,
                scope = node,
                location = context.getLocation(node),
                message = "Usage of private PSPDFKit APIs is not supported and will lead to build errors and unexpected runtime behavior."
            )
        }
    }

    override fun visitTypeReferenceExpression(node: UTypeReferenceExpression) {
        val isCalledOutsideOfPspdfkit = isCalledOutsideOfPspdfkit(node) ?: return

        // Only type references that are part of a Java type cast are checked here.
        val parent = node.uastParent
        if (parent is JavaUTypeCastExpression) {
            // canonicalText is the fully qualified type text including any generic arguments, e.g.
            // java.util.List<java.lang.String> for a cast to List<String>.
            val referencedClass = node.type.canonicalText
            val isReferencedClassFrameworkInternal = isFrameworkInternalTarget(referencedClass)
            if (isCalledOutsideOfPspdfkit && isReferencedClassFrameworkInternal) {
                context.report(
                    issue = FrameworkInternalDetector.ISSUE,
                    scope = node,
                    location = context.getLocation(node),
                    message = "Usage of private PSPDFKit APIs is not supported and will lead to build errors and unexpected runtime behavior."
                )
            }
        }
    }

    /**
     * Every declaration reaches this visitor and pays for the package lookup first, but only
     * variables such as fields, locals and parameters are then checked, by the canonical text of
     * their declared type.
     */
    override fun visitDeclaration(node: UDeclaration) {
        val isCalledOutsideOfPspdfkit = isCalledOutsideOfPspdfkit(node) ?: return

        if (node is UVariable) {
            val referencedClass = node.type.canonicalText
            val isReferencedClassFrameworkInternal = isFrameworkInternalTarget(referencedClass)
            if (isCalledOutsideOfPspdfkit && isReferencedClassFrameworkInternal) {
                // Kotlin variables are reported on the whole node; others on their type element,
                // falling back to the node if there is none.
                if (node.language == Language.findLanguageByID("kotlin")) {
                    context.report(
                        issue = FrameworkInternalDetector.ISSUE,
                        scope = node,
                        location = context.getLocation(node),
                        message = "Usage of private PSPDFKit APIs is not supported and will lead to build errors and unexpected runtime behavior."
                    )
                } else {
                    // The scope may be null when the variable has no type element, while the
                    // location still falls back to the node.
                    context.report(
                        issue = FrameworkInternalDetector.ISSUE,
                        scope = node.typeElement,
                        location = context.getLocation(node.typeElement ?: node),
                        message = "Usage of private PSPDFKit APIs is not supported and will lead to build errors and unexpected runtime behavior."
                    )
                }
            }
        }
    }

    /**
     * Returns null when the element's package or its qualified name cannot be found, so every
     * caller stops without reporting; otherwise a plain prefix test, e.g. com.example.app gives
     * true and com.pspdfkit.ui gives false.
     */
    private fun isCalledOutsideOfPspdfkit(node: UElement): Boolean? {
        val callingPackage = context.evaluator.getPackage(node) ?: return null
        val qualifiedName = callingPackage.qualifiedName ?: return null
        return !qualifiedName.startsWith("com.pspdfkit")
    }
}
