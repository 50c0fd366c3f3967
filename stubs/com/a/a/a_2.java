// Stand-in for the crash-report kit handed to a.a.a.a.c_2 at start-up.
package com.a.a;

public class a_2 {
}
