/*
 * Gathers static string helpers behind one class name. Every method forwards its arguments
 * unchanged, in order, to the method of the same name on one of six classes, and returns that
 * result as it comes back. Most go to StringsKt__StringsKt. The rest go to
 * StringsKt__StringsJVMKt, StringsKt__StringNumberConversionsKt, StringsKt__IndentKt,
 * StringsKt__AppendableKt and the superclass StringsKt___StringsKt. Because the class extends
 * StringsKt___StringsKt, that class's accessible static methods can also be called through
 * StringsKt. The class holds no state, so the order of calls does not matter.
 */
package kotlin.text;

import java.io.IOException;
import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;

public final class StringsKt extends StringsKt___StringsKt {
    /**
     * The constructor is private and empty, so nothing outside the class can create an instance,
     * and every method is static.
     */
    private StringsKt() {
    }

    /**
     * Forwards to StringsKt__StringsKt. The trailing int and Object are passed through without
     * being read here, as in every forwarder below that takes them.
     */
    public static boolean F(CharSequence receiver, char c, boolean ignoreCase, int i, Object obj) {
        return StringsKt__StringsKt.F(receiver, c, ignoreCase, i, obj);
    }

    public static boolean G(CharSequence charSequence, CharSequence other, boolean ignoreCase, int i, Object obj) {
        return StringsKt__StringsKt.G(charSequence, other, ignoreCase, i, obj);
    }

    public static boolean J(CharSequence charSequence, char c, boolean ignoreCase, int i, Object obj) {
        return StringsKt__StringsKt.J(charSequence, c, ignoreCase, i, obj);
    }

    /**
     * The same forwarding, with the two int parameters and the Object handed on in their original
     * order.
     */
    public static int R(CharSequence receiver, char c, int i, boolean ignoreCase, int mask, Object obj) {
        return StringsKt__StringsKt.R(receiver, c, i, ignoreCase, mask, obj);
    }

    public static int S(CharSequence receiver, String string, int i, boolean ignoreCase, int mask, Object obj) {
        return StringsKt__StringsKt.S(receiver, string, i, ignoreCase, mask, obj);
    }

    public static boolean U(CharSequence charSequence) {
        return StringsKt__StringsKt.U(charSequence);
    }

    public static int Y(CharSequence receiver, char c, int i, boolean ignoreCase, int mask, Object obj) {
        return StringsKt__StringsKt.Y(receiver, c, i, ignoreCase, mask, obj);
    }

    public static int Z(CharSequence receiver, String string, int i, boolean ignoreCase, int mask, Object obj) {
        return StringsKt__StringsKt.Z(receiver, string, i, ignoreCase, mask, obj);
    }

    public static Sequence b0(CharSequence charSequence) {
        return StringsKt__StringsKt.b0(charSequence);
    }

    public static String B0(String str, String other, String fallback, int i, Object obj) {
        return StringsKt__StringsKt.B0(str, other, fallback, i, obj);
    }

    public static String w0(String str, char c, String fallback) {
        return StringsKt__StringsKt.w0(str, c, fallback);
    }

    public static String E0(String str, char c, String fallback, int i, Object obj) {
        return StringsKt__StringsKt.E0(str, c, fallback, i, obj);
    }

    public static String u0(String str, char c, String fallback, int i, Object obj) {
        return StringsKt__StringsKt.u0(str, c, fallback, i, obj);
    }

    public static String y0(String str, char c, String fallback, int i, Object obj) {
        return StringsKt__StringsKt.y0(str, c, fallback, i, obj);
    }

    public static String z0(String str, String other, String fallback, int i, Object obj) {
        return StringsKt__StringsKt.z0(str, other, fallback, i, obj);
    }

    public static String v0(String str, String other, String fallback, int i, Object obj) {
        return StringsKt__StringsKt.v0(str, other, fallback, i, obj);
    }

    public static String F0(String str, String other, String fallback, int i, Object obj) {
        return StringsKt__StringsKt.F0(str, other, fallback, i, obj);
    }

    public static String e0(String str, int i, char c) {
        return StringsKt__StringsKt.e0(str, i, c);
    }

    public static String j0(String str, CharSequence charSequence) {
        return StringsKt__StringsKt.j0(str, charSequence);
    }

    public static List o0(CharSequence charSequence, String[] strings, boolean z, int i, int mask, Object obj) {
        return StringsKt__StringsKt.o0(charSequence, strings, z, i, mask, obj);
    }

    public static CharSequence G0(CharSequence charSequence) {
        return StringsKt__StringsKt.G0(charSequence);
    }

    /**
     * Forwards to StringsKt__IndentKt, the only method routed to that class.
     */
    public static String i(String str) {
        return StringsKt__IndentKt.i(str);
    }

    public static String k0(String str, CharSequence charSequence) {
        return StringsKt__StringsKt.k0(str, charSequence);
    }

    /**
     * The varargs chars are handed on as one array.
     */
    public static String H0(String str, char... chars) {
        return StringsKt__StringsKt.H0(str, chars);
    }

    /**
     * This method and K0 call the superclass StringsKt___StringsKt by name. A static method
     * declared here with the same signature hides the inherited one.
     */
    public static String J0(String str, int i) {
        return StringsKt___StringsKt.J0(str, i);
    }

    /**
     * This method and l forward to StringsKt__StringNumberConversionsKt and return the boxed
     * Integer or Long exactly as received.
     */
    public static Integer j(String str) {
        return StringsKt__StringNumberConversionsKt.j(str);
    }

    public static char K0(CharSequence charSequence) {
        return StringsKt___StringsKt.K0(charSequence);
    }

    public static Long l(String str) {
        return StringsKt__StringNumberConversionsKt.l(str);
    }

    /**
     * From here down to z, each call goes to StringsKt__StringsJVMKt.
     */
    public static boolean r(String str, String other, boolean z) {
        return StringsKt__StringsJVMKt.r(str, other, z);
    }

    public static boolean s(String str, String other, boolean z, int i, Object obj) {
        return StringsKt__StringsJVMKt.s(str, other, z, i, obj);
    }

    public static boolean t(String str, String other, boolean z) {
        return StringsKt__StringsJVMKt.t(str, other, z);
    }

    public static boolean B(String str, String other, boolean z, int i, Object obj) {
        return StringsKt__StringsJVMKt.B(str, other, z, i, obj);
    }

    public static String v(CharSequence charSequence, int i) {
        return StringsKt__StringsJVMKt.v(charSequence, i);
    }

    /**
     * Byte and char array arguments are handed over as the same array references; no copy is made
     * here.
     */
    public static byte[] q(String str) {
        return StringsKt__StringsJVMKt.q(str);
    }

    public static String n(char[] chars) {
        return StringsKt__StringsJVMKt.n(chars);
    }

    public static String p(byte[] bytes) {
        return StringsKt__StringsJVMKt.p(bytes);
    }

    public static String o(char[] chars, int i, int length) {
        return StringsKt__StringsJVMKt.o(chars, i, length);
    }

    public static String y(String str, char c, char replacement, boolean z, int i, Object obj) {
        return StringsKt__StringsJVMKt.y(str, c, replacement, z, i, obj);
    }

    public static String z(String str, String other, String replacement, boolean z, int i, Object obj) {
        return StringsKt__StringsJVMKt.z(str, other, replacement, z, i, obj);
    }

    /**
     * The only void forwarder; it passes any IOException from the delegate straight on to the
     * caller without handling it.
     */
    public static void a(Appendable appendable, Object obj, Function1 function1) throws IOException {
        StringsKt__AppendableKt.a(appendable, obj, function1);
    }
}
