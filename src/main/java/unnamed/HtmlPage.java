/*
 * Parses a small subset of HTML in one forward pass, turning tags into state changes (bold,
 * heading, link, skipped sections) and the text between them into segments. Text is passed through
 * decode for entities and through text for white-space collapsing, then added to the current
 * block, which block creates on demand and endBlock closes. After the pass, stack lays the blocks
 * out and sizes the page. Images start as empty placeholders paired with their URL in images, and
 * setHeader swaps in the decoded picture and stacks the blocks again.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * A page of simple HTML shown as widgets: each block (paragraph, heading, list item, table row)
 * becomes a TextRoot, stacked top to bottom. Links are focusable runs; firing one reports its
 * target to the listener as type 1. Images are requested from the listener as type 2 and shown
 * when setHeader delivers their bytes.
 */
public class HtmlPage extends WidgetContainer {
    /** Set to draw the row layout of text for debugging. */
    public static int debugFlag;

    private static final int MARGIN = 2;
    private static final int LINK_COLOR = 0xFF2A4568;

    /**
     * Receives image requests and fired links; it may be null, and then neither is reported.
     */
    private final ActionSource listener;
    private final String baseUrl;
    private final int align;
    /**
     * Flat pairs: each even index holds an image URL and the next index its current IconWidget;
     * setHeader relies on this order.
     */
    private final Vector images = new Vector();
    /**
     * Running request number for the listener, shared by image requests and fired links, so each
     * report gets the next value.
     */
    private int requests;

    // Parser state.
    private TextRoot block;
    private boolean bold;
    /**
     * Nonzero inside h1 to h6; any closing heading tag sets it back to 0.
     */
    private int heading;
    private String href;
    /**
     * Style holder shared by consecutive text segments; it is reset to null whenever the style or
     * the block changes, so the next text makes a new font.
     */
    private TextHost host;
    /**
     * True after white space or at the start of a block, so leading and repeated white space is
     * dropped.
     */
    private boolean space = true;
    /**
     * Nesting depth of head, script, style and title; text is ignored while it is above 0.
     */
    private int skipDepth;

    /** centred lays every block out centred instead of from the left. */
    public HtmlPage(int width, ActionSource listener, String baseUrl, PageNode page, boolean centred) {
        // The height starts at 0 and is set by stack once the document has been parsed.
        super(0, 0, width, 0);
        this.listener = listener;
        this.baseUrl = baseUrl;
        this.align = centred ? 1 : 0;
    }

    /** Reads the whole document and builds the blocks. */
    public final void parse(InputStream in, String encoding) throws IOException {
        Reader r = new InputStreamReader(in, encoding);
        StringBuffer doc = new StringBuffer();
        char[] buf = new char[512];
        // The whole document is buffered first because the parser looks ahead for '>' and "-->".
        for (int n; (n = r.read(buf)) > 0; ) {
            doc.append(buf, 0, n);
        }
        parse(doc.toString());
    }

    private void parse(String doc) {
        int i = 0;
        int len = doc.length();
        while (i < len) {
            // Text up to the next '<', or up to the end, is emitted first: "a<b>c" gives text "a",
            // tag "b", then text "c".
            int lt = doc.indexOf('<', i);
            if (lt < 0) {
                lt = len;
            }
            if (lt > i) {
                text(decode(doc.substring(i, lt)));
            }
            if (lt >= len) {
                break;
            }
            if (doc.startsWith("<!--", lt)) {
                int end = doc.indexOf("-->", lt);
                // A comment with no end swallows the rest of the document.
                i = (end < 0) ? len : end + 3;
                continue;
            }
            int gt = doc.indexOf('>', lt);
            // A '<' with no later '>' ends parsing, and the text after it is dropped.
            if (gt < 0) {
                break;
            }
            tag(doc.substring(lt + 1, gt));
            i = gt + 1;
        }
        // The last block is closed and the blocks are stacked only once, after the whole pass.
        endBlock();
        stack();
    }

