package com.galmeto.meshow.room.struct;

public class ActorItem {
}
