package com.jalderix.mobile.protocol.pojo;

public class ConferencePojo extends BasePojo{
}
