/*
 * TickerParser implements this and takes the most headlines to keep as its param.
 */
package com.mirabex.tunekast3.parsers;

/**
 * A parser whose result also depends on a parameter the caller hands in.
 */
public interface ParserWithParams<T> extends Parser<T> {
	T parseWithParams(String response, Object params);
}
