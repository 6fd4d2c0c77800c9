/*
 * Runs all issues of PSPDFKitIssueRegistry through lint's test harness, in pairs of one input that
 * gets reported and one that stays clean. The pairs cover configChanges on a PdfActivity subclass
 * in the manifest, use of the internal package from app code, and use of an Experimental-annotated
 * class. The run helper puts the stub classes in sdk ahead of each case's own files, so every case
 * resolves against the same small API.
 */
package com.pspdfkit.lint.checks

import com.android.tools.lint.checks.infrastructure.TestFile
import com.android.tools.lint.checks.infrastructure.TestFiles.java
import com.android.tools.lint.checks.infrastructure.TestFiles.kotlin
import com.android.tools.lint.checks.infrastructure.TestFiles.manifest
import com.android.tools.lint.checks.infrastructure.TestLintResult
import com.android.tools.lint.checks.infrastructure.TestLintTask.lint
import com.android.tools.lint.checks.infrastructure.TestMode
import org.junit.Test

/** Each detector of the registry on one case it flags and one it lets pass. */
class PSPDFKitIssueRegistryTest {

    /**
     * Stubs that the cases resolve against. ViewerActivity is here so that the manifest's
     * .ViewerActivity, read against package com.example.app, names a PdfActivity subclass.
     */
    private val sdk = arrayOf(
        java("package com.pspdfkit; public @interface Experimental {}"),
        java("package com.pspdfkit.ui; public class PdfActivity extends android.app.Activity {}"),
        java("package com.pspdfkit.internal; public class InternalHelper { public static void run() {} }"),
        java("package com.pspdfkit.labs; @com.pspdfkit.Experimental public class Preview { public static void enable() {} }"),
        java("package com.example.app; public class ViewerActivity extends com.pspdfkit.ui.PdfActivity {}"),
    )

    // The manifest check reads the main project, which lint's partial (per-module) analysis forbids,
    // so manifest cases skip that mode.
    private fun run(vararg files: TestFile, skip: Array<TestMode> = emptyArray()): TestLintResult =
        lint().files(*sdk, *files).issues(*PSPDFKitIssueRegistry().issues.toTypedArray()).allowMissingSdk()
            .skipTestModes(*skip).run()

    /**
     * Only the configChanges value varies between the manifest cases; indented() strips the raw
     * string's shared indentation.
     */
    private fun manifestWith(configChanges: String) = manifest(
        """
        <manifest xmlns:android="http://schemas.android.com/apk/res/android" package="com.example.app">
            <application><activity android:name=".ViewerActivity" android:configChanges="$configChanges" /></application>
        </manifest>
        """
    ).indented()

    @Test
    fun configChangesOnPdfActivitySubclassIsReported() {
        run(manifestWith("keyboardHidden|orientation"), skip = arrayOf(TestMode.PARTIAL)).expectWarningCount(1).expectContains("HandledConfigurationChanges")
    }

    @Test
    fun configChangesWithoutAvoidedValueIsClean() {
        // Without orientation, compared with keyboardHidden|orientation above, the same manifest
        // draws no warning.
        run(manifestWith("keyboardHidden"), skip = arrayOf(TestMode.PARTIAL)).expectClean()
    }

    @Test
    fun internalApiFromAppIsReported() {
        // The import and the call are reported each.
        run(java("package com.example.app; import com.pspdfkit.internal.InternalHelper; class A { void go() { InternalHelper.run(); } }"))
            .expectErrorCount(2)
    }

    @Test
    fun internalApiFromSdkPackageIsClean() {
        // This is the same code as the reported case, placed in com.pspdfkit.ui instead, so only
        // the caller's package differs.
        run(java("package com.pspdfkit.ui; import com.pspdfkit.internal.InternalHelper; class A { void go() { InternalHelper.run(); } }"))
            .expectClean()
    }

    @Test
    fun experimentalClassMemberFromAppIsReported() {
        run(kotlin("package com.example.app\nimport com.pspdfkit.labs.Preview\nfun go() = Preview.enable()"))
            .expectWarningCount(1).expectContains("pspdfkit-experimental")
    }

    @Test
    fun experimentalCallFromSubclassIsClean() {
        // An unqualified call to an inherited method from a subclass of the experimental class is
        // expected to pass, unlike the qualified call from outside.
        run(java("package com.example.app; public class MyPreview extends com.pspdfkit.labs.Preview { void go() { enable(); } }"))
            .expectClean()
    }
}
