package com.galmeto.kkcommon.message.db;

public class SystemMsgDao {
}
