package com.galmeto.kkcommon.message;

public class UploadResultMsg {
}