    private void tag(String t) {
        // Processing instructions, doctypes and other "<!" forms are ignored.
        if (t.startsWith("?") || t.startsWith("!")) {
            return;
        }
        boolean close = t.startsWith("/");
        boolean empty = t.endsWith("/");
        // Strips the slash markers: "/p" gives "p" with close set, and "br/" gives "br" with empty
        // set.
        String body = t.substring(close ? 1 : 0, t.length() - (empty ? 1 : 0)).trim();
        int sp = 0;
        // The name runs to the first space or control character, so "a href=x" yields "a".
        while (sp < body.length() && body.charAt(sp) > ' ') {
            sp++;
        }
        String name = body.substring(0, sp).toLowerCase();
        if (name.equals("head") || name.equals("script") || name.equals("style") || name.equals("title")) {
            // A self-closing form changes nothing, so "<script/>" does not start skipping.
            if (!empty) {
                skipDepth += close ? -1 : 1;
            }
            return;
        }
        if (name.equals("br")) {
            endBlock();
        } else if (name.equals("p") || name.equals("div") || name.equals("li") || name.equals("tr")
                || name.equals("ul") || name.equals("ol") || name.equals("table")) {
            // Opening and closing block tags both end the current block, so in "a</p>b" the "b"
            // goes into a new block.
            endBlock();
        } else if (name.length() == 2 && name.charAt(0) == 'h' && name.charAt(1) >= '1' && name.charAt(1) <= '6') {
            endBlock();
            // endBlock has already cleared host, so the next text gets a font in the new heading
            // style.
            heading = close ? 0 : 1;
        } else if (name.equals("b") || name.equals("strong")) {
            // A flag rather than a counter: a "</b>" inside nested bold turns bold off entirely.
            bold = !close;
            host = null;
        } else if (name.equals("a")) {
            href = close ? null : attribute(body, "href");
            host = null;
        } else if (name.equals("td") || name.equals("th")) {
            // Clearing the flag makes the call below emit exactly one space at every cell, even
            // right after other white space.
            space = false;
            text(" ");
        } else if (name.equals("img") && !close) {
            // A missing src gives null, which image ignores.
            image(attribute(body, "src"));
        }
    }

    private static String attribute(String body, String name) {
        // The search ignores case but the value is cut from the original body, so `img
        // SRC="A.png"` gives "A.png"; the '=' must follow the name directly, so "src = x" finds
        // nothing.
        String lower = body.toLowerCase();
        int at = lower.indexOf(name + "=");
        if (at < 0) {
            return null;
        }
        int start = at + name.length() + 1;
        char q = body.charAt(start);
        // A quoted value runs to the matching quote or to the end; an unquoted value runs to the
        // next white space.
        if (q == '"' || q == '\'') {
            int end = body.indexOf(q, start + 1);
            return decode(body.substring(start + 1, end < 0 ? body.length() : end));
        }
        int end = start;
        while (end < body.length() && body.charAt(end) > ' ') {
            end++;
        }
        return decode(body.substring(start, end));
    }

