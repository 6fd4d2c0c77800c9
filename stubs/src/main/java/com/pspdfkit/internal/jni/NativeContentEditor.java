// Stand-in for the native PDF core: the content editor. Text blocks are the text lines of a page
// (read with PDFBox), each in one font, size and color; commands and answers are JSON.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdfwriter.ContentStreamWriter;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDStream;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Runs each command on a page's cached text blocks and turns JSON, IO and bad-argument failures
 * into an error result instead of throwing. A page's blocks are read by a PDFTextStripper on first
 * use, then kept in the pages map, and are looked up by UUID across all pages. Edits go through
 * setText, which drops versions after the current one before appending, so RESTORE followed by an
 * edit discards the newer versions. Line layout uses Standard 14 font widths. SAVE empties
 * matching text operators, paints the old rectangle white, draws the new lines and bumps the
 * provider's contentVersion, all while holding the PDF's lock.
 */
public final class NativeContentEditor {
    /** Height of a line as a share of the font size, before the line spacing factor. */
    private static final float LINE_HEIGHT = 1.2f;
    /** Share of the font size between the top of a line and its baseline. */
    private static final float BASELINE = 0.8f;
    private static final String[] FAMILIES = {"Courier", "Helvetica", "Times"};

    @NonNull private final NativeDocument document;
    /** The text blocks of each page read so far, in page order. */
    @NonNull private final HashMap<Integer, List<Block>> pages = new HashMap<>();

    NativeContentEditor(@NonNull NativeDocument document) {
        this.document = document;
    }

    @NonNull
    public static NativeContentEditor create(@NonNull NativeDocument document) {
        return new NativeContentEditor(document);
    }

    /** A text block: its state, style and text versions (version n is history[n]). */
    private static final class Block {
        final UUID id = UUID.randomUUID();
        final int pageIndex;
        float anchorX;
        float anchorY;
        @Nullable Float maxWidth;
        String alignment = "START";
        float lineSpacing = 1f;
        String family = "Helvetica";
        float size = 12f;
        int color = 0xFF000000;
        final ArrayList<String> history = new ArrayList<>();
        int version;
        int cursor;
        int selectionBegin = -1;
        int selectionEnd = -1;
        /** Where the block's text is drawn in the PDF (left, top, right, bottom, y upwards); null for new blocks. */
        @Nullable float[] original;
        boolean modified;

        Block(int pageIndex, String text) {
            this.pageIndex = pageIndex;
            history.add(text);
        }

        String text() {
            return history.get(version);
        }

        void setText(String text) {
            while (history.size() > version + 1) history.remove(history.size() - 1);
            history.add(text);
            version = history.size() - 1;
            modified = true;
        }
    }

    /** Runs the command on its JSON input; answers JSON, or an error for bad input or unknown blocks. */
    @NonNull
    public synchronized NativeContentEditingResult executeCommand(@NonNull NativeContentEditingCommand command,
            @NonNull String inputJson) {
        try {
            JSONObject input = new JSONObject(inputJson);
            return new NativeContentEditingResult(null, run(command, input));
        } catch (JSONException | IOException | IllegalArgumentException e) {
            return new NativeContentEditingResult("Command " + command + " failed: " + e.getMessage(), null);
        }
    }

    private String run(NativeContentEditingCommand command, JSONObject input) throws JSONException, IOException {
        switch (command) {
            case DETECT_PARAGRAPHS: {
                JSONArray out = new JSONArray();
                for (Block block : blocks(input.getInt("pageIndex"))) out.put(new JSONObject().put("id", block.id.toString()));
                return out.toString();
            }
            case GET_TEXT_BLOCKS: {
                JSONArray ids = input.optJSONArray("ids");
                JSONArray out = new JSONArray();
                for (Block block : blocks(input.getInt("pageIndex"))) {
                    if (ids == null || ids.toString().contains(block.id.toString())) out.put(textBlock(block));
                }
                return out.toString();
            }
            case CREATE_TEXT_BLOCK: {
                int pageIndex = input.getInt("pageIndex");
                Block block = new Block(pageIndex, "");
                block.anchorX = 72f;
                block.anchorY = 72f;
                block.modified = true;
                blocks(pageIndex).add(block);
                return textBlock(block).toString();
            }
            case GET_FACE_LIST: {
                JSONArray out = new JSONArray();
                for (String family : FAMILIES) out.put(new JSONObject().put("family", family));
                return out.toString();
            }
            case SAVE:
                save(input.optJSONArray("ids"), input.optString("path", null));
                return "{}";
            case RENDER_TEXT_BLOCK:
                return new JSONObject().put("id", block(input).id.toString()).toString();
            default:
                return change(command, block(input), input).toString();
        }
    }

