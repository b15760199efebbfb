package com.galmeto.meshow.struct;

public class TitleTopicBean {
}
