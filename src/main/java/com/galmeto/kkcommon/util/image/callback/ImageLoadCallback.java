package com.galmeto.kkcommon.util.image.callback;

public class ImageLoadCallback {
}