    /** The commands that change one block; all answer with the block's update info. */
    private JSONObject change(NativeContentEditingCommand command, Block block, JSONObject input) throws JSONException {
        JSONObject state = input.optJSONObject("externalControlState");
        if (state != null) {
            JSONObject anchor = state.getJSONObject("anchor");
            block.anchorX = (float) anchor.getDouble("x");
            block.anchorY = (float) anchor.getDouble("y");
            block.maxWidth = state.isNull("maxWidth") || !state.has("maxWidth") ? null : (float) state.getDouble("maxWidth");
            block.alignment = state.optString("alignment", "START");
            block.lineSpacing = (float) state.optDouble("lineSpacingFactor", 1.0);
        }
        String text = block.text();
        JSONObject selection = input.optJSONObject("selection");
        switch (command) {
            case SET_SELECTION:
                if (selection != null) {
                    block.selectionBegin = clamp(selection.getInt("begin"), text);
                    block.selectionEnd = clamp(selection.getInt("end"), text);
                    block.cursor = block.selectionEnd;
                } else {
                    block.cursor = clamp(input.optInt("cursor", block.cursor), text);
                    block.selectionBegin = block.selectionEnd = -1;
                }
                break;
            case INSERT_TEXT:
                insert(block, input.getString("text"), input.has("cursor") ? input.getInt("cursor") : null);
                break;
            case INSERT_CONTENT_REF: {
                JSONObject ref = input.getJSONObject("contentRef");
                Block source = find(UUID.fromString(ref.getString("textBlockId")));
                int version = ref.getInt("version");
                if (source == null || version < 0 || version >= source.history.size()) {
                    throw new IllegalArgumentException("no content at the reference");
                }
                String content = source.history.get(version);
                JSONObject range = ref.optJSONObject("range");
                if (range != null) content = content.substring(clamp(range.getInt("begin"), content), clamp(range.getInt("end"), content));
                insert(block, content, input.has("cursor") ? input.getInt("cursor") : null);
                break;
            }
            case DELETE_RANGE: {
                int begin = clamp(selection.getInt("begin"), text);
                int end = clamp(selection.getInt("end"), text);
                block.setText(text.substring(0, Math.min(begin, end)) + text.substring(Math.max(begin, end)));
                block.cursor = Math.min(begin, end);
                block.selectionBegin = block.selectionEnd = -1;
                break;
            }
            case APPLY_FORMAT: {
                JSONObject style = input.getJSONObject("style");
                JSONObject font = style.optJSONObject("fontRef");
                if (font != null && font.has("family") && !font.isNull("family")) block.family = font.getString("family");
                if (font != null && font.has("size") && !font.isNull("size")) block.size = (float) font.getDouble("size");
                if (style.has("colorInt") && !style.isNull("colorInt")) block.color = style.getInt("colorInt");
                block.setText(text);
                break;
            }
            case RESTORE: {
                int version = input.getInt("version");
                if (version < 0 || version >= block.history.size()) throw new IllegalArgumentException("no version " + version);
                block.version = version;
                block.modified = true;
                block.cursor = clamp(block.cursor, block.text());
                block.selectionBegin = block.selectionEnd = -1;
                break;
            }
            case LAYOUT:
                block.modified = true;
                break;
            default:
                throw new IllegalArgumentException("unknown command");
        }
        return updateInfo(block);
    }

    /** Inserts at [at], or in place of the selection, or at the cursor. */
    private static void insert(Block block, String content, @Nullable Integer at) {
        String text = block.text();
        int begin;
        int end;
        if (at != null) {
            begin = end = clamp(at, text);
        } else if (block.selectionBegin >= 0 && block.selectionEnd >= 0) {
            begin = Math.min(block.selectionBegin, block.selectionEnd);
            end = Math.max(block.selectionBegin, block.selectionEnd);
        } else {
            begin = end = clamp(block.cursor, text);
        }
        block.setText(text.substring(0, begin) + content + text.substring(end));
        block.cursor = begin + content.length();
        block.selectionBegin = block.selectionEnd = -1;
    }

