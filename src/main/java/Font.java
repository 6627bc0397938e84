import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The game's text font. A descriptor file (e.g. /fonts/body.fnt) holds one ASCII line
 *   SIZE STYLE COLOUR SHADOW
 * SIZE small|medium|large, STYLE plain|bold|italic, COLOUR and SHADOW as RRGGBB hex,
 * SHADOW may be "none". Text is drawn with the device's proportional font in COLOUR,
 * over a copy offset by (1,1) in SHADOW.
 */
public final class Font {
    private final javax.microedition.lcdui.Font face;
    private final int colour;
    private final int shadow;

    public Font(String path) {
        InputStream in = MathUtil.openResource(path);
        StringBuffer sb = new StringBuffer();
        try {
            int c;
            while ((c = in.read()) >= 0) {
                sb.append((char) c);
            }
        } catch (IOException e) {
            throw new RuntimeException(path + ": " + e);
        } finally {
            MathUtil.close(in);
        }
        String[] t = MathUtil.split(sb.toString().trim(), ' ');
        int size = t[0].equals("small") ? javax.microedition.lcdui.Font.SIZE_SMALL
                : t[0].equals("large") ? javax.microedition.lcdui.Font.SIZE_LARGE : javax.microedition.lcdui.Font.SIZE_MEDIUM;
        int style = t[1].equals("bold") ? javax.microedition.lcdui.Font.STYLE_BOLD
                : t[1].equals("italic") ? javax.microedition.lcdui.Font.STYLE_ITALIC : javax.microedition.lcdui.Font.STYLE_PLAIN;
        face = javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_PROPORTIONAL, style, size);
        colour = Integer.parseInt(t[2], 16);
        shadow = t[3].equals("none") ? -1 : Integer.parseInt(t[3], 16);
    }

    public int getHeight() {
        return face.getHeight();
    }

    public int stringWidth(String s) {
        return face.stringWidth(s);
    }

    /** Draws s at (x, y) with a MIDP anchor (LEFT/HCENTER/RIGHT with TOP/VCENTER/BASELINE/BOTTOM). */
    public void drawString(Graphics g, String s, int x, int y, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= face.stringWidth(s) >> 1;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= face.stringWidth(s);
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= face.getHeight() >> 1;
        } else if ((anchor & Graphics.BASELINE) != 0) {
            y -= face.getBaselinePosition();
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= face.getHeight();
        }
        int old = g.getColor();
        g.setFont(face);
        if (shadow >= 0) {
            g.setColor(shadow);
            g.drawString(s, x + 1, y + 1, Graphics.LEFT | Graphics.TOP);
        }
        g.setColor(colour);
        g.drawString(s, x, y, Graphics.LEFT | Graphics.TOP);
        g.setColor(old);
    }

    public Vector wrap(String text, int maxW) {
        return wrapText(text, maxW, false);
    }

    /**
     * Splits text into lines no wider than maxW: '^' forces a break (each '^' starts a new,
     * possibly empty, line), otherwise breaks fall at spaces. A word wider than maxW stays
     * whole on its own line, or is broken between characters when breakWords is true.
     */
    public Vector wrapText(String text, int maxW, boolean breakWords) {
        Vector lines = new Vector();
        int start = 0;
        while (true) {
            int end = text.indexOf('^', start);
            String para = text.substring(start, end < 0 ? text.length() : end);
            String line = "";
            int i = 0;
            while (i < para.length()) {
                int sp = para.indexOf(' ', i);
                String word = para.substring(i, sp < 0 ? para.length() : sp);
                i = sp < 0 ? para.length() : sp + 1;
                String joined = line.length() == 0 ? word : line + " " + word;
                if (face.stringWidth(joined) <= maxW) {
                    line = joined;
                    continue;
                }
                if (line.length() > 0) {
                    lines.addElement(line);
                }
                line = word;
                while (breakWords && line.length() > 1 && face.stringWidth(line) > maxW) {
                    int k = line.length() - 1;
                    while (k > 1 && face.stringWidth(line.substring(0, k)) > maxW) {
                        k--;
                    }
                    lines.addElement(line.substring(0, k));
                    line = line.substring(k);
                }
            }
            lines.addElement(line);
            if (end < 0) {
                break;
            }
            start = end + 1;
        }
        return lines;
    }

    /** Replaces each {n} in pattern with String.valueOf(args[n]). */
    public static String format(String pattern, Object[] args) {
        StringBuffer sb = new StringBuffer();
        int i = 0;
        int open;
        while ((open = pattern.indexOf('{', i)) >= 0) {
            int close = pattern.indexOf('}', open);
            sb.append(pattern.substring(i, open));
            sb.append(args[Integer.parseInt(pattern.substring(open + 1, close))]);
            i = close + 1;
        }
        sb.append(pattern.substring(i));
        return sb.toString();
    }
}
