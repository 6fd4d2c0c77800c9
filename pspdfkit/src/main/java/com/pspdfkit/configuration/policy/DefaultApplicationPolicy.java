package com.pspdfkit.configuration.policy;

/**
 * The policy used when the application sets none.
 */
public class DefaultApplicationPolicy extends ApplicationPolicy {
}