    private static int clamp(int index, String text) {
        return index < 0 ? text.length() : Math.min(index, text.length());
    }

    @NonNull
    private Block block(JSONObject input) throws JSONException {
        Block block = find(UUID.fromString(input.getString("textBlockId")));
        if (block == null) throw new IllegalArgumentException("no text block " + input.getString("textBlockId"));
        return block;
    }

    @Nullable
    private Block find(UUID id) {
        for (List<Block> blocks : pages.values()) {
            for (Block block : blocks) if (block.id.equals(id)) return block;
        }
        return null;
    }

    /** The blocks of the page, read from its text lines on first use. */
    private List<Block> blocks(int pageIndex) throws IOException {
        List<Block> blocks = pages.get(pageIndex);
        if (blocks != null) return blocks;
        NativePage page = document.getPage(pageIndex);
        if (page == null) throw new IllegalArgumentException("no page " + pageIndex);
        float pageHeight = document.getPageSize(pageIndex).height;
        List<Block> found = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        List<TextPosition> positions = new ArrayList<>();
        PDFTextStripper stripper = new PDFTextStripper() {
            @Override
            protected void writeString(String string, List<TextPosition> textPositions) {
                line.append(string);
                positions.addAll(textPositions);
            }

            @Override
            protected void writeWordSeparator() {
                line.append(' ');
            }

            @Override
            protected void writeLineSeparator() {
                if (!positions.isEmpty() && !line.toString().trim().isEmpty()) {
                    found.add(lineBlock(pageIndex, pageHeight, line.toString().trim(), positions));
                }
                line.setLength(0);
                positions.clear();
            }
        };
        stripper.setSortByPosition(true);
        stripper.setStartPage(page.pageIndex + 1);
        stripper.setEndPage(page.pageIndex + 1);
        synchronized (page.provider.pdf) {
            stripper.writeText(page.provider.pdf, new StringWriter());
        }
        if (!positions.isEmpty() && !line.toString().trim().isEmpty()) {
            found.add(lineBlock(pageIndex, pageHeight, line.toString().trim(), positions));
        }
        pages.put(pageIndex, found);
        return found;
    }

    private static Block lineBlock(int pageIndex, float pageHeight, String text, List<TextPosition> positions) {
        Block block = new Block(pageIndex, text);
        TextPosition first = positions.get(0);
        float left = Float.MAX_VALUE;
        float right = -Float.MAX_VALUE;
        float baseline = 0f;
        for (TextPosition position : positions) {
            left = Math.min(left, position.getXDirAdj());
            right = Math.max(right, position.getXDirAdj() + position.getWidthDirAdj());
            baseline = Math.max(baseline, position.getYDirAdj());
        }
        float size = first.getFontSizeInPt() > 1f ? first.getFontSizeInPt() : Math.max(first.getHeightDir() * 1.4f, 4f);
        block.size = size;
        String fontName = first.getFont() != null ? first.getFont().getName() : null;
        if (fontName != null) {
            for (String family : FAMILIES) if (fontName.toLowerCase().contains(family.toLowerCase())) block.family = family;
        }
        block.anchorX = left;
        block.anchorY = baseline - size * BASELINE;
        block.original = new float[] {left - 1f, pageHeight - block.anchorY + 1f, Math.max(right, left + size) + 1f,
                pageHeight - baseline - size * 0.25f};
        return block;
    }

    private static PDType1Font font(String family) {
        switch (family) {
            case "Courier": return new PDType1Font(Standard14Fonts.FontName.COURIER);
            case "Times": return new PDType1Font(Standard14Fonts.FontName.TIMES_ROMAN);
            default: return new PDType1Font(Standard14Fonts.FontName.HELVETICA);
        }
    }

