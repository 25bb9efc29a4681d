// Stand-in for an obfuscated result source: a() gives the value of its Callable or throws its exception.
package com.google.firebase.messaging;

import java.util.concurrent.Callable;

/** Source of one result, computed on each a(). */
public class p_2 {
    public final Callable<?> source;

    public p_2(Callable<?> source) {
        this.source = source;
    }

    public Object a() throws Exception {
        return source.call();
    }
}
