/*
 * Flags, as a lint error, code outside the PSPDFKIT_PACKAGE prefix that uses types accepted by
 * isFrameworkInternalTarget. The UAST handler covers six kinds of use: method calls, field reads
 * through a qualified reference, superclasses and implemented interfaces, imports, Java casts, and
 * variable types. Each visitor first works out a fully qualified class name. It reports only when
 * that name passes the check and isCalledOutsideOfPspdfkit returns true, using the shared ISSUE
 * and message. If the package or the target name cannot be resolved, the visitor returns without
 * reporting.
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
import com.intellij.psi.PsiElement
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

internal class FrameworkInternalDetector : Detector(), Detector.UastScanner {

    /**
     * Lint sends only these node kinds to the handler, one per visit method below. UClass is also
     * a UDeclaration, so classes reach visitDeclaration as well, where the when ignores them.
     */
    override fun getApplicableUastTypes() = listOf(
            UCallExpression::class.java,
            UQualifiedReferenceExpression::class.java,
            UClass::class.java,
            UImportStatement::class.java,
            UTypeReferenceExpression::class.java,
            UDeclaration::class.java)

    /**
     * The handler is created per source file and keeps context, which the report calls and the
     * package lookup need.
     */
    override fun createUastHandler(context: JavaContext) = object : UElementHandler() {
        override fun visitCallExpression(node: UCallExpression) {
            // A call whose target class cannot be found is skipped before any package lookup.
            val targetClass = getTargetClass(node) ?: return
            val isFrameworkInternalTarget = isFrameworkInternalTarget(targetClass)
            // A null here means the caller's package is unknown, and such nodes are never
            // reported.
            val calledOutside = isCalledOutsideOfPspdfkit(node) ?: return
            if (isFrameworkInternalTarget && calledOutside) {
                context.report(
                        ISSUE,
                        node,
                        context.getLocation(node),
                        USAGE_UNSUPPORTED_MESSAGE)
            }
        }

        // This handles field access such as Foo.BAR or obj.bar, where the selector resolves to a
        // PsiField. Method call selectors are UCallExpression nodes and are left to
        // visitCallExpression.
        override fun visitQualifiedReferenceExpression(node: UQualifiedReferenceExpression) {
            val selector = node.selector
            if (selector is USimpleNameReferenceExpression) {
                val resolved = (selector.resolve() as? PsiField) ?: return
                // The owner of the field, not the type of its value, decides whether the access is
                // reported.
                val targetClass = resolved.containingClass?.qualifiedName ?: return
                val isFrameworkInternalTarget = isFrameworkInternalTarget(targetClass)
                val calledOutside = isCalledOutsideOfPspdfkit(node) ?: return
                if (isFrameworkInternalTarget && calledOutside) {
                    context.report(
                            ISSUE,
                            node,
                            context.getLocation(node),
                            USAGE_UNSUPPORTED_MESSAGE)
                }
            }
        }

        // A superclass and each implemented interface are checked separately, so one class can get
        // several reports.
        override fun visitClass(node: UClass) {
            val calledOutside = isCalledOutsideOfPspdfkit(node) ?: return
            // If the superclass has no qualified name, the method returns here, before the
            // implements loop runs.
            val isSuperClassFrameworkInternal = isFrameworkInternalTarget(node.superClass?.qualifiedName
                    ?: return)
            if (calledOutside && isSuperClassFrameworkInternal) {
                // The location points at the last child of the extends list, so the highlight
                // falls on the superclass reference; the whole class is used when there is no
                // extends list.
                val element: PsiElement = node.extendsList?.lastChild ?: node
                context.report(
                        ISSUE,
                        node,
                        context.getLocation(element),
                        USAGE_UNSUPPORTED_MESSAGE)
            }
            // Each interface reference is resolved to a PsiClass. Entries that do not resolve, or
            // that have no qualified name, are skipped, and the rest of the list is still checked.
            for (child in node.implementsList?.children ?: emptyArray<PsiElement>()) {
                if (child is PsiQualifiedReferenceElement) {
                    val resolved = (child.resolve() as? PsiClass) ?: continue
                    val qualifiedName = resolved.qualifiedName ?: continue
                    val isFrameworkInternal = isFrameworkInternalTarget(qualifiedName)
                    if (isFrameworkInternal && calledOutside) {
                        context.report(
                                ISSUE,
                                node,
                                context.getLocation(child),
                                USAGE_UNSUPPORTED_MESSAGE)
                    }
                }
            }
        }

        override fun visitImportStatement(node: UImportStatement) {
            val calledOutside = isCalledOutsideOfPspdfkit(node) ?: return
            // The name is read from the Java PSI reference of the import. If it is not a
            // PsiJavaCodeReferenceElement, the import is skipped.
            val importedClass = ((node.importReference?.javaPsi?.reference as? PsiJavaCodeReferenceElement)
                    ?: return).qualifiedName ?: return
            val isImportFrameworkInternal = isFrameworkInternalTarget(importedClass)
            if (calledOutside && isImportFrameworkInternal) {
                context.report(
                        ISSUE,
                        node,
                        context.getLocation(node),
                        USAGE_UNSUPPORTED_MESSAGE)
            }
        }

        override fun visitTypeReferenceExpression(node: UTypeReferenceExpression) {
            val calledOutside = isCalledOutsideOfPspdfkit(node) ?: return
            val parent = node.uastParent
            // Only type references that are the target of a Java cast, such as (Foo) x, are
            // checked here. Declared variable types go through visitDeclaration.
            if (parent is JavaUTypeCastExpression) {
                // canonicalText gives the fully qualified spelling of the type, which is the form
                // the name check is given.
                val referencedClass = node.type.canonicalText
                val isReferencedClassFrameworkInternal = isFrameworkInternalTarget(referencedClass)
                if (calledOutside && isReferencedClassFrameworkInternal) {
                    context.report(
                            ISSUE,
                            node,
                            context.getLocation(node),
                            USAGE_UNSUPPORTED_MESSAGE)
                }
            }
        }

        // Only UVariable declarations are checked; this covers fields, locals and parameters whose
        // declared type passes the check.
        override fun visitDeclaration(node: UDeclaration) {
            val calledOutside = isCalledOutsideOfPspdfkit(node) ?: return
            when (node) {
                is UVariable -> {
                    val referencedClass = node.type.canonicalText
                    val isReferencedClassFrameworkInternal = isFrameworkInternalTarget(referencedClass)
                    if (calledOutside && isReferencedClassFrameworkInternal) {
                        // Kotlin variables are reported on the whole declaration.
                        if (node.language == Language.findLanguageByID("kotlin")) {
                            context.report(
                                    ISSUE,
                                    node as UElement,
                                    context.getLocation(node as UElement),
                                    USAGE_UNSUPPORTED_MESSAGE)
                        } else {
                            // Java variables are reported on their type element, so only the type
                            // is highlighted; the location falls back to the whole declaration
                            // when there is no type element.
                            val typeElement: PsiElement? = node.typeElement
                            context.report(
                                    ISSUE,
                                    typeElement,
                                    context.getLocation(typeElement ?: node),
                                    USAGE_UNSUPPORTED_MESSAGE)
                        }
                    }
                }
            }
        }

        // Returns null when the package or its name cannot be found, and callers then skip the
        // node. Otherwise it returns true when the package name does not start with
        // PSPDFKIT_PACKAGE, so com.example.app gives true and any name starting with com.pspdfkit
        // gives false.
        private fun isCalledOutsideOfPspdfkit(node: UElement): Boolean? {
            val pp = context.evaluator.getPackage(node) ?: return null
            return !(pp.qualifiedName ?: return null).startsWith(PSPDFKIT_PACKAGE)
        }
    }

    companion object {

        /**
         * Package prefix that marks code as inside; uses from such packages are never reported.
         */
        private const val PSPDFKIT_PACKAGE = "com.pspdfkit"
        private const val USAGE_UNSUPPORTED_MESSAGE = "Usage of private PSPDFKit APIs is not supported " +
                "and will lead to build errors and unexpected runtime behavior."

        /**
         * The one issue every visitor reports. Scope.JAVA_FILE_SCOPE makes lint run the detector
         * on Java and Kotlin source files, and Severity.ERROR makes a finding an error.
         */
        val ISSUE = Issue.create(
                id = "PSPDFKit-PrivateApi-NoSupport",
                briefDescription = "Using Private PSPDFKit APIs",
                explanation =
                        "Your app is using private PSPDFKit APIs. Usage of private APIs will lead to breaking changes " +
                        "when updating PSPDFKit, and can cause unexpected runtime behavior of your app. Please note that " +
                        "PSPDFKit can't provide customer support when issues arise because of the use of private APIs." +
                        "\n\n" +
                        "Please migrate to available public APIs as soon as possible, which are documented in our online " +
                        "guides and API reference. If you cannot find an alternative to using a private API for a feature in " +
                        "your app, you should reach out to our support team with your specific use case and scenario at " +
                        "https://vendor.example/support/request/ or via mail to support@vendor.example." +
                        "\n\n" +
                        "For more information on private API usage, see our online guide at " +
                        "https://vendor.example/guides/android/current/unsupported-internal-symbols.",
                moreInfo = "https://vendor.example/guides/android/current/unsupported-internal-symbols",
                category = Category.CORRECTNESS,
                priority = 6,
                severity = Severity.ERROR,
                implementation = Implementation(
                        FrameworkInternalDetector::class.java, Scope.JAVA_FILE_SCOPE))
    }
}
