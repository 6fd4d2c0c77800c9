/*
 * Hosts the viewer in an AppCompat activity by handing the work to a PdfUiImpl created in
 * onCreate. The activity gives that implementation an anonymous InternalPdfUi, through which it
 * reaches the fragment manager, the intent's parameter bundle, the theme, the action bar and the
 * content view. The public PdfUi getters and setters forward to the implementation, so calling any
 * of them before onCreate throws IllegalStateException. The MENU_OPTION constants expose the
 * resource ids of the viewer's menu items, which onOptionsItemSelected passes on by id.
 */
package com.pspdfkit.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.pspdfkit.R;
import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.configuration.theming.ThemeMode;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.SdkInitializer;
import com.pspdfkit.internal.ui.InternalPdfUi;
import com.pspdfkit.internal.ui.PdfUiImpl;
import com.pspdfkit.internal.ui.PdfUiParam;

/**
 * The viewer activity: shows the documents it was started with (see {@link PdfActivityIntentBuilder}).
 */
public class PdfActivity extends AppCompatActivity implements PdfUi {

    /**
     * Item ids to compare against MenuItem.getItemId(); onOptionsItemSelected forwards that same
     * id to the implementation.
     */
    public static final int MENU_OPTION_THUMBNAIL_GRID = R.id.pspdf__menu_option_thumbnail_grid;
    public static final int MENU_OPTION_SEARCH = R.id.pspdf__menu_option_search;
    public static final int MENU_OPTION_OUTLINE = R.id.pspdf__menu_option_outline;
    public static final int MENU_OPTION_EDIT_ANNOTATIONS = R.id.pspdf__menu_option_edit_annotations;
    public static final int MENU_OPTION_SIGNATURE = R.id.pspdf__menu_option_signature;
    public static final int MENU_OPTION_SHARE = R.id.pspdf__menu_option_share;
    public static final int MENU_OPTION_SETTINGS = R.id.pspdf__menu_option_settings;
    public static final int MENU_OPTION_READER_VIEW = R.id.pspdf__menu_option_reader_view;
    public static final int MENU_OPTION_DOCUMENT_INFO = R.id.pspdf__menu_option_document_info;

    /** The activity as the host of the viewer's user interface. */
    private final InternalPdfUi internalPdfUi = new InternalPdfUi() {
        @NonNull
        @Override
        public FragmentManager getFragmentManager() {
            return getSupportFragmentManager();
        }

        @Nullable
        @Override
        public Bundle getPdfParameters() {
            // The bundle PdfActivityIntentBuilder.build stores under PdfUiParam.EXTRAS; null when
            // the activity was started by an intent without it.
            return getIntent().getBundleExtra(PdfUiParam.EXTRAS);
        }

        @Override
        public void performApplyConfiguration(@NonNull PdfActivityConfiguration configuration) {
            // While the theme mode is night, the dark theme of the configuration is taken.
            int theme = configuration.getConfiguration().getThemeMode() == ThemeMode.NIGHT && configuration.getDarkTheme() != 0
                ? configuration.getDarkTheme() : configuration.getTheme();
            // Zero means no theme resource was configured. Example: in night mode with a dark
            // theme of zero, getTheme() is taken, and if that is zero too, the default
            // pspdf__Theme is set.
            setTheme(theme != 0 ? theme : R.style.pspdf__Theme);
        }

        @Override
        public void onImmersiveModeChanged(boolean enabled) {
            ActionBar actionBar = getSupportActionBar();
            // An activity without an action bar gets null here, so immersive mode changes nothing
            // on it.
            if (actionBar == null) return;
            if (enabled) actionBar.hide();
            else actionBar.show();
        }

        @Override
        public void setPdfView(@NonNull View pdfView) {
            // The implementation supplies the whole view hierarchy, replacing whatever content the
            // activity had.
            setContentView(pdfView);
        }
    };

    @Nullable private PdfUiImpl implementation;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate, so the SDK is ready before the framework recreates any
        // fragments saved in savedInstanceState.
        SdkInitializer.ensureInitialized(this);
        super.onCreate(savedInstanceState);
        // The implementation gets the activity and the host callbacks, then restores its own state
        // from the same saved bundle.
        implementation = new PdfUiImpl(this, internalPdfUi);
        implementation.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // The null check covers a destroy without a completed onCreate; the implementation is torn
        // down before the activity's own onDestroy runs.
        if (implementation != null) implementation.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        return getImplementation().onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Only items the implementation doesn't claim by id fall through to the default AppCompat
        // handling.
        return getImplementation().onOptionsItemSelectedById(item.getItemId()) || super.onOptionsItemSelected(item);
    }

    @NonNull
    public PdfUiImpl getImplementation() {
        // Thrown when called before onCreate, for example from a subclass constructor or field
        // initializer.
        if (implementation == null) throw new IllegalStateException("The activity is not created yet.");
        return implementation;
    }

    @NonNull
    @Override
    public DocumentCoordinator getDocumentCoordinator() {
        // The implementation also serves as the document coordinator, so documents are added and
        // switched through it.
        return getImplementation();
    }

    @Nullable
    @Override
    public PdfFragment getPdfFragment() {
        // The implementation's fragment field is read directly and may be null.
        return getImplementation().fragment;
    }

    @Nullable
    @Override
    public PdfDocument getDocument() {
        return getImplementation().getDocument();
    }

    @NonNull
    @Override
    public PdfActivityConfiguration getConfiguration() {
        return getImplementation().getConfiguration();
    }

    @Override
    @IntRange(from = 0)
    public int getPageIndex() {
        return getImplementation().getPageIndex();
    }

    @Override
    public void setPageIndex(@IntRange(from = 0) int pageIndex) {
        getImplementation().setPageIndex(pageIndex);
    }
}
