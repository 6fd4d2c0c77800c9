package com.pspdfkit.configuration.theming;

/**
 * Theme of the selection frame drawn around selected annotations.
 */
public class AnnotationSelectionViewThemeConfiguration {
}
