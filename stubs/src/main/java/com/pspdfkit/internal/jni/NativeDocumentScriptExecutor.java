// Stand-in for the native PDF core: runs the scripts of one document source in its script engine (DocumentScripts,
// Mozilla Rhino), whose host calls go to the platform delegate. Once one is made, the source's field scripts run too.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDJavascriptNameTreeNode;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionJavaScript;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public final class NativeDocumentScriptExecutor {
    @NonNull private final NativeDocumentProvider provider;
    @NonNull private final DocumentScripts scripts;

    private NativeDocumentScriptExecutor(@NonNull NativeDocumentProvider provider, @NonNull NativeJSPlatformDelegate platformDelegate) {
        this.provider = provider;
        this.scripts = new DocumentScripts(provider, platformDelegate);
        provider.scripts = scripts;
    }

    @NonNull
    public static NativeDocumentScriptExecutor create(@NonNull NativeDocumentProvider provider, @NonNull NativeJSPlatformDelegate platformDelegate) {
        return new NativeDocumentScriptExecutor(provider, platformDelegate);
    }

    @NonNull
    public NativeJSResult executeJavascript(@NonNull String script) {
        final String error = scripts.run(script, null);
        return new NativeJSResult(error == null ? null : new NativeJSError(error));
    }

    /** The scripts of the source's JavaScript name tree, ordered by name. */
    @NonNull
    public ArrayList<String> getDocumentLevelScripts() {
        final TreeMap<String, String> scripts = new TreeMap<>();
        synchronized (provider.pdf) {
            final PDDocumentNameDictionary names = provider.pdf.getDocumentCatalog().getNames();
            if (names != null && names.getJavaScript() != null) {
                collectScripts(names.getJavaScript(), scripts);
            }
        }
        return new ArrayList<>(scripts.values());
    }

    private static void collectScripts(@NonNull PDJavascriptNameTreeNode node, @NonNull TreeMap<String, String> scripts) {
        try {
            final Map<String, PDActionJavaScript> entries = node.getNames();
            if (entries != null) {
                for (Map.Entry<String, PDActionJavaScript> entry : entries.entrySet()) {
                    if (entry.getValue() != null && entry.getValue().getAction() != null) {
                        scripts.put(entry.getKey(), entry.getValue().getAction());
                    }
                }
            }
            if (node.getKids() != null) {
                for (Object kid : node.getKids()) {
                    collectScripts((PDJavascriptNameTreeNode) kid, scripts);
                }
            }
        } catch (IOException ignored) {
            // An unreadable name tree holds no scripts.
        }
    }
}
