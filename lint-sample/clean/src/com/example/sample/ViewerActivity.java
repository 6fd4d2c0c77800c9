/*
 * Subclasses the viewer activity without calling any experimental-marked or internal-package API.
 */
package com.example.sample;

import com.pspdfkit.ui.PdfActivity;

public class ViewerActivity extends PdfActivity {}
