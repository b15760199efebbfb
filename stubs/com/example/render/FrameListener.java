// Stand-in for the preview renderer library's FrameListener; the same listener as KKImageRenderer2.FrameListener, which it extends so the two names meet.
package com.example.render;

public interface FrameListener extends KKImageRenderer2.FrameListener {
}
