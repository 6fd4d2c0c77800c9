/*
 * Round-trips a PdfConfiguration, a SearchConfiguration and a PdfActivityConfiguration through an
 * Android Parcel, using throughParcel, and compares each result with equals. A second test checks
 * the search builder's defaults. It also checks that a builder seeded from an existing
 * configuration rebuilds an equal one, and that changing one setting on the copy breaks equality.
 */
package com.pspdfkit.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.test.core.app.ApplicationProvider;

import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.configuration.page.PageLayoutMode;
import com.pspdfkit.configuration.page.PageScrollDirection;
import com.pspdfkit.configuration.page.PageScrollMode;
import com.pspdfkit.configuration.search.SearchConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The three configurations travel in intents and saved state: each comes back from a parcel equal. */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationParcelTest {

    /**
     * readParcelable returns its generic type without a class check, hence the suppression; the
     * caller gets back the static type it passed in.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Parcelable> T throughParcel(T value) throws Exception {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(value, 0);
        // Writing leaves the position at the end of the data, so it must be reset to 0; without
        // that, the read would start past everything written.
        parcel.setDataPosition(0);
        // The value's own class loader lets the parcel resolve the concrete class it wrote.
        T read = parcel.readParcelable(value.getClass().getClassLoader());
        // The parcel goes back to its pool only after read has been built from it.
        parcel.recycle();
        return read;
    }

    @Test
    public void configurationsComeBackFromAParcelEqual() throws Exception {
        PdfConfiguration pdf = new PdfConfiguration.Builder()
            .scrollDirection(PageScrollDirection.VERTICAL)
            .scrollMode(PageScrollMode.CONTINUOUS)
            .layoutMode(PageLayoutMode.DOUBLE)
            .build();
        SearchConfiguration search = new SearchConfiguration.Builder().setStartSearchChars(3).setMaxSearchResults(10).build();
        PdfActivityConfiguration activity = new PdfActivityConfiguration.Builder(ApplicationProvider.getApplicationContext())
            .configuration(pdf).setThumbnailGridEnabled(false).page(2).build();

        assertEquals(pdf, throughParcel(pdf));
        assertEquals(search, throughParcel(search));
        assertEquals(activity, throughParcel(activity));
        // Beyond equals, the nested PdfConfiguration's DOUBLE layout mode survives the activity
        // configuration's round trip, so the inner configuration is written along with it.
        assertEquals(PageLayoutMode.DOUBLE, throughParcel(activity).getConfiguration().getLayoutMode());
    }

    @Test
    public void buildersStartFromTheDefaultsAndCopyAConfiguration() {
        SearchConfiguration defaults = new SearchConfiguration.Builder().build();
        // The defaults are a search start of 2 typed characters and no result cap, which reads
        // back as null.
        assertEquals(2, defaults.getStartSearchChars());
        assertEquals(null, defaults.getMaxSearchResults());

        PdfActivityConfiguration activity = new PdfActivityConfiguration.Builder(ApplicationProvider.getApplicationContext()).page(4).build();
        PdfActivityConfiguration copy = new PdfActivityConfiguration.Builder(activity).build();
        assertEquals(activity, copy);
        // Changing only the page, from 4 to 0, makes the copy unequal, so the page takes part in
        // equals.
        assertNotEquals(activity, new PdfActivityConfiguration.Builder(activity).page(0).build());
        // A builder seeded from a default PdfConfiguration builds one equal to a fresh default.
        assertEquals(new PdfConfiguration.Builder().build(), new PdfConfiguration.Builder(new PdfConfiguration.Builder().build()).build());
    }
}
