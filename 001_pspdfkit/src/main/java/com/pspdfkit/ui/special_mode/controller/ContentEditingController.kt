package com.pspdfkit.ui.special_mode.controller

import com.pspdfkit.ui.special_mode.controller.base.FragmentSpecialModeController

/**
 * Controls the content editing mode.
 */
interface ContentEditingController : FragmentSpecialModeController
