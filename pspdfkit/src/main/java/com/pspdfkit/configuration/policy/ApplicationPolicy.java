package com.pspdfkit.configuration.policy;

/**
 * Lets an application restrict actions of the viewer; {@link DefaultApplicationPolicy} restricts none.
 */
public abstract class ApplicationPolicy {
}
