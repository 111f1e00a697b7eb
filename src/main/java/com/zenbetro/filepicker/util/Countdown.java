package com.zenbetro.filepicker.util;

//倒计时
public class Countdown {
}
