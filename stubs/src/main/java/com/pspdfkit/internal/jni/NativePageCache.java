// Stand-in for the native PDF core: a memory-bounded cache of rendered page pixels.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class NativePageCache {
    private final long maxBytes;
    private long bytes;
    /** In access order, so the first entry is the least recently used. */
    private final LinkedHashMap<String, int[]> entries = new LinkedHashMap<>(16, 0.75f, true);

    private NativePageCache(long maxBytes) {
        this.maxBytes = maxBytes;
    }

    @NonNull
    public static NativePageCache create(int maxBytes) {
        return new NativePageCache(maxBytes);
    }

    @Nullable
    synchronized int[] get(@NonNull String key, int width, int height) {
        return entries.get(key + '@' + width + 'x' + height);
    }

    /** Drops the entries whose keys start with the prefix. */
    public synchronized void invalidate(@NonNull String keyPrefix) {
        Iterator<Map.Entry<String, int[]>> it = entries.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, int[]> entry = it.next();
            if (entry.getKey().startsWith(keyPrefix)) {
                bytes -= 4L * entry.getValue().length;
                it.remove();
            }
        }
    }

    public synchronized void clear() {
        entries.clear();
        bytes = 0;
    }

    synchronized void put(@NonNull String key, int width, int height, @NonNull int[] pixels) {
        long size = 4L * pixels.length;
        if (size > maxBytes) {
            return;
        }
        int[] old = entries.put(key + '@' + width + 'x' + height, pixels);
        bytes += size - (old == null ? 0 : 4L * old.length);
        Iterator<Map.Entry<String, int[]>> it = entries.entrySet().iterator();
        while (bytes > maxBytes && it.hasNext()) {
            bytes -= 4L * it.next().getValue().length;
            it.remove();
        }
    }
}
