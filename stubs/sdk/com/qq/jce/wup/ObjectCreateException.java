// Stand-in for the JCE library's com.qq.jce.wup.ObjectCreateException (outside SDK, not shipped here).
// Unchecked here, so UniAttribute.get needs no throws clause.
package com.qq.jce.wup;

public class ObjectCreateException extends RuntimeException {
	public ObjectCreateException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
