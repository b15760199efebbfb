// Stand-in for Glide 3.7.0's com.bumptech.glide.load.Transformation (shortened name): a served Transformation.
package com.bumptech.glide.load;

public interface g<T> extends Transformation<T> {
}
