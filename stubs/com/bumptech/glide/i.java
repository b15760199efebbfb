// Stand-in for Glide 3.7.0's com.bumptech.glide.Glide (second shortened name): the same calls as i_2.
package com.bumptech.glide;

public class i extends i_2 {

    private i() {
        super(null);
    }
}
