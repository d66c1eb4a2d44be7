// Part of the stand-in server: a small solid-colour PNG (placeholder pictures) or GIF (the image captcha, which the app loads as a GIF).
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Png {
    static byte[] of(int argb) throws IOException {
        int w = 80, h = 32;
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int o = y * (1 + w * 3) + 1 + x * 3;
                raw[o] = (byte) (argb >> 16);
                raw[o + 1] = (byte) (argb >> 8);
                raw[o + 2] = (byte) argb;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(out);
        o.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream i = new DataOutputStream(ihdr);
        i.writeInt(w);
        i.writeInt(h);
        i.write(new byte[]{8, 2, 0, 0, 0});
        chunk(o, "IHDR", ihdr.toByteArray());
        chunk(o, "IDAT", z.toByteArray());
        chunk(o, "IEND", new byte[0]);
        return out.toByteArray();
    }

    /** An 80x32 GIF of one colour; its LZW data clears the table before every pixel, so no code is wider than 3 bits. */
    static byte[] gif(int rgb) {
        int w = 80, h = 32;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{'G', 'I', 'F', '8', '9', 'a', (byte) w, 0, (byte) h, 0, (byte) 0x80, 0, 0,
                (byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb, 0, 0, 0, 0x2c, 0, 0, 0, 0, (byte) w, 0, (byte) h, 0, 0, 2});
        ByteArrayOutputStream lzw = new ByteArrayOutputStream();
        int bits = 0, n = 0;
        for (int i = 0; i <= w * h; i++) {
            int codes = i < w * h ? 4 : 5; // clear (4) then pixel 0 (three bits each), or the end code (5)
            bits |= codes << n;
            n += i < w * h ? 6 : 3;
            while (n >= 8) {
                lzw.write(bits & 0xff);
                bits >>>= 8;
                n -= 8;
            }
        }
        if (n > 0) lzw.write(bits);
        byte[] data = lzw.toByteArray();
        for (int i = 0; i < data.length; i += 255) {
            int len = Math.min(255, data.length - i);
            out.write(len);
            out.write(data, i, len);
        }
        out.writeBytes(new byte[]{0, 0x3b});
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
        o.writeInt(data.length);
        byte[] t = type.getBytes("US-ASCII");
        o.write(t);
        o.write(data);
        CRC32 c = new CRC32();
        c.update(t);
        c.update(data);
        o.writeInt((int) c.getValue());
    }
}
