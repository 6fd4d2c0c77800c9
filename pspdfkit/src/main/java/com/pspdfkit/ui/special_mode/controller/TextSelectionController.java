package com.pspdfkit.ui.special_mode.controller;

import com.pspdfkit.ui.special_mode.controller.base.FragmentSpecialModeController;

/**
 * Controls the text selection mode.
 */
public interface TextSelectionController extends FragmentSpecialModeController {
}
