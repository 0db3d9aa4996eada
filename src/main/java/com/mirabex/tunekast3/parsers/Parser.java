/*
 * The contract most parsers here implement: text in, a model of type T out.
 */
package com.mirabex.tunekast3.parsers;

/**
 * Turns the text a server sent (or that was stored) into a model of type T. ParserFactory keeps one
 * per model class.
 */
public interface Parser<T> {
	T parse(String response);
}
