/*
 * Extends Color with clamped float variants of its conversions. These cover HSV to RGB (one
 * version worked out by hand), packing 0–1 float channels into an ARGB int, reading channels out
 * of a packed 64-bit colour long in either its 8-bit sRGB form or its half-float form, and turning
 * a 16-bit half float into a float for those readers. Every packing method rounds each channel to
 * the nearest of 0–255.
 */
package com.ixreno.konshine.util;

import android.graphics.Color;

/**
 * Color.ColorLong.java方法，部分进行了修改。
 *
 * argb表示除了透明度（Alpha值）这个问题，该值范围为0--1
 * rgb值为0--1
 */
public class ColorUnit extends Color {

    public static void RGBToHSV(int red, int green, int blue, float hsv[]) {
        // Passes straight to Color; the channels are 0–255.
        Color.RGBToHSV(red, green, blue, hsv);
    }

    /**
     * Each channel is clamped to 0–1, then scaled and truncated: 0.5 becomes 127 and 1 becomes
     * 255.
     */
    public static void RGBToHSV(float red, float green, float blue, float hsv[]) {
        if (red < 0f) {
            red = 0f;
        } else if (red > 1f) {
            red = 1f;
        }
        if (green < 0f) {
            green = 0f;
        } else if (green > 1f) {
            green = 1f;
        }
        if (blue < 0f) {
            blue = 0f;
        } else if (blue > 1f) {
            blue = 1f;
        }
        Color.RGBToHSV((int) (red * 255), (int) (green * 255), (int) (blue * 255), hsv);
    }

    /**
     * hsv 取值范围
     * h[0,360]
     * s,v[0,1]
     *
     * @param hsv
     * @param rgb
     */
    public static void HSVToRGB(float hsv[], float rgb[]) {
        // The rgb array receives 0–255 values as floats, not 0–1. For example, hsv {0, 1, 1} gives
        // 255, 0, 0.
        int color = Color.HSVToColor(hsv);
        rgb[0] = Color.red(color);
        rgb[1] = Color.green(color);
        rgb[2] = Color.blue(color);
    }

    public static void HSVToRGB(float h, float s, float v, float rgb[]) {
        HSVToRGB(new float[]{h, s, v}, rgb);
    }

    public static int HSVToColor(float h, float s, float v) {
        return Color.HSVToColor(new float[]{h, s, v});
    }

    /**
     * @param h
     * @param s
     * @param v
     * @param hsvWithPercent s取值范围是否是百分数形式
     * @return
     */
    public static int HSVToColor(float h, float s, float v, boolean hsvWithPercent) {
        // Hue is pinned to 0–359, so hPrime stays below 6 and the last branch covers hues 300–359.
        if (h < 0) {
            h = 0;
        }
        if (s < 0) {
            s = 0;
        }
        if (v < 0) {
            v = 0;
        }
        if (h >= 360) {
            h = 359;
        }
        if (hsvWithPercent) {
            if (s > 100) {
                s = 100;
            }
            if (v > 100) {
                v = 100;
            }
            // In percent form, s = 50 and v = 80 become 0.5 and 0.8.
            s /= 100f;
            v /= 100f;
        } else {
            if (s > 1) {
                s = 1;
            }
            if (v > 1) {
                v = 1;
            }
        }

        //计算rgb
        float hPrime = h / 60;
        float chroma = v * s;//色度
        float xChroma = chroma * (1 - Math.abs(hPrime % 2 - 1));//中间色度
        float r = 0, g = 0, b = 0;
        // The sector of hPrime decides which channel gets chroma and which gets the middle value.
        // For h = 30, s = v = 1: hPrime = 0.5, chroma = 1, xChroma = 1 × (1 − |0.5 − 1|) = 0.5, so
        // r = 1, g = 0.5, b = 0, giving 0xFFFF8000.
        if (hPrime >= 0 && hPrime < 1) {
            r = chroma;
            g = xChroma;
            b = 0;
        } else if (hPrime >= 1 && hPrime < 2) {
            r = xChroma;
            g = chroma;
            b = 0;
        } else if (hPrime >= 2 && hPrime < 3) {
            r = 0;
            g = chroma;
            b = xChroma;
        } else if (hPrime >= 3 && hPrime < 4) {
            r = 0;
            g = xChroma;
            b = chroma;
        } else if (hPrime >= 4 && hPrime < 5) {
            r = xChroma;
            g = 0;
            b = chroma;
        } else {
            r = chroma;
            g = 0;
            b = xChroma;
        }
        // m lifts all three channels so the largest one equals v. For example, v = 0.8 and s = 0.5
        // give chroma 0.4 and m 0.4.
        float m = v - chroma;
        r += m;
        g += m;
        b += m;
        // rgb clamps and rounds each channel and fixes alpha at 255.
        return ColorUnit.rgb(r, g, b);
    }

    public static int HSVToColor(int alpha, float h, float s, float v) {
        // Passes straight to Color; alpha is 0–255.
        return Color.HSVToColor(alpha, new float[]{h, s, v});
    }

    public static float red(long color) {
        // The low 6 bits of a colour long hold the colour-space id, and 0 means sRGB. In that form
        // the channels are 8-bit values in the upper 32 bits: alpha at bit 56, red at 48, green at
        // 40 and blue at 32. Otherwise red, green and blue are half floats at bits 48, 32 and 16.
        if ((color & 0x3fL) == 0L) {
            return ((color >> 48) & 0xFFL) / 255.0f;
        } else {
            return toFloat((short) ((color >> 48) & 0xFFFFL));
        }
    }

