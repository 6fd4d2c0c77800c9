package com.pspdfkit.ui.special_mode.controller;

import com.pspdfkit.ui.special_mode.controller.base.FragmentSpecialModeController;

/**
 * Controls the form editing mode.
 */
public interface FormEditingController extends FragmentSpecialModeController {
}
