// Stand-in for the native PDF core: a synced asset.
package com.pspdfkit.instant.internal.jni;

public final class NativeAsset {
}
