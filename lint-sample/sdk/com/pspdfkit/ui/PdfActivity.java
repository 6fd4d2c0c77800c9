// Stand-in of the SDK's API for the lint sample: the viewer activity.
package com.pspdfkit.ui;

public class PdfActivity extends android.app.Activity {}