    private static String decode(String s) {
        if (s.indexOf('&') < 0) {
            return s;
        }
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // An entity is only read when its ';' lies fewer than 10 characters after the '&'.
            int semi = (c == '&') ? s.indexOf(';', i) : -1;
            if (semi > i && semi - i < 10) {
                String name = s.substring(i + 1, semi);
                char d = 0;
                if (name.startsWith("#x")) {
                    d = (char) Integer.parseInt(name.substring(2), 16);
                } else if (name.startsWith("#")) {
                    d = (char) Integer.parseInt(name.substring(1));
                } else if (name.equals("amp")) {
                    d = '&';
                } else if (name.equals("lt")) {
                    d = '<';
                } else if (name.equals("gt")) {
                    d = '>';
                } else if (name.equals("quot")) {
                    d = '"';
                } else if (name.equals("apos")) {
                    d = '\'';
                } else if (name.equals("nbsp")) {
                    // A non-breaking space becomes a plain space, which text then collapses like
                    // any other.
                    d = ' ';
                }
                // An unknown name leaves d at 0, so the '&' is copied as is; decoding takes one
                // pass, so "&amp;lt;" gives "&lt;".
                if (d != 0) {
                    out.append(d);
                    i = semi;
                    continue;
                }
            }
            out.append(c);
        }
        return out.toString();
    }

    /** Adds text with runs of white space collapsed to one space. */
    private void text(String s) {
        if (skipDepth > 0) {
            return;
        }
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Any character at or below ' ' counts as white space, and the flag carries across
            // calls, so "a " followed by " b" gives "a b".
            if (c <= ' ') {
                if (!space) {
                    out.append(' ');
                    space = true;
                }
            } else {
                out.append(c);
                space = false;
            }
        }
        if (out.length() == 0) {
            return;
        }
        // A font is made only after host was reset: headings pass 2 and bold, and links pass true
        // and LINK_COLOR.
        if (host == null) {
            FontRenderer font = Environment.getInstance().getFontFactory().createRenderer(
                    heading > 0 ? 2 : 1, bold || heading > 0, href != null,
                    href != null ? LINK_COLOR : -16777216, true);
            host = new TextHost(new TextStyle(font, font.getColor()), href);
        }
        // Each segment is registered with its style holder and placed in the current block, which
        // is created if needed.
        TextSegment seg = new TextSegment(host, out.toString(), href != null);
        host.add(seg);
        block().add(seg);
    }

    private void image(String src) {
        if (src == null) {
            return;
        }
        // A URL without ':' is taken as relative to the folder of baseUrl: "gmm:help/index.html"
        // with "a.png" gives "gmm:help/a.png".
        if (baseUrl != null && src.indexOf(':') < 0) {
            src = baseUrl.substring(0, baseUrl.lastIndexOf('/') + 1) + src;
        }
        // The placeholder has no image, so it is 0 by 0 and stays hidden until setHeader replaces
        // it.
        IconWidget icon = new IconWidget(0, 0, new ImageData((Image) null));
        block().add(icon);
        images.addElement(src);
        images.addElement(icon);
        // An image counts as content, so white space after it becomes one space, and the next text
        // gets a new style holder.
        space = false;
        host = null;
        if (listener != null) {
            listener.onResourceLoaded(this, requests++, src, 2, null);
        }
    }

    private TextRoot block() {
        if (block == null) {
            // Blocks are inset by MARGIN on both sides and use the page's alignment.
            block = new TextRoot(MARGIN, 0, width - 2 * MARGIN, align);
            add(block);
        }
        return block;
    }

    private void endBlock() {
        // Only the reference is dropped; the finished block stays a child of the page.
        block = null;
        host = null;
        space = true;
    }

    /** Lays out every block and stacks them; the page takes their total height. */
    private void stack() {
        int y = 0;
        for (int i = 0; i < childCount(); i++) {
            // Every child this class adds comes from block, so each one is a TextRoot.
            TextRoot b = (TextRoot) getChild(i);
            b.setY(y);
            // Layout must run before height is read; blocks 20 and 12 high end at y 32, which
            // becomes the page height.
            b.layoutText();
            y += b.height;
        }
        setHeight(y);
        repaint();
    }

    /** Shows the image requested under key, decoded from data. */
    public final void setHeader(String key, byte[] data) {
        for (int i = 0; i < images.size(); i += 2) {
            // Every pair with this URL is updated, so an image used twice is filled in at both
            // places.
            if (key.equals(images.elementAt(i))) {
                IconWidget old = (IconWidget) images.elementAt(i + 1);
                WidgetContainer owner = old.parent;
                int at = owner.indexOf(old);
                IconWidget icon = new IconWidget(0, 0,
                        new ImageData(Image.createImage(data, 0, data.length)));
                icon.parent = owner;
                // The new widget takes the placeholder's slot in its parent, keeping its place
                // among the block's children, and the pair is updated so that a later delivery
                // finds it.
                owner.children.setElementAt(icon, at);
                images.setElementAt(icon, i + 1);
            }
        }
        // Stacking again lets each block grow to fit its image now that the image has a size.
        stack();
    }

    /** Firing a focused link reports its target to the listener as type 1 and returns -3. */
    public int findIndex(KeyEvent key) {
        int result = super.findIndex(key);
        // Only a fire key (action 7) that the children left unhandled (-1) is checked for a link;
        // -3 is returned even when no listener is set.
        if (result == -1 && key.action == 7) {
            Widget leaf = getRootIfActive();
            if (leaf instanceof TextSegment && ((TextSegment) leaf).textHost.href != null) {
                if (listener != null) {
                    listener.onResourceLoaded(this, requests++, ((TextSegment) leaf).textHost.href, 1, null);
                }
                return -3;
            }
        }
        return result;
    }
}
