/*
 * Reports a lint error when code outside the com.pspdfkit package uses a class that
 * isFrameworkInternalTarget flags. Lint hands each node type listed in getApplicableUastTypes to
 * the matching visit method of the handler built in createUastHandler. Each visit method extracts
 * one fully qualified class name from its node: a call target, a field's declaring class, a
 * superclass or interface, an import, a cast type, or a variable type. Every visitor then reports
 * ISSUE only when that name is flagged and isCalledOutsideOfPspdfkit returns true. Nodes whose
 * package cannot be resolved are skipped.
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
import com.intellij.lang.Language
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiField
import com.intellij.psi.PsiJavaCodeReferenceElement
import com.intellij.psi.PsiQualifiedReferenceElement
import com.intellij.psi.PsiTypeElement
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

/** Detects usages of private PSPDFKit APIs. */
class FrameworkInternalDetector : Detector(), Detector.UastScanner {

    companion object {
        /**
         * Registered with JAVA_FILE_SCOPE, so lint runs it over both Java and Kotlin sources, and
         * reports are errors.
         */
        val ISSUE = Issue.create(
            id = "PSPDFKit-PrivateApi-NoSupport",
            briefDescription = "Using Private PSPDFKit APIs",
            explanation = """
                Your app is using private PSPDFKit APIs. Usage of private APIs will lead to breaking changes when updating PSPDFKit, and can cause unexpected runtime behavior of your app. Please note that PSPDFKit can't provide customer support when issues arise because of the use of private APIs.

                Please migrate to available public APIs as soon as possible, which are documented in our online guides and API reference. If you cannot find an alternative to using a private API for a feature in your app, you should reach out to our support team with your specific use case and scenario at https://sdk-vendor.example/support/request/ or via mail to support@sdk-vendor.example.

                For more information on private API usage, see our online guide at https://sdk-vendor.example/guides/android/current/unsupported-internal-symbols.
            """.trimIndent(),
            moreInfo = "https://sdk-vendor.example/guides/android/current/unsupported-internal-symbols",
            category = Category.CORRECTNESS,
            priority = 6,
            severity = Severity.ERROR,
            implementation = Implementation(FrameworkInternalDetector::class.java, Scope.JAVA_FILE_SCOPE),
        )

        /**
         * A visited node counts as inside when the package of its file starts with this prefix.
         */
        private const val PSPDFKIT_PACKAGE = "com.pspdfkit"
        /**
         * Every report uses this same text; only the reported element and location differ between
         * visitors.
         */
        private const val USAGE_UNSUPPORTED_MESSAGE = "Usage of private PSPDFKit APIs is not supported and will lead to build errors and unexpected runtime behavior."
    }

    /**
     * Each type listed here routes nodes to the matching visit method in the handler below; a type
     * left out of this list is never visited.
     */
    override fun getApplicableUastTypes(): List<Class<out UElement>> {
        return listOf(
            UCallExpression::class.java,
            UQualifiedReferenceExpression::class.java,
            UClass::class.java,
            UImportStatement::class.java,
            UTypeReferenceExpression::class.java,
            UDeclaration::class.java,
        )
    }

