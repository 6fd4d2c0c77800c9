package com.pspdfkit.internal;

/**
 * This file contains various settings used for enabling debugging features in development builds.
 * By default the properties should be disabled.
 */
public class GlobalDebugConfiguration {

    /**
     * If set to true annotations will be marked visually by a colored overlay that describe the annotation type.
     */
    public static final boolean DEBUG_ANNOTATIONS_VISUALLY = false;

    /**
     * If set to true annotations areas will be marked with colored boxes that further demonstrate the annotation shape.
     */
    public static final boolean DEBUG_ANNOTATION_SHAPES = false;

    /**
     * If set to true text boxes will be marked visually.
     */
    public static final boolean DEBUG_TEXT_VISUALLY = false;

    /**
     * If set to true PDF views will be marked visually.
     */
    public static final boolean DEBUG_PDF_VIEWS_VISUALLY = false;

    /**
     * If set to true, every localized string resource will be printed to logcat upon use.
     */
    public static final boolean PRINT_LOCALIZATION_MESSAGES = false;

    /**
     * When true, HTTP traffic debugging is enabled. Like the other flags here, it is a
     * compile-time constant and must stay false outside development builds.
     */
    public static final boolean DEBUG_HTTP = false;

    /**
     * When true, a support version is forced for debugging. It is a compile-time constant, so
     * branches guarded by it are dropped from the build while it is false.
     */
    public static final boolean DEBUG_FORCE_SUPPORT_VERSION = false;

    /**
     * If set to true, the magnifier will be moved freely along the y-axis.
     */
    public static final boolean DEBUG_MOVE_MAGNIFIER_FREELY_ON_Y_AXIS = false;
}
