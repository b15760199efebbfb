package com.galmeto.meshow.struct;

public class RepresentItem {
}