    public static float green(long color) {
        if ((color & 0x3fL) == 0L) {
            return ((color >> 40) & 0xFFL) / 255.0f;
        } else {
            return toFloat((short) ((color >> 32) & 0xFFFFL));
        }
    }

    public static float blue(long color) {
        if ((color & 0x3fL) == 0L) {
            return ((color >> 32) & 0xFFL) / 255.0f;
        } else {
            return toFloat((short) ((color >> 16) & 0xFFFFL));
        }
    }

    public static float alpha(long color) {
        if ((color & 0x3fL) == 0L) {
            return ((color >> 56) & 0xFFL) / 255.0f;
        } else {
            // In the non-sRGB form, alpha is a 10-bit field starting at bit 6, so 1023 maps to
            // 1.0.
            return ((color >> 6) & 0x3FFL) / 1023.0f;
        }
    }

    /**
     * 将argb（范围为0--1）转化为8位表示法
     *
     * @param alpha
     * @param red
     * @param green
     * @param blue
     * @return
     */
    public static int argb(
            float alpha, float red, float green, float blue) {
        if (alpha < 0) {
            alpha = 0;
        } else if (alpha > 1) {
            alpha = 1;
        }
        if (red < 0) {
            red = 0;
        } else if (red > 1) {
            red = 1;
        }
        if (green < 0) {
            green = 0;
        } else if (green > 1) {
            green = 1;
        }
        if (blue < 0) {
            blue = 0;
        } else if (blue > 1) {
            blue = 1;
        }
        // Adding 0.5 before truncating rounds to the nearest step: 0.5 becomes 128 and 1 becomes
        // 255.
        return ((int) (alpha * 255.0f + 0.5f) << 24) |
                ((int) (red * 255.0f + 0.5f) << 16) |
                ((int) (green * 255.0f + 0.5f) << 8) |
                (int) (blue * 255.0f + 0.5f);
    }

    /**
     * 将rgb（范围为0--1）转化为8位表示法,默认透明度为1
     *
     * @param red
     * @param green
     * @param blue
     * @return
     */
    public static int rgb(float red, float green, float blue) {
        if (red < 0) {
            red = 0;
        } else if (red > 1) {
            red = 1;
        }
        if (green < 0) {
            green = 0;
        } else if (green > 1) {
            green = 1;
        }
        if (blue < 0) {
            blue = 0;
        } else if (blue > 1) {
            blue = 1;
        }
        // Same rounding as argb, but with alpha fixed at 0xff.
        return 0xff000000 |
                ((int) (red * 255.0f + 0.5f) << 16) |
                ((int) (green * 255.0f + 0.5f) << 8) |
                (int) (blue * 255.0f + 0.5f);
    }

    public static int toArgb(long color) {
        if ((color & 0x3fL) == 0L) {
            // For sRGB, the upper 32 bits already form an ARGB int, so the shift alone gives the
            // result.
            return (int) (color >> 32);
        }

        float red = red(color);
        float green = green(color);
        float blue = blue(color);
        float alpha = alpha(color);

        return ((int) (alpha * 255.0f + 0.5f) << 24) |
                ((int) (red * 255.0f + 0.5f) << 16) |
                ((int) (green * 255.0f + 0.5f) << 8) |
                (int) (blue * 255.0f + 0.5f);
    }

    public static int toColor(int color, float alpha) {
        // The float alpha (0–1) replaces the colour's own alpha. The RGB channels round-trip
        // unchanged, and alpha 0.5 becomes 128.
        return argb(alpha, Color.red(color) / 255.0f, Color.green(color) / 255.0f, Color.blue(color) / 255.0f);
    }

    /**
     * Every argument is an int, so Color's int red, green, blue and argb are used: the 8-bit
     * channels and the alpha are 0 to 255, e.g. alpha 128 gives a half-transparent color.
     */
    public static int toColor(int color, int alpha) {
        return argb(alpha, red(color), green(color), blue(color));
    }

    public static float toFloat(short h) {
        // The IEEE 754 half layout is 1 sign bit, 5 exponent bits with bias 15, and 10 mantissa
        // bits.
        int bits = h & 0xffff;
        int s = bits & 0x8000;
        int e = (bits >>> 10) & 0x1f;
        int m = bits & 0x3ff;

        if (e == 0) {
            if (m != 0) {
                // subnormal half: build from a 0.5f magic value and subtract it back
                float o = Float.intBitsToFloat((126 << 23) + m) - Float.intBitsToFloat(126 << 23);
                return s != 0 ? -o : o;
            }
            // Exponent and mantissa both 0 give a signed zero.
            e = 0;
        } else {
            // The 10 mantissa bits move up 13 places to fill the float's 23-bit mantissa.
            m <<= 13;
            if (e == 0x1f) {
                // The all-ones exponent carries over as infinity or NaN; a NaN also gets the
                // float's top mantissa bit set.
                e = 255;
                if (m != 0) {
                    m |= 1 << 22;
                }
            } else {
                // Rebiasing from 15 to 127 adds 112. For example, 0x3C00 has e = 15, which becomes
                // 127 with mantissa 0, giving 1.0f.
                e += 127 - 15;
            }
        }
        // The sign moves from bit 15 up to bit 31.
        return Float.intBitsToFloat(s << 16 | e << 23 | m);
    }

}
