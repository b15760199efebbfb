// Stand-in for Glide 3.7.0's com.bumptech.glide.request.target.Target (shortened name): carries the served target a request listener is told about.
package com.bumptech.glide.g.b;

import com.bumptech.glide.request.target.Target;

public class k<R> {

    private final Target<?> target;

    public k(Target<?> target) {
        this.target = target;
    }
}
