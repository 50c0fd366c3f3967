// Stand-in for the cubic easing of the ImageViewTouch library (obfuscated in the app): ease-out, fast then slowing.
package it.sephiroth.android.library.imagezoom.a;

public class a_2 implements b_2 {
    @Override
    public double a(double t, double b, double c, double d) {
        t = t / d - 1;
        return c * (t * t * t + 1) + b;
    }
}
