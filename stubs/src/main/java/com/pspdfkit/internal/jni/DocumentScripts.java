// Stand-in for the native PDF core: the script engine of one document source, handed to Mozilla Rhino. A script runs
// with the document as `this` (pageNum, numPages, getField, mailDoc, print), `app` (alert, launchURL) and, for a
// field's keystroke, format, validate and calculate scripts, `event`; the host calls go to the platform delegate the
// SDK handed over. The form functions that field scripts call (AFNumber_Keystroke, AFNumber_Format) are written here.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionJavaScript;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionFactory;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.LambdaFunction;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.SerializableCallable;
import org.mozilla.javascript.Undefined;

import java.io.IOException;

final class DocumentScripts {
    /** The form functions of field scripts. */
    private static final String FORM_FUNCTIONS = """
        function AFMergeChange(event) {
            if (event.willCommit) return String(event.value);
            var value = String(event.value);
            return value.substring(0, event.selStart) + event.change + value.substring(event.selEnd);
        }
        function AFMakeNumber(value) {
            if (typeof value == "number") return value;
            var text = String(value).trim().replace(",", ".");
            return text == "" || isNaN(text) ? null : Number(text);
        }
        /* Refuses a change after which the value is no number (while typing: no start of one). sepStyle 0 and 1 write
           the decimal point as '.', 2 and 3 as ','. */
        function AFNumber_Keystroke(nDec, sepStyle, negStyle, currStyle, strCurrency, bCurrencyPrepend) {
            var value = AFMergeChange(event);
            if (value == "") return;
            var point = sepStyle > 1 ? "," : "\\\\.";
            var number = event.willCommit ? "^[+-]?(\\\\d+(" + point + "\\\\d*)?|" + point + "\\\\d+)$" : "^[+-]?\\\\d*(" + point + "\\\\d*)?$";
            if (!new RegExp(number).test(value)) event.rc = false;
        }
        /* Writes the value with nDec decimals; sepStyle 0: 1,234.56, 1: 1234.56, 2: 1.234,56, 3: 1234,56; negStyle 2
           and 3 put a negative value in parentheses, 0 and 1 after a minus; the currency goes before or after. */
        function AFNumber_Format(nDec, sepStyle, negStyle, currStyle, strCurrency, bCurrencyPrepend) {
            var number = AFMakeNumber(event.value);
            if (number === null) { event.value = ""; return; }
            var parts = Math.abs(number).toFixed(nDec).split(".");
            var thousands = sepStyle == 0 ? "," : sepStyle == 2 ? "." : "";
            if (thousands) parts[0] = parts[0].replace(/\\B(?=(\\d{3})+(?!\\d))/g, thousands);
            var text = parts.join(sepStyle > 1 ? "," : ".");
            if (strCurrency) text = bCurrencyPrepend ? strCurrency + text : text + strCurrency;
            if (number < 0) text = negStyle == 2 || negStyle == 3 ? "(" + text + ")" : "-" + text;
            event.value = text;
        }
        """;

    /** The event of a field script: what the script reads, and what it may change (value, change, rc). */
    static final class Event {
        @NonNull String value;
        @NonNull String change = "";
        int selStart;
        int selEnd;
        boolean willCommit;
        boolean rc = true;
        @NonNull final PDField target;

        Event(@NonNull PDField target, @NonNull String value) {
            this.target = target;
            this.value = value;
        }
    }

    @NonNull private final NativeDocumentProvider provider;
    @NonNull private final NativeJSPlatformDelegate platformDelegate;
    /** The global scope, the document (`this` of the scripts); made on the first run. */
    @Nullable private ScriptableObject document;

    DocumentScripts(@NonNull NativeDocumentProvider provider, @NonNull NativeJSPlatformDelegate platformDelegate) {
        this.provider = provider;
        this.platformDelegate = platformDelegate;
    }

    /** The script of the field's (dictionary's) /AA entry (K, F, V or C), or null. */
    @Nullable
    static String fieldScript(@Nullable COSDictionary field, @NonNull String trigger) {
        final COSDictionary actions = field == null ? null : field.getCOSDictionary(COSName.AA);
        final PDAction action = actions == null ? null : PDActionFactory.createAction(actions.getCOSDictionary(COSName.getPDFName(trigger)));
        return action instanceof PDActionJavaScript ? ((PDActionJavaScript) action).getAction() : null;
    }

    @Nullable
    static String fieldScript(@NonNull PDField field, @NonNull String trigger) {
        return fieldScript(field.getCOSObject(), trigger);
    }

