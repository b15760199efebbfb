package com.galmeto.meshow.struct;

public class GroupKey {
}
