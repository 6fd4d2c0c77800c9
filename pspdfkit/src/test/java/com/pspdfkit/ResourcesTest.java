/*
 * Checks under Robolectric that the SDK theme resolves the AppCompat colorPrimary attribute. It
 * also checks that the signature info dialog layout inflates under that theme with the views the
 * code looks up: a progress bar, a LinearLayout for the content, a summary TextView, and a remove
 * button labelled with the delete string.
 */
package com.pspdfkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void layoutInflatesUnderTheThemeWithTheViewsTheCodeLooksUp() {
        // The wrapper applies R.style.pspdf__Theme, so both the attribute lookup and the inflation
        // below see that theme's values.
        ContextThemeWrapper context = new ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.pspdf__Theme);
        TypedValue primary = new TypedValue();
        assertTrue(context.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, primary, true));

        FrameLayout root = new FrameLayout(context);
        // attachToRoot is true, so the inflated tree is added under root and findViewById on root
        // reaches its views.
        LayoutInflater.from(context).inflate(R.layout.pspdf__signature_info_dialog, root, true);
        assertTrue(root.findViewById(R.id.pspdf__signature_info_throbber) instanceof ProgressBar);
        assertTrue(root.findViewById(R.id.pspdf__signature_info_content) instanceof LinearLayout);
        assertTrue(root.findViewById(R.id.pspdf__signature_info_summary) instanceof TextView);
        Button remove = root.findViewById(R.id.pspdf__remove_signature_button);
        assertEquals(context.getString(R.string.pspdf__delete), remove.getText().toString());
        // Pins the initial state of the content view: it is INVISIBLE as inflated.
        assertEquals(View.INVISIBLE, root.findViewById(R.id.pspdf__signature_info_content).getVisibility());
    }
}
