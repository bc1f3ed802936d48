/*
 * Gives names to the characters that text and JSON handling compares against. Each is an int
 * holding the character's code, so it can be compared directly with int results such as those from
 * Reader.read().
 */
package com.calrefen;

public final class Symbol {

	/**
	 * Widening a char literal to int keeps its code unchanged, so Tab equals 9 and NewLine equals
	 * 10.
	 */
	public final static int Tab = '\t';
	public final static int NewLine = '\n';
	public final static int Return = '\r';
	public final static int Space = ' ';

	public final static int DoubleQuote = '"'; // 双引号

	public final static int Pound = '#';
	public final static int Dollar = '$';
	public final static int SingleQuote = '\'';

	public final static int OpenParenthesis = '('; // 开括号
	public final static int CloseParenthesis = ')'; // 闭括号
	public final static int Asterisk = '*';

	public final static int Comma = ',';
	public final static int ForwardSlash = '/';
	public final static int Colon = ':';
	public final static int Semicolon = ';';
	public final static int Equal = '=';
	public final static int Question = '?';

	public final static int OpenBracket = '[';
	public final static int BackSlash = '\\';
	public final static int CloseBracket = ']';
	public final static int OpenBrace = '{';
	public final static int CloseBrace = '}';

}