    /** Runs the script (with the event of a field script, or none); returns its error message, or null. */
    @Nullable
    String run(@NonNull String script, @Nullable Event event) {
        if (script.trim().isEmpty()) return "The script is empty.";
        synchronized (provider.pdf) {
            final Context cx = Context.enter();
            try {
                cx.setInterpretedMode(true);
                cx.setLanguageVersion(Context.VERSION_ES6);
                final ScriptableObject global = document(cx);
                final Scriptable jsEvent = event == null ? null : cx.newObject(global);
                // The script's event gets only value, change, selStart, selEnd, willCommit, rc and
                // target, unlike Acrobat's event object, which also carries name, type, source and
                // more; scripts read those as undefined here.
                if (jsEvent != null) {
                    jsEvent.put("value", jsEvent, event.value);
                    jsEvent.put("change", jsEvent, event.change);
                    jsEvent.put("selStart", jsEvent, event.selStart);
                    jsEvent.put("selEnd", jsEvent, event.selEnd);
                    jsEvent.put("willCommit", jsEvent, event.willCommit);
                    jsEvent.put("rc", jsEvent, true);
                    jsEvent.put("target", jsEvent, field(cx, global, event.target));
                    global.put("event", global, jsEvent);
                }
                try {
                    cx.evaluateString(global, script, "script", 1, null);
                } finally {
                    if (jsEvent != null) {
                        event.value = Context.toString(jsEvent.get("value", jsEvent));
                        event.change = Context.toString(jsEvent.get("change", jsEvent));
                        event.rc = Context.toBoolean(jsEvent.get("rc", jsEvent));
                        global.delete("event");
                    }
                }
                return null;
            } catch (RhinoException e) {
                return e.getMessage();
            } finally {
                Context.exit();
            }
        }
    }

    /** The field's value as its format script shows it (the value itself without one, or when the script fails). */
    @NonNull
    String format(@NonNull PDField field, @NonNull String value) {
        final String script = fieldScript(field, "F");
        if (script == null) return value;
        final Event event = new Event(field, value);
        return run(script, event) == null && event.rc ? event.value : value;
    }

    /**
     * Sets the value of the field; a text field's appearance shows it as its format script writes it. Fails with an
     * IllegalArgumentException where the field takes no such value.
     */
    void setValue(@NonNull PDField field, @NonNull String value) throws IOException {
        synchronized (provider.pdf) {
            final String shown = field instanceof PDTextField ? format(field, value) : value;
            field.setValue(shown);
            if (!shown.equals(value)) field.getCOSObject().setString(COSName.V, value);
        }
    }

    /** Runs the calculate scripts of the form's fields in its calculation order (/CO), setting the values they compute. */
    void calculate() throws IOException {
        synchronized (provider.pdf) {
            final PDAcroForm form = provider.pdf.getDocumentCatalog().getAcroForm();
            final COSArray order = form == null ? null : form.getCOSObject().getCOSArray(COSName.CO);
            for (int i = 0; order != null && i < order.size(); i++) {
                final COSBase entry = order.getObject(i);
                final PDField field = entry instanceof COSDictionary ? fieldOf(form, (COSDictionary) entry) : null;
                final String script = field == null ? null : fieldScript(field, "C");
                if (script == null) continue;
                final Event event = new Event(field, field.getValueAsString());
                if (run(script, event) == null && event.rc) setValue(field, event.value);
            }
        }
    }

    @Nullable
    private static PDField fieldOf(@NonNull PDAcroForm form, @NonNull COSDictionary dictionary) {
        for (PDField field : form.getFieldTree()) {
            if (field.getCOSObject() == dictionary) return field;
        }
        return null;
    }

