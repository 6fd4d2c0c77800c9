package com.pspdfkit.host

import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import com.pspdfkit.R
import com.pspdfkit.configuration.activity.PdfActivityConfiguration
import com.pspdfkit.document.ImageDocumentLoader
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.ui.menu.PdfActivityMenuConfiguration
import com.pspdfkit.internal.views.document.DocumentView as InternalDocumentView
import com.pspdfkit.internal.views.page.PageLayout
import com.pspdfkit.jetpack.compose.components.MainToolbar
import com.pspdfkit.jetpack.compose.interactors.DocumentListener
import com.pspdfkit.jetpack.compose.interactors.DocumentState
import com.pspdfkit.jetpack.compose.interactors.UiListener
import com.pspdfkit.jetpack.compose.interactors.getDefaultDocumentManager
import com.pspdfkit.jetpack.compose.interactors.rememberDocumentState
import com.pspdfkit.jetpack.compose.views.DocumentView
import com.pspdfkit.jetpack.compose.views.ImageDocumentView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.runBlocking
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** The Compose entry: a host activity composes the main toolbar and DocumentView on the sample, in immersive mode, or ImageDocumentView on an image. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ComposeEntryTest {

    @Test
    fun documentViewShowsThePagesUnderTheToolbarAndFollowsItsState() {
        val sample = Viewer.sample()
        val host = Robolectric.buildActivity(AppCompatActivity::class.java)
        host.get().setTheme(R.style.pspdf__Theme)
        val activity = host.setup().get()
        var loaded: PdfDocument? = null
        val pages = mutableListOf<Int>()
        val immersive = mutableListOf<Boolean>()
        lateinit var state: DocumentState
        val composeView = ComposeView(activity)
        composeView.setContent {
            state = rememberDocumentState(Uri.fromFile(sample), PdfActivityConfiguration.Builder(activity).setImmersiveMode(true).build())
            val listener = remember {
                DocumentListener(onDocumentLoaded = { loaded = it }, onPageChanged = { _, page -> pages += page })
            }
            val uiListener = remember { UiListener(onImmersiveModeEnabled = { immersive += it }) }
            Column {
                MainToolbar(documentState = state)
                DocumentView(state, Modifier.fillMaxSize(), getDefaultDocumentManager(documentListener = listener, uiListener = uiListener))
            }
        }
        activity.setContentView(composeView)
        for (i in 0 until 20) if (loaded == null) Viewer.settle(activity)
        assertNotNull(loaded)
        Viewer.settle(activity)
        assertNotNull(Viewer.find(activity.window.decorView, PageLayout::class.java))
        val texts = texts((composeView.getChildAt(0) as RootForTest).semanticsOwner.unmergedRootSemanticsNode)
        assertTrue(texts.toString(), texts.contains(sample.nameWithoutExtension))

        state.documentConnection.setPageIndex(2)
        Viewer.settle(activity)
        assertEquals(2, pages.last())

        // with immersive mode on, taps on the page hide the user interface and show it again
        val documentView = Viewer.find(activity.window.decorView, InternalDocumentView::class.java)
        repeat(2) {
            Viewer.tap(documentView, documentView.width / 2f, documentView.height / 2f)
            Viewer.settle(activity)
        }
        assertEquals(listOf(true, false), immersive)
    }

    @Test
    fun imageDocumentViewShowsAnImageAsOnePageOfItsSize() {
        val png = File.createTempFile("image", ".png")
        ImageIO.write(BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB), "png", png)
        val host = Robolectric.buildActivity(AppCompatActivity::class.java)
        host.get().setTheme(R.style.pspdf__Theme)
        val activity = host.setup().get()
        var loaded: PdfDocument? = null
        lateinit var state: DocumentState
        val composeView = ComposeView(activity)
        composeView.setContent {
            val listener = remember { DocumentListener(onDocumentLoaded = { loaded = it }) }
            state = rememberDocumentState(Uri.fromFile(png), ImageDocumentLoader.getDefaultImageDocumentActivityConfiguration(PdfActivityConfiguration.Builder(activity).build()))
            ImageDocumentView(state, Modifier.fillMaxSize(), getDefaultDocumentManager(documentListener = listener))
        }
        activity.setContentView(composeView)
        for (i in 0 until 20) if (loaded == null) Viewer.settle(activity)
        val document = loaded!!
        assertEquals(1, document.pageCount)
        assertEquals(120f, document.getPageSize(0).width, 0.01f)
        assertEquals(80f, document.getPageSize(0).height, 0.01f)
        Viewer.settle(activity)
        assertNotNull(Viewer.page(activity.window.decorView, 0))

        // the menu configuration that the state hands its toolbar holds the image's document
        runBlocking { state.updateConfiguration() }
        val configuration = DocumentState::class.java.getMethod("getConfigurationState\$pspdfkit").invoke(state) as StateFlow<*>
        assertEquals(document, (configuration.value as PdfActivityMenuConfiguration).document)
    }

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrElse(SemanticsProperties.Text) { emptyList() }.map { it.text } +
            node.children.flatMap { texts(it) }
}
