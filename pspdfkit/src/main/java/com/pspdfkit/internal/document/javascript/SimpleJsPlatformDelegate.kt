package com.pspdfkit.internal.document.javascript

/**
 * Platform delegate that relies entirely on the default behaviour of [JsPlatformDelegate].
 */
internal open class SimpleJsPlatformDelegate : JsPlatformDelegate