    /** The text as the font can write it: characters it can't encode become '?'. */
    private static String writable(PDType1Font font, String text) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            try {
                font.encode(String.valueOf(c));
                builder.append(c);
            } catch (IOException | IllegalArgumentException e) {
                builder.append('?');
            }
        }
        return builder.toString();
    }

    private static float width(Block block, String text) {
        PDType1Font font = font(block.family);
        try {
            return font.getStringWidth(writable(font, text.replace("\n", ""))) / 1000f * block.size;
        } catch (IOException e) {
            return text.length() * block.size / 2f;
        }
    }

    /** The lines of the block: split at line breaks, and wrapped at spaces to fit its width when it has one. */
    private static List<String> lines(Block block) {
        List<String> lines = new ArrayList<>();
        String text = block.text();
        int start = 0;
        while (true) {
            int newline = text.indexOf('\n', start);
            String paragraph = newline < 0 ? text.substring(start) : text.substring(start, newline + 1);
            if (block.maxWidth == null) {
                lines.add(paragraph);
            } else {
                String current = "";
                for (String word : paragraph.split("(?<= )")) {
                    if (!current.isEmpty() && width(block, (current + word).trim()) > block.maxWidth) {
                        lines.add(current);
                        current = "";
                    }
                    current += word;
                }
                lines.add(current);
            }
            if (newline < 0) break;
            start = newline + 1;
        }
        return lines;
    }

    private static float alignedOffset(Block block, float lineWidth) {
        switch (block.alignment) {
            case "CENTER": return -lineWidth / 2f;
            case "END": return -lineWidth;
            default: return 0f;
        }
    }

    private static JSONObject vec(float x, float y) throws JSONException {
        return new JSONObject().put("x", x).put("y", y);
    }

    private static JSONObject style(Block block) throws JSONException {
        return new JSONObject().put("fontRef", new JSONObject().put("family", block.family).put("size", block.size))
                .put("colorInt", block.color).put("fontResolved", true);
    }

    private JSONObject updateInfo(Block block) throws JSONException {
        float lineHeight = block.size * LINE_HEIGHT * block.lineSpacing;
        List<String> lines = lines(block);
        float maxLineWidth = block.size;
        JSONArray layoutLines = new JSONArray();
        for (int i = 0; i < lines.size(); i++) {
            float lineWidth = width(block, lines.get(i));
            maxLineWidth = Math.max(maxLineWidth, lineWidth);
            layoutLines.put(new JSONObject().put("offset", vec(alignedOffset(block, lineWidth), i * lineHeight))
                    .put("elements", new JSONArray().put(new JSONObject().put("text", lines.get(i)).put("style", style(block)))));
        }
        float contentWidth = block.maxWidth != null ? Math.max(block.maxWidth, maxLineWidth) : maxLineWidth;
        JSONObject info = new JSONObject()
                .put("version", block.version)
                .put("text", block.text())
                .put("contentRect", new JSONObject().put("offset", vec(alignedOffset(block, contentWidth), 0f))
                        .put("size", vec(contentWidth, lines.size() * lineHeight)))
                .put("layoutView", new JSONObject().put("lines", layoutLines))
                .put("cursor", new JSONObject().put("cluster", clamp(block.cursor, block.text())))
                .put("detectedStyle", new JSONObject().put("modificationsCharacterStyle", style(block))
                        .put("selectionStyleInfo", style(block)));
        if (block.selectionBegin >= 0 && block.selectionEnd >= 0) {
            info.put("selection", new JSONObject().put("begin", block.selectionBegin).put("end", block.selectionEnd));
        }
        return info;
    }

    private JSONObject textBlock(Block block) throws JSONException {
        JSONObject state = new JSONObject().put("anchor", vec(block.anchorX, block.anchorY)).put("alignment", block.alignment)
                .put("lineSpacingFactor", block.lineSpacing);
        if (block.maxWidth != null) state.put("maxWidth", block.maxWidth);
        return new JSONObject().put("id", block.id.toString()).put("pageIndex", block.pageIndex).put("state", state)
                .put("updateInfo", updateInfo(block));
    }

    /**
     * Writes the changed blocks (of [ids] when given) into their pages: the old text is covered in
     * white and the new lines are written over it. With a [path], the document is then saved there.
     */
    private void save(@Nullable JSONArray ids, @Nullable String path) throws IOException, JSONException {
        NativeDocumentProvider provider = null;
        for (List<Block> blocks : pages.values()) {
            for (Block block : blocks) {
                if (!block.modified || (ids != null && !ids.toString().contains(block.id.toString()))) continue;
                NativePage page = document.getPage(block.pageIndex);
                if (page == null) continue;
                provider = page.provider;
                float pageHeight = document.getPageSize(block.pageIndex).height;
                synchronized (page.provider.pdf) {
                    PDPage pdPage = page.provider.pdf.getPage(page.pageIndex);
                    if (block.original != null) removeText(page.provider.pdf, page.pageIndex, pageHeight, block.original);
                    try (PDPageContentStream content = new PDPageContentStream(page.provider.pdf, pdPage,
                            PDPageContentStream.AppendMode.APPEND, true, true)) {
                        if (block.original != null) {
                            float[] rect = block.original;
                            content.setNonStrokingColor(1f, 1f, 1f);
                            content.addRect(rect[0], rect[3], rect[2] - rect[0], rect[1] - rect[3]);
                            content.fill();
                        }
                        writeLines(content, block, pageHeight);
                    }
                }
                page.provider.contentVersion++;
                block.modified = false;
                block.original = null;
            }
        }
        if (path != null) {
            if (provider == null) provider = document.providers.get(0);
            synchronized (provider.pdf) {
                provider.pdf.save(new File(path));
            }
        }
    }

    /**
     * Empties the text-showing operators of the page's own content whose glyphs lie in [rect] (left,
     * top, right, bottom, y upwards). Text drawn by form XObjects is left as it is.
     */
    private static void removeText(PDDocument pdf, int pageIndex, float pageHeight, float[] rect) throws IOException {
        PDPage page = pdf.getPage(pageIndex);
        int[] operatorIndex = {-1};
        int[] nested = {0};
        Set<Integer> hits = new HashSet<>();
        PDFTextStripper engine = new PDFTextStripper() {
            @Override
            protected void processOperator(Operator operator, List<COSBase> operands) throws IOException {
                if (nested[0] == 0) operatorIndex[0]++;
                super.processOperator(operator, operands);
            }

            @Override
            public void showForm(PDFormXObject form) throws IOException {
                nested[0]++;
                try {
                    super.showForm(form);
                } finally {
                    nested[0]--;
                }
            }

            @Override
            protected void processTextPosition(TextPosition text) {
                float x = text.getXDirAdj() + text.getWidthDirAdj() / 2f;
                float y = pageHeight - text.getYDirAdj() + text.getHeightDir() / 2f;
                if (nested[0] == 0 && x >= rect[0] && x <= rect[2] && y <= rect[1] && y >= rect[3]) hits.add(operatorIndex[0]);
            }
        };
        engine.setStartPage(pageIndex + 1);
        engine.setEndPage(pageIndex + 1);
        engine.getText(pdf);
        if (hits.isEmpty()) return;
        List<Object> tokens = new PDFStreamParser(page).parse();
        int index = -1;
        for (int i = 0; i < tokens.size(); i++) {
            if (!(tokens.get(i) instanceof Operator)) continue;
            index++;
            String name = ((Operator) tokens.get(i)).getName();
            if (!hits.contains(index) || !Arrays.asList("Tj", "TJ", "'", "\"").contains(name) || i == 0) continue;
            Object operand = tokens.get(i - 1);
            if (operand instanceof COSString) tokens.set(i - 1, new COSString(""));
            else if (operand instanceof COSArray) tokens.set(i - 1, new COSArray());
        }
        PDStream stream = new PDStream(pdf);
        try (OutputStream out = stream.createOutputStream()) {
            new ContentStreamWriter(out).writeTokens(tokens);
        }
        page.setContents(stream);
    }

    private static void writeLines(PDPageContentStream content, Block block, float pageHeight) throws IOException {
        PDType1Font font = font(block.family);
        float lineHeight = block.size * LINE_HEIGHT * block.lineSpacing;
        List<String> lines = lines(block);
        content.setNonStrokingColor(((block.color >> 16) & 0xFF) / 255f, ((block.color >> 8) & 0xFF) / 255f, (block.color & 0xFF) / 255f);
        for (int i = 0; i < lines.size(); i++) {
            String line = writable(font, lines.get(i).replace("\n", ""));
            if (line.isEmpty()) continue;
            float x = block.anchorX + alignedOffset(block, width(block, line));
            float y = pageHeight - (block.anchorY + i * lineHeight + block.size * BASELINE);
            content.beginText();
            content.setFont(font, block.size);
            content.newLineAtOffset(x, y);
            content.showText(line);
            content.endText();
        }
    }
}
