// Stand-in for the easing interface of the ImageViewTouch library (it.sephiroth.android.library.imagezoom.easing.Easing,
// obfuscated in the app): a(t, b, c, d) = the eased value at time t of a change from b by c over duration d.
package it.sephiroth.android.library.imagezoom.a;

public interface b_2 {
    double a(double t, double b, double c, double d);
}
