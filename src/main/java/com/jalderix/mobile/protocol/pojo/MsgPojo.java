package com.jalderix.mobile.protocol.pojo;

import java.util.List;

/**
 * The notices are kept as raw JSON, so the elements stay untyped.
 */
public class MsgPojo extends BasePojo{
	public List<Object> data;
}
