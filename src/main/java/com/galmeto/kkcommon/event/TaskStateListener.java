package com.galmeto.kkcommon.event;

public class TaskStateListener {
}
