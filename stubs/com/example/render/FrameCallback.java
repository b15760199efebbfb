// Stand-in for the preview renderer library's FrameCallback (receives each rendered frame as a GL texture); the same callback as KKImageRenderer2.FrameCallback, which it extends so the two names meet.
package com.example.render;

public interface FrameCallback extends KKImageRenderer2.FrameCallback {
}