    @NonNull
    private ScriptableObject document(@NonNull Context cx) {
        if (document != null) return document;
        final ScriptableObject doc = new NativeObject();
        cx.initSafeStandardObjects(doc, false);
        doc.defineProperty("pageNum", () -> {
            final Integer page = platformDelegate.getPageNumber();
            return page == null ? 0 : page;
        }, page -> platformDelegate.setPageNumber((int) Context.toNumber(page)), ScriptableObject.PERMANENT);
        doc.defineProperty("numPages", () -> provider.pdf.getNumberOfPages(), null, ScriptableObject.PERMANENT);
        define(doc, doc, "getField", (c, scope, thisObj, args) -> {
            final PDAcroForm form = provider.pdf.getDocumentCatalog().getAcroForm();
            final PDField field = form == null ? null : form.getField(string(args, 0, "cName", ""));
            return field == null ? null : field(c, doc, field);
        });
        // The first argument, bUI, is never read here, unlike Acrobat, where it chooses whether
        // the user sees a compose window before the mail goes out.
        define(doc, doc, "mailDoc", (c, scope, thisObj, args) -> platformDelegate.mailDoc(stringOrNull(args, 1, "cTo"),
            stringOrNull(args, 2, "cCc"), stringOrNull(args, 3, "cBcc"), stringOrNull(args, 4, "cSubject"), stringOrNull(args, 5, "cMsg")));
        // Of Acrobat's print parameters only bUI, nStart, nEnd and bAnnotations are read; bSilent,
        // bShrinkToFit, bPrintAsImage and bReverse are ignored here.
        define(doc, doc, "print", (c, scope, thisObj, args) -> {
            final Object start = arg(args, 1, "nStart");
            final Object end = arg(args, 2, "nEnd");
            final int first = start == null ? 0 : (int) Context.toNumber(start);
            final int last = end != null ? (int) Context.toNumber(end) : start != null ? first : provider.pdf.getNumberOfPages() - 1;
            final Object ui = arg(args, 0, "bUI");
            final Object annotations = arg(args, 7, "bAnnotations");
            return platformDelegate.print(ui == null || Context.toBoolean(ui), first, last, annotations == null || Context.toBoolean(annotations));
        });
        final Scriptable app = cx.newObject(doc);
        // nIcon and nType (arguments 1 and 2) are never read here, unlike Acrobat, where nType
        // adds Cancel, Yes and No buttons to the alert.
        define(doc, app, "alert", (c, scope, thisObj, args) -> {
            final NativeJSAlertResult result = platformDelegate.showAlert(string(args, 3, "cTitle", "Alert"), string(args, 0, "cMsg", ""));
            return result == null ? 0 : result.ordinal() + 1;
        });
        define(doc, app, "launchURL", (c, scope, thisObj, args) -> platformDelegate.launchUrl(string(args, 0, "cURL", "")));
        doc.put("app", doc, app);
        // In this stub's AFNumber_Format, negStyle 1 writes like 0 and 3 like 2, unlike Acrobat,
        // where 1 and 3 also show a negative value in red.
        cx.evaluateString(doc, FORM_FUNCTIONS, "AForm", 1, null);
        document = doc;
        return doc;
    }

    /** A field as scripts see it: its name, its value (read and set) and buttonImportIcon. */
    @NonNull
    private Scriptable field(@NonNull Context cx, @NonNull ScriptableObject doc, @NonNull PDField field) {
        // A field object here has only name, value and buttonImportIcon; Acrobat's Field also has
        // properties such as type, readonly and display, which scripts here read as undefined.
        final ScriptableObject object = (ScriptableObject) cx.newObject(doc);
        object.put("name", object, field.getFullyQualifiedName());
        object.defineProperty("value", () -> {
            final String value = field.getValueAsString();
            return field instanceof PDTextField && AS_NUMBER.matcher(value).matches() ? (Object) Double.valueOf(value) : value;
        }, value -> {
            try {
                setValue(field, Context.toString(value));
            } catch (IOException | IllegalArgumentException e) {
                throw Context.reportRuntimeError("Can't set the value of " + field.getFullyQualifiedName() + ": " + e.getMessage());
            }
        }, ScriptableObject.PERMANENT);
        // This stub ignores the cPath and nPage arguments and returns true or false, unlike
        // Acrobat, which takes a file path and page and returns an integer status, 0 on success.
        define(doc, object, "buttonImportIcon", (c, scope, thisObj, args) -> {
            if (field.getWidgets().isEmpty()) return false;
            final PDAnnotationWidget widget = field.getWidgets().get(0);
            final int pageIndex = widget.getPage() == null ? -1 : provider.pdf.getPages().indexOf(widget.getPage());
            return widget.getCOSObject().getKey() != null
                && platformDelegate.importButtonIcon(pageIndex, (int) widget.getCOSObject().getKey().getNumber());
        });
        return object;
    }

    private static final java.util.regex.Pattern AS_NUMBER = java.util.regex.Pattern.compile("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)");

    private static void define(@NonNull Scriptable scope, @NonNull Scriptable target, @NonNull String name, @NonNull SerializableCallable call) {
        target.put(name, target, new LambdaFunction(scope, name, 0, call));
    }

    /** The argument at the index, or the property of that name of a single object argument; null where it is missing. */
    @Nullable
    private static Object arg(@NonNull Object[] args, int index, @NonNull String name) {
        final Object value;
        if (args.length == 1 && args[0] instanceof Scriptable && !(args[0] instanceof Function)) {
            final Object property = ScriptableObject.getProperty((Scriptable) args[0], name);
            value = property == Scriptable.NOT_FOUND ? null : property;
        } else {
            value = index < args.length ? args[index] : null;
        }
        return value == null || value instanceof Undefined ? null : value;
    }

    @NonNull
    private static String string(@NonNull Object[] args, int index, @NonNull String name, @NonNull String fallback) {
        final Object value = arg(args, index, name);
        return value == null ? fallback : Context.toString(value);
    }

    @Nullable
    private static String stringOrNull(@NonNull Object[] args, int index, @NonNull String name) {
        final Object value = arg(args, index, name);
        return value == null ? null : Context.toString(value);
    }
}
