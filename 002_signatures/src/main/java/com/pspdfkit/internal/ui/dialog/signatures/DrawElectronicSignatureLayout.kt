/*
 * Builds the screen where a user draws an electronic signature by hand. It inflates either a
 * dialog layout or a full-screen layout, then registers itself as the listener of a drawing canvas
 * and of a controller that offers colors and clearing. It shows an accept button once the strokes
 * carry enough ink. Pressing that button hands the drawn signature, its UI data and the save
 * chip's selection to the base class's layout listener. The save chip appears only for the
 * SAVE_IF_SELECTED strategy, and the ink color and chip state survive view recreation through a
 * parcelled SavedState.
 */
package com.pspdfkit.internal.ui.dialog.signatures

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.pspdfkit.R
import com.pspdfkit.configuration.signatures.SignatureSavingStrategy
import com.pspdfkit.internal.BaseElectronicSignatureLayout
import com.pspdfkit.internal.FabScaleAnimation
import com.pspdfkit.internal.SignatureLayoutUtils
import com.pspdfkit.ui.signatures.ElectronicSignatureOptions
import io.reactivex.Completable

/**
 * Built only from code with the signature options passed in, so the standard XML-inflation
 * constructors are absent; all child views are set up once from the init block.
 */
@SuppressLint("ViewConstructor")
class DrawElectronicSignatureLayout constructor(
    context: Context,
    signatureOptions: ElectronicSignatureOptions) : BaseElectronicSignatureLayout(context), ElectronicSignatureCanvasView.Listener, ElectronicSignatureControllerView.Listener {

    private lateinit var signatureControllerView: ElectronicSignatureControllerView
    private lateinit var drawElectronicSignatureCanvasView: DrawElectronicSignatureCanvasView
    private lateinit var signatureControllerContainer: ViewGroup
    private lateinit var signatureCanvasContainer: ViewGroup
    private lateinit var acceptSignatureFab: FloatingActionButton
    private lateinit var saveSignatureChip: SaveSignatureChip
    /**
     * Decided once in initViews from the dialog width and height dimensions. When true, the
     * controls stay horizontal and the landscape rearranging in setSaveSignatureChipVisible is
     * skipped.
     */
    private var useDialogLayout: Boolean = false

    init {
        // Every lateinit view field is assigned here, so the listener callbacks below can rely on
        // them once construction finishes.
        initViews(context, signatureOptions)
    }

    private fun initViews(context: Context, options: ElectronicSignatureOptions) {
        id = R.id.pspdf__electronic_signatures_draw_signature
        useDialogLayout = SignatureLayoutUtils.isDialogLayout(
            context.resources, R.dimen.pspdf__electronic_signature_dialog_width, R.dimen.pspdf__electronic_signature_dialog_height
        )
        // Attaches the chosen layout directly to this view, so the findViewById calls that follow
        // search its new children.
        LayoutInflater.from(context).inflate(
            if (useDialogLayout) R.layout.pspdf__draw_electronic_signature_dialog_layout else R.layout.pspdf__draw_electronic_signature_layout, this, true
        )

        setBackgroundColor(ContextCompat.getColor(context, R.color.pspdf__electronic_signature_bg_color))
        signatureControllerContainer = findViewById(R.id.pspdf__signature_controller_container)
        signatureCanvasContainer = findViewById(R.id.pspdf__signature_canvas_container)
        drawElectronicSignatureCanvasView = findViewById<DrawElectronicSignatureCanvasView>(R.id.pspdf__signature_canvas_view).apply {
            setListener(this@DrawElectronicSignatureLayout)
        }

        signatureControllerView = findViewById<ElectronicSignatureControllerView>(R.id.pspdf__signature_controller_view).apply {
            setListener(this@DrawElectronicSignatureLayout)
        }

        // The dialog layout always uses horizontal controls; otherwise they follow the screen orientation.
        val orientation = if (useDialogLayout) {
            ElectronicSignatureControllerView.Orientation.HORIZONTAL
        } else {
            if (resources.configuration.orientation == ORIENTATION_LANDSCAPE) ElectronicSignatureControllerView.Orientation.HORIZONTAL
            else ElectronicSignatureControllerView.Orientation.VERTICAL
        }
        // In full-screen landscape this choice can be replaced again by
        // setSaveSignatureChipVisible at the end of initViews, which picks vertical when the chip
        // is hidden.
        signatureControllerView.setOrientation(orientation)
        signatureControllerView.setColorOptions(options.signatureColorOptions)

        saveSignatureChip = findViewById<SaveSignatureChip>(R.id.pspdf__electronic_signature_save_chip).apply {
            // Only flips the selection. The selected state is read later, when the accept button
            // is pressed, and passed as the save flag to onSignatureCreated.
            setOnClickListener { saveSignatureChip.isSelected = !saveSignatureChip.isSelected }
        }

        acceptSignatureFab = findViewById<FloatingActionButton>(R.id.pspdf__signature_fab_accept_edited_signature)
            .apply {
                backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.pspdf__color_teal))
                setImageResource(R.drawable.pspdf__ic_done)
                setColorFilter(ContextCompat.getColor(context, R.color.pspdf__color_black))
                // Starts at zero scale so the button stays unseen until an animation or
                // makeAcceptFabVisible grows it.
                scaleX = 0f
                scaleY = 0f

                setOnClickListener {
                    val signatureToCreate = drawElectronicSignatureCanvasView.getCurrentlyDrawnSignature(null)
                    val electronicSignatureLayoutListener = this@DrawElectronicSignatureLayout.electronicSignatureLayoutListener
                    // Nothing happens if no layout listener is set or the canvas returns no
                    // signature. Otherwise the UI data is reported before the created signature.
                    if (electronicSignatureLayoutListener != null && signatureToCreate != null) {
                        electronicSignatureLayoutListener.onSignatureUiDataCollected(
                            signatureToCreate, drawElectronicSignatureCanvasView.createCurrentlyDrawnSignatureUiData()
                        )
                        electronicSignatureLayoutListener.onSignatureCreated(signatureToCreate, saveSignatureChip.isSelected)
                    }
                }
            }

        // Any strategy other than SAVE_IF_SELECTED hides the chip.
        setSaveSignatureChipVisible(
            options.signatureSavingStrategy === SignatureSavingStrategy.SAVE_IF_SELECTED
        )
    }

    private fun setSaveSignatureChipVisible(visible: Boolean) {
        saveSignatureChip.visibility = if (visible) View.VISIBLE else View.GONE

        val currentOrientation = resources.configuration.orientation
        // Only the full-screen landscape layout is rearranged; portrait and dialog layouts just
        // toggle the chip's visibility.
        if (!useDialogLayout && currentOrientation == ORIENTATION_LANDSCAPE) {
            signatureControllerView.setOrientation(
                if (visible) ElectronicSignatureControllerView.Orientation.HORIZONTAL
                else ElectronicSignatureControllerView.Orientation.VERTICAL
            )

            // Resource id 0 clears the background when the chip is hidden.
            signatureControllerContainer.setBackgroundResource(
                if (visible) R.drawable.pspdf__electronic_signature_controls_view_background else 0
            )

            // Place the canvas above the accept button while the chip is shown, and undo that when it's hidden:
            val canvasLayout = signatureCanvasContainer.layoutParams as RelativeLayout.LayoutParams
            val signatureControllerLayout = signatureControllerContainer.layoutParams as RelativeLayout.LayoutParams

            if (visible) {
                // Both rules point at the accept button, so the canvas sits above it and the
                // controls line up with its top edge.
                canvasLayout.addRule(RelativeLayout.ABOVE, R.id.pspdf__signature_fab_accept_edited_signature)
                signatureControllerLayout.addRule(RelativeLayout.ALIGN_TOP, R.id.pspdf__signature_fab_accept_edited_signature)
            } else {
                // Removing the rules returns both containers to the placement they had when
                // inflated.
                canvasLayout.removeRule(RelativeLayout.ABOVE)
                signatureControllerLayout.removeRule(RelativeLayout.ALIGN_TOP)
            }
        }
    }

    private fun hasEnoughInk(): Boolean {
        val currentLines = drawElectronicSignatureCanvasView.currentLines
        // A null line list counts as no ink. One line of at least 10 points is enough: lines of 4
        // and 12 points pass, while two lines of 9 points each do not.
        return currentLines?.any { it.pointCount >= 10 } == true
    }

    // Controller callbacks:
    override fun onClearClicked() {
        drawElectronicSignatureCanvasView.clear()
    }

    override fun getCanvasView(): ElectronicSignatureCanvasView = drawElectronicSignatureCanvasView
    override fun hideAcceptFab() {
        // The animation is wrapped in a Completable and starts as soon as it is subscribed.
        Completable.create(FabScaleAnimation(acceptSignatureFab, 1, 200L, true)).subscribe()
    }

    /**
     * Stroke changes need no work here; the accept button is driven by showAcceptFabIfReady and
     * makeAcceptFabVisible instead.
     */
    override fun onStrokesChanged() = Unit

    override fun showAcceptFabIfReady() {
        // Skips the animation when the button is already visible or when no line yet has 10
        // points.
        if (acceptSignatureFab.visibility != View.VISIBLE && hasEnoughInk()) {
            Completable.create(FabScaleAnimation(acceptSignatureFab, 2, 200L, true)).subscribe()
        }
    }

    override fun makeAcceptFabVisible() {
        // Unlike showAcceptFabIfReady, this sets the button's final look at once, without
        // animating.
        if (hasEnoughInk()) {
            acceptSignatureFab.visibility = View.VISIBLE
            acceptSignatureFab.scaleX = 1f
            acceptSignatureFab.scaleY = 1f
        }
    }

    override fun setInkColor(@ColorInt color: Int) {
        drawElectronicSignatureCanvasView.inkColor = color
    }

    override fun onSaveInstanceState(): Parcelable {
        val state = SavedState(super.onSaveInstanceState())
        state.inkColor = drawElectronicSignatureCanvasView.inkColor
        // Visibility is stored as a flag rather than read from the options, since the options are
        // not kept after initViews.
        state.saveChipVisible = saveSignatureChip.visibility == View.VISIBLE
        state.saveChipSelected = saveSignatureChip.isSelected
        return state
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        // The cast assumes the state came from onSaveInstanceState above; any other Parcelable
        // throws ClassCastException.
        val intermediateState = state as SavedState
        super.onRestoreInstanceState(intermediateState.superState)
        drawElectronicSignatureCanvasView.inkColor = intermediateState.inkColor
        // Keeps the controller's highlighted color in step with the restored canvas color.
        signatureControllerView.setCurrentlySelectedColor(intermediateState.inkColor)
        // Goes through setSaveSignatureChipVisible rather than setting visibility directly, so the
        // landscape arrangement is rebuilt too. The selection is restored after it.
        setSaveSignatureChipVisible(intermediateState.saveChipVisible)
        saveSignatureChip.isSelected = intermediateState.saveChipSelected
    }

    /**
     * State that retains the ink color and the save chip's visibility and selection.
     */
    class SavedState : BaseSavedState {

        var inkColor: Int = 0
        var saveChipVisible: Boolean = false
        var saveChipSelected: Boolean = false

        /**
         * Constructor called from [DrawElectronicSignatureLayout.onSaveInstanceState].
         */
        constructor(parcelable: Parcelable?) : super(parcelable)

        /**
         * Reads fields in the same order writeToParcel writes them: the int color, then the
         * visibility byte, then the selection byte. A byte of 1 means true.
         */
        constructor(source: Parcel) : super(source) {
            inkColor = source.readInt()
            saveChipVisible = source.readByte().toInt() == 1
            saveChipSelected = source.readByte().toInt() == 1
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            // Must stay in the same order as the reads in the Parcel constructor, or restored
            // values shift into the wrong fields.
            out.writeInt(inkColor)
            out.writeByte((if (saveChipVisible) 1 else 0).toByte())
            out.writeByte((if (saveChipSelected) 1 else 0).toByte())
        }

        companion object {
            /**
             * Parcelable helper to properly construct new instances of this saved state.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> = object : Parcelable.Creator<SavedState> {
                // Used by Android when unparcelling; it delegates to the Parcel constructor.
                override fun createFromParcel(parcel: Parcel): SavedState = SavedState(parcel)
                override fun newArray(size: Int): Array<SavedState?> = arrayOfNulls(size)
            }
        }
    }
}
