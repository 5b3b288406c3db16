package com.cs.glive.app.live.bean;

public class LiveTopInfo {
}