    /**
     * The handler captures context, so isCalledOutsideOfPspdfkit can use its evaluator and the
     * visitors can call report.
     */
    override fun createUastHandler(context: JavaContext) = object : UElementHandler() {

        override fun visitCallExpression(node: UCallExpression) {
            // getTargetClass supplies the class name checked for this call, and a null result ends
            // the check.
            val targetClass = getTargetClass(node) ?: return

            val isFrameworkInternalTarget = isFrameworkInternalTarget(targetClass)
            // A null package result returns here, so calls in files with no resolvable package are
            // never reported.
            val calledOutsideOfPspdfkit = isCalledOutsideOfPspdfkit(node) ?: return

            // Only report if it's called outside of PSPDFKit code and targeting framework internal code.
            if (isFrameworkInternalTarget && calledOutsideOfPspdfkit) {
                context.report(ISSUE, node, context.getLocation(node), USAGE_UNSUPPORTED_MESSAGE)
            }
        }

        override fun visitQualifiedReferenceExpression(node: UQualifiedReferenceExpression) {
            // Only a selector that is a simple name is examined, so in a.b.c only c is checked;
            // method-call selectors are not simple names.
            val referencedElement = node.selector
            if (referencedElement !is USimpleNameReferenceExpression) return

            val resolvedField = referencedElement.resolve() as? PsiField
            // The class that declares the field decides the outcome, not the receiver's type, and
            // a selector that does not resolve to a field is ignored.
            val targetClass = resolvedField?.containingClass?.qualifiedName ?: return

            val isFrameworkInternalTarget = isFrameworkInternalTarget(targetClass)
            val calledOutsideOfPspdfkit = isCalledOutsideOfPspdfkit(node) ?: return

            // Only report if it's called outside of PSPDFKit code and targeting framework internal code.
            if (isFrameworkInternalTarget && calledOutsideOfPspdfkit) {
                context.report(ISSUE, node, context.getLocation(node), USAGE_UNSUPPORTED_MESSAGE)
            }
        }

        override fun visitClass(node: UClass) {
            val calledOutsideOfPspdfkit = isCalledOutsideOfPspdfkit(node) ?: return
            // The superclass name is checked here, and the interfaces are checked separately in
            // the loop further down.
            val isSuperClassFrameworkInternal = isFrameworkInternalTarget(node.superClass?.qualifiedName ?: return)

            // Only report if it's called outside of PSPDFKit code and extending framework internal code.
            if (calledOutsideOfPspdfkit && isSuperClassFrameworkInternal) {
                // The report points at the last child of the extends list and falls back to the
                // whole class when there is no extends list.
                val locationNode = node.extendsList?.lastChild ?: node
                context.report(ISSUE, node, context.getLocation(locationNode), USAGE_UNSUPPORTED_MESSAGE)
            }

            // Handle interfaces
            val implementsList = node.implementsList?.children ?: return
            // Each interface reference is checked on its own, so a class implementing two flagged
            // interfaces gets two reports, each placed on its own reference.
            for (referencedImplements in implementsList) {
                if (referencedImplements is PsiQualifiedReferenceElement) {
                    // References that do not resolve to a class, or whose class has no qualified
                    // name, are skipped rather than ending the loop.
                    val psiClass = referencedImplements.resolve() as? PsiClass ?: continue
                    val qualifiedName = psiClass.qualifiedName ?: continue

                    val isFrameworkInternal = isFrameworkInternalTarget(qualifiedName)

                    // Only report if it's called outside of PSPDFKit code and implementing framework internal code.
                    if (isFrameworkInternal && calledOutsideOfPspdfkit) {
                        context.report(ISSUE, node, context.getLocation(referencedImplements), USAGE_UNSUPPORTED_MESSAGE)
                    }
                }
            }
        }

        override fun visitImportStatement(node: UImportStatement) {
            val calledOutsideOfPspdfkit = isCalledOutsideOfPspdfkit(node) ?: return
            // The import is checked only when its reference is a Java code reference element, and
            // its qualifiedName is the name that gets checked.
            val importReference = node.importReference?.javaPsi?.reference as? PsiJavaCodeReferenceElement ?: return
            val importedClass = importReference.qualifiedName ?: return

            val isImportFrameworkInternal = isFrameworkInternalTarget(importedClass)

            // Only report if it's called outside of PSPDFKit code and importing framework internal code.
            if (calledOutsideOfPspdfkit && isImportFrameworkInternal) {
                context.report(ISSUE, node, context.getLocation(node), USAGE_UNSUPPORTED_MESSAGE)
            }
        }

        override fun visitTypeReferenceExpression(node: UTypeReferenceExpression) {
            val calledOutsideOfPspdfkit = isCalledOutsideOfPspdfkit(node) ?: return
            // canonicalText gives the fully qualified type text, for example com.pspdfkit.a.Foo
            // rather than just Foo.
            val referencedClass = node.type.canonicalText
            val parent = node.uastParent
            // Only type references that are the target type of a Java cast are checked; any other
            // type reference returns here.
            if (parent !is JavaUTypeCastExpression) return
            val isReferencedClassFrameworkInternal = isFrameworkInternalTarget(referencedClass)

            // Only report if it's called outside of PSPDFKit code and referencing framework internal code.
            if (calledOutsideOfPspdfkit && isReferencedClassFrameworkInternal) {
                context.report(ISSUE, node, context.getLocation(node), USAGE_UNSUPPORTED_MESSAGE)
            }
        }

        override fun visitDeclaration(node: UDeclaration) {
            val calledOutsideOfPspdfkit = isCalledOutsideOfPspdfkit(node) ?: return

            // Detect internal class type usage in variable declarations.
            if (node is UVariable) {
                // The declared type of the variable, written out as fully qualified text, is the
                // name that gets checked.
                val referencedClass = node.type.canonicalText
                val isReferencedClassFrameworkInternal = isFrameworkInternalTarget(referencedClass)

                // Only report if it's called outside of PSPDFKit code and referencing framework internal code.
                if (calledOutsideOfPspdfkit && isReferencedClassFrameworkInternal) {
                    // Kotlin variables are reported on the whole declaration, while Java variables
                    // are reported on their type element.
                    if (node.language == Language.findLanguageByID("kotlin")) {
                        // for Kotlin we need to report the whole declaration
                        context.report(ISSUE, node as UElement, context.getLocation(node as UElement), USAGE_UNSUPPORTED_MESSAGE)
                    } else {
                        // for Java we can report the type element
                        val typeElement: PsiTypeElement? = node.typeElement
                        // When the Java type element is null, the location falls back to the
                        // variable node itself.
                        context.report(ISSUE, typeElement, context.getLocation(typeElement ?: node), USAGE_UNSUPPORTED_MESSAGE)
                    }
                }
            }
        }

        private fun isCalledOutsideOfPspdfkit(node: UElement): Boolean? {
            // Returns true for a package such as com.example.app and false for com.pspdfkit.ui. It
            // returns null when no package or package name is found, and every caller treats null
            // as no report.
            return context.evaluator.getPackage(node)?.qualifiedName?.startsWith(PSPDFKIT_PACKAGE)?.not()
        }
    }
}
